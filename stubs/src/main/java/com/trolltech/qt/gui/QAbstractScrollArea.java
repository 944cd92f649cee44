// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QAbstractScrollArea): scroll-bar policies (not applied) and a viewport widget.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QAbstractScrollArea extends QFrame {
	public void setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy p) {}
	public void setVerticalScrollBarPolicy(Qt.ScrollBarPolicy p) {}

	/**
	 * Has no parent, unlike Qt's viewport.
	 */
	private final QWidget viewport = new QWidget();
	public QWidget viewport() { return viewport; }
}
