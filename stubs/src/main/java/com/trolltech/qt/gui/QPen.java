// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QPen): a pen.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QPen {
	private QColor color = new QColor(0, 0, 0);
	/**
	 * Qt 4's default pen has width 0, not 1.
	 */
	private double width = 1;
	private Qt.PenStyle style = Qt.PenStyle.SolidLine;

	public QPen() {}
	public QPen(QColor c) { color = c; }
	public QColor color() { return color; }
	public void setColor(QColor c) { color = c; }
	public double widthF() { return width; }
	public void setWidth(int w) { width = w; }
	public void setWidthF(double w) { width = w; }
	public Qt.PenStyle style() { return style; }
	public void setStyle(Qt.PenStyle s) { style = s; }
}
