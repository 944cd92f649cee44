// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QCoreApplication): application name; translate returns its text.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QCoreApplication extends QObject {
	private static String applicationName = "";

	public static String translate(String context, String s) { return s; }
	public static void setApplicationName(String n) { applicationName = n; }
}
