// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QVector2D): a 2D vector.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QVector2D {
	private double x, y;

	public QVector2D(double x, double y) { this.x = x; this.y = y; }
	public double x() { return x; }
	public double y() { return y; }

	public void normalize() {
		double l = Math.hypot(x, y);
		if (l > 0) { x /= l; y /= l; }
	}
}
