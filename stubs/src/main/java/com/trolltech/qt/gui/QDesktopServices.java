// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QDesktopServices): no desktop here: the URL is printed, not opened.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QDesktopServices {
	/**
	 * Always false here; Qt returns true when the URL opens.
	 */
	public static boolean openUrl(QUrl u) {
		System.out.println("[Qt stand-in] openUrl " + u);
		return false;
	}
}
