// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QAbstractButton): text, icon, checked state; click() emits pressed and clicked; checking emits toggled, exclusive in a button group.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QAbstractButton extends QWidget {
	public final QSignalEmitter.Signal0 pressed = new QSignalEmitter.Signal0();
	public final QSignalEmitter.Signal1<Boolean> clicked = new QSignalEmitter.Signal1<Boolean>();
	public final QSignalEmitter.Signal1<Boolean> toggled = new QSignalEmitter.Signal1<Boolean>();
	private String text = "";
	private QIcon icon;
	private boolean checkable, checked;
	QButtonGroup group;

	public String text() { return text; }
	public void setText(String t) { text = t; }
	public QIcon icon() { return icon; }
	public void setIcon(QIcon i) { icon = i; }
	public void setShortcut(QKeySequence k) {}
	public void setShortcut(String k) {}
	public void setCheckable(boolean b) { checkable = b; }
	public boolean isChecked() { return checked; }

	public void setChecked(boolean b) {
		// Unchecking the checked button of a group works here; Qt refuses it for an exclusive
		// group.
		if (!checkable || b == checked) return;
		checked = b;
		if (b) for (QAbstractButton o : exclusiveWith()) o.setChecked(false);
		toggled.emit(b);
	}

	/** The buttons only one of which may be checked together with this one. */
	protected List<QAbstractButton> exclusiveWith() {
		List<QAbstractButton> l = new ArrayList<QAbstractButton>();
		if (group != null) for (QAbstractButton o : group.buttons()) if (o != this) l.add(o);
		return l;
	}

	/** What the user's click does. */
	public void click() {
		if (!isEnabled()) return;
		pressed.emit();
		if (checkable) setChecked(group != null || this instanceof QRadioButton ? true : !checked);
		clicked.emit(checked);
	}
}
