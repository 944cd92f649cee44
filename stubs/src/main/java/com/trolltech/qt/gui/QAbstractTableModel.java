// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QAbstractTableModel): a table model: items have no parent.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public abstract class QAbstractTableModel extends QAbstractItemModel {
	@Override public QModelIndex index(int row, int column, QModelIndex parent) {
		return row < 0 || column < 0 || row >= rowCount(parent) || column >= columnCount(parent) ? null : createIndex(row, column);
	}

	@Override public QModelIndex parent(QModelIndex child) { return null; }
}
