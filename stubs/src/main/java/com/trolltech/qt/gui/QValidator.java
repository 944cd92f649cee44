// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QValidator): an input validator (not applied).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QValidator extends QObject {
	public QValidator() {}
	public QValidator(QObject parent) { super(parent); }
}
