// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTabWidget): tabs of widgets; addTab returns the index; the first tab becomes current.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTabWidget extends QWidget {
	private final List<QWidget> pages = new ArrayList<QWidget>();
	private final List<String> texts = new ArrayList<String>();
	private int current = -1;

	public int addTab(QWidget w, QIcon icon, String text) {
		pages.add(w);
		texts.add(text);
		w.setParent(this);
		if (current < 0) current = 0;
		return pages.size() - 1;
	}

	public int count() { return pages.size(); }
	public QWidget widget(int i) { return pages.get(i); }
	public String tabText(int i) { return texts.get(i); }
	public void setTabText(int i, String t) { texts.set(i, t); }
	public int currentIndex() { return current; }
	/**
	 * No currentChanged signal is emitted here, unlike Qt.
	 */
	public void setCurrentIndex(int i) { current = i; }
}
