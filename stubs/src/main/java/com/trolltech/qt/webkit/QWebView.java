// Stand-in for Qt Jambi 4 (com.trolltech.qt.webkit.QWebView): a view of one page; setHtml loads the page into its frame, where its scripts run.
package com.trolltech.qt.webkit;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class QWebView extends QWidget {
	private final QWebPage page = new QWebPage();
	private final QWebSettings settings = new QWebSettings();

	public void setHtml(String h) { page.currentFrame().setHtml(h); }
	public QWebPage page() { return page; }
	public QWebSettings settings() { return settings; }
}
