// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QPrintDialog): a print dialog: exec() asks QtStandIn like every dialog.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QPrintDialog extends QDialog {
	private final QPrinter printer;

	public QPrintDialog(QPrinter p) { printer = p; }
	public QPrinter printer() { return printer; }
}
