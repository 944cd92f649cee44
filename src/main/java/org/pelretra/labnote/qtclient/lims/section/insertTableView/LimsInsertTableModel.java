/*
 * Exposes an insert-records object as a flat Qt table: rows are its records in list order, and
 * columns are the attributes of a table declaration in list order. Display data is formatted from
 * each record's value for the column's attribute, and setData stores strings as text values. The
 * delegate also reads both public fields directly, and the index/parent pair makes every index
 * top-level.
 */
package org.pelretra.labnote.qtclient.lims.section.insertTableView;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.qtclient.lims.contentView.QLimsValueFormatter;

public class LimsInsertTableModel extends QAbstractItemModel {
	public DocumentObjectLimsInsertRecords insrec;
	public DocumentObjectLimsTableDeclaration tableDecl;

	public LimsInsertTableModel(
			DocumentObjectLimsInsertRecords insrec, LimsTableReference tableChoice, DocumentObjectLimsTableDeclaration tableDecl) {
		this.insrec = insrec;
		this.tableDecl = tableDecl;
	}

	public int columnCount(QModelIndex parent) {
		return tableDecl.getAttributeList().size();
	}
	
	/**
	 * Only the display role yields text; every other role returns null.
	 */
	public Object data(QModelIndex index, int role) {
		String text = null;
		if (role == Qt.ItemDataRole.DisplayRole) {
			LimsAttributeID id = tableDecl.getAttributeList().get(index.column());
			LimsTableRecord rec = recordForRow(index.row());
			LimsAttributeValue val = rec.get(id);
			text = QLimsValueFormatter.formatValue(val);
		}
		
		return text;
	}

	/**
	 * Edits arrive under the display role here. A String becomes a text value stored under the
	 * column's attribute; other types are printed, nothing is stored, and true is still returned.
	 * Any other role returns false.
	 */
	public boolean setData(QModelIndex index, Object value, int role) {
		if (role == Qt.ItemDataRole.DisplayRole) {
			LimsAttributeID id = tableDecl.getAttributeList().get(index.column());
			
			LimsAttributeValue retval = null;
		if (value instanceof String) {
			retval = new LimsAttributeValueText((String)value);
		} else {
			System.out.println(value.getClass());
		}

		if (retval != null) {
			LimsTableRecord rec = recordForRow(index.row());
			rec.valueTable.put(id, retval);
		}
		
			return true;
		} else {
			return false;
		}
	}

	public Qt.ItemFlags flags(QModelIndex index) {
		return new Qt.ItemFlags(
				Qt.ItemFlag.ItemIsEditable,
				Qt.ItemFlag.ItemIsSelectable,
				Qt.ItemFlag.ItemIsEnabled);
	}

	public QModelIndex index(int row, int col, QModelIndex parent) {
		// Indexes carry only row and column, because data is looked up by position in the lists.
		QModelIndex index = createIndex(row, col);
		return index;
	}

	public QModelIndex parent (QModelIndex index) {
		return null;
	}

	public int rowCount(QModelIndex parent) {
		return insrec.records.size();
	}

	public Object headerData(int section, Qt.Orientation orientation, int role) {
		if (orientation== Qt.Orientation.Horizontal) {
			// Role 0 is Qt's display role: horizontal headers show each attribute's short name by
			// column position, and vertical headers are left to the base class.
			if (role==0) {
				return tableDecl.getAttributeList().get(section).getShortName();
			} else {
				return null;
			}
		} else {
			return super.headerData(section, orientation, role);
		}
	}

	public LimsTableRecord recordForRow(int row) {
		return insrec.records.get(row);
	}

	public void deleteSelectedRows(Collection<Integer> delrows) {
		//Delete from back to front
		TreeSet<Integer> rowsSorted = new TreeSet<Integer>(Collections.reverseOrder());
		rowsSorted.addAll(delrows);
		// Removing the highest row first keeps lower indices valid. For rows {1, 3}, removing 3
		// then 1 is correct, whereas removing 1 first would shift the old row 3 to index 2. The
		// set also drops duplicate rows.
		for (int r : rowsSorted) {
			// Each row gets its own begin/end pair, so attached views follow each single removal.
			beginRemoveRows(null, r, r);
			insrec.records.remove(r);
			endRemoveRows();
		}
	}
}
