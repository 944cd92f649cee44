// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QSplitter): widgets side by side.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QSplitter extends QFrame {
	public void addWidget(QWidget w) { w.setParent(this); }
	/**
	 * Ignored here; Qt lays the widgets out in the given direction.
	 */
	public void setOrientation(Qt.Orientation o) {}
	public void setStretchFactor(int i, int f) {}
}
