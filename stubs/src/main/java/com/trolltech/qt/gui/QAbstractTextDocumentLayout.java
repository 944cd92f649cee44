// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QAbstractTextDocumentLayout): keeps the handlers of custom text objects.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QAbstractTextDocumentLayout extends QObject {
	private final Map<Integer, QTextObjectInterface> handlers = new HashMap<Integer, QTextObjectInterface>();

	public void registerHandler(int type, QTextObjectInterface h) { handlers.put(type, h); }
	/** In the order of their types. */
	List<QTextObjectInterface> handlers() { return new ArrayList<QTextObjectInterface>(new TreeMap<Integer, QTextObjectInterface>(handlers).values()); }
}
