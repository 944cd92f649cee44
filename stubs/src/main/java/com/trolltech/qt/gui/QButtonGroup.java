// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QButtonGroup): makes its buttons exclusive.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QButtonGroup extends QObject {
	private final List<QAbstractButton> buttons = new ArrayList<QAbstractButton>();

	public QButtonGroup() {}
	public QButtonGroup(QObject parent) { super(parent); }

	public void addButton(QAbstractButton b) {
		buttons.add(b);
		b.group = this;
		// Qt leaves checkability unchanged, but here every added button becomes checkable.
		b.setCheckable(true);
	}

	public List<QAbstractButton> buttons() { return buttons; }
}
