// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QToolBar): a row of actions and widgets.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QToolBar extends QWidget {
	private final List<QAction> actions = new ArrayList<QAction>();

	public QToolBar() {}
	public QToolBar(String title) { setWindowTitle(title); }
	public List<QAction> actions() { return actions; }

	public QAction addAction(QIcon icon, String text) {
		QAction a = new QAction(icon, text, this);
		actions.add(a);
		return a;
	}

	/**
	 * The returned action is not marked as a separator here, unlike Qt's addSeparator.
	 */
	public QAction addSeparator() { return addAction(null, ""); }

	public QAction addWidget(QWidget w) {
		w.setParent(this);
		return addAction(null, "");
	}
}
