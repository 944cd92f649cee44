// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QMenu): a list of actions; exec/popup ask QtStandIn (kind "menu") which action the user picks, and trigger it.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QMenu extends QWidget {
	private final List<QAction> actions = new ArrayList<QAction>();
	private String title = "";

	public QMenu() {}
	public QMenu(String title) { this.title = title; }
	public String title() { return title; }
	public void setTitle(String t) { title = t; }
	public List<QAction> actions() { return new ArrayList<QAction>(actions); }
	public void addAction(QAction a) { actions.add(a); }
	public void removeAction(QAction a) { actions.remove(a); }
	public QAction addAction(String text) { QAction a = new QAction(text, this); actions.add(a); return a; }
	public QAction addAction(QIcon icon, String text) { QAction a = addAction(text); a.setIcon(icon); return a; }

	public QAction addAction(String text, Object receiver, String slot) {
		QAction a = addAction(text);
		a.triggered.connect(receiver, slot);
		return a;
	}

	public QAction addAction(QIcon icon, String text, Object receiver, String slot) {
		QAction a = addAction(text, receiver, slot);
		a.setIcon(icon);
		return a;
	}

	/**
	 * A plain empty-text action, where Qt's separator action has isSeparator() true.
	 */
	public QAction addSeparator() { return addAction(""); }

	public QMenu addMenu(QMenu m) {
		addAction(m.title()).menu = m;
		return m;
	}

	public QMenu addMenu(String title) { return addMenu(new QMenu(title)); }

	/**
	 * p is ignored here, unlike Qt.
	 */
	public QAction exec(QPoint p) {
		Object a = QtStandIn.ask("menu", this, title);
		if (!(a instanceof QAction)) return null;
		((QAction) a).trigger();
		return (QAction) a;
	}

	/**
	 * Blocks like exec here, while Qt's popup returns at once.
	 */
	public void popup(QPoint p) { exec(p); }
}
