// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QUrl): a URL.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QUrl {
	private final java.net.URI u;

	/**
	 * Other characters that URI rejects throw here, while Qt's tolerant parsing does not throw.
	 */
	public QUrl(String s) { u = java.net.URI.create(s.replace(" ", "%20")); }
	public static QUrl fromLocalFile(String f) { return new QUrl(new java.io.File(f).toURI().toString()); }
	public String scheme() { return u.getScheme() == null ? "" : u.getScheme(); }
	public String authority() { return u.getAuthority() == null ? "" : u.getAuthority(); }
	@Override public String toString() { return u.toString(); }
}
