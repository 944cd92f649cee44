// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QMouseEvent): a mouse press, move or release.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QMouseEvent extends QInputEvent {
	private final QPoint pos;
	private final Qt.MouseButton button;

	public QMouseEvent(QPoint pos, Qt.MouseButton button, Qt.KeyboardModifier... m) {
		super(m);
		this.pos = pos;
		this.button = button;
	}

	public QPoint pos() { return pos; }
	/**
	 * Widget position here, not screen.
	 */
	public QPoint globalPos() { return pos; }
	public Qt.MouseButton button() { return button; }
}
