// Stand-in for Qt Jambi 4 (com.trolltech.qt.webkit.QWebPage): a page with one frame.
package com.trolltech.qt.webkit;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class QWebPage extends QObject {
	private final QWebFrame frame = new QWebFrame();

	public QWebFrame currentFrame() { return frame; }
}
