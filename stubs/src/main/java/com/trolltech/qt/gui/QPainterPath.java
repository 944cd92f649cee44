// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QPainterPath): a path of moves and curves.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QPainterPath {
	private final List<double[]> elements = new ArrayList<double[]>();

	public List<double[]> elements() { return elements; }
	public void moveTo(double x, double y) { elements.add(new double[] { x, y }); }
	public void cubicTo(QPointF c1, QPointF c2, QPointF end) { elements.add(new double[] { c1.x(), c1.y(), c2.x(), c2.y(), end.x(), end.y() }); }
}
