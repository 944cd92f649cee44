/*
 * Sorts rows by comparing the underlying attribute values with LimsAttributeValueComparator rather
 * than their display text. The source model must be a QResultSetTableModel, otherwise the cast
 * throws ClassCastException.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.gui.QSortFilterProxyModel;

import org.pelretra.labnote.client.lims.types.LimsAttributeValueComparator;

public class FilterProxyResultSetTableModel extends QSortFilterProxyModel {
	protected boolean lessThan(QModelIndex left, QModelIndex right) {
		QResultSetTableModel model=(QResultSetTableModel) sourceModel();

		return new LimsAttributeValueComparator().compare(model.valueAt(left), model.valueAt(right))<0;
	}
}
