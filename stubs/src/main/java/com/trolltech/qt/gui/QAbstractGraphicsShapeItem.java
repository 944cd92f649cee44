// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QAbstractGraphicsShapeItem): a shape with pen and brush.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QAbstractGraphicsShapeItem extends QGraphicsItem {
	private QPen pen = new QPen();
	private QBrush brush = new QBrush();

	public QPen pen() { return pen; }
	public void setPen(QPen p) { pen = p; }
	public QBrush brush() { return brush; }
	public void setBrush(QBrush b) { brush = b; }
}
