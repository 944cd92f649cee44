// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextFragment): a run of text with one format.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextFragment {
	private final int position, length;
	private final QTextCharFormat format;

	public QTextFragment(int position, int length, QTextCharFormat format) {
		this.position = position;
		this.length = length;
		this.format = format;
	}

	public int position() { return position; }
	public int length() { return length; }
	public QTextCharFormat charFormat() { return format; }
}
