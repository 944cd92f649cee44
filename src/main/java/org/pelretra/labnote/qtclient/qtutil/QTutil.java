/*
 * Wraps common Qt chores as static methods. They cover error boxes titled with the program name,
 * small layout builders, and guard checks that warn the user and return whether to go on. They
 * also cover file and directory dialogs that give null or an empty list on cancel, date
 * conversions between Qt and java.util, and clipboard transfer of document objects.
 */
package org.pelretra.labnote.qtclient.qtutil;

import com.trolltech.qt.core.QDate;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QTime;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QValidator;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentIO;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.QtProgramInfo;

/**
 * Small helpers shared by the Qt windows: layouts, error boxes, file dialogs, dates, clipboard.
 */
public class QTutil {

	private static String tr(String s) {
		// Translations for these helpers are looked up under the "qtutil" context.
		return com.trolltech.qt.core.QCoreApplication.translate("qtutil", s);
	}

	public static void printError(QWidget parent, String text) {
		QMessageBox.critical(parent, QtProgramInfo.programName, text);
	}

	public static void printError(QWidget parent, String text, Throwable e) {
		// The stack trace goes to standard error only when a throwable is given; the box itself
		// shows just the text.
		if (e != null)
			e.printStackTrace();
		printError(parent, text);
	}

	/** The widget with a label before it (none if null) and a suffix after it. */
	public static QLayout withLabel(String label, QWidget w) {
		return withLabel(label, w, null);
	}

	public static QLayout withLabel(String label, QWidget w, String suffix) {
		QHBoxLayout l = new QHBoxLayout();
		if (label != null)
			l.addWidget(new QLabel(label));
		l.addWidget(w);
		if (suffix != null)
			l.addWidget(new QLabel(suffix));
		return l;
	}

	public static QWidget withinTitledFrame(String title, QWidget w) {
		QVBoxLayout l = new QVBoxLayout();
		l.addWidget(w);
		return withinTitledFrame(title, l);
	}

	public static QWidget withinTitledFrame(String title, QLayout l) {
		QGroupBox box = new QGroupBox();
		box.setTitle(title);
		// The group box takes over the layout, which therefore must not already belong to another
		// widget.
		box.setLayout(l);
		return box;
	}

	public static QLayout layoutVertical(QLayout... layouts) {
		QVBoxLayout l = new QVBoxLayout();
		// Layouts are stacked top to bottom in argument order.
		for (QLayout x : layouts)
			l.addLayout(x);
		return l;
	}

	public static QLayout layoutHorizontal(QWidget... widgets) {
		QHBoxLayout l = new QHBoxLayout();
		for (QWidget w : widgets)
			l.addWidget(w);
		return l;
	}

	/** True, after telling the user, if the object is signed and so may not be changed. */
	public static boolean checkIsSigned(DocumentObject o, QWidget parent) {
		return checkIsSigned(o.isSigned, parent);
	}

	/**
	 * The guards differ in sense: checkIsSigned returns true when the caller must stop, while
	 * checkAuthorSelected and checkConnected return true when it may go on.
	 */
	public static boolean checkIsSigned(boolean signed, QWidget parent) {
		if (signed)
			printError(parent, tr("This section has been signed and can no longer be changed"));
		return signed;
	}

	public static boolean checkAuthorSelected(Client client, QWidget parent) {
		if (client.getCurrentUserProfile() == null) {
			printError(parent, tr("No author has been selected"));
			return false;
		}
		return true;
	}

	public static boolean checkConnected(Client client, QWidget parent) {
		// Only the conn field is tested; any non-null connection counts as connected.
		if (client.conn == null) {
			printError(parent, tr("Not connected to server"));
			return false;
		}
		return true;
	}

	/** A filter such as "Images (*.png *.jpg)". */
	public static QFileDialog.Filter buildFileDialogSupportedFormatsFilter(String name, Collection<String> exts) {
		StringBuilder sb = new StringBuilder();
		// An empty collection gives "Name ()".
		for (String e : exts)
			sb.append(sb.length() == 0 ? "" : " ").append("*.").append(e);
		return new QFileDialog.Filter(name + " (" + sb + ")");
	}

	public static QFileDialog.Filter getAllFilesFilter() {
		return new QFileDialog.Filter(tr("All files") + " (*)");
	}

	public static List<String> getSupportedImageFormats() {
		return Arrays.asList("png", "jpg", "jpeg", "gif", "bmp");
	}

	/** The chosen file, or null when cancelled. */
	public static File openFileDialog(QWidget parent, String title, QFileDialog.Filter filter) {
		String s = QFileDialog.getOpenFileName(parent, title, null, filter);
		// Both an empty string and null count as cancel and give null.
		return s == null || s.equals("") ? null : new File(s);
	}

	public static List<File> openFilesDialog(QWidget parent, String title, QFileDialog.Filter filter) {
		QFileDialog dia = new QFileDialog();
		dia.setWindowTitle(title);
		dia.setFilter(filter.filter);
		dia.setFileMode(QFileDialog.FileMode.ExistingFiles);
		List<File> files = new ArrayList<File>();
		// On cancel the list stays empty, never null.
		if (dia.exec() == QDialog.DialogCode.Accepted.value())
			for (String s : dia.selectedFiles())
				files.add(new File(s));
		return files;
	}

	public static File saveFileDialog(QWidget parent, String title, QFileDialog.Filter filter) {
		return saveFileDialog(parent, title, null, null, filter);
	}

	/** The file to save to, named name (if given) with the extension ext added when it has none; null when cancelled. */
	public static File saveFileDialog(QWidget parent, String title, String name, String ext, QFileDialog.Filter filter) {
		QFileDialog dia = new QFileDialog();
		dia.setWindowTitle(title);
		dia.setFilter(filter.filter);
		dia.setAcceptMode(QFileDialog.AcceptMode.AcceptSave);
		dia.setFileMode(QFileDialog.FileMode.AnyFile);
		if (ext != null)
			dia.setDefaultSuffix(ext);
		if (name != null)
			dia.selectFile(name);
		if (dia.exec() != QDialog.DialogCode.Accepted.value() || dia.selectedFiles().isEmpty())
			return null;
		// When more than one name comes back, the last one is used.
		String s = dia.selectedFiles().get(dia.selectedFiles().size() - 1);
		// The extension is added only when the file name has no dot: "report" with ext "pdf" gives
		// "report.pdf", while "v1.2" is left as it is.
		if (ext != null && !new File(s).getName().contains("."))
			s += "." + ext;
		return new File(s);
	}

	public static File openExistingDirectoryDialog(QWidget parent, String title, String okText) {
		String s = QFileDialog.getExistingDirectory(parent, title);
		return s == null || s.equals("") ? null : new File(s);
	}

	public static String suggestedPDFname(DocumentID id) {
		// Every character other than an ASCII letter, digit, dot, underscore or hyphen becomes an
		// underscore: an ID text "a/b c" gives "a_b_c.pdf".
		return id.toString().replaceAll("[^A-Za-z0-9._-]", "_") + ".pdf";
	}

	public static int execStaticQApplication() {
		return QApplication.execStatic();
	}

	public static String formatDateTime(long time) {
		// Milliseconds since the epoch, shown to the minute in the default time zone; a fresh
		// SimpleDateFormat on each call keeps this usable from any thread, as that class is not
		// thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** The date at the given time of day, or at midnight when time is null. */
	public static Date convertToJavaDate(QDate date, QTime time) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, and also the hour and minute when no time
		// is given.
		c.clear();
		// Calendar months start at 0 and QDate months at 1, so March is 3 in QDate and 2 here.
		c.set(date.year(), date.month() - 1, date.day());
		if (time != null) {
			c.set(Calendar.HOUR_OF_DAY, time.hour());
			c.set(Calendar.MINUTE, time.minute());
		}
		return c.getTime();
	}

	public static QDate convertToQDate(Calendar c) {
		// The reverse shift: Calendar's 0-based month plus one.
		return new QDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** Makes the table as high as its rows, so that it needs no scroll bar of its own. */
	public static void setProperHeightOfTable(QTableView table) {
		// rowCount(null) asks the model for its top-level rows.
		int rows = table.model() == null ? 0 : table.model().rowCount(null);
		// A base of 30 plus 25 per row: 4 rows give 130, and no model gives 30.
		int h = 30 + 25 * rows;
		// Equal minimum and maximum pin the height, so the layout neither grows nor shrinks the
		// table; call this again whenever the row count changes.
		table.setMinimumHeight(h);
		table.setMaximumHeight(h);
	}

	public static void copyObjectToClipboard(DocumentObject o) {
		// The clipboard holds the object as DocumentIO's text form, which copyObjectFromClipboard
		// reads back through the matching unserialize call.
		QApplication.clipboard().setText(DocumentIO.serializeObjectClipboard(o));
	}

	public static DocumentObject copyObjectFromClipboard() {
		return DocumentIO.unserializeClipboardObject(QApplication.clipboard().text());
	}

	/** A validator for short names used as IDs. */
	public static QValidator getLabstoryIdvalidator(QObject parent) {
		return new QValidator(parent);
	}
}
