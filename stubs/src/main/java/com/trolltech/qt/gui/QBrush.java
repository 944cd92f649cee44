// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QBrush): a brush.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QBrush {
	private QColor color = new QColor(0, 0, 0);
	private Qt.BrushStyle style = Qt.BrushStyle.NoBrush;

	public QBrush() {}
	public QBrush(QColor c) { color = c; style = Qt.BrushStyle.SolidPattern; }
	public QBrush(Qt.BrushStyle s) { style = s; }
	public QColor color() { return color; }
	public void setColor(QColor c) { color = c; }
	public Qt.BrushStyle style() { return style; }
	public void setStyle(Qt.BrushStyle s) { style = s; }
}
