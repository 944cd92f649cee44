// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QDateTime): milliseconds since the epoch.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QDateTime {
	/**
	 * Starts at now; Qt's default QDateTime is null.
	 */
	private long ms = System.currentTimeMillis();

	public long toMSecsSinceEpoch() { return ms; }
	public void setMSecsSinceEpoch(long ms) { this.ms = ms; }
}
