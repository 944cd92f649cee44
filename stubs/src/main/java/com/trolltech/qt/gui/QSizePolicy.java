// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QSizePolicy): a size policy (not applied).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QSizePolicy {
	public enum Policy { Fixed, Minimum, Preferred, Expanding, MinimumExpanding }

	public QSizePolicy(Policy h, Policy v) {}
	public void setHeightForWidth(boolean b) {}
}
