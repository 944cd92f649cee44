// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QStatusBar): a status bar.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QStatusBar extends QWidget {
	public void addPermanentWidget(QWidget w) { w.setParent(this); }
}
