// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QLayoutItemInterface): an item of a layout.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public interface QLayoutItemInterface {
	QWidget widget();
}
