// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QStyle): the style (nothing is drawn).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QStyle extends QObject {
	public enum PrimitiveElement { PE_Widget }

	static final QStyle instance = new QStyle();

	public void drawPrimitive(PrimitiveElement e, QStyleOption o, QPainter p, QWidget w) {}
}
