// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsScene): keeps its items; items() is topmost first (z order); bounds and render on a QPainter.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;


public class QGraphicsScene extends QObject {
	private final List<QGraphicsItemInterface> items = new ArrayList<QGraphicsItemInterface>();

	/** Topmost first; equal z values: the later added on top. */
	public List<QGraphicsItemInterface> items() {
		List<QGraphicsItemInterface> l = new ArrayList<QGraphicsItemInterface>(items);
		Collections.reverse(l);
		l.sort((a, b) -> Double.compare(z(b), z(a)));
		return l;
	}

	private static double z(QGraphicsItemInterface i) { return i instanceof QGraphicsItem ? ((QGraphicsItem) i).zValue() : 0; }

	public void addItem(QGraphicsItem i) {
		items.add(i);
		i.scene = this;
	}

	public void removeItem(QGraphicsItemInterface i) {
		items.remove(i);
		if (i instanceof QGraphicsItem) ((QGraphicsItem) i).scene = null;
	}

	/**
	 * Only detaches the items; Qt's clear deletes them.
	 */
	public void clear() { for (QGraphicsItemInterface i : items()) removeItem(i); }

	public QRectF itemsBoundingRect() {
		java.awt.geom.Rectangle2D b = null;
		for (QGraphicsItemInterface i : items) {
			QRectF r = ((QGraphicsItem) i).sceneBoundingRect();
			java.awt.geom.Rectangle2D.Double d = new java.awt.geom.Rectangle2D.Double(r.x(), r.y(), r.width(), r.height());
			if (b == null) b = d;
			else b.add(d);
		}
		return b == null ? new QRectF(0, 0, 0, 0) : new QRectF(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	/** Draws the source part of the scene (null: all items) into target (null: the whole device), keeping the aspect ratio and centred, as Qt does. */
	public void render(QPainter p, QRectF target, QRectF source) {
		if (source == null) source = itemsBoundingRect();
		if (target == null) target = new QRectF(0, 0, p.device().width(), p.device().height());
		if (source.width() <= 0 || source.height() <= 0) return;
		double s = Math.min(target.width() / source.width(), target.height() / source.height());
		java.awt.Graphics2D g = (java.awt.Graphics2D) p.g.create();
		g.translate(target.x() + (target.width() - s * source.width()) / 2, target.y() + (target.height() - s * source.height()) / 2);
		g.scale(s, s);
		g.translate(-source.x(), -source.y());
		g.clip(new java.awt.geom.Rectangle2D.Double(source.x(), source.y(), source.width(), source.height()));
		List<QGraphicsItemInterface> l = items();
		Collections.reverse(l);
		for (QGraphicsItemInterface i : l) {
			java.awt.Graphics2D gi = (java.awt.Graphics2D) g.create();
			gi.transform(((QGraphicsItem) i).sceneTransform());
			((QGraphicsItem) i).paint(gi);
			gi.dispose();
		}
		g.dispose();
	}
}
