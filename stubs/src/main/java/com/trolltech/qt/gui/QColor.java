// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QColor): a colour.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QColor {
	private final int r, g, b, a;

	public QColor(int r, int g, int b) { this(r, g, b, 255); }
	public QColor(int r, int g, int b, int a) { this.r = r; this.g = g; this.b = b; this.a = a; }
	/**
	 * Only #RRGGBB parses: Qt's colour names give black here, and Qt's short #RGB form throws.
	 */
	public QColor(String name) { this(name.startsWith("#") ? Integer.parseInt(name.substring(1, 3), 16) : 0, name.startsWith("#") ? Integer.parseInt(name.substring(3, 5), 16) : 0, name.startsWith("#") ? Integer.parseInt(name.substring(5, 7), 16) : 0); }
	public static QColor fromRgb(int r, int g, int b) { return new QColor(r, g, b); }
	public int red() { return r; }
	public int green() { return g; }
	public int blue() { return b; }
	public int alpha() { return a; }
}
