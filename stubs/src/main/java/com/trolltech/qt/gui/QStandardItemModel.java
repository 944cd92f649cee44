// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QStandardItemModel): a grid of QStandardItems (decoding drops comes with drag and drop).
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
	public boolean dropMimeData(QMimeData data, Qt.DropAction action, int row, int column, QModelIndex parent) { return false; }
}
