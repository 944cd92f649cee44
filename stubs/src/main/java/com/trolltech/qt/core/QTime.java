// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QTime): a time of day.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QTime {
	private final int h, m;

	public QTime(int h, int m) { this.h = h; this.m = m; }
	public int hour() { return h; }
	public int minute() { return m; }
}
