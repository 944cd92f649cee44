// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QSize): an integer size.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QSize {
	private final int w, h;

	public QSize(int w, int h) { this.w = w; this.h = h; }
	public int width() { return w; }
	public int height() { return h; }
}
