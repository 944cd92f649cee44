// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QDropEvent): a drop carrying mime data.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QDropEvent extends QEvent {
	private final QMimeData data;

	public QDropEvent(QMimeData data) { this.data = data; }
	public QMimeData mimeData() { return data; }
	public void acceptProposedAction() { accept(); }
}
