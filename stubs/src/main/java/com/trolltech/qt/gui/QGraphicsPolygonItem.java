// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsPolygonItem): a polygon.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;


public class QGraphicsPolygonItem extends QAbstractGraphicsShapeItem {
	private final QPolygonF polygon;

	public QGraphicsPolygonItem(QPolygonF p) { polygon = p; }

	@Override java.awt.Shape shape() {
		java.awt.geom.Path2D.Double s = new java.awt.geom.Path2D.Double();
		for (QPointF p : polygon.points()) {
			if (s.getCurrentPoint() == null) s.moveTo(p.x(), p.y());
			else s.lineTo(p.x(), p.y());
		}
		if (s.getCurrentPoint() != null) s.closePath();
		return s;
	}
}