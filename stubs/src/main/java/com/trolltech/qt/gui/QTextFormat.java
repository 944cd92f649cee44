// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextFormat): a text format with its object type.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextFormat {
	public enum FormatType {
		InvalidFormat(-1), BlockFormat(1), CharFormat(2), ListFormat(3), UserFormat(100);

		private final int v;
		FormatType(int v) { this.v = v; }
		public int value() { return v; }
	}

	private int objectType;

	public int objectType() { return objectType; }
	public void setObjectType(int t) { objectType = t; }
}
