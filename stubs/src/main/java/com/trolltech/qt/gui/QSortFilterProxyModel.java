// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QSortFilterProxyModel): passes its source model through (sorting and filtering are not done yet).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QSortFilterProxyModel extends QAbstractItemModel {
	private QAbstractItemModel source;

	public QAbstractItemModel sourceModel() { return source; }
	public void setSourceModel(QAbstractItemModel m) { source = m; }
	public void setDynamicSortFilter(boolean b) {}

	private QModelIndex toSource(QModelIndex i) { return i == null ? null : source.index(i.row(), i.column(), toSource(parent(i))); }

	@Override public int rowCount(QModelIndex parent) { return source == null ? 0 : source.rowCount(toSource(parent)); }
	@Override public int columnCount(QModelIndex parent) { return source == null ? 0 : source.columnCount(toSource(parent)); }
	@Override public Object data(QModelIndex index, int role) { return source.data(toSource(index), role); }
	@Override public Object headerData(int section, Qt.Orientation o, int role) { return source.headerData(section, o, role); }
	@Override public QModelIndex index(int row, int column, QModelIndex parent) { return createIndex(row, column, parent); }
	@Override public QModelIndex parent(QModelIndex child) { return child == null ? null : (QModelIndex) child.internalPointer(); }

	protected boolean lessThan(QModelIndex left, QModelIndex right) {
		return String.valueOf(left.model().data(left)).compareTo(String.valueOf(right.model().data(right))) < 0;
	}
}
