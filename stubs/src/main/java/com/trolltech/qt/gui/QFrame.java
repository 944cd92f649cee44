// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QFrame): a widget with a frame.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QFrame extends QWidget {
	public QRect frameRect() { return rect(); }
}
