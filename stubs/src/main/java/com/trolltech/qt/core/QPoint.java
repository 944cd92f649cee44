// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QPoint): an integer point.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QPoint {
	private int x, y;

	public QPoint() {}
	public QPoint(int x, int y) { this.x = x; this.y = y; }
	public int x() { return x; }
	public int y() { return y; }
	public boolean isNull() { return x == 0 && y == 0; }
	public QPoint add(QPoint p) { x += p.x; y += p.y; return this; }
	public QPoint subtract(QPoint p) { x -= p.x; y -= p.y; return this; }
	@Override public String toString() { return "QPoint(" + x + "," + y + ")"; }
}
