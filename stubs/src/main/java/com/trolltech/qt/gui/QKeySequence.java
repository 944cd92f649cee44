// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QKeySequence): a shortcut.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QKeySequence {
	public enum StandardKey { Copy, Delete, New, Print, Save }

	public QKeySequence(int key) {}
}
