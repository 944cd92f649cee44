/*
 * Runs ClientMain in a child JVM with its own session bus, and checks a series of user jobs there,
 * each reported on the child's output as a TEST line. The outer class starts the bus and the child
 * and collects every output line on a background thread. Each @Test then waits for its job's line
 * and fails, showing the 40 lines before it, unless that line says ok. Inside the child, Jobs.main
 * installs a QtStandIn answerer for dialogs and questions, starts a daemon thread that walks the
 * setup wizard and then runs the jobs in a fixed order, and hands the main thread to ClientMain.
 * The jobs run on the driver thread and touch widgets only through ui and get, which run code on
 * the Qt thread with invokeAndWait. Later jobs rely on state left by earlier ones, such as the
 * strains document and the server connection.
 */
package org.pelretra.labnote.qtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.trolltech.qt.QtStandIn;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFileDialog;
import org.pelretra.labnote.qtclient.docsection.text.DocSectionText;
import org.pelretra.labnote.qtclient.docsection.text.InsertSpecialCharacterDropdown;
import org.pelretra.labnote.qtclient.docsection.text.QTextElementHtmlConverter;
import org.pelretra.labnote.qtclient.docsection.text.TextDocumentPointSize;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QTextCursor;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractButton;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QTabWidget;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QWidget;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import java.io.IOException;
import com.trolltech.qt.gui.QCheckBox;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.qtclient.lims.section.DocSectionLimsDeleteRecords;
import org.pelretra.labnote.qtclient.permissions.PickRoleDialog;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.client.permission.PermissionSet;
import org.pelretra.labnote.server.ServerFixture;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElement;
import org.pelretra.labnote.client.docobject.text.TextElementList;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.docobject.text.TextElementVAlign;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraphNode;
import org.pelretra.labnote.qtclient.permissions.RoleInheritanceDialog;
import org.pelretra.labnote.qtclient.revisions.RevisionTreeView;
import com.trolltech.qt.gui.QListWidget;
import org.pelretra.labnote.qtclient.revisions.WindowRevisionsEditor;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.profiles.UserAttributesWindow;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentOverviewPane;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.wizard.Wizard;

/** The documents pane, the document window and its sections, played through the Qt stand-in from ClientMain's MainWindow in one child JVM. */
public class DocumentJobsTest {
	/**
	 * The dbus-daemon process whose session address the child receives through its environment.
	 */
	private static Process bus;
	private static Process child;
	/**
	 * A CopyOnWriteArrayList, because the reader thread appends while the tests iterate over it.
	 */
	private static final List<String> lines = new java.util.concurrent.CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		// --print-address=1 prints the bus address on standard output; the first line read there
		// is that address.
		bus = new ProcessBuilder("dbus-daemon", "--session", "--nofork", "--print-address=1").start();
		String address = new BufferedReader(new InputStreamReader(bus.getInputStream())).readLine();
		// The child uses the same java binary, class path and security properties, plus a fresh
		// temporary data directory. Merging stderr into stdout lets stack traces reach lines too.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.security.properties=" + System.getProperty("java.security.properties"),
				"-cp", System.getProperty("java.class.path"), Jobs.class.getName(), "-datadir", Files.createTempDirectory("jobs").toString()).redirectErrorStream(true);
		pb.environment().put("DBUS_SESSION_BUS_ADDRESS", address);
		child = pb.start();
		// The reader stops when the child closes its output; read errors simply end the
		// collection.
		new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(child.getInputStream()))) {
				for (String l; (l = r.readLine()) != null;)
					lines.add(l);
			} catch (Exception e) {
			}
		}).start();
	}

	@AfterClass
	public static void stop() {
		// destroyForcibly ends the child if it is still running when the class finishes.
		child.destroyForcibly();
		bus.destroy();
	}

	/**
	 * Polls up to 3000 times at 100 ms, about five minutes. The space after the name keeps "TEST
	 * lims " from matching the line for limsdelete.
	 */
	private static void job(String name) throws Exception {
		for (int i = 0; i < 3000; i++) {
			for (String l : lines)
				if (l.startsWith("TEST " + name + " ")) {
					// A snapshot copy is taken so indexOf and subList work on a list that is no
					// longer growing; the failure message shows at most the last 40 earlier lines.
					List<String> all = new ArrayList<String>(lines), before = all.subList(0, all.indexOf(l));
					assertEquals(before.subList(Math.max(0, before.size() - 40), before.size()).toString(), "TEST " + name + " ok", l);
					return;
				}
			// Fails at once if the child has exited without printing the line.
			assertTrue("Ended before " + name + ": " + lines, child.isAlive());
			Thread.sleep(100);
		}
		throw new AssertionError("No " + name + ": " + lines);
	}

	/**
	 * Each test only waits for a line, so the order JUnit runs these in does not change the order
	 * the child runs the jobs.
	 */
	@Test public void documentsPane() throws Exception { job("pane"); }
	@Test public void documentWindow() throws Exception { job("window"); }
	@Test public void textSection() throws Exception { job("text"); }
	@Test public void tableSection() throws Exception { job("table"); }
	@Test public void limsSections() throws Exception { job("lims"); }
	@Test public void revisions() throws Exception { job("revisions"); }
	@Test public void limsDeleteRecords() throws Exception { job("limsdelete"); }
	@Test public void documentPermissions() throws Exception { job("docperm"); }
	@Test public void rolePermissions() throws Exception { job("roleperm"); }

	/** RoleInheritanceDialog's own main(): typed roles move to the inherited list and back. */
	@Test
	public void roleInheritanceDialogMain() throws Exception {
		List<String> seen = new ArrayList<String>();
		// Runs in this JVM: the answerer is called with the dialog in place of its modal run. It
		// adds two roles with "<<", records the list, then moves row 0 back with ">>" and records
		// the lists again before clicking OK and returning null.
		QtStandIn.answerer = (kind, d, info) -> {
			QLineEdit role = (QLineEdit) Jobs.field(d, "tfRole");
			QListWidget have = (QListWidget) Jobs.field(d, "listRolesHave");
			for (String r : new String[] { "curators", "admins" }) {
				role.setText(r);
				Jobs.click((QObject) d, "<<");
			}
			seen.add(have.count() + " " + have.item(0).text() + " " + have.item(1).text());
			have.setCurrentRow(0);
			Jobs.click((QObject) d, ">>");
			seen.add(have.count() + " " + have.item(0).text() + " " + ((QListWidget) Jobs.field(d, "listRolesAvailable")).item(0).text());
			Jobs.click((QObject) d, "OK");
			return null;
		};
		RoleInheritanceDialog.main(new String[0]);
		// After both adds the inherited list reads admins, curators; moving row 0 leaves curators
		// there and puts admins first in the available list.
		assertEquals("[2 admins curators, 1 curators admins]", seen.toString());
	}

	/** ClientMain, and a user beside it who makes a profile and then does each job. */
	public static class Jobs extends ClientMainTest.Launch {
		/**
		 * The program's own Client, read from the documents pane once the wizard has finished.
		 */
		static Client client;
		/**
		 * Returned for every question the program asks, so a job sets it just before the action
		 * that asks: a name, a path, a Yes/No/Cancel button or a dialog code.
		 */
		static Object reply;
		/**
		 * When set, called for each dialog that runs modally so a job can fill it in and close it;
		 * while null, such dialogs just get reply.
		 */
		static java.util.function.Consumer<QWidget> onExec;
		/**
		 * The simple class names of the dialogs handed to onExec, plus notes some jobs add, which
		 * later checks search.
		 */
		static final List<String> execs = new ArrayList<String>();

		public static void main(String[] a) throws Exception {
			QtStandIn.answerer = (kind, asker, info) -> {
				if (kind.equals("exec") && onExec != null) {
					execs.add(asker.getClass().getSimpleName());
					onExec.accept((QWidget) asker);
				}
				return reply;
			};
			// The driver runs on a daemon thread and calls System.exit(0) once drive returns or
			// throws, which ends the JVM while ClientMain's main thread is still inside
			// ClientMain.main.
			Thread t = new Thread(() -> {
				try {
					drive();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				System.exit(0);
			});
			t.setDaemon(true);
			t.start();
			ClientMain.main(a);
		}

		static void drive() throws Exception {
			// Polls every 100 ms until the setup wizard window exists.
			while (QtStandIn.findWindow(Wizard.class) == null)
				Thread.sleep(100);
			Wizard wiz = QtStandIn.findWindow(Wizard.class);
			// Wizard buttons are found by their text. The five line edits on the profile page are
			// filled in page order, and the last two get the same password.
			ui(() -> {
				click(wiz, "Next");
				click(wiz, "I agree");
				click(wiz, "Next");
				click(wiz, "I am a first-time user and wish to create a profile");
				List<QLineEdit> fields = new ArrayList<QLineEdit>();
				collect(wiz.getCurPage(), QLineEdit.class, fields);
				String[] values = { "Ada", "Lovelace", "ada@example.org", "Secret-42", "Secret-42" };
				for (int i = 0; i < values.length; i++)
					fields.get(i).setText(values[i]);
				click(wiz, "Next");
				click(wiz, "Finish");
			});
			// The pane is looked up on the Qt thread under the main window; its client field gives
			// access to storage and the server connection.
			DocumentOverviewPane pane = get(() -> QtStandIn.find(MainWindow.getInstance(), DocumentOverviewPane.class, null));
			client = (Client) field(pane, "client");
			// The order matters: limsdelete uses the document made by lims, and roleperm stops the
			// server that docperm started. Each job is called reflectively and reports "ok" or
			// "failed" with its cause.
			for (String job : Arrays.asList("pane", "window", "text", "table", "lims", "limsdelete", "revisions", "docperm", "roleperm")) {
				try {
					Jobs.class.getDeclaredMethod(job, DocumentOverviewPane.class).invoke(null, pane);
					say(job + " ok");
				} catch (Throwable e) {
					// Reflective invocation wraps a job's exception in InvocationTargetException,
					// so its cause is the useful one.
					Throwable c = e.getCause() == null ? e : e.getCause();
					c.printStackTrace(System.out);
					say(job + " failed " + c);
				}
			}
			ui(() -> MainWindow.getInstance().close());
		}

		/** A new document with a title and one text section, saved; returns its window, still open. */
		static DocumentWindow newDocument(DocumentOverviewPane pane, String title, String text) throws Exception {
			// A new window is appended to QtStandIn.windows, so the entry at the old size is the
			// window just opened.
			int before = QtStandIn.windows.size();
			ui(() -> click(pane, "New document"));
			DocumentWindow w = (DocumentWindow) QtStandIn.windows.get(before);
			ui(() -> {
				((QLineEdit) field(field(w, "secInfo"), "fTitle")).setText(title);
				addSection(w, "Text");
				type(textEdit(w, 0), text);
				// actionSave must return true; check turns false into an AssertionError inside the
				// Qt call.
				check(w.actionSave(), "saved");
			});
			return w;
		}

		static void pane(DocumentOverviewPane pane) throws Exception {
			// Both documents are created and closed before the list is checked.
			for (String[] d : new String[][] { { "Yeast growth", "optical density at 600 nm" }, { "Plasmid prep", "miniprep of pUC19" } })
				ui(() -> newDocument(pane, d[0], d[1]).close());
			QTableWidget list = (QTableWidget) field(pane, "listDocuments");
			// The list is polled until both titles are present; titles sorts them, so the expected
			// string is alphabetical.
			waitFor(() -> titles(list).equals("[Plasmid prep, Yeast growth]"), "both documents listed");
			QTabWidget tabs = (QTabWidget) find(pane, "WidgetPaneDocumentSearchTabs");
			ui(() -> enter((QLineEdit) field(find(pane, "WidgetTabMinimalSearchFilter"), "tfContent"), "miniprep"));
			waitFor(() -> titles(list).equals("[Plasmid prep]"), "minimal search by content");
			// The name asked for when the current search is stored as a favourite.
			reply = "plasmids";
			ui(() -> click(find(pane, "WidgetFavourites"), "Store current search"));
			ui(() -> {
				// Tab index 0 is the minimal search, 1 the extended one and 2 the advanced one, as
				// this job uses them.
				tabs.setCurrentIndex(1);
				enter((QLineEdit) field(find(pane, "WidgetTabExtendedSearchFilter"), "tfTitle"), "yeast");
			});
			waitFor(() -> titles(list).equals("[Yeast growth]"), "extended search by title");
			// The stored search shows up as a button with its name; clicking it re-runs the
			// content search for "miniprep".
			waitFor(() -> QtStandIn.find(pane, QAbstractButton.class, "plasmids") != null, "saved search button");
			ui(() -> click(pane, "plasmids"));
			waitFor(() -> titles(list).equals("[Plasmid prep]"), "saved search re-run");
			ui(() -> {
				tabs.setCurrentIndex(2);
				QLineEdit text = (QLineEdit) field(find(pane, "WidgetTabAdvancedSearch"), "text");
				// The advanced query matches one document by title and the other by content, so
				// both are listed.
				text.setText("title:yeast OR content:miniprep");
				click(find(pane, "WidgetTabAdvancedSearch"), "Search");
			});
			waitFor(() -> titles(list).equals("[Plasmid prep, Yeast growth]"), "boolean search");
			ui(() -> {
				tabs.setCurrentIndex(0);
				// An empty content filter lists every document again.
				enter((QLineEdit) field(find(pane, "WidgetTabMinimalSearchFilter"), "tfContent"), "");
			});
			waitFor(() -> list.rowCount() == 2, "all documents");
			// The Commit menu entry acts on the row that onRow selected.
			DocumentID yeast = onRow(list, "Yeast growth", () -> menu("Commit"));
			check(!client.storage.getRevisionStatus(yeast).isModified(), "committed");
			// Column 6 carries a decoration while a document is modified; the committed row must
			// lose it.
			waitFor(() -> list.item(row(list, "Yeast growth"), 6).data(Qt.ItemDataRole.DecorationRole) == null, "listed as committed");
			// Column 8 holds the title and column 0's UserRole the id. Sorting on column 6
			// ascending puts the committed, unmarked Yeast growth first; descending puts the still
			// modified Plasmid prep first.
			for (Qt.SortOrder o : Qt.SortOrder.values())
				ui(() -> {
					list.sortItems(6, o);
					check(list.item(0, 8).text().equals(o == Qt.SortOrder.AscendingOrder ? "Yeast growth" : "Plasmid prep")
							&& list.item(0, 0).data(Qt.ItemDataRole.UserRole).equals(o == Qt.SortOrder.AscendingOrder ? yeast : select(list, "Plasmid prep")), "sorted by the modified mark " + o);
				});
			onRow(list, "Yeast growth", () -> {
				// A double-click on column 0 of the current row opens the document.
				list.doubleClicked.emit(list.model().index(list.currentRow(), 0));
			});
			waitFor(() -> QtStandIn.findWindow(DocumentWindow.class) != null, "document opened");
			DocumentWindow w = QtStandIn.findWindow(DocumentWindow.class);
			ui(() -> {
				type(textEdit(w, 0), ", again");
				w.actionSave();
				w.close();
			});
			check(client.storage.getRevisionStatus(yeast).isModified(), "modified");
			// Yes answers the confirmation that Revert changes asks for.
			reply = QMessageBox.StandardButton.Yes;
			onRow(list, "Yeast growth", () -> {
				menu("Revert changes");
			});
			check(!client.storage.getRevisionStatus(yeast).isModified(), "reverted");
			// The reverted text ends in a newline, as the stored paragraph does.
			check(plain(client.storage.getDocument(yeast).getObjectByIndex(0)).equals("optical density at 600 nm\n"), "reverted text");
			java.io.PrintStream err = System.err;
			java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
			// Standard error is captured while the log entry is written and restored straight
			// after, so its content can be searched.
			System.setErr(new java.io.PrintStream(log, true));
			onRow(list, "Yeast growth", () -> {
				menu("Write document to log");
			});
			System.setErr(err);
			check(log.toString().contains("optical density at 600 nm"), "written to log: " + log);
			// The window count before the template action, so the new window is found at index n.
			int n = QtStandIn.windows.size();
			onRow(list, "Yeast growth", () -> {
				click(pane, "New from template");
			});
			waitFor(() -> QtStandIn.windows.size() > n && QtStandIn.windows.get(n) instanceof DocumentWindow, "document from template");
			DocumentWindow t = (DocumentWindow) QtStandIn.windows.get(n);
			ui(() -> {
				check(!t.getDocument().info.documentID.equals(yeast) && t.getDocument().getObjectCount() == 1, "new document from template");
				// No answers the question asked when the unsaved copy is closed.
				reply = QMessageBox.StandardButton.No;
				t.close();
			});
			reply = QMessageBox.StandardButton.Yes;
			// Yes confirms the local delete.
			DocumentID plasmid = onRow(list, "Plasmid prep", () -> menu("Delete locally"));
			waitFor(() -> titles(list).equals("[Yeast growth]"), "deleted locally");
			// Either the document has no revision status any more or its id is gone from the
			// store.
			check(client.storage.getRevisionStatus(plasmid) == null || !client.storage.getDocumentIDs().contains(plasmid), "gone from the store");
		}

		/**
		 * Joins only the string elements of a text object, skipping formatting and other elements.
		 */
		static String plain(Object text) {
			String s = "";
			for (Object e : ((DocumentObjectText) text).text)
				if (e instanceof TextElementString)
					s += ((TextElementString) e).str;
			return s;
		}

		/** The elements less vertical-align middle, which the section sets when sub- or superscript is turned off and Qt writes only while it differs from normal. */
		static String withoutMiddle(List<TextElement> l) {
			List<TextElement> r = new ArrayList<TextElement>();
			for (TextElement e : l)
				if (!(e instanceof TextElementVAlign && ((TextElementVAlign) e).value == TextElementVAlign.VAlign.MID))
					r.add(e);
			// The remaining elements are canonicalised so two lists that differ only in the
			// removed markers give the same string.
			return DocumentObjectText.canonicalizeElements(r).toString();
		}

		/**
		 * Column 8 is the title; sorting makes the result independent of the list's row order.
		 */
		static String titles(QTableWidget list) {
			List<String> l = new ArrayList<String>();
			for (int r = 0; r < list.rowCount(); r++)
				l.add(list.item(r, 8).text());
			java.util.Collections.sort(l);
			return l.toString();
		}

		/** Selects the row of the document titled so once the list shows it, and acts on it; returns its id. */
		static DocumentID onRow(QTableWidget list, String title, Step s) throws Exception {
			// Up to 300 tries at 100 ms. Looking up the row, selecting it and running the step
			// happen in one call on the Qt thread; if the row is not there yet, null is returned
			// and the loop waits.
			for (int i = 0; i < 300; i++) {
				DocumentID id = get(() -> {
					if (row(list, title) < 0)
						return null;
					DocumentID d = select(list, title);
					s.run();
					return d;
				});
				if (id != null)
					return id;
				Thread.sleep(100);
			}
			throw new AssertionError("no row " + title);
		}

		static int row(QTableWidget list, String title) {
			for (int r = 0; r < list.rowCount(); r++)
				if (list.item(r, 8).text().equals(title))
					return r;
			// -1 means the title is not listed.
			return -1;
		}

		static DocumentID select(QTableWidget list, String title) {
			for (int r = 0; r < list.rowCount(); r++)
				if (list.item(r, 8).text().equals(title)) {
					// The row becomes current and its id is read from column 0's UserRole; a
					// missing title is an AssertionError.
					list.setCurrentCell(r, 0);
					return (DocumentID) list.item(r, 0).data(Qt.ItemDataRole.UserRole);
				}
			throw new AssertionError("no row " + title);
		}

		static void enter(QLineEdit f, String text) {
			f.setText(text);
			// setText alone does not emit returnPressed, so it is emitted explicitly to start the
			// search.
			f.returnPressed.emit();
		}

		/**
		 * Collects the top-level actions of every menu in the main window's menu bar and triggers
		 * the entry with the given text, searching submenus too.
		 */
		static void menu(String text) {
			List<QAction> l = new ArrayList<QAction>();
			for (QMenu m : ((com.trolltech.qt.gui.QMenuBar) field(MainWindow.getInstance(), "menuBar")).menus())
				l.addAll(m.actions());
			entry(l, text).triggered.emit(false);
		}

		/** The entry with the text among actions and their submenus. */
		static QAction entry(List<QAction> actions, String text) {
			// Breadth-first: each action is tested before its submenu's actions are queued, and
			// the first exact text match wins.
			LinkedList<QAction> l = new LinkedList<QAction>(actions);
			while (!l.isEmpty()) {
				QAction a = l.pop();
				if (a.text().equals(text))
					return a;
				if (a.menu() != null)
					l.addAll(a.menu().actions());
			}
			throw new AssertionError("no menu entry " + text);
		}

		static void window(DocumentOverviewPane pane) throws Exception {
			DocumentWindow w = newDocument(pane, "Sections", "first");
			Object info = field(w, "secInfo");
			// "<Edit options>" opens UserAttributesWindow. For each kind of value, reply supplies
			// the name asked for when a new entry is created from the window's create menu.
			ui(() -> pick(field(info, "attrGroup"), "<Edit options>"));
			UserAttributesWindow attrs = QtStandIn.findWindow(UserAttributesWindow.class);
			for (String[] c : new String[][] { { "Research group", "Lab A" }, { "Project", "Yeast" }, { "Tag", "growth" }, { "Attribute", "strain" } }) {
				reply = c[1];
				ui(() -> pick(attrs, c[0]));
			}
			ui(() -> attrs.close());
			// BY4741 is the reply to the question asked when the attribute "strain" is picked;
			// each pick is retried until the new entry appears in that set's add menu.
			reply = "BY4741";
			for (String[] c : new String[][] { { "attrGroup", "Lab A" }, { "attrProjects", "Yeast" }, { "attrTags", "growth" }, { "attrAttr", "strain" } })
				waitFor(() -> pick(field(info, c[0]), c[1]), "pick " + c[1]);
			List<String> failed = new ArrayList<String>();
			List<String> types = new ArrayList<String>();
			ui(() -> {
				// Every section type except the paste entries is added once; failures are
				// collected so one broken type does not stop the rest.
				for (QAction a : ((com.trolltech.qt.gui.QPushButton) field(w, "bAddContentLast")).menu().actions())
					if (!a.text().startsWith("Paste")) {
						types.add(a.text());
						try {
							a.triggered.emit(false);
						} catch (Throwable e) {
							e.printStackTrace(System.out);
							failed.add(a.text() + ": " + e);
						}
					}
			});
			check(failed.isEmpty(), "sections not added: " + failed);
			ui(() -> {
				// The extra section is the text section newDocument created.
				check(sections(w).size() == types.size() + 1, "one section per type");
				// The section at index 2 is moved up to index 1, and the document's object order
				// must follow.
				DocSection table = sections(w).get(2);
				trigger(section(w, 2), "miMoveUp");
				check(sections(w).get(1) == table && w.getDocument().getObjectByIndex(1) == table.getDocumentObject(), "moved up");
				// The text at index 0 is copied and pasted above index 1, giving a separate
				// section with the same text; deleting index 0 then brings the count back to one
				// per type plus one.
				trigger(section(w, 0), "miCopy");
				trigger(section(w, 1), "miPasteAbove");
				check(plain(section(w, 1).getDocumentObject()).equals("first\n") && section(w, 1) != section(w, 0), "pasted above the table");
				reply = QMessageBox.StandardButton.Yes;
				trigger(section(w, 0), "miDelete");
				check(sections(w).size() == types.size() + 1 && w.getDocument().getObjectCount() == types.size() + 1, "deleted");
				check(w.actionSave(), "saved");
			});
			LabstoryDocument stored = client.storage.getDocument(w.getDocument().info.documentID);
			// The group, project, tag and attribute chosen through the menus must all reach the
			// stored info.
			check(stored.info.group.toString().contains("Lab A") && stored.info.projects.toString().contains("Yeast") && stored.info.tags.toString().contains("growth")
					&& stored.info.attributes.toString().contains("BY4741"), "info stored: " + stored.info.group + stored.info.projects + stored.info.tags + stored.info.attributes);
			check(stored.getObjectCount() == types.size() + 1 && plain(stored.getObjectByIndex(0)).equals("first\n"), "sections stored");
			ui(() -> {
				((QCheckBox) field(info, "cbIsTemplate")).setChecked(true);
				check(w.isModified(), "the template box marks the document modified");
				type(textEdit(w, 0), " unsaved");
				reply = QMessageBox.StandardButton.Cancel;
				w.close();
				check(w.isVisible(), "cancel keeps the window");
				reply = QMessageBox.StandardButton.No;
				w.close();
				check(!w.isVisible(), "closed without saving");
				// Storing the profile again would rebuild the attribute menus of an open window;
				// the menu object must stay the same after the window has closed.
				QMenu shown = ((com.trolltech.qt.gui.QPushButton) field(field(info, "attrGroup"), "bAdd")).menu();
				client.storeProfile(client.getCurrentUserProfile());
				check(((com.trolltech.qt.gui.QPushButton) field(field(info, "attrGroup"), "bAdd")).menu() == shown, "a closed window no longer rebuilds its menus");
			});
			check(plain(client.storage.getDocument(w.getDocument().info.documentID).getObjectByIndex(0)).equals("first\n"), "unsaved edit undone");
		}

		/** Picks the entry text from the add menu of an attribute set, or from the create menu of a UserAttributesWindow; false if it is not there. */
		static boolean pick(Object o, String text) {
			// A UserAttributesWindow offers entries through its bCreate button, an attribute set
			// through bAdd. An entry matches on its exact text or on text ending in "> " followed
			// by it.
			QMenu m = ((com.trolltech.qt.gui.QPushButton) field(o, o instanceof UserAttributesWindow ? "bCreate" : "bAdd")).menu();
			for (QAction a : m.actions())
				if (a.text().equals(text) || a.text().endsWith("> " + text)) {
					a.triggered.emit(false);
					return true;
				}
			return false;
		}

		/**
		 * The section menu keeps each action in a field, which is triggered by name.
		 */
		static void trigger(DocSection s, String action) {
			((QAction) field(s.getMenu(), action)).triggered.emit(false);
		}

		static void text(DocumentOverviewPane pane) throws Exception {
			DocumentWindow w = newDocument(pane, "Formatting", "Growth ");
			DocSectionText sec = (DocSectionText) section(w, 0);
			QTextEdit te = textEdit(w, 0);
			Object toolbar = field(sec, "toolbar");
			// One handler serves the time, duration, count and barcode dialogs: it fills whichever
			// of these fields the dialog has, skipping the RuntimeException field throws for the
			// others, then clicks OK.
			onExec = d -> {
				for (String[] f : new String[][] { { "tfHours", "1" }, { "tfMinutes", "2" }, { "tfSeconds", "3" }, { "tfMilliSeconds", "4" }, { "tfCode", "ABC-123" } })
					try {
						((QLineEdit) field(d, f[0])).setText(f[1]);
					} catch (RuntimeException e) {
					}
				click(d, "OK");
			};
			ui(() -> {
				// Each format action is toggled on, some text typed, and toggled off again, so the
				// text reads "Growth fast and slow H2O m3".
				sec.actionFormatBold();
				type(te, "fast");
				sec.actionFormatBold();
				type(te, " and ");
				sec.actionFormatItalic();
				type(te, "slow");
				sec.actionFormatItalic();
				type(te, " H");
				sec.actionFormatSubscript();
				type(te, "2");
				sec.actionFormatSubscript();
				type(te, "O m");
				sec.actionFormatSuperscript();
				type(te, "3");
				sec.actionFormatSuperscript();
				// A new line, then the unordered list is switched on for "one" and "two" before
				// the text continues after an empty line.
				type(te, "\none");
				sec.actionFormatUL();
				type(te, "\ntwo\n\nsee ");
				// A labstory: address of the document itself, pasted from the clipboard, becomes a
				// link element.
				QApplication.clipboard().setText("labstory://" + w.getDocument().info.documentID);
				sec.actionPaste();
				type(te, "at ");
				// The four insert actions are private, so they are invoked reflectively on the
				// toolbar's insElement.
				for (String a : new String[] { "actionInsertTime", "actionInsertDuration", "actionInsertManualCount", "actionInsertBarcode" })
					call(field(toolbar, "insElement"), a);
				entry(QtStandIn.find((QObject) toolbar, InsertSpecialCharacterDropdown.class, null).menu().actions(), "\u03bc").triggered.emit(false);
				check(w.actionSave(), "saved");
			});
			// Walks every cursor position and collects each distinct anchor address that is not a
			// labstory: link. Each one is double-clicked once, which opens the dialog for that
			// value and records it in execs; exactly two such anchors are expected.
			List<String> hrefs = get(() -> {
				List<String> l = new ArrayList<String>();
				for (int p = 1; p <= te.toPlainText().length(); p++) {
					QTextCursor c = te.textCursor();
					c.setPosition(p);
					String h = c.charFormat().anchorHref();
					if (!h.isEmpty() && !h.startsWith("labstory:") && !l.contains(h)) {
						l.add(h);
						te.setTextCursor(c);
						call(te, "mouseDoubleClickEvent", new QMouseEvent(new QPoint(0, 0), Qt.MouseButton.LeftButton));
					}
				}
				return l;
			});
			check(execs.containsAll(Arrays.asList("QDateTimeDialog", "QDurationDialog")) && hrefs.size() == 2, "values clicked again: " + execs + hrefs);
			onExec = null;
			DocumentObjectText saved = (DocumentObjectText) client.storage.getDocument(w.getDocument().info.documentID).getObjectByIndex(0);
			List<String> kinds = new ArrayList<String>();
			for (Object e : saved.text)
				kinds.add(e.getClass().getSimpleName() + (e instanceof TextElementVAlign ? "(" + ((TextElementVAlign) e).value : e instanceof TextElementList ? "(" + ((TextElementList) e).value : ""));
			String k = kinds.toString();
			// The last pattern requires two values separated by a string wrapped in middle
			// alignment on both sides.
			for (String e : new String[] { "TextElementBold", "TextElementItalic", "TextElementVAlign(SUBSCRIPT", "TextElementVAlign(SUPERSCRIPT", "TextElementList(UNORDERED", "TextElementLink", "TextElementValue, ", "TextElementValue, TextElementVAlign(MID, TextElementString, TextElementVAlign(MID, TextElementValue" })
				check(k.contains(e), e + " in " + k);
			check(plain(saved).contains("Growth fast and slow H2O m3\n") && plain(saved).contains("ABC-123") && plain(saved).contains("\u03bc"), "text " + plain(saved));
			ui(() -> w.close());
			QTableWidget list = (QTableWidget) field(pane, "listDocuments");
			waitFor(() -> row(list, "Formatting") >= 0, "listed");
			onRow(list, "Formatting", () -> {
				list.doubleClicked.emit(list.model().index(list.currentRow(), 0));
			});
			waitFor(() -> QtStandIn.findWindow(DocumentWindow.class) != null, "reopened");
			ui(() -> {
				DocumentWindow r = QtStandIn.findWindow(DocumentWindow.class);
				check(!r.isModified(), "reopened unmodified");
				// The reopened text is compared with the saved text after both drop middle
				// alignment.
				String again = withoutMiddle(((DocumentObjectText) section(r, 0).getDocumentObject()).text);
				check(again.equals(withoutMiddle(saved.text)), "reopened equal: " + again + " " + saved.text);
				r.close();
			});
			// text that the converter cannot read is an error, not a shortened text
			boolean refused = false;
			try {
				// A pixel font size is not something the converter reads, so it must throw rather
				// than return shortened text.
				QTextElementHtmlConverter.htmlToElements("<p>one <span style=\" font-size:12px;\">two</span></p>", TextDocumentPointSize.getScreenInstance());
			} catch (RuntimeException e) {
				refused = true;
			}
			check(refused, "unreadable text refused");
		}

		static void table(DocumentOverviewPane pane) throws Exception {
			DocumentWindow w = newDocument(pane, "Tables", "counts");
			// The workbook holds a sheet with a header row col0, col1 and values named v plus row
			// and column below it, e.g. v21 at row 2, column 1.
			File dir = Files.createTempDirectory("tables").toFile();
			File csv = new File(dir, "out.csv"), xlsx = new File(dir, "in.xlsx");
			try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(); java.io.FileOutputStream out = new java.io.FileOutputStream(xlsx)) {
				org.apache.poi.ss.usermodel.Sheet sh = wb.createSheet("plate");
				for (int r = 0; r < 3; r++)
					for (int c = 0; c < 2; c++)
						sh.createRow(r).createCell(c);
				for (int r = 0; r < 3; r++)
					for (int c = 0; c < 2; c++)
						sh.getRow(r).createCell(c).setCellValue(r == 0 ? "col" + c : "v" + r + c);
				wb.write(out);
			}
			// The file dialog only gets the csv path selected. The insert dialog is set to add 2
			// after the selection, and the Excel import dialog to treat the first row as column
			// names. Every dialog except the file dialog is closed with OK.
			onExec = d -> {
				if (d instanceof QFileDialog)
					((QFileDialog) d).selectFile(csv.getPath());
				if (d.getClass().getSimpleName().equals("DialogTableInsert")) {
					((com.trolltech.qt.gui.QSpinBox) field(d, "spNum")).setValue(2);
					((QAbstractButton) field(d, "radioAfter")).click();
				}
				if (d.getClass().getSimpleName().equals("DialogTableExcelImportSettings"))
					((QAbstractButton) field(d, "cbHasCols")).setChecked(true);
				if (!(d instanceof QFileDialog))
					click(d, "OK");
			};
			// The dialog code returned for every dialog run.
			reply = QDialog.DialogCode.Accepted.value();
			ui(() -> {
				addSection(w, "Table");
				DocSection sec = section(w, 1);
				Object tb = field(sec, "toolbar");
				QTableView view = (QTableView) field(sec, "table");
				DocumentObjectTable o = (DocumentObjectTable) sec.getDocumentObject();
				// With nothing selected, one row and one column are added. With cell (0,0)
				// selected the inserts add two more each after it, giving r0+3 and c0+3.
				int r0 = o.getNumRows(), c0 = o.getNumColumns();
				((QAbstractButton) field(tb, "bInsertRow")).click();
				((QAbstractButton) field(tb, "bInsertColumn")).click();
				check(o.getNumRows() == r0 + 1 && o.getNumColumns() == c0 + 1, "first row and column");
				view.selectionModel().select(view.model().index(0, 0), new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.ClearAndSelect));
				((QAbstractButton) field(tb, "bInsertRow")).click();
				((QAbstractButton) field(tb, "bInsertColumn")).click();
				check(o.getNumRows() == r0 + 3 && o.getNumColumns() == c0 + 3, "rows and columns inserted after");
				// The 3 by 3 corner gets strings of row and column, e.g. "12" at row 1, column 2.
				// Removing row 1 and column 1 moves "22" to (1,1).
				for (int r = 0; r < 3; r++)
					for (int c = 0; c < 3; c++)
						view.model().setData(view.model().index(r, c), "" + r + c, Qt.ItemDataRole.EditRole);
				view.selectionModel().select(view.model().index(1, 1), new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.ClearAndSelect));
				((QAbstractButton) field(tb, "bRemoveRow")).click();
				((QAbstractButton) field(tb, "bRemoveColumn")).click();
				check(o.getNumRows() == r0 + 2 && o.getNumColumns() == c0 + 2 && view.model().data(view.model().index(1, 1)).equals("22"), "row and column removed");
				((QAbstractButton) field(tb, "bExport")).click();
				check(new String(Files.readAllBytes(csv.toPath())).contains("22"), "exported csv");
				addSection(w, "Table");
				// reply gives the path to import; the csv row "20;22" must come back among the
				// imported data.
				reply = csv.getPath();
				((QAbstractButton) field(field(section(w, 2), "toolbar"), "bImport")).click();
				check(dump((DocumentObjectTable) section(w, 2).getDocumentObject()).contains(";20;22;"), "imported csv " + dump((DocumentObjectTable) section(w, 2).getDocumentObject()) + new String(Files.readAllBytes(csv.toPath())));
				addSection(w, "Table");
				// With the header row used as names, column 1 is named col1 and data row 1 holds
				// the sheet's second value row, v21.
				reply = xlsx.getPath();
				((QAbstractButton) field(field(section(w, 3), "toolbar"), "bImport")).click();
				DocumentObjectTable x = (DocumentObjectTable) section(w, 3).getDocumentObject();
				check(x.getColName(1).equals("col1") && x.getData(1, 1).toString().contains("v21"), "imported xlsx " + x.getColNames());
				// The first table is copied and pasted above index 3, so the copy sits at index 3
				// as a separate section with the same content.
				trigger(section(w, 1), "miCopy");
				trigger(section(w, 3), "miPasteAbove");
				check(dump((DocumentObjectTable) section(w, 3).getDocumentObject()).equals(dump(o)) && section(w, 3) != section(w, 1), "table pasted " + dump((DocumentObjectTable) section(w, 3).getDocumentObject()) + dump(o));
				check(w.actionSave(), "saved");
			});
			onExec = null;
			// Object 3 in storage is the pasted copy, so it must dump the same as the first table.
			check(dump((DocumentObjectTable) client.storage.getDocument(w.getDocument().info.documentID).getObjectByIndex(3)).equals(dump((DocumentObjectTable) section(w, 1).getDocumentObject())), "stored");
			ui(() -> w.close());
		}

		/**
		 * Set by lims and read by limsdelete, which runs after it.
		 */
		static DocumentID strains;

		static void lims(DocumentOverviewPane pane) throws Exception {
			DocumentWindow w = newDocument(pane, "Strains", "declared");
			strains = w.getDocument().info.documentID;
			String[][] columns = { { "name", "Name" }, { "medium", "Medium" } };
			// A one-element array lets the dialog handler advance the column counter from inside
			// the lambda.
			int[] col = { 0 };
			onExec = d -> {
				// Each attribute dialog takes the next short/long name pair in order: name, then
				// medium.
				if (d.getClass().getSimpleName().equals("DialogCreateLimsTableAttribute")) {
					((QLineEdit) field(d, "fShortName")).setText(columns[col[0]][0]);
					((QLineEdit) field(d, "fLongName")).setText(columns[col[0]++][1]);
				}
				if (d.getClass().getSimpleName().equals("DialogCreateLimsPrimaryKey"))
					click(d, "Add column");
				// The cross reference points back at the strains table itself, found by its
				// ":strains" suffix.
				if (d.getClass().getSimpleName().equals("DialogCreateLimsForeignKey")) {
					com.trolltech.qt.gui.QComboBox to = (com.trolltech.qt.gui.QComboBox) field(d, "cbToTableRef");
					for (int k = 0; k < to.count(); k++)
						if (to.itemText(k).endsWith(":strains"))
							to.setCurrentIndex(k);
				}
				click(d, "OK");
			};
			ui(() -> {
				addSection(w, "LIMS Table declaration");
				DocSection decl = section(w, 1);
				// textEdited is not emitted by setText, so it is emitted by hand for the section
				// to take up the name.
				QLineEdit name = (QLineEdit) field(decl, "tfObjectName");
				name.setText("strains");
				name.textEdited.emit("strains");
				// Two columns, one unique key and one cross reference give 2 attributes, 1 primary
				// key and 1 foreign key.
				for (String c : new String[] { "Column", "Column", "Unique value", "Cross reference" })
					entry(QtStandIn.find(decl, com.trolltech.qt.gui.QPushButton.class, "Create...").menu().actions(), c).triggered.emit(false);
				DocumentObjectLimsTableDeclaration o = (DocumentObjectLimsTableDeclaration) decl.getDocumentObject();
				check(o.getAttributeList().size() == 2 && o.primaryKeys.size() == 1 && o.foreignKeys.size() == 1, "declared " + o.getAttributeList() + o.primaryKeys + o.foreignKeys);
				check(w.actionSave(), "saved");
				addSection(w, "LIMS Insert records");
				DocSection ins = section(w, 2);
				// The add-record menu lists tables as documentID:strains; three records are added
				// from it.
				String ref = w.getDocument().info.documentID + ":strains";
				for (int n = 0; n < 3; n++)
					entry(((com.trolltech.qt.gui.QPushButton) field(ins, "bAddRecord")).menu().actions(), ref).triggered.emit(false);
				DocumentObjectLimsInsertRecords recs = (DocumentObjectLimsInsertRecords) ins.getDocumentObject();
				check(recs.records.size() == 3, "records added in the tree view");
				((QAbstractButton) field(ins, "bShowAsTableTree")).click();
				QTableView view = (QTableView) field(field(ins, "insTable"), "listTables");
				check(view.model().rowCount() == 3, "records in the table view");
				// The first record's first column is set to BY4741, then the third record is
				// selected and deleted.
				view.model().setData(view.model().index(0, 0), "BY4741", Qt.ItemDataRole.DisplayRole);
				view.selectionModel().select(view.model().index(2, 0), new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.ClearAndSelect));
				((QAbstractButton) field(ins, "bDeleteRecord")).click();
				check(recs.records.size() == 2 && view.model().rowCount() == 2, "record deleted");
				check(w.actionSave(), "saved records");
			});
			onExec = null;
			LabstoryDocument stored = client.storage.getDocument(w.getDocument().info.documentID);
			String values = "";
			// Joins each record's value table as text so the stored name can be searched.
			for (org.pelretra.labnote.client.lims.objects.LimsTableRecord r : ((DocumentObjectLimsInsertRecords) stored.getObjectByIndex(2)).records)
				values += r.valueTable;
			check(values.contains("BY4741") && ((DocumentObjectLimsInsertRecords) stored.getObjectByIndex(2)).records.size() == 2, "stored records " + values);
			ui(() -> w.close());
		}

		/** A delete-records section, pasted from the clipboard as another window copies one, deletes the record once its document is saved. */
		static void limsdelete(DocumentOverviewPane pane) throws Exception {
			// The first record of the insert section, object 2 of the strains document.
			LimsTableRecord rec = ((DocumentObjectLimsInsertRecords) client.storage.getDocument(strains).getObjectByIndex(2)).records.get(0);
			// Queries the LIMS table manager for the name column of the record's table and returns
			// the values as a list string.
			Callable<String> names = () -> {
				LimsResultSet rs = LimsTableManagerBase.getBaseInstance(client).columnQuery(rec.instanceForTable, new LimsAttributeID("name"));
				List<String> l = new ArrayList<String>();
				rs.performQuery();
				while (rs.next())
					l.add(String.valueOf(rs.getValue(0)));
				rs.close();
				return l.toString();
			};
			check(get(names).contains("BY4741") && rec.valueTable.toString().contains("BY4741"), "record indexed " + get(names));
			// The record is referenced by its document and record number.
			LimsRecordReference ref = new LimsRecordReference(strains, rec.recordNumber);
			DocumentObjectLimsDeleteRecords del = new DocumentObjectLimsDeleteRecords();
			del.delete(ref);
			DocumentWindow w = newDocument(pane, "Cleanup", "removing BY4741");
			ui(() -> {
				QTutil.copyObjectToClipboard(del);
				// Pasting from the clipboard creates a delete-records section showing the
				// reference as a label.
				addSection(w, "Paste content from clipboard");
				check(section(w, 1) instanceof DocSectionLimsDeleteRecords && QtStandIn.find(section(w, 1), com.trolltech.qt.gui.QLabel.class, ref.toString()) != null, "delete section shows the record");
				check(w.actionSave(), "saved");
			});
			// The record leaves the index after the document is saved; the query is polled until
			// the name is gone.
			waitFor(() -> !names.call().contains("BY4741"), "record deleted: " + get(names));
			ui(() -> w.close());
		}

		/** Connects the program's Client to a server of its own under AccessPolicyACL as Alice, who may administer and create. */
		static ServerFixture server() throws Exception {
			// Created and logged into once, then shared by docperm and roleperm. A shutdown hook
			// stops it if the JVM exits first, and login returns null on success.
			if (server == null) {
				server = new ServerFixture(Files.createTempDirectory("server").toFile(), "AccessPolicyACL", "<authentication class=\"AuthenticationServiceUserPasswordFile\"/>");
				server.run("-addrolebit", "u:alice", "a");
				server.run("-addrolebit", "u:alice", "c");
				server.start();
				Runtime.getRuntime().addShutdownHook(new Thread(() -> {
					try {
						server.stop();
					} catch (InterruptedException e) {
					}
				}));
				IOException failed = ServerFixture.login(client, server.port, "alice", ServerFixture.password("alice", "alicepw"));
				check(failed == null, "logged in: " + failed);
			}
			return server;
		}

		static ServerFixture server;

		/**
		 * Builds a PermissionSet from the given bits, to compare against what the server stores.
		 */
		static PermissionSet bits(PermissionBit... bits) {
			PermissionSet s = new PermissionSet();
			for (PermissionBit b : bits)
				s.add(b);
			return s;
		}

		static void docperm(DocumentOverviewPane pane) throws Exception {
			server();
			QTableWidget list = (QTableWidget) field(pane, "listDocuments");
			ui(() -> newDocument(pane, "Shared", "plasmid map").close());
			// Upload sends the local document; the server must then list exactly one revision for
			// it.
			DocumentID id = onRow(list, "Shared", () -> menu("Upload"));
			check(client.conn.downloadIdRevisionMap(id).size() == 1, "uploaded");
			RoleID bob = new RoleID("u:bob");
			List<PermissionBit> names = DocumentPermission.permissionNames();
			List<String> shown = new ArrayList<String>();
			// The handler sees the permissions dialog twice. On the first run shown is empty: it
			// adds the role, ticks VISIBLE and READ, adds "|" (size 1) and clicks OK. On the
			// second run it records the ticked bits, adds "|" and clicks Cancel. The role picker
			// just gets the role and OK.
			onExec = d -> {
				if (d instanceof PickRoleDialog) {
					((QLineEdit) field(d, "tfRole")).setText(bob.toString());
					click(d, "OK");
					return;
				}
				QTableWidget t = (QTableWidget) field(d, "tablePermissions");
				if (shown.isEmpty())
					click(d, "Add role");
				for (int r = 0; r < t.rowCount(); r++)
					if (t.item(r, names.size()).text().equals(bob.toString()))
						for (PermissionBit b : names) {
							QCheckBox cb = (QCheckBox) field(t.cellWidget(r, names.indexOf(b)), "cb");
							if (shown.isEmpty())
								cb.setChecked(b == DocumentPermission.VISIBLE || b == DocumentPermission.READ);
							else if (cb.isChecked())
								shown.add(b.toString());
						}
				shown.add("|");
				click(d, shown.size() == 1 ? "OK" : "Cancel");
			};
			onRow(list, "Shared", () -> menu("Document permissions"));
			check(client.conn.getDocumentPermissions(id).permissionsForRole.get(bob).equals(bits(DocumentPermission.VISIBLE, DocumentPermission.READ)),
					"stored on the server: " + client.conn.getDocumentPermissions(id).permissionsForRole);
			onRow(list, "Shared", () -> menu("Document permissions"));
			onExec = null;
			// The two bits may be listed in either order, so both are accepted.
			check(shown.toString().equals("[|, " + DocumentPermission.VISIBLE + ", " + DocumentPermission.READ + ", |]")
					|| shown.toString().equals("[|, " + DocumentPermission.READ + ", " + DocumentPermission.VISIBLE + ", |]"), "read back " + shown);
		}

		static void roleperm(DocumentOverviewPane pane) throws Exception {
			server();
			RoleID carol = new RoleID("u:carol");
			List<PermissionBit> names = RolePermission.permissionNames();
			List<String> shown = new ArrayList<String>();
			onExec = d -> {
				if (d instanceof PickRoleDialog) {
					((QLineEdit) field(d, "tfRole")).setText(carol.toString());
					click(d, "OK");
					return;
				}
				QTableWidget t = (QTableWidget) field(d, "tablePermissions");
				if (shown.isEmpty())
					click(d, "Add role");
				for (int r = 0; r < t.rowCount(); r++)
					if (t.item(r, names.size() + 1).text().equals(carol.toString()))
						for (PermissionBit b : names) {
							QCheckBox cb = (QCheckBox) field(t.cellWidget(r, names.indexOf(b)), "cb");
							if (shown.isEmpty())
								cb.setChecked(b == RolePermission.CREATEDOCUMENT);
							else if (cb.isChecked())
								shown.add(b.toString());
						}
				shown.add("|");
				click(d, shown.size() == 1 ? "OK" : "Cancel");
			};
			ui(() -> menu("Role permissions"));
			check(client.conn.getRolePermissions().get(carol).bits.equals(bits(RolePermission.CREATEDOCUMENT)),
					"stored on the server: " + client.conn.getRolePermissions());
			ui(() -> menu("Role permissions"));
			onExec = null;
			check(shown.toString().equals("[|, " + RolePermission.CREATEDOCUMENT + ", |]"), "read back " + shown);
			// roleperm is the last job that uses the server, so it stops it here.
			server.stop();
		}

		static void revisions(DocumentOverviewPane pane) throws Exception {
			QTableWidget list = (QTableWidget) field(pane, "listDocuments");
			ui(() -> newDocument(pane, "Versions", "base").close());
			// Committing the new document gives r0; the edit and second commit below give r1.
			DocumentID id = onRow(list, "Versions", () -> menu("Commit"));
			edit(pane, "Versions", " one");
			onRow(list, "Versions", () -> menu("Commit"));
			// The only revision besides the current one is the first commit.
			BlobID r0 = get(() -> {
				for (BlobID b : client.storage.getIdRevisionMap(id).keySet())
					if (!b.equals(client.storage.getRevisionStatus(id).getRevision()))
						return b;
				return null;
			});
			BlobID r1 = client.storage.getRevisionStatus(id).getRevision();
			onRow(list, "Versions", () -> menu("Version graph..."));
			WindowRevisionsEditor ed = QtStandIn.findWindow(WindowRevisionsEditor.class);
			// Yes confirms making an older revision current.
			reply = QMessageBox.StandardButton.Yes;
			ui(() -> {
				clickNode(ed, r0, false);
				click(ed, "Make current");
			});
			check(client.storage.getRevisionStatus(id).getRevision().equals(r0), "checked out");
			// Editing the checked-out r0 and committing gives r2 on a branch beside r1, making
			// three revisions.
			edit(pane, "Versions", " two");
			ui(() -> click(ed, "Commit"));
			BlobID r2 = client.storage.getRevisionStatus(id).getRevision();
			check(client.storage.getIdRevisionMap(id).size() == 3 && !r2.equals(r1), "branch committed");
			// The merge report dialog records its row count in execs and is closed with OK.
			onExec = d -> {
				execs.add("report rows " + ((QTableWidget) field(d, "tableMergeStatus")).rowCount());
				click(d, "OK");
			};
			ui(() -> {
				// r1 is selected and r2 added with Shift; merging leaves the result in the working
				// copy, which the next commit stores as a fourth revision.
				clickNode(ed, r1, false);
				clickNode(ed, r2, true);
				click(ed, "Merge");
			});
			onExec = null;
			check(client.storage.getRevisionStatus(id).isModified() && execs.toString().contains("report"), "merged into the working copy " + execs);
			ui(() -> click(ed, "Commit"));
			check(client.storage.getIdRevisionMap(id).size() == 4, "merge committed");
			ui(() -> {
				// Deleting r1 locally brings the count back to three.
				clickNode(ed, r1, false);
				click(ed, "Delete locally");
			});
			check(client.storage.getIdRevisionMap(id).size() == 3 && !client.storage.getIdRevisionMap(id).containsKey(r1), "revision deleted");
			ui(() -> ed.close());
		}

		/** Clicks the node of revision r in the version graph, with Shift to add it to the selection. */
		static void clickNode(WindowRevisionsEditor ed, BlobID r, boolean shift) {
			RevisionTreeView view = (RevisionTreeView) field(ed, "view");
			// Each node is clicked at its left edge and vertical middle, mapped from scene to view
			// coordinates.
			for (RevisionGraphNode n : ((java.util.Map<?, RevisionGraphNode>) field(view.getGraph(), "mapIdNode")).values())
				if (n.rev.getCurrentRevision().equals(r)) {
					QPoint p = view.mapFromScene(new QPointF(n.x, n.y + n.height / 2));
					QMouseEvent e = shift ? new QMouseEvent(p, Qt.MouseButton.LeftButton, Qt.KeyboardModifier.ShiftModifier)
							: new QMouseEvent(p, Qt.MouseButton.LeftButton);
					view.mousePressEvent(e);
					check(view.getSelectedRevisions().contains(r), "node selected");
					return;
				}
			throw new AssertionError("no node " + r);
		}

		/** Opens the document from the list, types text at the end of its first section, saves and closes. */
		static void edit(DocumentOverviewPane pane, String title, String text) throws Exception {
			onRow((QTableWidget) field(pane, "listDocuments"), title, () -> {
				QTableWidget list = (QTableWidget) field(pane, "listDocuments");
				list.doubleClicked.emit(list.model().index(list.currentRow(), 0));
			});
			waitFor(() -> QtStandIn.findWindow(DocumentWindow.class) != null, "opened " + title);
			ui(() -> {
				DocumentWindow w = QtStandIn.findWindow(DocumentWindow.class);
				QTextEdit te = textEdit(w, 0);
				// The cursor is moved to the end of the text so typing appends.
				QTextCursor c = te.textCursor();
				c.setPosition(te.toPlainText().length());
				te.setTextCursor(c);
				type(te, text);
				check(w.actionSave(), "saved");
				w.close();
			});
		}

		/**
		 * Column names, then one line per row with cells joined by ";", e.g. "[a,
		 * b]\n00;01\n10;11".
		 */
		static String dump(DocumentObjectTable t) {
			String s = t.getColNames() + "";
			for (int r = 0; r < t.getNumRows(); r++)
				for (int c = 0; c < t.getNumColumns(); c++)
					s += (c == 0 ? "\n" : ";") + t.getData(r, c);
			return s;
		}

		static void addSection(DocumentWindow w, String type) {
			// Triggers the add-content menu entry whose text equals type; an unknown type is an
			// AssertionError.
			for (QAction a : ((com.trolltech.qt.gui.QPushButton) field(w, "bAddContentLast")).menu().actions())
				if (a.text().equals(type)) {
					a.triggered.emit(false);
					return;
				}
			throw new AssertionError("no section type " + type);
		}

		@SuppressWarnings("unchecked")
		static List<DocSection> sections(DocumentWindow w) {
			return (List<DocSection>) field(w, "sections");
		}

		static DocSection section(DocumentWindow w, int i) {
			return sections(w).get(i);
		}

		static QTextEdit textEdit(DocumentWindow w, int i) {
			return (QTextEdit) field(section(w, i), "textedit");
		}

		/**
		 * A newline is sent as the Return key with empty text; every other character as a key
		 * event carrying that character.
		 */
		static void type(QWidget w, String s) {
			for (char c : s.toCharArray())
				call(w, "keyPressEvent", new QKeyEvent(c == '\n' ? Qt.Key.Key_Return.value() : c, c == '\n' ? "" : "" + c, null));
		}

		/**
		 * Depth-first from root, matching the simple class name; returns null if none matches.
		 */
		static QObject find(QObject root, String simpleName) {
			if (root.getClass().getSimpleName().equals(simpleName))
				return root;
			for (QObject o : root.children()) {
				QObject f = find(o, simpleName);
				if (f != null)
					return f;
			}
			return null;
		}

		static void check(boolean b, String what) {
			if (!b)
				throw new AssertionError(what);
		}

		interface Cond {
			boolean ok() throws Exception;
		}

		/**
		 * Up to 300 checks at 100 ms, about 30 seconds, each run on the Qt thread.
		 */
		static void waitFor(Cond c, String what) throws Exception {
			for (int i = 0; i < 300; i++) {
				if (get(() -> c.ok()))
					return;
				Thread.sleep(100);
			}
			throw new AssertionError("not seen: " + what);
		}

		interface Step {
			void run() throws Exception;
		}

		static void ui(Step s) throws Exception {
			get(() -> {
				s.run();
				return null;
			});
		}

		/**
		 * Runs the callable on the Qt thread and carries its result or throwable back in a
		 * two-slot array. Exceptions are rethrown as they are and anything else as Error, so
		 * failures inside ui show up on the driver thread.
		 */
		static <T> T get(Callable<T> c) throws Exception {
			Object[] r = new Object[2];
			com.trolltech.qt.gui.QApplication.invokeAndWait(() -> {
				try {
					r[0] = c.call();
				} catch (Throwable e) {
					r[1] = e;
				}
			});
			if (r[1] instanceof Exception)
				throw (Exception) r[1];
			if (r[1] != null)
				throw (Error) r[1];
			@SuppressWarnings("unchecked")
			T t = (T) r[0];
			return t;
		}

		/**
		 * Walks up the superclass chain so private and inherited fields are found; no such field
		 * anywhere gives a RuntimeException.
		 */
		static Object field(Object o, String name) {
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(o);
				} catch (NoSuchFieldException e) {
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			throw new RuntimeException("no field " + name);
		}

		/**
		 * Takes the first method found with this name and parameter count, without comparing
		 * types, searching up the class chain; a failure inside it is rethrown as a
		 * RuntimeException wrapping the cause.
		 */
		static Object call(Object o, String name, Object... args) {
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
				for (Method m : c.getDeclaredMethods())
					if (m.getName().equals(name) && m.getParameterCount() == args.length) {
						m.setAccessible(true);
						try {
							return m.invoke(o, args);
						} catch (ReflectiveOperationException e) {
							throw new RuntimeException(e.getCause() == null ? e : e.getCause());
						}
					}
			throw new RuntimeException("no method " + name);
		}
	}
}
