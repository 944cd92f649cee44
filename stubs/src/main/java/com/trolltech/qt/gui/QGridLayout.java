// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGridLayout): a grid: items kept in the order added.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QGridLayout extends QLayout {
	public void addWidget(QWidget w, int row, int column) { addWidget(w); }
	public void addWidget(QWidget w, int row, int column, Qt.AlignmentFlag... a) { addWidget(w); }
}
