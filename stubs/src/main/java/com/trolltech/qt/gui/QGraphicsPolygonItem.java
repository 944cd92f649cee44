// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsPolygonItem): a polygon.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QGraphicsPolygonItem extends QAbstractGraphicsShapeItem {
	private final QPolygonF polygon;

	public QGraphicsPolygonItem(QPolygonF p) { polygon = p; }
	@Override public QRectF boundingRect() { return polygon.boundingRect(); }
}
