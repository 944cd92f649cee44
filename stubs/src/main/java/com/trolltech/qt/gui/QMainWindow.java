// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QMainWindow): a window with menu bar, tool bars, status bar and central widget.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QMainWindow extends QWidget {
	private QMenuBar menuBar;
	private QStatusBar statusBar;

	public QMenuBar menuBar() {
		if (menuBar == null) setMenuBar(new QMenuBar());
		return menuBar;
	}

	public void setMenuBar(QMenuBar m) {
		menuBar = m;
		m.setParent(this);
	}

	public QStatusBar statusBar() {
		if (statusBar == null) {
			statusBar = new QStatusBar();
			statusBar.setParent(this);
		}
		return statusBar;
	}

	public QToolBar addToolBar(String title) {
		QToolBar t = new QToolBar(title);
		t.setParent(this);
		return t;
	}

	public void setCentralWidget(QWidget w) {
		w.setParent(this);
	}

	/**
	 * Only shows here; Qt also maximizes.
	 */
	public void showMaximized() { show(); }
}
