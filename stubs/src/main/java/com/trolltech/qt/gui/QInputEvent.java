// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QInputEvent): an input event with its keyboard modifiers.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QInputEvent extends QEvent {
	private final Qt.KeyboardModifiers modifiers;

	public QInputEvent(Qt.KeyboardModifier... m) { modifiers = new Qt.KeyboardModifiers(m); }
	public Qt.KeyboardModifiers modifiers() { return modifiers; }
}
