// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QMimeData): data by mime type.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QMimeData extends QObject {
	private final Map<String, QByteArray> data = new LinkedHashMap<String, QByteArray>();

	public void setData(String format, QByteArray d) { data.put(format, d); }
	/**
	 * A missing format gives null here; Qt gives an empty byte array.
	 */
	public QByteArray data(String format) { return data.get(format); }
	public List<String> formats() { return new ArrayList<String>(data.keySet()); }
	public boolean hasFormat(String f) { return data.containsKey(f); }
	public boolean hasHtml() { return hasFormat("text/html"); }
	public String html() { return hasHtml() ? data("text/html").toString() : ""; }
	public String text() { return hasFormat("text/plain") ? data("text/plain").toString() : ""; }
}
