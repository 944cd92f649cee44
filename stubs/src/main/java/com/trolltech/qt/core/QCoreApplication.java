// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QCoreApplication): translate returns its text; the application name is not kept.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QCoreApplication extends QObject {
	public static String translate(String context, String s) { return s; }
	public static void setApplicationName(String n) {}
}
