// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QListWidgetItem): an item of a QListWidget: data per role.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QListWidgetItem {
	private final Map<Integer, Object> data = new HashMap<Integer, Object>();

	public QListWidgetItem(String text) { setData(Qt.ItemDataRole.DisplayRole, text); }
	public Object data(int role) { return data.get(role); }
	public void setData(int role, Object v) { data.put(role, v); }
	public String text() { return String.valueOf(data(Qt.ItemDataRole.DisplayRole)); }
	/**
	 * Flags are ignored here, unlike Qt, which stores them.
	 */
	public void setFlags(Qt.ItemFlag... f) {}
}
