// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QAbstractGraphicsShapeItem): a shape with pen and brush.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;


public abstract class QAbstractGraphicsShapeItem extends QGraphicsItem {
	private QPen pen = new QPen();
	private QBrush brush = new QBrush();

	public void setPen(QPen p) { pen = p; }
	public void setBrush(QBrush b) { brush = b; }

	abstract java.awt.Shape shape();

	/**
	 * Qt widens this by half the pen width, but here it is the bare shape bounds.
	 */
	@Override public QRectF boundingRect() {
		java.awt.geom.Rectangle2D b = shape().getBounds2D();
		return new QRectF(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	@Override void paint(java.awt.Graphics2D g) {
		if (brush.style() != Qt.BrushStyle.NoBrush) {
			g.setColor(QPainter.awt(brush.color()));
			g.fill(shape());
		}
		QPainter.stroke(g, pen);
		g.draw(shape());
	}
}
