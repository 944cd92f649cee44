// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QPaintDeviceInterface): what a QPainter paints on.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public interface QPaintDeviceInterface {
	int width();
	int height();
}
