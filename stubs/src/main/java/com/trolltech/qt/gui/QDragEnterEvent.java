// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QDragEnterEvent): a drag entering a widget.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QDragEnterEvent extends QDropEvent {
	public QDragEnterEvent(QMimeData data) { super(data); }
}
