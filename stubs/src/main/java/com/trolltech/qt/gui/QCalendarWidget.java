// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QCalendarWidget): a selected date.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QCalendarWidget extends QWidget {
	private QDate selected = QDate.currentDate();

	public QDate selectedDate() { return selected; }
	public void setSelectedDate(QDate d) { selected = d; }
}
