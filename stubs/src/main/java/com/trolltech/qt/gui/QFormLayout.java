// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QFormLayout): rows of label and field.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QFormLayout extends QLayout {
	public void addRow(String label, QWidget w) { addRow(new QLabel(label), w); }
	public void addRow(QWidget label, QWidget w) { addWidget(label); addWidget(w); }
	public void addRow(QWidget label, QLayout l) { addWidget(label); addItem(l); }
	public void addRow(QLayout l) { addItem(l); }
}
