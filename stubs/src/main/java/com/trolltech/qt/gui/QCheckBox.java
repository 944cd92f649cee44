// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QCheckBox): a check box: stateChanged gives Qt's state value.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QCheckBox extends QAbstractButton {
	public final QSignalEmitter.Signal1<Integer> stateChanged = new QSignalEmitter.Signal1<Integer>();

	public QCheckBox() { setCheckable(true); }
	public QCheckBox(String text) { this(); setText(text); }

	@Override public void setChecked(boolean b) {
		boolean old = isChecked();
		super.setChecked(b);
		if (old != isChecked()) stateChanged.emit(checkState().ordinal());
	}

	/**
	 * Never partially checked here, while Qt's tristate boxes also report PartiallyChecked.
	 */
	public Qt.CheckState checkState() { return isChecked() ? Qt.CheckState.Checked : Qt.CheckState.Unchecked; }
}
