// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QPushButton): a push button.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QPushButton extends QAbstractButton {
	private QMenu menu;

	public QPushButton() {}
	public QPushButton(String text) { setText(text); }
	public QPushButton(String text, QWidget parent) { this(text); setParent(parent); }
	public QPushButton(QIcon icon, String text) { this(text); setIcon(icon); }
	public QPushButton(QIcon icon, String text, QWidget parent) { this(icon, text); setParent(parent); }
	/**
	 * Ignored here; in Qt, Enter in a dialog presses it.
	 */
	public void setDefault(boolean b) {}
	public QMenu menu() { return menu; }
	public void setMenu(QMenu m) { menu = m; }
}
