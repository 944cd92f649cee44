// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QActionGroup): exclusive actions.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QActionGroup extends QObject {
	private final List<QAction> actions = new ArrayList<QAction>();

	public QActionGroup(QObject parent) { super(parent); }
	public List<QAction> actions() { return new ArrayList<QAction>(actions); }
	/**
	 * Unlike Qt, the action is not told its group, so exclusivity needs setActionGroup.
	 */
	public void addAction(QAction a) { if (!actions.contains(a)) actions.add(a); }
	public void removeAction(QAction a) { actions.remove(a); }

	public QAction checkedAction() {
		for (QAction a : actions) if (a.isChecked()) return a;
		return null;
	}
}
