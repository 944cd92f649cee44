// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QDate): a date.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QDate {
	private final int y, m, d;

	/**
	 * Stores any numbers unchecked; Qt marks an impossible date invalid.
	 */
	public QDate(int y, int m, int d) { this.y = y; this.m = m; this.d = d; }
	public int year() { return y; }
	public int month() { return m; }
	public int day() { return d; }
	public static QDate currentDate() {
		java.time.LocalDate n = java.time.LocalDate.now();
		return new QDate(n.getYear(), n.getMonthValue(), n.getDayOfMonth());
	}
}
