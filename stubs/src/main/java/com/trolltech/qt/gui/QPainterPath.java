// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QPainterPath): a path of moves and curves.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QPainterPath {
	private final List<double[]> elements = new ArrayList<double[]>();

	public List<double[]> elements() { return elements; }
	public void moveTo(double x, double y) { elements.add(new double[] { x, y }); }
	java.awt.Shape toShape() {
		java.awt.geom.Path2D.Double s = new java.awt.geom.Path2D.Double();
		for (double[] e : elements) {
			if (e.length == 2) s.moveTo(e[0], e[1]);
			else s.curveTo(e[0], e[1], e[2], e[3], e[4], e[5]);
		}
		return s;
	}

	public void cubicTo(QPointF c1, QPointF c2, QPointF end) { elements.add(new double[] { c1.x(), c1.y(), c2.x(), c2.y(), end.x(), end.y() }); }
}
