// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QEvent): an event that may be ignored.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QEvent {
	private boolean accepted = true;

	public void accept() { accepted = true; }
	public void ignore() { accepted = false; }
	public boolean isAccepted() { return accepted; }
}
