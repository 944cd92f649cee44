// Stand-in for Qt Jambi 4 (com.trolltech.qt.webkit.QWebElement): an element; no JavaScript runs, so evaluation gives null.
package com.trolltech.qt.webkit;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class QWebElement {
	public Object evaluateJavaScript(String js) { return null; }
}
