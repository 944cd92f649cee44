// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QInputDialog): asks QtStandIn (kind "getText") for the text; null (cancel) by default.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QInputDialog extends QDialog {
	public static String getText(QWidget p, String title, String label) { return getText(p, title, label, QLineEdit.EchoMode.Normal, ""); }

	public static String getText(QWidget p, String title, String label, QLineEdit.EchoMode mode, String text) {
		Object a = QtStandIn.ask("getText", p, title, label, text);
		return a instanceof String ? (String) a : null;
	}
}
