// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTableWidgetItem): an item of a QTableWidget: data per role, flags, font, icon.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTableWidgetItem {
	final Map<Integer, Object> data = new HashMap<Integer, Object>();
	private QFont font;
	/**
	 * Unlike Qt, these defaults lack ItemIsUserCheckable and ItemIsDropEnabled, which a new Qt
	 * item also has.
	 */
	private Qt.ItemFlags flags = new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEditable, Qt.ItemFlag.ItemIsEnabled, Qt.ItemFlag.ItemIsDragEnabled);
	QTableWidget table;

	public QTableWidgetItem() {}
	public QTableWidgetItem(String text) { setData(Qt.ItemDataRole.DisplayRole, text); }

	public Object data(int role) { return data.get(role == Qt.ItemDataRole.EditRole ? Qt.ItemDataRole.DisplayRole : role); }
	public void setData(int role, Object v) { data.put(role == Qt.ItemDataRole.EditRole ? Qt.ItemDataRole.DisplayRole : role, v); }
	public String text() { return data(Qt.ItemDataRole.DisplayRole) == null ? "" : data(Qt.ItemDataRole.DisplayRole).toString(); }
	public QFont font() { return font == null ? new QFont("Sans", 10) : font; }
	public void setFont(QFont f) { font = f; }
	public void setIcon(QIcon i) { data.put(Qt.ItemDataRole.DecorationRole, i); }
	public void setToolTip(String t) { data.put(Qt.ItemDataRole.ToolTipRole, t); }
	public Qt.ItemFlags flags() { return flags; }
	public void setFlags(Qt.ItemFlags f) { flags = f; }
	public void setFlags(Qt.ItemFlag... f) { flags = new Qt.ItemFlags(f); }
	/** The order sortItems puts rows in: by text unless a subclass says otherwise. */
	public boolean operator_less(QTableWidgetItem other) { return text().compareTo(other.text()) < 0; }
	public int row() { return table == null ? -1 : table.rowOf(this); }
	public int column() { return table == null ? -1 : table.columnOf(this); }
}
