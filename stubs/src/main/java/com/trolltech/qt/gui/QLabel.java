// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QLabel): keeps its text and pixmap.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QLabel extends QFrame {
	private String text = "";
	private QPixmap pixmap;

	public QLabel() {}
	public QLabel(String text) { this.text = text; }
	public String text() { return text; }
	/**
	 * Keeps the pixmap; in Qt, setting text clears any previous content.
	 */
	public void setText(String t) { text = t; }
	public QPixmap pixmap() { return pixmap; }
	public void setPixmap(QPixmap p) { pixmap = p; }
	public void setAlignment(Qt.Alignment a) {}
	public void setWordWrap(boolean b) {}
	public void setTextInteractionFlags(Qt.TextInteractionFlag... f) {}
}
