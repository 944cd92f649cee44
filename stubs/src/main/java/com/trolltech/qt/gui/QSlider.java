// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QSlider): a slider.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QSlider extends QAbstractSlider {
	/**
	 * Orientation is ignored.
	 */
	public QSlider(Qt.Orientation o) {}
}
