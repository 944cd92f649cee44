// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QListWidget): a list of items, seen by its selection model through an internal model.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QListWidget extends QAbstractItemView {
	private final List<QListWidgetItem> items = new ArrayList<QListWidgetItem>();

	public QListWidget() {
		setModel(new QAbstractTableModel() {
			@Override public int rowCount(QModelIndex parent) { return parent == null ? items.size() : 0; }
			@Override public int columnCount(QModelIndex parent) { return parent == null ? 1 : 0; }
			@Override public Object data(QModelIndex i, int role) { return i == null ? null : items.get(i.row()).data(role); }
		});
	}

	public void addItem(QListWidgetItem i) { items.add(i); }
	public void addItem(String s) { items.add(new QListWidgetItem(s)); }
	public QListWidgetItem item(int i) { return i >= 0 && i < items.size() ? items.get(i) : null; }
	/**
	 * Clears the whole selection and throws on a bad row; Qt keeps other selections and returns
	 * null.
	 */
	public QListWidgetItem takeItem(int i) { clear(false); return items.remove(i); }
	public int count() { return items.size(); }
	public void clear() { clear(true); }

	private void clear(boolean all) {
		if (all) items.clear();
		selectionModel().select(null, new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.ClearAndSelect));
	}

	public List<QListWidgetItem> selectedItems() {
		List<QListWidgetItem> l = new ArrayList<QListWidgetItem>();
		for (QModelIndex i : selectionModel().selectedIndexes()) l.add(items.get(i.row()));
		return l;
	}

	/** What the user's click on a row does. */
	public void setCurrentRow(int r) {
		selectionModel().select(model().index(r, 0), new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.ClearAndSelect));
	}
}
