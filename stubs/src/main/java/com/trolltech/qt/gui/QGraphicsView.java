// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsView): a view of a scene: the view centre shows the centred-on point (else the scene rect's centre), scaled by the view transform.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;


public class QGraphicsView extends QAbstractScrollArea {
	private QGraphicsScene scene;
	private QRectF sceneRect;
	private QPointF center;
	private QMatrix m = new QMatrix(1, 0, 0, 1, 0, 0);

	public QGraphicsView(QWidget parent) { setParent(parent); }
	public QGraphicsScene scene() { return scene; }
	public void setScene(QGraphicsScene s) { scene = s; }
	public QRectF sceneRect() { return sceneRect != null ? sceneRect : scene == null ? new QRectF(0, 0, 0, 0) : scene.itemsBoundingRect(); }
	public void setSceneRect(double x, double y, double w, double h) { sceneRect = new QRectF(x, y, w, h); }
	public QTransform transform() { return new QTransform(m); }

	private QPointF center() { return center != null ? center : sceneRect().center(); }

	public QPointF mapToScene(int x, int y) {
		QPointF d = new QMatrix(m.m11, m.m12, m.m21, m.m22, 0, 0).inverted().map(new QPointF(x - width() / 2.0, y - height() / 2.0));
		return d.add(center());
	}

	public QPointF mapToScene(QPoint p) { return mapToScene(p.x(), p.y()); }

	public QPolygonF mapToScene(QRect r) {
		QPolygonF p = new QPolygonF();
		p.add(mapToScene(r.x(), r.y()));
		p.add(mapToScene(r.x() + r.width(), r.y()));
		p.add(mapToScene(r.x() + r.width(), r.y() + r.height()));
		p.add(mapToScene(r.x(), r.y() + r.height()));
		return p;
	}

	public QPoint mapFromScene(QPointF p) {
		QPointF d = new QMatrix(m.m11, m.m12, m.m21, m.m22, 0, 0).map(new QPointF(p.x() - center().x(), p.y() - center().y()));
		return new QPoint((int) Math.round(d.x() + width() / 2.0), (int) Math.round(d.y() + height() / 2.0));
	}

	/**
	 * Stores the point as is; Qt cannot centre past its scroll range.
	 */
	public void centerOn(QPointF p) { center = p; }
	public void scale(double sx, double sy) { m = new QMatrix(sx, 0, 0, sy, 0, 0).multiply(m); }
	public void setTransform(QTransform t, boolean combine) { m = combine ? t.m.multiply(m) : t.m; }
	/**
	 * Ignores the brush; Qt paints the view background with it.
	 */
	public void setBackgroundBrush(QBrush b) {}
	/**
	 * Ignores the hint, unlike Qt, which sets or clears it.
	 */
	public void setRenderHint(QPainter.RenderHint h, boolean on) {}
}
