// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QSpinBox): an integer within bounds; setValue emits valueChanged.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QSpinBox extends QAbstractSpinBox {
	public final QSignalEmitter.Signal1<Integer> valueChanged = new QSignalEmitter.Signal1<Integer>();
	private int min, max = 99, value;

	public int value() { return value; }
	/**
	 * Unlike Qt, a minimum above the maximum leaves the maximum unchanged.
	 */
	public void setMinimum(int m) { min = m; setValue(value); }
	public void setMaximum(int m) { max = m; setValue(value); }

	public void setValue(int v) {
		v = Math.max(min, Math.min(max, v));
		if (v == value) return;
		value = v;
		valueChanged.emit(v);
	}

	@Override public String text() { return String.valueOf(value); }
}
