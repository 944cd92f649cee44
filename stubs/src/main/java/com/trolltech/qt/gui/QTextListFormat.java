// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextListFormat): a list format.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextListFormat extends QTextFormat {
	public enum Style { ListDisc, ListDecimal }

	private Style style = Style.ListDisc;

	public Style style() { return style; }
	public void setStyle(Style s) { style = s; }
}
