// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextEdit): keeps its rich text in a QTextDocument and the character format set; changes emit textChanged.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextEdit extends QAbstractScrollArea {
	public final QSignalEmitter.Signal0 cursorPositionChanged = new QSignalEmitter.Signal0();
	public final QSignalEmitter.Signal0 textChanged = new QSignalEmitter.Signal0();
	private final QTextDocument doc = new QTextDocument();
	private QTextCharFormat format = new QTextCharFormat();
	private boolean readOnly, italic;
	private int weight = QFont.Weight.Normal.value();

	public QTextEdit() {}
	public QTextEdit(QWidget parent) { setParent(parent); }

	public QTextDocument document() { return doc; }
	public QTextCursor textCursor() { return new QTextCursor(doc); }
	public QRect cursorRect() { return new QRect(0, 0, 1, 12); }
	public String toHtml() { return doc.toHtml(); }
	public String toPlainText() { return doc.toPlainText(); }

	public void setHtml(String h) {
		doc.setHtml(h);
		textChanged.emit();
	}

	public void setPlainText(String t) { setHtml(t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br />")); }
	public void setText(String t) { if (t != null && t.trim().startsWith("<")) setHtml(t); else setPlainText(t == null ? "" : t); }
	public void insertHtml(String h) { setHtml(doc.toHtml() + h); }
	public void insertPlainText(String t) { insertHtml(t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")); }
	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(boolean b) { readOnly = b; }
	public QTextCharFormat currentCharFormat() { return format; }
	public void setCurrentCharFormat(QTextCharFormat f) { format = f; }
	public boolean fontItalic() { return italic; }
	public void setFontItalic(boolean b) { italic = b; }
	public int fontWeight() { return weight; }
	public void setFontWeight(int w) { weight = w; }
	public double fontPointSize() { return format.fontPointSize(); }
	public void setFontPointSize(double s) { format.setFontPointSize(s); }
	public void copy() {}
	public void cut() {}
	public void paste() {}
}
