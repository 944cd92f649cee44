// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsScene): keeps its items (bounds and rendering come with the graphics sections).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QGraphicsScene extends QObject {
	private final List<QGraphicsItemInterface> items = new ArrayList<QGraphicsItemInterface>();

	public List<QGraphicsItemInterface> items() { return new ArrayList<QGraphicsItemInterface>(items); }

	public void addItem(QGraphicsItem i) {
		items.add(i);
		i.scene = this;
	}

	public void removeItem(QGraphicsItemInterface i) {
		items.remove(i);
		if (i instanceof QGraphicsItem) ((QGraphicsItem) i).scene = null;
	}

	public void clear() { for (QGraphicsItemInterface i : items()) removeItem(i); }
	public QRectF itemsBoundingRect() { return new QRectF(0, 0, 0, 0); }
	public void render(QPainter p, QRectF target, QRectF source) {}
}
