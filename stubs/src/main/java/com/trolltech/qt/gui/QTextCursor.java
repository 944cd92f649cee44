// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextCursor): a position in a document (editing comes with the text section).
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
	private QTextCharFormat format = new QTextCharFormat();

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
	public String selectedText() { return ""; }
	public QTextBlock block() { return new QTextBlock(); }
	public QTextCharFormat charFormat() { return format; }
	public void setCharFormat(QTextCharFormat f) { format = f; }
	public void setPosition(int p) { position = anchor = p; }
	public void setPosition(int p, MoveMode m) { position = p; if (m == MoveMode.MoveAnchor) anchor = p; }
	public boolean movePosition(MoveOperation op) { return movePosition(op, MoveMode.MoveAnchor); }
	public boolean movePosition(MoveOperation op, MoveMode m) { return false; }
	public void select(SelectionType t) {}
	public void insertText(String s, QTextCharFormat f) {}
	public void deleteChar() {}
	public void removeSelectedText() { anchor = position; }
	public QTextList createList(QTextListFormat f) { return new QTextList(); }
}
