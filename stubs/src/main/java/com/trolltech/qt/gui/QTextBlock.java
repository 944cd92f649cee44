// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextBlock): a paragraph of a document.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextBlock {
	private final List<QTextFragment> fragments = new ArrayList<QTextFragment>();

	public List<QTextFragment> fragments() { return fragments; }
	public QTextBlock_iterator begin() { return new QTextBlock_iterator(fragments); }
}
