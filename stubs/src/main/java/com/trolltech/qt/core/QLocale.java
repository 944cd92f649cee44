// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QLocale): the JVM's default locale.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QLocale {
	private final Locale l;

	private QLocale(Locale l) { this.l = l; }
	public static QLocale system() { return new QLocale(Locale.getDefault()); }
	public String name() { return l.getCountry().isEmpty() ? l.getLanguage() : l.getLanguage() + "_" + l.getCountry(); }
}
