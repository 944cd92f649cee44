// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QAbstractItemDelegate): the editor protocol of a view's items.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QAbstractItemDelegate extends QObject {
	public QWidget createEditor(QWidget parent, QStyleOptionViewItem option, QModelIndex index) { return null; }
	public void setEditorData(QWidget editor, QModelIndex index) {}
	public void setModelData(QWidget editor, QAbstractItemModel model, QModelIndex index) {}
	public void updateEditorGeometry(QWidget editor, QStyleOptionViewItem option, QModelIndex index) {}
}
