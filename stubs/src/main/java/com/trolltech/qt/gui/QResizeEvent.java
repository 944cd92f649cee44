// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QResizeEvent): a size change.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QResizeEvent extends QEvent {
	private final QSize size;

	/**
	 * oldSize is dropped.
	 */
	public QResizeEvent(QSize size, QSize oldSize) { this.size = size; }
	public QSize size() { return size; }
}
