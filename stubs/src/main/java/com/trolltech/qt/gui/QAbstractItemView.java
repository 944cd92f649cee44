// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QAbstractItemView): a view over a model with a selection model.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QAbstractItemView extends QAbstractScrollArea {
	public enum DragDropMode { NoDragDrop, DragOnly }
	public enum EditTrigger { DoubleClicked }
	public enum SelectionBehavior { SelectItems, SelectRows }
	public enum SelectionMode { SingleSelection, ExtendedSelection }

	public final QSignalEmitter.Signal1<QModelIndex> clicked = new QSignalEmitter.Signal1<QModelIndex>();
	public final QSignalEmitter.Signal1<QModelIndex> doubleClicked = new QSignalEmitter.Signal1<QModelIndex>();
	private QAbstractItemModel model;
	private QItemSelectionModel selection;

	public QAbstractItemModel model() { return model; }

	public void setModel(QAbstractItemModel m) {
		model = m;
		selection = new QItemSelectionModel(m);
	}

	public QItemSelectionModel selectionModel() { return selection; }
	public QModelIndex currentIndex() { return selection == null ? null : selection.currentIndex(); }
	/**
	 * The delegate is dropped here, while Qt uses it to paint and edit items.
	 */
	public void setItemDelegate(QAbstractItemDelegate d) {}
	public void setAlternatingRowColors(boolean b) {}
	public void setDragDropMode(DragDropMode m) {}
	public void setSelectionBehavior(SelectionBehavior b) {}
	public void setSelectionMode(SelectionMode m) {}
	/**
	 * Does nothing here, while Qt repaints that item's area.
	 */
	public void update(QModelIndex i) {}
}
