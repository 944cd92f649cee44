// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QAction): text, icon, checked and enabled state; trigger() emits triggered, exclusive in an action group.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QAction extends QObject {
	public final QSignalEmitter.Signal1<Boolean> triggered = new QSignalEmitter.Signal1<Boolean>();
	private String text = "";
	private QIcon icon;
	private boolean checkable, checked, enabled = true;
	private QActionGroup group;
	QMenu menu;

	public QAction(String text, QObject parent) {
		super(parent);
		this.text = text;
	}

	public QAction(QIcon icon, String text, QObject parent) {
		this(text, parent);
		this.icon = icon;
	}

	public String text() { return text; }
	public void setText(String t) { text = t; }
	public QIcon icon() { return icon; }
	public void setIcon(QIcon i) { icon = i; }
	public void setIcon(QPixmap p) { icon = new QIcon(p); }
	/**
	 * Tool tips, status tips and shortcuts are dropped here, while Qt keeps and shows them.
	 */
	public void setToolTip(String t) {}
	public void setStatusTip(String t) {}
	public void setShortcuts(QKeySequence.StandardKey k) {}
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean b) { enabled = b; }
	public void setCheckable(boolean b) { checkable = b; }
	public boolean isChecked() { return checked; }
	public QMenu menu() { return menu; }

	public void setChecked(boolean b) {
		if (!checkable || b == checked) return;
		// Qt also emits toggled here, but this stub has no such signal.
		checked = b;
		if (b && group != null) for (QAction a : group.actions()) if (a != this) a.setChecked(false);
	}

	public void setActionGroup(QActionGroup g) {
		if (group != null) group.removeAction(this);
		group = g;
		if (g != null) g.addAction(this);
	}

	/** What the user's choice of this action does. */
	public void trigger() {
		if (!enabled) return;
		if (checkable) setChecked(group != null ? true : !checked);
		triggered.emit(checked);
	}
}
