// Stand-in for Qt Jambi 4 (com.trolltech.qt.webkit.QWebPage): a page.
package com.trolltech.qt.webkit;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class QWebPage extends QObject {
	public QWebFrame currentFrame() { return new QWebFrame(); }
}
