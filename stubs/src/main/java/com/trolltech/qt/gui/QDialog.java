// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QDialog): exec() shows the dialog and lets the answerer act on it (QtStandIn, kind "exec"); it never blocks, and the dialog is closed when exec returns.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QDialog extends QWidget {
	public enum DialogCode {
		Rejected, Accepted;
		public int value() { return ordinal(); }
	}

	private int result;

	/**
	 * Ignored; Qt sets the modality.
	 */
	public void setModal(boolean b) {}
	public void setResult(int r) { result = r; }

	public int exec() {
		result = DialogCode.Rejected.value();
		show();
		Object a = QtStandIn.ask("exec", this, windowTitle());
		if (a instanceof Integer) result = (Integer) a;
		if (isVisible()) close();
		return result;
	}
}
