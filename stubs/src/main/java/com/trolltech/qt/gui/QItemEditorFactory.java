// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QItemEditorFactory): makes line edits, whose value property is "text".
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QItemEditorFactory {
	private static final QItemEditorFactory factory = new QItemEditorFactory();

	public static QItemEditorFactory defaultFactory() { return factory; }

	/**
	 * The type is ignored; Qt picks an editor per type.
	 */
	public QWidget createEditor(int type, QWidget parent) {
		QLineEdit e = new QLineEdit();
		e.setParent(parent);
		return e;
	}

	public QByteArray valuePropertyName(int type) { return new QByteArray("text".getBytes()); }
}
