// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QRectF): a rectangle.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QRectF {
	private final double x, y, w, h;

	public QRectF(double x, double y, double w, double h) { this.x = x; this.y = y; this.w = w; this.h = h; }
	public QRectF(QPointF tl, QPointF br) { this(tl.x(), tl.y(), br.x() - tl.x(), br.y() - tl.y()); }
	public double x() { return x; }
	public double y() { return y; }
	public double left() { return x; }
	public double top() { return y; }
	public double width() { return w; }
	public double height() { return h; }
	public QPointF topLeft() { return new QPointF(x, y); }
	public QPointF bottomRight() { return new QPointF(x + w, y + h); }
	public QPointF center() { return new QPointF(x + w / 2, y + h / 2); }
	/**
	 * Qt swaps the edges of a rectangle with negative width or height, but here such a rectangle
	 * contains nothing.
	 */
	public boolean contains(QPointF p) { return p.x() >= x && p.x() <= x + w && p.y() >= y && p.y() <= y + h; }
	public boolean contains(QRectF r) { return contains(r.topLeft()) && contains(r.bottomRight()); }
}
