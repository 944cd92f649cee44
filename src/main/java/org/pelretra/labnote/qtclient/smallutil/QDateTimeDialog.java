/*
 * Modal dialog for choosing a date on a calendar and a time of day, returned as a millisecond
 * timestamp. runCalendar seeds it from a Calendar, runs it, and hands back the dialog only if OK
 * was pressed. The caller then reads getTimestamp from the returned object.
 */
package org.pelretra.labnote.qtclient.smallutil;

import com.trolltech.qt.core.QDate;
import com.trolltech.qt.core.QTime;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCalendarWidget;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTimeEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Calendar;
import java.util.Date;

import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * A dialog for picking and returning a date/time
 * 
 *
 */
@SuppressWarnings("unused")
public class QDateTimeDialog extends QDialog {
	private QPushButton bOK = new QPushButton(tr("OK"));
	private QPushButton bCancel = new QPushButton(tr("Cancel"));
	private QCalendarWidget calw = new QCalendarWidget();
	private QTimeEdit timew = new QTimeEdit();
	private boolean wasOK = false;

	/**
	 * month is 1-based, as QDate expects; seconds start at zero.
	 */
	public QDateTimeDialog(int year, int month, int day, int hour, int min) {
		calw.setSelectedDate(new QDate(year, month, day));
		timew.setTime(new QTime(hour, min));
		bOK.clicked.connect(this, "actionOK()");
		// Cancel closes directly, leaving wasOK false.
		bCancel.clicked.connect(this, "close()");
		bOK.setDefault(true);

		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addWidget(bCancel);
		blayout.addWidget(bOK);

		QVBoxLayout vlayout = new QVBoxLayout();
		vlayout.addWidget(calw);
		vlayout.addWidget(timew);
		vlayout.addLayout(blayout);

		setLayout(vlayout);

		setModal(true);
		QtLabstoryResource.setWindowIcon(this);
		setWindowTitle(tr("Pick date and time"));

		show();
	}

	public void actionOK() {
		wasOK = true;
		close();
	}

	public static QDateTimeDialog runCalendar() {
		Calendar cal = Calendar.getInstance();
		return runCalendar(cal);
	}

	public static QDateTimeDialog runCalendar(Calendar cal) {
		// Calendar.MONTH counts from 0 and QDate from 1, hence the +1: March is 2 in Calendar and
		// 3 here.
		QDateTimeDialog w = new QDateTimeDialog(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal
						.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		w.exec();
		// A null result means the dialog was cancelled or closed.
		if (!w.wasOK)
			w = null;
		return w;
	}

	public static void main(String[] args) {
		QApplication.initialize(args);

		Calendar cal = Calendar.getInstance();
		System.out.println(cal.get(Calendar.YEAR));
		runCalendar();

		QTutil.execStaticQApplication();
	}

	/**
	 * @return in milliseconds.
	 */
	public long getTimestamp() {
		// Combines the calendar's day with the edited time into a java.util.Date through QTutil,
		// then takes its epoch value.
		QDate d = calw.selectedDate();
		Date jd = QTutil.convertToJavaDate(d, timew.time());
		return jd.getTime();
	}
}
