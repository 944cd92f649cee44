// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QGroupBox): a titled group.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QGroupBox extends QWidget {
	private String title = "";

	public String title() { return title; }
	public void setTitle(String t) { title = t; }
}
