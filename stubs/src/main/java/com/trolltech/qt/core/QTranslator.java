// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QTranslator): no .qm files exist: load() fails.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QTranslator extends QObject {
	public boolean load(String file, String dir) {
		return false;
	}
}
