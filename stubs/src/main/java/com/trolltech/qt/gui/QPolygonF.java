// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QPolygonF): a list of points.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QPolygonF {
	private final List<QPointF> points = new ArrayList<QPointF>();

	public List<QPointF> points() { return points; }
	public void add(QPointF p) { points.add(p); }
	public void add(double x, double y) { points.add(new QPointF(x, y)); }

	public QRectF boundingRect() {
		if (points.isEmpty()) return new QRectF(0, 0, 0, 0);
		double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
		for (QPointF p : points) {
			x1 = Math.min(x1, p.x());
			y1 = Math.min(y1, p.y());
			x2 = Math.max(x2, p.x());
			y2 = Math.max(y2, p.y());
		}
		return new QRectF(x1, y1, x2 - x1, y2 - y1);
	}
}
