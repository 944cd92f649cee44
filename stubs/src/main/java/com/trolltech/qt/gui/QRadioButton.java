// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QRadioButton): a radio button: exclusive with the radio buttons beside it when in no group.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QRadioButton extends QAbstractButton {
	public QRadioButton(String text) {
		setText(text);
		setCheckable(true);
	}

	@Override protected List<QAbstractButton> exclusiveWith() {
		if (group != null || parent() == null) return super.exclusiveWith();
		List<QAbstractButton> l = new ArrayList<QAbstractButton>();
		for (QObject o : parent().children()) if (o instanceof QRadioButton && o != this) l.add((QAbstractButton) o);
		return l;
	}
}
