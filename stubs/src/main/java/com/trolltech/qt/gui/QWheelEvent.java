// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QWheelEvent): a wheel turn.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QWheelEvent extends QInputEvent {
	private final QPoint pos;
	private final int delta;

	public QWheelEvent(QPoint pos, int delta) { this.pos = pos; this.delta = delta; }
	public QPoint pos() { return pos; }
	public int delta() { return delta; }
}
