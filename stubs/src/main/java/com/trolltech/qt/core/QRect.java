// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QRect): an integer rectangle.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QRect {
	private final int x, y, w, h;

	public QRect(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; }
	public int x() { return x; }
	public int y() { return y; }
	public int width() { return w; }
	public int height() { return h; }
	/**
	 * For width 10 at x 0 the centre is 5 here, while Qt gives 4.
	 */
	public QPoint center() { return new QPoint(x + w / 2, y + h / 2); }
}
