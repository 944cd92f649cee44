// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsTextItem): a text.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QGraphicsTextItem extends QGraphicsItem {
	private String text = "";

	public QGraphicsTextItem() {}
	public QGraphicsTextItem(String t) { text = t; }
	public String toPlainText() { return text.replaceAll("<[^>]*>", ""); }
	public void setPlainText(String t) { text = t; }
	public void setHtml(String h) { text = h; }
	public void setFont(QFont f) {}
	public void setDefaultTextColor(QColor c) {}
}
