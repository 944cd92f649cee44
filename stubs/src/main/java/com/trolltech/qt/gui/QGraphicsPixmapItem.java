// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGraphicsPixmapItem): a picture.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QGraphicsPixmapItem extends QGraphicsItem {
	private final QPixmap pixmap;

	public QGraphicsPixmapItem(QPixmap p) { pixmap = p; }
	public QPixmap pixmap() { return pixmap; }
}
