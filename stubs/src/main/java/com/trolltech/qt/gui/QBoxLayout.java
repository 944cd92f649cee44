// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QBoxLayout): a row or column of items.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QBoxLayout extends QLayout {
	public void addLayout(QLayout l) { addItem(l); }
	/**
	 * The size is ignored and an empty item is added; Qt adds a spacer of that size.
	 */
	public void addSpacing(int s) { addItem(() -> null); }
	public void addStretch() { addItem(() -> null); }
}
