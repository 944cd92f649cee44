// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTableWidget): a grid of items and cell widgets with a header row.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTableWidget extends QTableView {
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private final List<QTableWidgetItem> header = new ArrayList<QTableWidgetItem>();
	private int columns;

	public int rowCount() { return rows.size(); }
	public int columnCount() { return columns; }

	public void setRowCount(int n) {
		while (rows.size() > n) removeRow(rows.size() - 1);
		while (rows.size() < n) insertRow(rows.size());
	}

	public void setColumnCount(int n) {
		columns = n;
		for (int r = 0; r < rows.size(); r++) rows.set(r, Arrays.copyOf(rows.get(r), n * 2));
		while (header.size() < n) header.add(null);
		while (header.size() > n) header.remove(n);
	}

	public void insertRow(int r) { rows.add(r, new Object[columns * 2]); }
	public void removeRow(int r) { rows.remove(r); }
	public QTableWidgetItem item(int r, int c) { return r < 0 || r >= rows.size() || c < 0 || c >= columns ? null : (QTableWidgetItem) rows.get(r)[c * 2]; }

	public void setItem(int r, int c, QTableWidgetItem i) {
		rows.get(r)[c * 2] = i;
		if (i != null) i.table = this;
	}

	public QWidget cellWidget(int r, int c) { return (QWidget) rows.get(r)[c * 2 + 1]; }

	public void setCellWidget(int r, int c, QWidget w) {
		rows.get(r)[c * 2 + 1] = w;
		w.setParent(this);
	}

	int rowOf(QTableWidgetItem i) {
		for (int r = 0; r < rows.size(); r++) if (Arrays.asList(rows.get(r)).contains(i)) return r;
		return -1;
	}

	public void setHorizontalHeaderLabels(List<String> l) {
		if (l.size() > columns) setColumnCount(l.size());
		for (int c = 0; c < l.size(); c++) header.set(c, new QTableWidgetItem(l.get(c)));
	}

	public QTableWidgetItem horizontalHeaderItem(int c) { return c < header.size() ? header.get(c) : null; }

	public List<QTableWidgetItem> selectedItems() {
		List<QTableWidgetItem> l = new ArrayList<QTableWidgetItem>();
		for (int r = 0; r < rows.size(); r++) for (int c = 0; c < columns; c++) if (item(r, c) != null && item(r, c).selected) l.add(item(r, c));
		return l;
	}

	public int currentRow() {
		List<QTableWidgetItem> l = selectedItems();
		return l.isEmpty() ? -1 : l.get(l.size() - 1).row();
	}

	@Override public void selectRow(int r) {
		for (QTableWidgetItem i : selectedItems()) i.selected = false;
		for (int c = 0; c < columns; c++) if (item(r, c) != null) item(r, c).selected = true;
	}

	protected boolean dropMimeData(int row, int column, QMimeData data, Qt.DropAction action) { return false; }
}
