// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTransform): an affine transform.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTransform {
	final QMatrix m;

	public QTransform(QMatrix m) { this.m = m; }
	public static QTransform fromScale(double sx, double sy) { return new QTransform(new QMatrix(sx, 0, 0, sy, 0, 0)); }
	public QPointF map(QPointF p) { return m.map(p); }
}
