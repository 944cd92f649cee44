// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QDateTimeEdit): a date and time; setDate emits dateChanged and dateTimeChanged.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QDateTimeEdit extends QAbstractSpinBox {
	public final QSignalEmitter.Signal1<QDate> dateChanged = new QSignalEmitter.Signal1<QDate>();
	public final QSignalEmitter.Signal1<QDateTime> dateTimeChanged = new QSignalEmitter.Signal1<QDateTime>();
	private QDateTime dateTime = new QDateTime();

	public QDateTime dateTime() { return dateTime; }
	/**
	 * Both signals are emitted even when nothing changed, while Qt emits only on a change.
	 */
	public void setDateTime(QDateTime d) { dateTime = d; dateChanged.emit(date()); dateTimeChanged.emit(d); }
	public void setCalendarPopup(boolean b) {}

	private java.time.LocalDateTime local() {
		return java.time.LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(dateTime.toMSecsSinceEpoch()), java.time.ZoneId.systemDefault());
	}

	private void setLocal(java.time.LocalDateTime t) {
		QDateTime d = new QDateTime();
		d.setMSecsSinceEpoch(t.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
		setDateTime(d);
	}

	public QDate date() { return new QDate(local().getYear(), local().getMonthValue(), local().getDayOfMonth()); }
	public QTime time() { return new QTime(local().getHour(), local().getMinute()); }
	public void setDate(QDate d) { setLocal(local().withYear(d.year()).withMonth(d.month()).withDayOfMonth(d.day())); }
	public void setTime(QTime t) { setLocal(local().withHour(t.hour()).withMinute(t.minute()).withSecond(0).withNano(0)); }
	/**
	 * This is the ISO text of the local date-time, not Qt's display format.
	 */
	@Override public String text() { return local().toString(); }
}
