// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGridLayout): a grid: items kept in the order added; rowCount is one past the highest row used.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QGridLayout extends QLayout {
	private int rows;

	/**
	 * Column ignored, unlike Qt's cell placement.
	 */
	public void addWidget(QWidget w, int row, int column) { addWidget(w); rows = Math.max(rows, row + 1); }
	public void addWidget(QWidget w, int row, int column, Qt.AlignmentFlag... a) { addWidget(w, row, column); }
	public int rowCount() { return rows; }
}
