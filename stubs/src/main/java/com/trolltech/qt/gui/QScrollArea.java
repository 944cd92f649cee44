// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QScrollArea): holds one widget.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QScrollArea extends QAbstractScrollArea {
	private QWidget widget;

	public QWidget widget() { return widget; }

	public void setWidget(QWidget w) {
		widget = w;
		w.setParent(this);
	}

	/**
	 * Ignored here, unlike Qt, which resizes the widget.
	 */
	public void setWidgetResizable(boolean b) {}
	public void ensureVisible(int x, int y) {}
	public void ensureVisible(int x, int y, int xm, int ym) {}
}
