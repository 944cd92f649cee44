// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QListWidget): a list of items.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QListWidget extends QAbstractItemView {
	private final List<QListWidgetItem> items = new ArrayList<QListWidgetItem>();

	public void addItem(QListWidgetItem i) { items.add(i); }
	public void addItem(String s) { items.add(new QListWidgetItem(s)); }
	public QListWidgetItem item(int i) { return i >= 0 && i < items.size() ? items.get(i) : null; }
	public QListWidgetItem takeItem(int i) { return items.remove(i); }
	public int count() { return items.size(); }
	public void clear() { items.clear(); }

	public List<QListWidgetItem> selectedItems() {
		List<QListWidgetItem> l = new ArrayList<QListWidgetItem>();
		for (QListWidgetItem i : items) if (i.selected) l.add(i);
		return l;
	}
}
