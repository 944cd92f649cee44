// Stand-in for Qt Jambi 4 (com.trolltech.qt.QVariant): only the constructor is used.
package com.trolltech.qt;

import java.util.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

public class QVariant {
	public QVariant() {}
}
