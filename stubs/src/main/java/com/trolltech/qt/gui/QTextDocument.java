// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextDocument): keeps the rich text set on it (layout, search and printing come with the text section).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextDocument extends QObject {
	private String html = "";
	private final QAbstractTextDocumentLayout layout = new QAbstractTextDocumentLayout();

	public void setHtml(String h) { html = h == null ? "" : h; }
	public String toHtml() { return html; }
	public String toPlainText() { return html.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"); }
	public QAbstractTextDocumentLayout documentLayout() { return layout; }
	public QSizeF size() { return new QSizeF(0, 0); }
	public QTextCursor find(String s) { return new QTextCursor((QTextDocument) null); }
	public void print(QPrinter p) { p.printText(toPlainText(), documentLayout().handlers(), this); }
}
