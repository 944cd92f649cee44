// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsPathItem): a path.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;


public class QGraphicsPathItem extends QAbstractGraphicsShapeItem {
	private final QPainterPath path;

	public QGraphicsPathItem(QPainterPath p) { path = p; }
	@Override java.awt.Shape shape() { return path.toShape(); }
}