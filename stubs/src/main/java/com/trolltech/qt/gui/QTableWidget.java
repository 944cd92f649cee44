// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTableWidget): a grid of items and cell widgets with a header row, seen by its selection model through an internal model.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTableWidget extends QTableView {
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private final List<QTableWidgetItem> header = new ArrayList<QTableWidgetItem>();
	private int columns;

	public QTableWidget() {
		setModel(new QAbstractTableModel() {
			@Override public int rowCount(QModelIndex parent) { return parent == null ? rows.size() : 0; }
			@Override public int columnCount(QModelIndex parent) { return parent == null ? columns : 0; }
			@Override public Object data(QModelIndex i, int role) { return i == null || item(i.row(), i.column()) == null ? null : item(i.row(), i.column()).data(role); }

			@Override public boolean setData(QModelIndex i, Object v, int role) {
				if (i == null || item(i.row(), i.column()) == null) return false;
				item(i.row(), i.column()).setData(role, v);
				return true;
			}

			@Override public Object headerData(int section, Qt.Orientation o, int role) {
				return o == Qt.Orientation.Horizontal && horizontalHeaderItem(section) != null ? horizontalHeaderItem(section).data(role) : null;
			}
		});
	}

	public int rowCount() { return rows.size(); }
	public int columnCount() { return columns; }

	public void setColumnCount(int n) {
		columns = n;
		for (int r = 0; r < rows.size(); r++) rows.set(r, Arrays.copyOf(rows.get(r), n * 2));
		while (header.size() < n) header.add(null);
		while (header.size() > n) header.remove(n);
	}

	public void insertRow(int r) {
		rows.add(r, new Object[columns * 2]);
		// Clears the whole selection here, whereas Qt keeps it and shifts the selected rows past
		// the new one.
		clearSelection();
	}

	public void removeRow(int r) {
		rows.remove(r);
		clearSelection();
	}

	private void clearSelection() {
		selectionModel().select(null, new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.ClearAndSelect));
	}

	public QTableWidgetItem item(int r, int c) { return r < 0 || r >= rows.size() || c < 0 || c >= columns ? null : (QTableWidgetItem) rows.get(r)[c * 2]; }

	public void setItem(int r, int c, QTableWidgetItem i) {
		rows.get(r)[c * 2] = i;
		if (i != null) i.table = this;
	}

	/**
	 * Throws here for a row out of range, where Qt gives null.
	 */
	public QWidget cellWidget(int r, int c) { return (QWidget) rows.get(r)[c * 2 + 1]; }

	public void setCellWidget(int r, int c, QWidget w) {
		rows.get(r)[c * 2 + 1] = w;
		w.setParent(this);
	}

	int rowOf(QTableWidgetItem i) {
		for (int r = 0; r < rows.size(); r++) if (Arrays.asList(rows.get(r)).contains(i)) return r;
		return -1;
	}

	int columnOf(QTableWidgetItem i) {
		int r = rowOf(i);
		return r < 0 ? -1 : Arrays.asList(rows.get(r)).indexOf(i) / 2;
	}

	public void setHorizontalHeaderLabels(List<String> l) {
		if (l.size() > columns) setColumnCount(l.size());
		for (int c = 0; c < l.size(); c++) header.set(c, new QTableWidgetItem(l.get(c)));
	}

	public QTableWidgetItem horizontalHeaderItem(int c) { return c < header.size() ? header.get(c) : null; }

	public List<QTableWidgetItem> selectedItems() {
		List<QTableWidgetItem> l = new ArrayList<QTableWidgetItem>();
		for (QModelIndex i : selectionModel().selectedIndexes()) if (item(i.row(), i.column()) != null) l.add(item(i.row(), i.column()));
		return l;
	}

	public int currentRow() { return currentIndex() == null ? -1 : currentIndex().row(); }

	/** What the user's click on a cell does. */
	public void setCurrentCell(int r, int c) {
		selectionModel().select(model().index(r, c), new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.ClearAndSelect, QItemSelectionModel.SelectionFlag.Rows));
	}

	/** What the user's click on a header section does when sorting is on: rows move whole, ordered by their items' operator_less. */
	public void sortItems(int column, Qt.SortOrder order) {
		rows.sort((a, b) -> {
			QTableWidgetItem x = (QTableWidgetItem) a[column * 2], y = (QTableWidgetItem) b[column * 2];
			// Here a row with no item in the column compares equal to every row, whereas Qt moves
			// such rows after the sorted ones.
			int c = x == null || y == null ? 0 : x.operator_less(y) ? -1 : y.operator_less(x) ? 1 : 0;
			return order == Qt.SortOrder.DescendingOrder ? -c : c;
		});
		clearSelection();
	}

	/**
	 * Always refuses the drop here, whereas Qt's QTableWidget hands the drop to its model, which
	 * can insert the dragged cells.
	 */
	protected boolean dropMimeData(int row, int column, QMimeData data, Qt.DropAction action) { return false; }

	/** The items as an item-view drag: their cells (row, column, data per role) ride in the property "cells" (QtStandIn.drop). */
	protected QMimeData mimeData(List<QTableWidgetItem> items) {
		QMimeData m = new QMimeData();
		List<Object[]> cells = new ArrayList<Object[]>();
		for (QTableWidgetItem i : items) cells.add(new Object[] { i.row(), i.column(), new HashMap<Integer, Object>(i.data) });
		m.setData("application/x-qabstractitemmodeldatalist", new QByteArray(new byte[0]));
		m.setProperty("cells", cells);
		return m;
	}
}
