// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextBlock): a paragraph of a document, as runs of text with one format.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextBlock {
	private final List<QTextFragment> fragments = new ArrayList<QTextFragment>();

	QTextBlock(QTextDocument doc, int start, int end) {
		for (int i = start; i < end;) {
			int j = i;
			while (j < end && doc.formats.get(j).equals(doc.formats.get(i))) j++;
			fragments.add(new QTextFragment(i, j - i, new QTextCharFormat(doc.formats.get(i))));
			i = j;
		}
	}

	public List<QTextFragment> fragments() { return fragments; }
	public QTextBlock_iterator begin() { return new QTextBlock_iterator(fragments); }
}
