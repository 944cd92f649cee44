// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsItemInterface): an item of a graphics scene.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public interface QGraphicsItemInterface {
	QRectF boundingRect();
}
