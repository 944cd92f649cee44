// Stand-in for Qt Jambi 4 (com.trolltech.qt.webkit.QWebFrame): a frame.
package com.trolltech.qt.webkit;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class QWebFrame extends QObject {
	public QWebElement documentElement() { return new QWebElement(); }
}
