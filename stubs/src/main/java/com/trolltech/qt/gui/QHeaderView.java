// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QHeaderView): the header of a table or tree view.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QHeaderView extends QAbstractItemView {
	public enum ResizeMode { Interactive, Stretch, ResizeToContents }

	private final Qt.Orientation orientation;

	public QHeaderView(Qt.Orientation o, QWidget parent) {
		orientation = o;
		setParent(parent);
	}

	public Qt.Orientation orientation() { return orientation; }
	public int logicalIndex(int visual) { return visual; }
	/**
	 * Always -1, as if no section lay at pos; Qt returns the section there.
	 */
	public int visualIndexAt(int pos) { return -1; }
	public void edit(QModelIndex i, QAbstractItemView.EditTrigger t, QEvent e) {}
	public void hideSection(int i) {}
	public void resizeSection(int i, int size) {}
	public void resizeSections(ResizeMode m) {}
	public void setDefaultSectionSize(int s) {}
	public void setResizeMode(ResizeMode m) {}
	public void setStretchLastSection(boolean b) {}
	protected void paintSection(QPainter p, QRect r, int logical) {}
}
