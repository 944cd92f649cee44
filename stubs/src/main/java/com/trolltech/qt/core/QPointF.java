// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QPointF): a point.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QPointF {
	private double x, y;

	public QPointF() {}
	public QPointF(double x, double y) { this.x = x; this.y = y; }
	public double x() { return x; }
	public double y() { return y; }
	public void setX(double x) { this.x = x; }
	public void setY(double y) { this.y = y; }
	public QPointF add(QPointF p) { x += p.x; y += p.y; return this; }
	public QPointF subtract(QPointF p) { x -= p.x; y -= p.y; return this; }
}
