// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QAbstractItemModel): the model base: Jambi's convenience overloads call the virtuals; begin/end calls only keep the signals' order.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public abstract class QAbstractItemModel extends QObject {
	public final QSignalEmitter.Signal2<QModelIndex, QModelIndex> dataChanged = new QSignalEmitter.Signal2<QModelIndex, QModelIndex>();
	public final QSignalEmitter.Signal3<Qt.Orientation, Integer, Integer> headerDataChanged = new QSignalEmitter.Signal3<Qt.Orientation, Integer, Integer>();

	public abstract int rowCount(QModelIndex parent);
	public abstract int columnCount(QModelIndex parent);
	public abstract Object data(QModelIndex index, int role);
	public abstract QModelIndex index(int row, int column, QModelIndex parent);
	public abstract QModelIndex parent(QModelIndex child);

	public Object data(QModelIndex index) { return data(index, Qt.ItemDataRole.DisplayRole); }
	public Object data(int row, int column, int role) { return data(index(row, column), role); }
	public QModelIndex index(int row, int column) { return index(row, column, null); }
	public int columnCount() { return columnCount(null); }
	public int rowCount() { return rowCount(null); }
	public Object headerData(int section, Qt.Orientation o, int role) { return null; }
	public boolean setHeaderData(int section, Qt.Orientation o, Object v, int role) { return false; }
	public boolean setData(QModelIndex index, Object v, int role) { return false; }
	public void sort(int column, Qt.SortOrder order) {}
	/**
	 * Every index, even a null one, gets selectable and enabled here, while Qt gives no flags for
	 * an invalid index.
	 */
	public Qt.ItemFlags flags(QModelIndex index) { return new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled); }
	public boolean insertRows(int row, int count, QModelIndex parent) { return false; }
	public boolean insertColumns(int column, int count, QModelIndex parent) { return false; }
	public boolean removeRows(int row, int count, QModelIndex parent) { return false; }
	public boolean removeColumns(int column, int count, QModelIndex parent) { return false; }
	public boolean insertRows(int row, int count) { return insertRows(row, count, null); }
	public boolean insertColumns(int column, int count) { return insertColumns(column, count, null); }
	public boolean insertRow(int row) { return insertRows(row, 1, null); }
	public boolean insertColumn(int column) { return insertColumns(column, 1, null); }
	public boolean removeRow(int row) { return removeRows(row, 1, null); }
	public boolean removeColumn(int column) { return removeColumns(column, 1, null); }

	protected QModelIndex createIndex(int row, int column) { return new QModelIndex(row, column, null, this); }
	protected QModelIndex createIndex(int row, int column, Object ptr) { return new QModelIndex(row, column, ptr, this); }
	/**
	 * Empty here, whereas Qt's begin/end pairs emit the rowsAboutToBe… and rows… signals, so
	 * nothing connected hears of inserts or removals.
	 */
	protected void beginInsertRows(QModelIndex parent, int first, int last) {}
	protected void endInsertRows() {}
	protected void beginRemoveRows(QModelIndex parent, int first, int last) {}
	protected void endRemoveRows() {}
	protected void beginInsertColumns(QModelIndex parent, int first, int last) {}
	protected void endInsertColumns() {}
	protected void beginRemoveColumns(QModelIndex parent, int first, int last) {}
	protected void endRemoveColumns() {}
}
