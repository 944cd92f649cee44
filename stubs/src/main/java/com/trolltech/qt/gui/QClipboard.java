// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QClipboard): an in-memory clipboard.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QClipboard extends QObject {
	private String text = "";

	public String text() { return text; }
	public void setText(String t) { text = t; }
}
