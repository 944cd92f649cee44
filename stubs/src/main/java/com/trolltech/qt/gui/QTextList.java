// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QTextList): a list in a document; the blocks that share one QTextList are its items.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QTextList extends QObject {
	final QTextListFormat format;

	QTextList(QTextListFormat f) { format = f; }
}
