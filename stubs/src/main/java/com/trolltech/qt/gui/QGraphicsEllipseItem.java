// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsEllipseItem): an ellipse.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;


public class QGraphicsEllipseItem extends QAbstractGraphicsShapeItem {
	private QRectF rect = new QRectF(0, 0, 0, 0);

	public void setRect(double x, double y, double w, double h) { rect = new QRectF(x, y, w, h); }
	@Override java.awt.Shape shape() { return new java.awt.geom.Ellipse2D.Double(rect.x(), rect.y(), rect.width(), rect.height()); }
}