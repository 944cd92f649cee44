// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QIcon): an icon made from a pixmap.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QIcon {
	private final QPixmap pixmap;

	public QIcon(QPixmap p) { pixmap = p; }
	public QPixmap pixmap() { return pixmap; }
}
