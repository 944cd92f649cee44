/*
 * Shows a ResultSetTree in a Qt tree view with a single column. Each QModelIndex carries its
 * ResultSetTreeItem as its internal pointer, and a null index stands for the tree's root. The item
 * helper converts an index to an item, and every other method goes through it.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;

import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.resultset.ResultSetTree;
import org.pelretra.labnote.client.lims.resultset.ResultSetTreeItem;

/**
 * Read-only tree of records: each item shows its record's "name = value" pairs; UserRole gives
 * the ResultSetTreeItem.
 */
public class QResultSetTreeModel extends QAbstractItemModel {

	private final ResultSetTree tree;

	public QResultSetTreeModel(ResultSetTree tree) {
		this.tree = tree;
	}

	private ResultSetTreeItem item(QModelIndex index) {
		return index == null ? tree.root : (ResultSetTreeItem) index.internalPointer();
	}

	@Override
	public int rowCount(QModelIndex parent) {
		return item(parent).getNumChildren();
	}

	@Override
	public int columnCount(QModelIndex parent) {
		return 1;
	}

	@Override
	public QModelIndex index(int row, int column, QModelIndex parent) {
		ResultSetTreeItem p = item(parent);
		// Rows outside the parent's children, and any column other than 0, get no index.
		if (row < 0 || row >= p.getNumChildren() || column != 0)
			return null;
		return createIndex(row, column, p.getChild(row));
	}

	@Override
	public QModelIndex parent(QModelIndex child) {
		ResultSetTreeItem p = item(child).parent;
		// Top-level items hang off the root, which Qt addresses as the null index.
		if (p == null || p == tree.root)
			return null;
		// The parent's row is its position among its own parent's children; this relies on every
		// item below the root having a non-null parent.
		return createIndex(p.parent.getChildIndex(p), 0, p);
	}

	@Override
	public Object data(QModelIndex index, int role) {
		ResultSetTreeItem it = item(index);
		// UserRole is answered before the record check, so items without a record still hand out
		// their tree item.
		if (role == Qt.ItemDataRole.UserRole)
			return it;
		if (role != Qt.ItemDataRole.DisplayRole || it.record == null)
			return null;
		StringBuilder sb = new StringBuilder();
		// Pairs follow the valueTable's key order, for example "id = 7, name = Tube A"; the
		// separator is added only once the builder already holds text.
		for (LimsAttributeID key : it.record.valueTable.keySet())
			sb.append(sb.length() == 0 ? "" : ", ").append(key.getShortName()).append(" = ")
					.append(QLimsValueFormatter.formatValue(it.record.valueTable.get(key)));
		return sb.toString();
	}
}
