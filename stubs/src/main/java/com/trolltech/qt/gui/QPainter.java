// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QPainter): a painter (drawing comes with the graphics sections).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QPainter {
	private QPaintDeviceInterface device;

	public QPainter() {}
	public QPainter(QPaintDeviceInterface d) { begin(d); }

	public enum RenderHint { Antialiasing, TextAntialiasing, SmoothPixmapTransform, HighQualityAntialiasing }

	public boolean begin(QPaintDeviceInterface d) { device = d; return true; }
	public boolean end() { device = null; return true; }
	public QPaintDeviceInterface device() { return device; }
	public void drawEllipse(int x, int y, int w, int h) {}
	public void drawLine(int x1, int y1, int x2, int y2) {}
	public void drawPixmap(int x, int y, QPixmap p) {}
	public void drawPoint(int x, int y) {}
	public void drawText(int x, int y, String s) {}
	public void fillRect(int x, int y, int w, int h, QColor c) {}
	public void save() {}
	public void restore() {}
	public void rotate(double a) {}
	public void translate(double dx, double dy) {}
	public void setBrush(QColor c) {}
	public void setFont(QFont f) {}
	public void setPen(QColor c) {}
	public void setPen(QPen p) {}
}
