// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsItem): an item: position, z value, transform, scene; bounds in item and scene coordinates; paints itself on Java2D.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;


public class QGraphicsItem implements QGraphicsItemInterface {
	QGraphicsScene scene;
	private double x, y, z;
	private QTransform transform;

	public QGraphicsScene scene() { return scene; }
	/** In item coordinates. */
	public QRectF boundingRect() { return new QRectF(0, 0, 0, 0); }
	public QPointF pos() { return new QPointF(x, y); }
	public void setPos(double x, double y) { this.x = x; this.y = y; }
	public double zValue() { return z; }
	public void setZValue(double z) { this.z = z; }
	public QTransform transform() { return transform; }
	public void setTransform(QTransform t, boolean combine) { transform = combine && transform != null ? new QTransform(t.m.multiply(transform.m)) : t; }

	public QRectF sceneBoundingRect() {
		QRectF r = boundingRect();
		java.awt.geom.Rectangle2D b = sceneTransform().createTransformedShape(new java.awt.geom.Rectangle2D.Double(r.x(), r.y(), r.width(), r.height())).getBounds2D();
		return new QRectF(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	/** Item to scene: the transform, then the position. */
	java.awt.geom.AffineTransform sceneTransform() {
		java.awt.geom.AffineTransform a = java.awt.geom.AffineTransform.getTranslateInstance(x, y);
		if (transform != null) a.concatenate(transform.m.toAffine());
		return a;
	}

	/** Draws the item in item coordinates. */
	void paint(java.awt.Graphics2D g) {}
}