// Stand-in for Qt Jambi 4 (com.trolltech.qt.webkit.QWebSettings): web settings (not applied).
package com.trolltech.qt.webkit;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class QWebSettings {
	public enum WebAttribute { PluginsEnabled }

	public void setAttribute(WebAttribute a, boolean on) {}
}
