// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTableView): a table view with its headers.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTableView extends QAbstractItemView {
	private QHeaderView horizontal = new QHeaderView(Qt.Orientation.Horizontal, this), vertical = new QHeaderView(Qt.Orientation.Vertical, this);

	public QHeaderView horizontalHeader() { return horizontal; }
	public QHeaderView verticalHeader() { return vertical; }
	public void setHorizontalHeader(QHeaderView h) { horizontal = h; h.setParent(this); }
	public void setVerticalHeader(QHeaderView h) { vertical = h; h.setParent(this); }
	public void resizeColumnsToContents() {}
	public void resizeRowsToContents() {}
	public void setShowGrid(boolean b) {}
	private boolean sorting;
	/**
	 * Only stores the flag; Qt also sorts by the header's sort indicator.
	 */
	public void setSortingEnabled(boolean b) { sorting = b; }
	public boolean isSortingEnabled() { return sorting; }
	/** What a click on a header section does when sorting is on: the model sorts itself by the column. */
	public void sortByColumn(int column, Qt.SortOrder order) {
		if (model() != null) model().sort(column, order);
	}

	public void selectRow(int row) {
		if (model() != null) selectionModel().select(model().index(row, 0), new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.ClearAndSelect, QItemSelectionModel.SelectionFlag.Rows));
	}
}
