// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsItem): an item: position, z value, transform, scene (bounds come with the graphics sections).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QGraphicsItem implements QGraphicsItemInterface {
	QGraphicsScene scene;
	private double x, y, z;
	private QTransform transform;

	public QGraphicsScene scene() { return scene; }
	public QRectF boundingRect() { return new QRectF(x, y, 0, 0); }
	public void setPos(double x, double y) { this.x = x; this.y = y; }
	public double zValue() { return z; }
	public void setZValue(double z) { this.z = z; }
	public QTransform transform() { return transform; }
	public void setTransform(QTransform t, boolean combine) { transform = t; }
}
