// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QStyleOption): style options of a widget.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QStyleOption {
	private QRect rect = new QRect(0, 0, 0, 0);

	/**
	 * Only the rect is taken here; Qt also copies state, palette and direction.
	 */
	public void init(QWidget w) { rect = w.rect(); }
	public QRect rect() { return rect; }
}
