// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QItemSelectionModel): the selected indexes of a view; select emits selectionChanged.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QItemSelectionModel extends QObject {
	public enum SelectionFlag { Select, Deselect, ClearAndSelect, Rows, Columns }

	public static class SelectionFlags extends QFlags<SelectionFlag> {
		public SelectionFlags(SelectionFlag... f) { super(f); }
	}

	public final QSignalEmitter.Signal2<QItemSelection, QItemSelection> selectionChanged = new QSignalEmitter.Signal2<QItemSelection, QItemSelection>();
	private final List<QModelIndex> selected = new ArrayList<QModelIndex>();
	private final QAbstractItemModel model;
	private QModelIndex current;

	public QItemSelectionModel(QAbstractItemModel model) { this.model = model; }
	public QAbstractItemModel model() { return model; }
	public QModelIndex currentIndex() { return current; }
	public List<QModelIndex> selectedIndexes() { return new ArrayList<QModelIndex>(selected); }

	public List<QModelIndex> selectedRows() {
		List<QModelIndex> l = new ArrayList<QModelIndex>();
		Set<Integer> seen = new HashSet<Integer>();
		for (QModelIndex i : selected) if (seen.add(i.row())) l.add(model.index(i.row(), 0, model.parent(i)));
		return l;
	}

	public List<QModelIndex> selectedColumns() {
		List<QModelIndex> l = new ArrayList<QModelIndex>();
		Set<Integer> seen = new HashSet<Integer>();
		for (QModelIndex i : selected) if (seen.add(i.column())) l.add(model.index(0, i.column()));
		return l;
	}

	public void select(QModelIndex index, SelectionFlags f) {
		if (f.isSet(SelectionFlag.ClearAndSelect)) selected.clear();
		List<QModelIndex> l = new ArrayList<QModelIndex>();
		if (index != null && f.isSet(SelectionFlag.Rows)) for (int c = 0; c < model.columnCount(model.parent(index)); c++) l.add(model.index(index.row(), c, model.parent(index)));
		else if (index != null && f.isSet(SelectionFlag.Columns)) for (int r = 0; r < model.rowCount(); r++) l.add(model.index(r, index.column()));
		else if (index != null) l.add(index);
		selected.removeAll(l);
		if (!f.isSet(SelectionFlag.Deselect)) selected.addAll(l);
		// Qt's select leaves the current index alone; this stub sets it to index, even null.
		current = index;
		// Emits on every call with empty selections, unlike Qt, which passes the changed ranges
		// and stays silent when nothing changed.
		selectionChanged.emit(new QItemSelection(), new QItemSelection());
	}
}
