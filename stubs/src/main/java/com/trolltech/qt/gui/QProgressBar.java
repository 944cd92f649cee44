// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QProgressBar): a value.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QProgressBar extends QWidget {
	private int value;

	/**
	 * Ignored, so setValue accepts any value.
	 */
	public void setMaximum(int m) {}
	public int value() { return value; }
	public void setValue(int v) { value = v; }
}
