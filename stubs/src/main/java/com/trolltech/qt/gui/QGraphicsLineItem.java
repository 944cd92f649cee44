// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsLineItem): a line.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;


public class QGraphicsLineItem extends QGraphicsItem {
	private QPen pen = new QPen();
	private double x1, y1, x2, y2;

	public void setLine(double x1, double y1, double x2, double y2) { this.x1 = x1; this.y1 = y1; this.x2 = x2; this.y2 = y2; }
	public void setPen(QPen p) { pen = p; }
	/**
	 * Bounds omit pen width; Qt widens them by half of it.
	 */
	@Override public QRectF boundingRect() { return new QRectF(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)); }

	@Override void paint(java.awt.Graphics2D g) {
		QPainter.stroke(g, pen);
		g.draw(new java.awt.geom.Line2D.Double(x1, y1, x2, y2));
	}
}
