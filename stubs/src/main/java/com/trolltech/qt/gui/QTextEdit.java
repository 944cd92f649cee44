// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextEdit): edits its QTextDocument at its cursor with the current character format (keys, insertHtml/PlainText, fonts, clipboard); changes emit textChanged and cursorPositionChanged. Nothing is laid out, so a mouse click does not move the cursor.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextEdit extends QAbstractScrollArea {
	public final QSignalEmitter.Signal0 cursorPositionChanged = new QSignalEmitter.Signal0();
	public final QSignalEmitter.Signal0 textChanged = new QSignalEmitter.Signal0();
	private final QTextDocument doc = new QTextDocument();
	private QTextCursor cursor = new QTextCursor(doc);
	private QTextCharFormat format = new QTextCharFormat();
	private boolean readOnly;

	public QTextEdit() {}
	public QTextEdit(QWidget parent) { setParent(parent); }

	public QTextDocument document() { return doc; }
	public QTextCursor textCursor() { return new QTextCursor(cursor); }

	public void setTextCursor(QTextCursor c) {
		cursor = new QTextCursor(c);
		moved();
	}

	private void moved() {
		format = cursor.charFormat();
		cursorPositionChanged.emit();
	}

	private void changed() {
		textChanged.emit();
		moved();
	}

	/**
	 * Always the same 1×12 rectangle at the origin here, whereas Qt gives the place where the
	 * cursor is laid out.
	 */
	public QRect cursorRect() { return new QRect(0, 0, 1, 12); }
	public String toHtml() { return doc.toHtml(); }
	public String toPlainText() { return doc.toPlainText(); }

	public void setHtml(String h) {
		doc.setHtml(h);
		cursor = new QTextCursor(doc);
		changed();
	}

	public void setPlainText(String t) { setHtml(QTextDocument.escape(t).replace("\n", "<br />")); }
	/**
	 * Treats the text as HTML only when the trimmed text starts with '<', whereas Qt decides with
	 * Qt.mightBeRichText, which looks for a tag.
	 */
	public void setText(String t) { if (t != null && t.trim().startsWith("<")) setHtml(t); else setPlainText(t == null ? "" : t); }

	public void insertHtml(String h) {
		cursor.insertHtml(h);
		changed();
	}

	public void insertPlainText(String t) {
		cursor.insertText(t, format);
		changed();
	}

	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(boolean b) { readOnly = b; }
	public QTextCharFormat currentCharFormat() { return new QTextCharFormat(format); }

	public void setCurrentCharFormat(QTextCharFormat f) {
		format = new QTextCharFormat(f);
		cursor.setCharFormat(f);
	}

	private QTextCharFormat edited() { return new QTextCharFormat(format); }
	public boolean fontItalic() { return format.fontItalic(); }
	public void setFontItalic(boolean b) { QTextCharFormat f = edited(); f.setFontItalic(b); setCurrentCharFormat(f); }
	public int fontWeight() { return format.fontWeight(); }
	public void setFontWeight(int w) { QTextCharFormat f = edited(); f.setFontWeight(w); setCurrentCharFormat(f); }
	public double fontPointSize() { return format.fontPointSize(); }
	public void setFontPointSize(double s) { QTextCharFormat f = edited(); f.setFontPointSize(s); setCurrentCharFormat(f); }

	public void copy() { if (cursor.hasSelection()) QApplication.clipboard().setText(cursor.selectedText().replace(QTextDocument.SEP, '\n')); }

	public void cut() {
		copy();
		if (!readOnly && cursor.hasSelection()) {
			cursor.removeSelectedText();
			changed();
		}
	}

	public void paste() {
		QMimeData d = new QMimeData();
		// Only the clipboard's plain text comes in here, whereas Qt passes its whole mime data, so
		// copied HTML keeps its formatting.
		d.setData("text/plain", new QByteArray(QApplication.clipboard().text().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		if (!readOnly) insertFromMimeData(d);
	}

	protected void insertFromMimeData(QMimeData source) {
		if (source.hasHtml()) insertHtml(source.html());
		else insertPlainText(source.text());
	}

	/** Typing: text and Return go in with the current format (Return on an empty list item ends the list), Backspace and Delete remove. */
	@Override protected void keyPressEvent(QKeyEvent e) {
		if (readOnly) return;
		QTextCharFormat f = format;
		boolean del = e.key() == Qt.Key.Key_Backspace.value() || e.key() == Qt.Key.Key_Delete.value();
		if (e.key() == Qt.Key.Key_Backspace.value()) cursor.deletePreviousChar();
		else if (e.key() == Qt.Key.Key_Delete.value()) cursor.deleteChar();
		else if ((e.key() == Qt.Key.Key_Return.value() || e.key() == Qt.Key.Key_Enter.value()) && doc.blockStart(cursor.position()) == doc.blockEnd(cursor.position()) && doc.lists.get(doc.blockOf(cursor.position())) != null)
			doc.lists.set(doc.blockOf(cursor.position()), null);
		else if (e.key() == Qt.Key.Key_Return.value() || e.key() == Qt.Key.Key_Enter.value()) cursor.insertText("\n", f);
		else if (e.text() != null && !e.text().isEmpty()) cursor.insertText(e.text(), f);
		else return;
		textChanged.emit();
		format = del ? cursor.charFormat() : f;
		cursorPositionChanged.emit();
	}
}
