// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QModelIndex): row, column and model of an item; an invalid index has row -1.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QModelIndex {
	private final int row, column;
	private final Object ptr;
	private final QAbstractItemModel model;

	public QModelIndex(int row, int column, Object ptr, QAbstractItemModel model) {
		this.row = row;
		this.column = column;
		this.ptr = ptr;
		this.model = model;
	}

	public int row() { return row; }
	public int column() { return column; }
	public Object internalPointer() { return ptr; }
	public QAbstractItemModel model() { return model; }

	@Override public boolean equals(Object o) {
		return o instanceof QModelIndex && ((QModelIndex) o).row == row && ((QModelIndex) o).column == column
				&& ((QModelIndex) o).model == model && Objects.equals(((QModelIndex) o).ptr, ptr);
	}
	@Override public int hashCode() { return row * 31 + column; }
}
