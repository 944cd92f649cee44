/*
 * Presents a LIMS result set to Qt views as a flat grid of rows and columns. The model keeps its
 * own LimsResultSetMemory, built from the given set unless it already is one. It answers each cell
 * request by moving that set's current row and then reading one column.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractTableModel;

import java.io.IOException;

import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

/**
 * Read-only table of a result set held in memory: one column a result column, the values shown
 * formatted; UserRole gives the record reference of a cell.
 */
public class QResultSetTableModel extends QAbstractTableModel {

	private final LimsResultSetMemory rs;

	public QResultSetTableModel(LimsResultSet rs) {
		try {
			// Any other kind of result set becomes a LimsResultSetMemory here, because cells are
			// read by jumping to any row; a failure while building it leaves the constructor as an
			// unchecked exception.
			this.rs = rs instanceof LimsResultSetMemory ? (LimsResultSetMemory) rs : new LimsResultSetMemory(rs);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int rowCount(QModelIndex parent) {
		// QtJambi passes null for the root; any real index is a cell, which has no children, so
		// the model stays flat.
		return parent != null ? 0 : rs.getNumRows();
	}

	@Override
	public int columnCount(QModelIndex parent) {
		return parent != null ? 0 : rs.getNumColumns();
	}

	public LimsAttributeValue valueAt(QModelIndex index) {
		try {
			// The current row is shared state of rs, so it is set on every call rather than
			// assumed from the last one.
			rs.setCurrentRow(index.row());
			return rs.getValue(index.column());
		} catch (IOException e) {
			// A read error yields null, which formatValue shows as "N/A".
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Object data(QModelIndex index, int role) {
		if (index == null)
			return null;
		try {
			if (role == Qt.ItemDataRole.DisplayRole) {
				return QLimsValueFormatter.formatValue(valueAt(index));
			} else if (role == Qt.ItemDataRole.UserRole) {
				rs.setCurrentRow(index.row());
				return rs.getRecordReference(index.column());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object headerData(int section, Qt.Orientation orientation, int role) {
		// Only column headers get text, taken from each result column's attribute; rows get none.
		if (role == Qt.ItemDataRole.DisplayRole && orientation == Qt.Orientation.Horizontal)
			return rs.getColumns().get(section).getAttribute().toString();
		return null;
	}
}
