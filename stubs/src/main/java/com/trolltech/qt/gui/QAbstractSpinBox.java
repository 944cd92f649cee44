// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QAbstractSpinBox): the base of spin boxes and date editors.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QAbstractSpinBox extends QWidget {
	/**
	 * Always empty here; Qt gives the shown text.
	 */
	public String text() { return ""; }
	public void setReadOnly(boolean b) {}
}
