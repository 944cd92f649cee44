// Stand-in for Qt Jambi 4 (com.trolltech.qt.webkit.QWebView): keeps its HTML; no JavaScript runs.
package com.trolltech.qt.webkit;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class QWebView extends QWidget {
	private final QWebPage page = new QWebPage();
	private final QWebSettings settings = new QWebSettings();
	private String html = "";

	public String html() { return html; }
	public void setHtml(String h) { html = h; }
	public QWebPage page() { return page; }
	public QWebSettings settings() { return settings; }
}
