// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QAbstractSlider): a value and a maximum.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QAbstractSlider extends QWidget {
	private int max = 99, value;

	public int value() { return value; }
	public void setMaximum(int m) { max = m; }
	/**
	 * Negative values are kept; Qt clamps to the minimum, 0 by default.
	 */
	public void setValue(int v) { value = Math.min(v, max); }
}
