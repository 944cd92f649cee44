// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsView): a view of a scene (the scene-to-view mapping comes with the graphics sections).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QGraphicsView extends QAbstractScrollArea {
	private QGraphicsScene scene;
	private QRectF sceneRect = new QRectF(0, 0, 0, 0);

	public QGraphicsView(QWidget parent) { setParent(parent); }
	public QGraphicsScene scene() { return scene; }
	public void setScene(QGraphicsScene s) { scene = s; }
	public QRectF sceneRect() { return sceneRect; }
	public void setSceneRect(double x, double y, double w, double h) { sceneRect = new QRectF(x, y, w, h); }
	public QPointF mapToScene(QPoint p) { return new QPointF(p.x(), p.y()); }
	public QPointF mapToScene(int x, int y) { return new QPointF(x, y); }

	public QPolygonF mapToScene(QRect r) {
		QPolygonF p = new QPolygonF();
		p.add(r.x(), r.y());
		p.add(r.x() + r.width(), r.y());
		p.add(r.x() + r.width(), r.y() + r.height());
		p.add(r.x(), r.y() + r.height());
		return p;
	}

	public QPoint mapFromScene(QPointF p) { return new QPoint((int) p.x(), (int) p.y()); }
	public void centerOn(QPointF p) {}
	public void scale(double sx, double sy) {}
	public void setTransform(QTransform t, boolean combine) {}
	public void setBackgroundBrush(QBrush b) {}
	public void setRenderHint(QPainter.RenderHint h, boolean on) {}
}
