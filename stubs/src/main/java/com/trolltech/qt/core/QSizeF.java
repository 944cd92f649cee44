// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QSizeF): a size.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QSizeF {
	private final double w, h;

	public QSizeF(double w, double h) { this.w = w; this.h = h; }
	public double width() { return w; }
	public double height() { return h; }
	public QSize toSize() { return new QSize((int) Math.round(w), (int) Math.round(h)); }
}
