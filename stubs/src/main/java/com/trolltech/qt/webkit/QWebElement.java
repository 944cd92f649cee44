// Stand-in for Qt Jambi 4 (com.trolltech.qt.webkit.QWebElement): an element; scripts are evaluated in its frame's page.
package com.trolltech.qt.webkit;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class QWebElement {
	private final QWebFrame frame;

	QWebElement(QWebFrame frame) { this.frame = frame; }

	/**
	 * Runs in the frame's global scope; Qt binds this to the element.
	 */
	public Object evaluateJavaScript(String js) { return frame.evaluateJavaScript(js); }
}
