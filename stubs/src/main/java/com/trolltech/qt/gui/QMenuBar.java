// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QMenuBar): a list of menus.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QMenuBar extends QWidget {
	private final List<QMenu> menus = new ArrayList<QMenu>();

	public List<QMenu> menus() { return menus; }

	public QAction addMenu(QMenu m) {
		menus.add(m);
		// A fresh action each call, unlike Qt's menuAction().
		QAction a = new QAction(m.title(), this);
		a.menu = m;
		return a;
	}

	public QMenu addMenu(String title) {
		QMenu m = new QMenu(title);
		addMenu(m);
		return m;
	}
}
