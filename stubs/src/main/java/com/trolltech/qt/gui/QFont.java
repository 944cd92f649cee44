// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QFont): a font.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QFont {
	public enum Weight {
		Light(25), Normal(50), DemiBold(63), Bold(75);

		private final int v;
		Weight(int v) { this.v = v; }
		public int value() { return v; }
	}

	private final String family;
	private final int size;
	private boolean italic;
	private int weight = Weight.Normal.value();

	public QFont(String family, int size) { this.family = family; this.size = size; }
	public String family() { return family; }
	public int pointSize() { return size; }
	public boolean bold() { return weight > Weight.Normal.value(); }
	public void setBold(boolean b) { weight = b ? Weight.Bold.value() : Weight.Normal.value(); }
	public boolean italic() { return italic; }
	public void setItalic(boolean b) { italic = b; }
	public void setWeight(int w) { weight = w; }
}
