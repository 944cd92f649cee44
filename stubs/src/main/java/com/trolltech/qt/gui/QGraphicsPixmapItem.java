// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsPixmapItem): a picture, its top left corner at the origin.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;


public class QGraphicsPixmapItem extends QGraphicsItem {
	private final QPixmap pixmap;

	public QGraphicsPixmapItem(QPixmap p) { pixmap = p; }
	public QPixmap pixmap() { return pixmap; }
	@Override public QRectF boundingRect() { return new QRectF(0, 0, pixmap.width(), pixmap.height()); }
	@Override void paint(java.awt.Graphics2D g) { if (!pixmap.isNull()) g.drawImage(pixmap.image, 0, 0, null); }
}