// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QItemDelegate): a delegate with an editor factory.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QItemDelegate extends QAbstractItemDelegate {
	public QItemEditorFactory itemEditorFactory() { return QItemEditorFactory.defaultFactory(); }
}
