// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QKeyEvent): a key press or release.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QKeyEvent extends QInputEvent {
	private final int key;
	private final String text;
	private final QKeySequence.StandardKey standard;

	public QKeyEvent(int key, String text, QKeySequence.StandardKey standard, Qt.KeyboardModifier... m) {
		super(m);
		this.key = key;
		this.text = text;
		this.standard = standard;
	}

	public int key() { return key; }
	public String text() { return text; }
	/**
	 * Checks only the given standard key; Qt matches key and modifiers.
	 */
	public boolean matches(QKeySequence.StandardKey k) { return k == standard; }
}
