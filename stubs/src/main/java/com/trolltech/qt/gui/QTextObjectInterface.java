// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextObjectInterface): draws a custom object in a text document.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public abstract class QTextObjectInterface {
	public abstract QSizeF intrinsicSize(QTextDocument doc, int pos, QTextFormat format);
	public abstract void drawObject(QPainter p, QRectF rect, QTextDocument doc, int pos, QTextFormat format);
}
