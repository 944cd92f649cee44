// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsTextItem): a text; its bounds are the text measured in its font plus a 4 pixel margin, as in Qt.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;


public class QGraphicsTextItem extends QGraphicsItem {
	private String text = "";
	private QFont font = new QFont("Sans", 10);
	private QColor color = new QColor(0, 0, 0);

	public QGraphicsTextItem() {}
	public QGraphicsTextItem(String t) { text = t; }
	/**
	 * Only strips tags; entities stay, unlike Qt's conversion.
	 */
	public String toPlainText() { return text.replaceAll("<[^>]*>", ""); }
	public void setPlainText(String t) { text = t; }
	public void setHtml(String h) { text = h; }
	public void setFont(QFont f) { font = f; }
	public void setDefaultTextColor(QColor c) { color = c; }

	@Override public QRectF boundingRect() {
		java.awt.FontMetrics m = QPainter.metrics(QPainter.awt(font, 96));
		return new QRectF(0, 0, m.stringWidth(toPlainText()) + 8, m.getHeight() + 8);
	}

	@Override void paint(java.awt.Graphics2D g) {
		g.setFont(QPainter.awt(font, 96));
		g.setColor(QPainter.awt(color));
		g.drawString(toPlainText(), 4, 4 + g.getFontMetrics().getAscent());
	}
}
