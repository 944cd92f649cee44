// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextBlock_iterator): iterates the fragments of a block.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextBlock_iterator {
	private final List<QTextFragment> fragments;
	private int i;

	public QTextBlock_iterator(List<QTextFragment> fragments) { this.fragments = fragments; }
	public boolean atEnd() { return i >= fragments.size(); }
	public void next() { i++; }
	public QTextFragment fragment() { return fragments.get(i); }
}
