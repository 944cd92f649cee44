// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QStandardItemModel): a grid of QStandardItems; dropMimeData decodes an item-view drag (QTableWidget.mimeData).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QStandardItemModel extends QAbstractTableModel {
	private final List<List<QStandardItem>> rows = new ArrayList<List<QStandardItem>>();

	public QStandardItem item(int row, int column) { return row < rows.size() && column < rows.get(row).size() ? rows.get(row).get(column) : null; }
	@Override public int rowCount(QModelIndex parent) { return rows.size(); }
	@Override public int columnCount(QModelIndex parent) { return rows.isEmpty() ? 0 : rows.get(0).size(); }
	@Override public Object data(QModelIndex i, int role) { return i == null || item(i.row(), i.column()) == null ? null : item(i.row(), i.column()).data(role); }
	/**
	 * Reads a "cells" property, not Qt's item-list MIME data, and ignores action, where Qt returns
	 * true for IgnoreAction.
	 */
	@SuppressWarnings("unchecked")
	public boolean dropMimeData(QMimeData data, Qt.DropAction action, int row, int column, QModelIndex parent) {
		List<Object[]> cells = (List<Object[]>) data.property("cells");
		if (cells == null) return false;
		int r0 = Integer.MAX_VALUE, c0 = Integer.MAX_VALUE;
		for (Object[] c : cells) {
			r0 = Math.min(r0, (Integer) c[0]);
			c0 = Math.min(c0, (Integer) c[1]);
		}
		for (Object[] c : cells) {
			int r = row + (Integer) c[0] - r0, col = column + (Integer) c[1] - c0;
			while (rows.size() <= r) rows.add(new ArrayList<QStandardItem>());
			while (rows.get(r).size() <= col) rows.get(r).add(new QStandardItem());
			rows.get(r).get(col).data.putAll((Map<Integer, Object>) c[2]);
		}
		return true;
	}
}
