// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTreeView): a tree view.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTreeView extends QAbstractItemView {
	private final QHeaderView header = new QHeaderView(Qt.Orientation.Horizontal, this);

	public QHeaderView header() { return header; }
}
