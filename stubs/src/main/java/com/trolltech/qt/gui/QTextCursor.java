// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextCursor): a position and anchor in a document; edits, formats and moves it.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextCursor {
	public enum MoveMode { MoveAnchor, KeepAnchor }
	public enum MoveOperation { NextCharacter, PreviousCharacter }
	public enum SelectionType { LineUnderCursor }

	private final QTextDocument doc;
	private int position, anchor;

	public QTextCursor(QTextDocument doc) { this.doc = doc; }

	public QTextCursor(QTextCursor c) {
		this(c.doc);
		position = c.position;
		anchor = c.anchor;
	}

	public QTextDocument document() { return doc; }
	public boolean isNull() { return doc == null; }
	public int position() { return position; }
	public boolean hasSelection() { return position != anchor; }
	public int selectionStart() { return Math.min(position, anchor); }
	public int selectionEnd() { return Math.max(position, anchor); }
	public String selectedText() { return doc.text.substring(selectionStart(), selectionEnd()); }
	public QTextBlock block() { return new QTextBlock(doc, doc.blockStart(position), doc.blockEnd(position)); }
	public QTextCharFormat charFormat() { return new QTextCharFormat(doc.formatAt(position)); }

	/**
	 * Without a selection nothing changes here, whereas Qt keeps the format for text inserted next
	 * at this cursor.
	 */
	public void setCharFormat(QTextCharFormat f) {
		for (int i = selectionStart(); i < selectionEnd(); i++) doc.formats.set(i, new QTextCharFormat(f));
	}

	public void setPosition(int p) { position = anchor = p; }
	public void setPosition(int p, MoveMode m) { position = p; if (m == MoveMode.MoveAnchor) anchor = p; }
	public boolean movePosition(MoveOperation op) { return movePosition(op, MoveMode.MoveAnchor); }

	public boolean movePosition(MoveOperation op, MoveMode m) {
		int p = position + (op == MoveOperation.NextCharacter ? 1 : -1);
		if (p < 0 || p > doc.text.length()) return false;
		setPosition(p, m);
		return true;
	}

	/**
	 * Takes the whole block here, whereas Qt takes only the laid-out line, which differs when the
	 * block wraps.
	 */
	public void select(SelectionType t) {
		anchor = doc.blockStart(position);
		position = doc.blockEnd(position);
	}

	public void insertText(String s) { insertText(s, charFormat()); }

	public void insertText(String s, QTextCharFormat f) {
		removeSelectedText();
		position = anchor = position + doc.insert(position, s, f);
	}

	public void insertHtml(String h) {
		QTextCharFormat f = charFormat();
		removeSelectedText();
		position = anchor = position + doc.insertHtml(position, h, f);
	}

	public void deleteChar() {
		if (hasSelection()) removeSelectedText();
		else if (position < doc.text.length()) doc.remove(position, position + 1);
	}

	public void deletePreviousChar() {
		if (hasSelection()) removeSelectedText();
		else if (position > 0) doc.remove(position - 1, position--);
		anchor = position;
	}

	public void removeSelectedText() {
		doc.remove(selectionStart(), selectionEnd());
		position = anchor = selectionStart();
	}

	public QTextList createList(QTextListFormat f) {
		QTextList l = new QTextList(f);
		for (int b = doc.blockOf(selectionStart()); b <= doc.blockOf(selectionEnd()); b++) doc.lists.set(b, l);
		return l;
	}
}
