/*
 * Lets the user set an optional lower and upper date bound for a search, each with its own check
 * box. Every check box click or date edit goes through actionClick, which enables only the checked
 * date fields and fires fieldChanged. getQuery then reads the checked bounds into a
 * DocumentQueryDate.
 */
package org.pelretra.labnote.qtclient.document.search;

import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QDate;
import com.trolltech.qt.core.QTime;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QDateEdit;
import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.Calendar;
import java.util.Date;

import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryDate;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class OptionalDateRangeWidget extends QWidget {

  QDateEdit dateFrom = new QDateEdit();
  QCheckBox dateFromEnable = new QCheckBox(tr("From: "));
  QDateEdit dateTo = new QDateEdit();
  QCheckBox dateToEnable = new QCheckBox(tr("To: "));

  /**
   * Fired with no arguments after every state change, so owners re-read getQuery rather than
   * receiving a value.
   */
  QSignalEmitter.Signal0 fieldChanged = new QSignalEmitter.Signal0();

  public OptionalDateRangeWidget() {

    QFormLayout hlayout = new QFormLayout();
    hlayout.addRow(dateFromEnable, dateFrom);
    hlayout.addRow(dateToEnable, dateTo);

    hlayout.setMargin(0);
    setLayout(hlayout);

    // Check boxes start unchecked, so this disables both date fields until the user ticks one.
    handleEnabled();

    Calendar calendar = Calendar.getInstance();
    QDate qdate = QTutil.convertToQDate(calendar);
    dateFrom.setDate(qdate);
    dateTo.setDate(qdate);
    QTime time = new QTime(0, 0);
    dateFrom.setTime(time);
    dateTo.setTime(time);

    dateFromEnable.clicked.connect(this, "actionClick()");
    dateToEnable.clicked.connect(this, "actionClick()");
    dateFrom.dateChanged.connect(this, "actionClick()");
    dateTo.dateChanged.connect(this, "actionClick()");

  }

  private void handleEnabled() {
    dateFrom.setEnabled(dateFromEnable.isChecked());
    dateTo.setEnabled(dateToEnable.isChecked());
  }

  public void actionClick() {
    handleEnabled();
    fieldChanged.emit();
  }

  public DocumentQuery getQuery() {

    Date from = null;
    Date to = null;

    // An unchecked bound stays null; with only To ticked, for example, the result is a
    // DocumentQueryDate with a null start and the To date as end.
    if (dateFromEnable.isChecked()) {
      from = QTutil.convertToJavaDate(dateFrom.date(), null);
    }
    if (dateToEnable.isChecked()) {
      to = QTutil.convertToJavaDate(dateTo.date(), null);
    }
    // When neither box is ticked the method returns null rather than a date query with two null
    // bounds.
    if (from != null || to != null) {
      return new DocumentQueryDate(from, to);
    } else {
      return null;
    }
  }

}
