// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QSortFilterProxyModel): passes its source model through, its top-level rows in the order sort() puts them by lessThan (filtering is not done yet).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QSortFilterProxyModel extends QAbstractItemModel {
	private QAbstractItemModel source;
	private List<Integer> order; // source row of each top-level proxy row once sorted

	public QAbstractItemModel sourceModel() { return source; }
	public void setSourceModel(QAbstractItemModel m) { source = m; order = null; }
	/**
	 * Ignored: a later source change keeps the old order.
	 */
	public void setDynamicSortFilter(boolean b) {}

	public QModelIndex mapToSource(QModelIndex i) {
		if (i == null) return null;
		QModelIndex p = parent(i);
		return source.index(p == null && order != null ? order.get(i.row()) : i.row(), i.column(), mapToSource(p));
	}

	/** Orders the top-level rows by lessThan on the source's items of the column, stably as Qt does. */
	@Override public void sort(int column, Qt.SortOrder o) {
		order = new ArrayList<Integer>();
		for (int r = 0; r < source.rowCount(null); r++)
			order.add(r);
		order.sort((a, b) -> {
			QModelIndex x = source.index(a, column, null), y = source.index(b, column, null);
			int c = lessThan(x, y) ? -1 : lessThan(y, x) ? 1 : 0;
			return o == Qt.SortOrder.DescendingOrder ? -c : c;
		});
	}

	@Override public int rowCount(QModelIndex parent) { return source == null ? 0 : source.rowCount(mapToSource(parent)); }
	@Override public int columnCount(QModelIndex parent) { return source == null ? 0 : source.columnCount(mapToSource(parent)); }
	@Override public Object data(QModelIndex index, int role) { return source.data(mapToSource(index), role); }
	@Override public Object headerData(int section, Qt.Orientation o, int role) { return source.headerData(section, o, role); }
	@Override public QModelIndex index(int row, int column, QModelIndex parent) { return createIndex(row, column, parent); }
	@Override public QModelIndex parent(QModelIndex child) { return child == null ? null : (QModelIndex) child.internalPointer(); }

	protected boolean lessThan(QModelIndex left, QModelIndex right) {
		// Text order, so 10 precedes 9; Qt compares numbers numerically.
		return String.valueOf(left.model().data(left)).compareTo(String.valueOf(right.model().data(right))) < 0;
	}
}
