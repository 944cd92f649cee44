// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QStandardItem): an item holding data per role.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QStandardItem {
	final Map<Integer, Object> data = new HashMap<Integer, Object>();

	/**
	 * EditRole is looked up apart from DisplayRole here; Qt treats them as one.
	 */
	public Object data(int role) { return data.get(role); }
}
