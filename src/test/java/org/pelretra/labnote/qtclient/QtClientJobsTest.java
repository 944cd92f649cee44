/*
 * Drives the Qt client end to end: each test starts a separate JVM whose Play.main runs ClientMain
 * (or VideoSectionPlayer) on the main thread while a daemon thread runs the scenario method named
 * by the first argument. The scenario clicks through windows via QtStandIn and prints "TEST ..."
 * lines, which the outer User object collects from the child's output for the test's assertions.
 * One ServerFixture serves every test class-wide, and a temporary XDG folder makes a shell script
 * the mailto handler so mail requests end up in a file. Modal calls are answered through
 * QtStandIn.answerer, so a scenario sets the answer before the gui step that opens the dialog.
 */
package org.pelretra.labnote.qtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.trolltech.qt.QtStandIn;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.phonon.MediaObject;
import com.trolltech.qt.phonon.Phonon;
import com.trolltech.qt.gui.QAbstractButton;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMenuBar;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QTabWidget;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QTreeView;
import com.trolltech.qt.gui.QWidget;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry.Exists;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.qtclient.lims.LimsViewListWidget;
import org.pelretra.labnote.qtclient.lims.contentView.LimsContentWindow;
import org.pelretra.labnote.qtclient.lims.search.WidgetDatabaseSearch;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.qtclient.connection.DialogAuthenticate;
import org.pelretra.labnote.qtclient.connection.DialogConnectToServer;
import org.pelretra.labnote.qtclient.connection.ServerBookmarkWindow;
import org.pelretra.labnote.qtclient.attributeType.FILEIDcitationDialog;
import org.pelretra.labnote.qtclient.attributeType.InsertTypeDropdown;
import org.pelretra.labnote.qtclient.attributeType.SelectCitationDialog;
import org.pelretra.labnote.qtclient.docsection.DocSectionFileAttachment;
import org.pelretra.labnote.qtclient.docsection.sound.DocSectionSound;
import org.pelretra.labnote.qtclient.docsection.video.DocSectionVideo;
import org.pelretra.labnote.qtclient.docsection.video.VideoSectionPlayer;
import org.pelretra.labnote.qtclient.giftfile.GiftFileWindow;
import org.pelretra.labnote.qtclient.profiles.DialogNewAuthor;
import org.pelretra.labnote.qtclient.smallutil.QDateTimeDialog;
import org.pelretra.labnote.qtclient.smallutil.QDurationDialog;
import org.pelretra.labnote.qtclient.smallutil.QManualCountDialog;
import org.pelretra.labnote.qtclient.smallutil.QMapCoordinateDialog;
import org.pelretra.labnote.qtclient.wizard.Wizard;
import org.pelretra.labnote.server.ServerFixture;

/** The jobs of the Qt client's main window, each ClientMain in its own JVM (and D-Bus) played by a scripted user. */
public class QtClientJobsTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Started once for the class; scenarios that connect get its port as their extra argument.
	 */
	private static ServerFixture server;
	/** The desktop's mail program (XDG_DATA_HOME, XDG_CONFIG_HOME): a script that records the mailto: URI it is given. */
	private static File desktop, mails;
	private static final List<User> users = new ArrayList<User>();

	@BeforeClass
	public static void startServer() throws Exception {
		// The folder serves as both XDG_DATA_HOME and XDG_CONFIG_HOME of every child, so the files
		// written below decide which program the child's desktop opens for mailto: URIs.
		desktop = tmp.newFolder();
		mails = new File(desktop, "mails.txt");
		File script = new File(desktop, "record-mail");
		// The script appends its first argument, the URI, to mails.txt; the test reads that file
		// to see what the client asked to mail.
		Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" >> " + mails + "\n").getBytes());
		// Without the execute bit the desktop entry could not launch the script and mails.txt
		// would never appear.
		script.setExecutable(true);
		new File(desktop, "applications").mkdir();
		// "%u" hands the URI to the script, and the MimeType line registers the entry for the
		// mailto scheme.
		Files.write(new File(desktop, "applications/record-mail.desktop").toPath(), ("[Desktop Entry]\nType=Application\nName=Record mail\nExec=" + script
				+ " %u\nMimeType=x-scheme-handler/mailto;\n").getBytes());
		// Makes that entry the default mailto handler, so no other installed mail program is
		// picked.
		Files.write(new File(desktop, "mimeapps.list").toPath(), "[Default Applications]\nx-scheme-handler/mailto=record-mail.desktop\n".getBytes());
		// The "Or" authentication accepts either a password-file login or a crypto login; the ada
		// scenario uses the first when it first connects and the second when it reconnects with
		// its author key.
		server = new ServerFixture(tmp.newFolder(), "AccessPolicyFull", "<authentication class=\"AuthenticationServiceOr\">"
				+ "<a class=\"AuthenticationServiceUserPasswordFile\"/><b class=\"AuthenticationServiceCrypto\"/></authentication>").start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@After
	public void stopUsers() {
		// Kills the child and its D-Bus daemon even if the scenario is still waiting on a window.
		for (User u : users)
			u.stop();
		// The list is static, so clearing it keeps the next test from killing processes that are
		// already gone.
		users.clear();
	}

	@Test
	public void connectUploadAskForAttentionThenTheOtherClientListsAndDismisses() throws Exception {
		// The bob scenario starts first and the test waits for its profile upload, so the ada run
		// already sees that profile in its list.
		User bob = new User("bob", "" + server.port);
		bob.await("TEST profile uploaded");
		User ada = new User("ada", "" + server.port);
		// exit fails the test unless the child ended with status 0 within 120 seconds.
		assertEquals(0, ada.exit());
		assertTrue(ada.lines.toString(), ada.lines.containsAll(Arrays.asList("TEST connected Disconnect",
				"TEST profiles [Ada Lovelace ada@lab.example PGP (s+p) (icon), Bob Baker bob@lab.example  (icon)]",
				"TEST document on server true", "TEST downloaded Buffers", "TEST critical All documents already synchronized", "TEST opened Labnote - Edit document",
				"TEST document on server false", "TEST synchronized to server true", "TEST disconnected Connect to server",
				"TEST key login true", "TEST downloaded Bob Baker bob@lab.example PGP (p) (icon)",
				"TEST after delete [Ada Lovelace ada@lab.example PGP (s+p) (icon), Bob Baker bob@lab.example  (icon)]",
				"TEST current Ada Byron <byron@lab.example>", "TEST chosen Ada Lovelace <ada@lab.example>")));
		// The weak rating value changes with the rating code, so only the end of the line, which
		// compares it with the strong rating, is checked.
		assertTrue(ada.lines.toString(), ada.await("TEST rating weak ").endsWith(" < strong true"));
		// The bob scenario only ends after its Notifications tab reaches (2) and then (0), which
		// needs the ada run's two requests to have been sent.
		assertEquals(0, bob.exit());
		assertTrue(bob.lines.toString(), bob.lines.containsAll(Arrays.asList("TEST tab Notifications (2)", "TEST tab Notifications (0)")));
		// The titles end with a generated document id, so only their prefix is awaited.
		bob.await("TEST from Ada Lovelace <ada@lab.example> title Please have a look at: ada@lab.example-");
		bob.await("TEST from Ada Lovelace <ada@lab.example> title Please sign: ada@lab.example-");
	}

	@Test
	public void shareStartsTheLightServerAnotherClientLogsInThenItStops() throws Exception {
		// Binding port 0 and closing the socket yields a port that is free for the share
		// scenario's local server.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		User ada = new User("share", "" + port);
		ada.await("TEST started Shut down local server");
		Client c = ServerFixture.newClient(tmp.newFolder());
		// login returns null on success; the password matches the one the scenario typed into both
		// getText prompts.
		assertNull(ServerFixture.login(c, port, "", ServerFixture.password("", "fullpw")));
		// The server name comes from the second field the share scenario filled in.
		assertEquals("Ada's bench", c.conn.bookmark.servername);
		// Disconnecting lets the scenario's log show the authenticated client before it shuts the
		// server down.
		c.disconnect(null);
		ada.exit();
		assertTrue(ada.lines.toString(), ada.lines.contains("TEST stopped Start local server"));
		// After the scenario shut the server down, the same login returns an error.
		assertTrue(ServerFixture.login(c, port, "", ServerFixture.password("", "fullpw")) != null);
	}

	@Test
	public void giftFileTakesADraggedDocumentIsSavedLoadedAndImported() throws Exception {
		// The scenario receives this path as args[2] and saves, reloads and mails the gift file
		// through it.
		File gift = new File(tmp.newFolder(), "gel.labgift");
		User ada = new User("gift", gift.getPath());
		ada.exit();
		assertTrue(ada.lines.toString(), ada.lines.containsAll(Arrays.asList("TEST dropped [Document (icon) Gel]", "TEST saved true",
				"TEST deleted 0", "TEST loaded [Document  Gel]", "TEST imported [Document (icon) Gel] Gel")));
		// The desktop launches the mail script separately from the client, so the file is polled
		// for up to 100 × 100 ms = 10 s.
		for (int i = 0; i < 100 && !mails.exists(); i++)
			Thread.sleep(100);
		String mail = new String(Files.readAllBytes(mails.toPath())).trim();
		// The client is expected to hand over a subject, an empty body and an attachment ending in
		// .labgift.
		assertTrue(mail, mail.matches("mailto:\\?subject=Labstory&body=&attachment=.*\\.labgift"));
		GiftFile sent = new GiftFile();
		// "attachment=" is 11 characters long, so the substring starts at the URL-encoded path;
		// decoding it and reading the file shows the mailed export holds exactly one object.
		sent.readFile(new File(URLDecoder.decode(mail.substring(mail.indexOf("attachment=") + 11), "UTF-8")), null);
		assertEquals(1, sent.objects.size());
	}

	@Test
	public void settingsHelpAndUtilities() throws Exception {
		// This scenario needs no server and no extra arguments.
		User ada = new User("tools");
		ada.exit();
		assertTrue(ada.lines.toString(), ada.lines.containsAll(Arrays.asList("TEST settings Bench 3 sv", "TEST about About Labnote",
				"[Qt stand-in] openUrl http://www.vendor-site.example/", "[Qt stand-in] openUrl http://www.vendor-site.example/mantis/login_page.php",
				"TEST counter [2, 1]", "TEST counted [2, 1]", "TEST dilution 10.0", "TEST timer up true", "TEST timer down at 0 Stop", "TEST timer down then 300", "TEST timer closed still true",
				"TEST date 2024-03-05 14:30", "TEST map 57.7 11.97", "TEST inserted [(57.7,11.97)]",
				"TEST citations [Lovelace, Ada (1843). Notes on the engine., Babbage, Charles (1864). Passages.]",
				"TEST inserted [{\"author\":[{\"given\":\"Charles\",\"family\":\"Babbage\"}],\"type\":\"article-journal\",\"issued\":{\"date-parts\":[[1864]]},\"title\":\"Passages\"}]")));
		// The dataset citation line is not fully fixed, so it is found by prefix and checked piece
		// by piece; the fixed hash entry ties it to the fasta content the scenario wrote.
		String fileid = ada.await("TEST inserted [{\"author\":[{\"given\":\"Ada\"");
		assertTrue(fileid, fileid.contains("\"type\":\"dataset\"") && fileid.contains("\"title\":\"seq.fasta\"") && fileid.contains(
				"\"hash\":{\"summary\":\"sortedsequences\",\"value\":\"ab31747c64419464068aff46111fd814d6488234dc2b53ece19bde6e59a8ad16\",\"algorithm\":\"SHA-256\"}"));
	}

	@Test
	public void databaseListsCopiesAndShowsATableAndAView() throws Exception {
		User ada = new User("db", "" + server.port);
		ada.exit();
		// Table ids begin with an author-based prefix and a generated number, which this replace
		// strips so the rest can be compared exactly.
		String strains = ada.await("TEST tables [").replaceAll("ada@lab.example-\\d+:", "");
		assertEquals("TEST tables [strains  ]", strains);
		// The short name "st" is what the scenario typed into the getText prompt.
		assertTrue(ada.lines.toString(), ada.await("TEST short name").endsWith(":strains st ]"));
		assertTrue(ada.lines.toString(), ada.lines.containsAll(Arrays.asList("TEST window Labnote - Database", "TEST table [K12 3, BL21 7]",
				"TEST tree [name = K12, od = 3, name = BL21, od = 7]", "TEST search od>5 [BL21 7]", "TEST sorted AscendingOrder [BL21 7, K12 3]",
				"TEST sorted DescendingOrder [K12 3, BL21 7]", "TEST continuous copy true",
				"TEST view [Strain view] [K12 3, BL21 7]", "TEST qr [BL21 7]", "TEST view qr [BL21 7]", "TEST views after remove 0")));
	}

	@Test
	public void fileSoundAndVideoSectionsAttachPlayAndSaveOut() throws Exception {
		File in = tmp.newFolder(), out = tmp.newFolder();
		// Each file gets known content so that each saved copy can be compared byte for byte with
		// what was attached.
		for (String n : new String[] { "notes.txt", "call.ogg", "cells.avi" })
			Files.write(new File(in, n).toPath(), ("content of " + n).getBytes());
		// args[2] is the folder the sections are loaded from and args[3] the folder they are saved
		// to.
		User ada = new User("sections", in.getPath(), out.getPath());
		ada.exit();
		assertTrue(ada.lines.toString(), ada.lines.containsAll(Arrays.asList("TEST attached notes.txt", "TEST sound playing true",
				"TEST video player Start then Stop")));
		assertEquals("content of notes.txt", new String(Files.readAllBytes(new File(out, "notes.txt").toPath())));
		// The sound section saves under export.ogg, while the attachment and the video keep their
		// file names.
		assertEquals("content of call.ogg", new String(Files.readAllBytes(new File(out, "export.ogg").toPath())));
		assertEquals("content of cells.avi", new String(Files.readAllBytes(new File(out, "cells.avi").toPath())));

		// A second child runs VideoSectionPlayer.main instead of ClientMain; see Play.main.
		User main = new User("videoPlayerMain");
		main.exit();
		assertTrue(main.lines.toString(), main.lines.contains("TEST players 2 Stop"));
	}

	/** ClientMain on a fresh data dir and a D-Bus of its own, with a scripted user. */
	static class User {
		/**
		 * The reader thread appends while the test thread iterates in await and prints the list,
		 * so a copy-on-write list avoids concurrent-modification failures.
		 */
		final List<String> lines = new CopyOnWriteArrayList<String>();
		final Process bus, p;

		User(String scenario, String... args) throws Exception {
			// Each user gets its own session bus; --print-address=1 writes the bus address as the
			// daemon's first output line, which is read just below.
			bus = new ProcessBuilder("dbus-daemon", "--session", "--nofork", "--print-address=1").start();
			String address = new BufferedReader(new InputStreamReader(bus.getInputStream())).readLine();
			// The child runs the same java with the same class path and security properties; Play
			// then sees the scenario as args[0], a fresh data dir as args[1] and the extra
			// arguments from args[2] on.
			List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-Djava.security.properties=" + System.getProperty("java.security.properties"), "-cp", System.getProperty("java.class.path"),
					Play.class.getName(), scenario, tmp.newFolder().getPath()));
			cmd.addAll(Arrays.asList(args));
			// Merging stderr means stack traces from a failing scenario end up in lines and thus
			// in the assertion messages.
			ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
			// Points the child at its private bus instead of the test machine's.
			pb.environment().put("DBUS_SESSION_BUS_ADDRESS", address);
			pb.environment().put("XDG_DATA_HOME", desktop.getPath());
			pb.environment().put("XDG_CONFIG_HOME", desktop.getPath());
			p = pb.start();
			users.add(this);
			// Draining the output also keeps the child from blocking on a full pipe; the read
			// ends, or throws once stop kills the process, and either way the thread stops.
			new Thread(() -> {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
					for (String l; (l = r.readLine()) != null;)
						lines.add(l);
				} catch (Exception e) {
				}
			}).start();
		}

		/**
		 * Scans up to 1200 times with 100 ms pauses, about 120 s, and returns the first line
		 * starting with the prefix; a dead child fails the wait except on the first pass, which
		 * leaves the reader thread time to take output still in the pipe.
		 */
		String await(String prefix) throws Exception {
			for (int i = 0; i < 1200; i++) {
				for (String l : lines)
					if (l.startsWith(prefix))
						return l;
				assertTrue("Ended before " + prefix + ": " + lines, p.isAlive() || i == 0);
				Thread.sleep(100);
			}
			throw new AssertionError("No " + prefix + ": " + lines);
		}

		/**
		 * Waits up to 120 s for the child, then 200 ms more so the reader thread can add the last
		 * lines before callers inspect them; it returns only after asserting status 0.
		 */
		int exit() throws Exception {
			assertTrue(lines.toString(), p.waitFor(120, TimeUnit.SECONDS));
			Thread.sleep(200);
			assertEquals(lines.toString(), 0, p.exitValue());
			return 0;
		}

		/**
		 * Forcible kill, because a scenario stuck in a modal wait would never end on its own.
		 */
		void stop() {
			p.destroyForcibly();
			bus.destroyForcibly();
		}
	}

	/** Runs ClientMain and, beside it, a user who works through its windows: args scenario, data dir, more. */
	public static class Play {
		/**
		 * The scenario methods take no parameters, so they read their extra arguments, args[2] and
		 * args[3], from here.
		 */
		static String[] args;
		/**
		 * Set by start, which reads it from MainWindow, and used by scenarios to create documents
		 * and check state behind the GUI.
		 */
		static Client client;

		public static void main(String[] a) throws Exception {
			args = a;
			// ClientMain.main keeps the main thread in the Qt event loop, so the scenario runs
			// beside it and reaches the GUI only through gui and get.
			Thread t = new Thread(() -> {
				try {
					// The scenario is the static no-argument method named by args[0]; closing the
					// main window afterwards ends the event loop, so the child exits with status
					// 0.
					Play.class.getDeclaredMethod(a[0]).invoke(null);
					if (MainWindow.getInstance() != null)
						gui(() -> MainWindow.getInstance().close());
				} catch (Throwable e) {
					e.printStackTrace();
					// Any failure, including a failed assertion, ends the child with status 3,
					// which makes User.exit fail with the printed stack trace in its message.
					System.exit(3);
				}
			});
			// Daemon, so a scenario still sleeping cannot keep the JVM alive once the GUI has
			// ended.
			t.setDaemon(true);
			t.start();
			// This scenario has no main window; the loop ends when the players are closed.
			if (a[0].equals("videoPlayerMain"))
				VideoSectionPlayer.main(new String[0]);
			else
				ClientMain.main(new String[] { "-datadir", a[1] });
		}

		/**
		 * Creates a profile, connects with a password, uploads the profile and then handles the
		 * two notifications the ada run sends.
		 */
		static void bob() throws Exception {
			start("Bob", "Baker", "bob@lab.example");
			connectNew("bob", "bobpw");
			uploadProfile("Bob Baker");
			say("profile uploaded");
			QTabWidget tabs = find(MainWindow.getInstance(), QTabWidget.class, null);
			// Tab 2 is the notification pane; its title carries the count of waiting
			// notifications.
			waitFor(() -> tabs.tabText(2).equals("Notifications (2)"));
			say("tab " + get(() -> tabs.tabText(2)));
			QWidget pane = tabs.widget(2);
			QTableWidget list = find(pane, QTableWidget.class, null);
			// Each pass opens and dismisses the top row, so the count goes 2 → 1 → 0 and the next
			// notification moves up to row 0.
			for (String left : new String[] { "1", "0" }) {
				gui(() -> {
					list.selectRow(0);
					say("from " + list.item(0, 0).text() + " title " + list.item(0, 3).text());
					click(pane, "Open");
					click(pane, "Dismiss");
				});
				waitFor(() -> tabs.tabText(2).equals("Notifications (" + left + ")"));
			}
			say("tab " + get(() -> tabs.tabText(2)));
		}

		/**
		 * Works through the document, notification, connection and profile jobs in one run; the
		 * order matters because later steps depend on the document, connection and profiles set up
		 * by earlier ones.
		 */
		static void ada() throws Exception {
			start("Ada", "Lovelace", "ada@lab.example");
			connectNew("alice", "alicepw");
			uploadProfile("Ada Lovelace");
			say("profiles " + get(() -> rows(profiles())));

			// The document is made through the client API, not the GUI, and only shows in the list
			// after Refresh.
			DocumentID doc = ServerFixture.newDocument(client, "Buffers", "pH 7").info.documentID;
			QWidget docs = tab(0);
			QTableWidget list = find(docs, QTableWidget.class, null);
			gui(() -> menu("Server", "Refresh").trigger());
			waitFor(() -> list.rowCount() == 1);
			gui(() -> {
				list.selectRow(0);
				menu("Server", "Upload").trigger();
			});
			// poll, not waitFor, because this asks the server over the connection and need not run
			// on the GUI thread.
			poll(() -> client.conn.searchDocuments(null).containsKey(doc));
			say("document on server " + client.conn.searchDocuments(null).containsKey(doc));

			// Confirms the delete question with Yes; the answer stays in force for later
			// information boxes until replaced.
			answer("information", (asker, info) -> QMessageBox.StandardButton.Yes);
			gui(() -> {
				list.selectRow(0);
				menu("Document", "Delete locally").trigger();
			});
			// With a single document, the first search entry is that document; NO means only the
			// server copy remains.
			poll(() -> client.searchDocuments(null).iterator().next().existLocal == Exists.NO);
			gui(() -> {
				list.selectRow(0);
				menu("Server", "Download").trigger();
			});
			poll(() -> client.searchDocuments(null).iterator().next().existLocal == Exists.YES);
			say("downloaded " + client.searchDocuments(null).iterator().next().doc.title);
			// Synchronize all is expected to report that nothing is left to do; the answer records
			// the message text, info[1], and returns null.
			answer("critical", (asker, info) -> {
				say("critical " + info[1]);
				return null;
			});
			gui(() -> {
				menu("Server", "Synchronize all").trigger();
				list.setCurrentCell(0, 0);
				// A double click on the row opens the document window, whose title the outer test
				// checks.
				list.doubleClicked.emit(list.model().index(0, 0, null));
			});
			waitFor(() -> QtStandIn.findWindow(DocumentWindow.class) != null);
			gui(() -> {
				say("opened " + QtStandIn.findWindow(DocumentWindow.class).windowTitle());
				QtStandIn.findWindow(DocumentWindow.class).close();
			});

			// The same answer serves both requests below: each opens an author dialog in which the
			// second profile is chosen before OK.
			answer("exec", (asker, info) -> {
				QTableWidget authors = find((QObject) asker, QTableWidget.class, null);
				select(authors, "Bob Baker");
				click((QObject) asker, "OK");
				return null;
			});
			gui(() -> {
				list.selectRow(0);
				menu("Document", "Ask for attention").trigger();
				menu("Document", "Ask for signature").trigger();
			});

			// After the remote copy is deleted, Synchronize all uploads it again from the local
			// copy, which the two checks below show.
			answer("information", (asker, info) -> QMessageBox.StandardButton.Yes);
			gui(() -> {
				list.selectRow(0);
				menu("Server", "Admin", "Delete remote document").trigger();
			});
			poll(() -> !client.conn.searchDocuments(null).containsKey(doc));
			say("document on server " + client.conn.searchDocuments(null).containsKey(doc));
			gui(() -> menu("Server", "Synchronize all").trigger());
			poll(() -> client.conn.searchDocuments(null).containsKey(doc));
			say("synchronized to server " + client.conn.searchDocuments(null).containsKey(doc));

			gui(() -> menu("Server", "Disconnect").trigger());
			waitFor(() -> serverEntry().equals("Connect to server"));
			say("disconnected " + get(() -> serverEntry()));

			// Reconnecting through the stored bookmark defaults to the Author login; the second
			// field takes the key password set in the wizard.
			answer("exec", (asker, info) -> {
				QObject d = (QObject) asker;
				assertTrue(find(d, QRadioButton.class, "Author").isChecked());
				fields(d).get(1).setText("Secret-42");
				click(d, "OK");
				return null;
			});
			gui(() -> {
				menu("Server", "Connect to server").trigger();
				click(QtStandIn.findWindow(ServerBookmarkWindow.class), "Connect");
			});
			waitFor(() -> client.connectionReady() && serverEntry().equals("Disconnect"));
			// The roles hold the author's address only when the key login made this user known as
			// that author.
			say("key login " + client.conn.getRoles().toString().contains("ada@lab.example"));

			QTableWidget profiles = profiles();
			gui(() -> {
				// Tab 4 is the profile pane; Refresh lists the server's profiles so the second
				// profile can be selected and downloaded.
				click(tab(4), "Refresh");
				select(profiles, "Bob Baker");
				click(tab(4), "Download");
				for (String r : rows(profiles))
					if (r.startsWith("Bob"))
						say("downloaded " + r);
			});
			answer("information", (asker, info) -> QMessageBox.StandardButton.Yes);
			gui(() -> {
				select(profiles, "Bob Baker");
				click(tab(4), "Delete");
			});
			// After Delete, the downloaded key data of the second profile is expected to go from
			// its row, as the listed row text shows.
			waitFor(() -> rows(profiles).contains("Bob Baker bob@lab.example  (icon)"));
			say("after delete " + get(() -> rows(profiles)));

			// Any message box the new-author dialog raises is dismissed with null.
			answer("information", (asker, info) -> null);
			gui(() -> {
				click(tab(4), "New");
				DialogNewAuthor d = QtStandIn.findWindow(DialogNewAuthor.class);
				List<QLineEdit> f = fields(d);
				QProgressBar rating = find(d, QProgressBar.class, null);
				String[] values = { "Ada", "Byron", "byron@lab.example", "abc", "abc" };
				for (int i = 0; i < values.length; i++)
					f.get(i).setText(values[i]);
				// The rating bar is read after the short password and again after a long mixed
				// one; the line reports whether the second value is higher.
				int weak = rating.value();
				f.get(3).setText("Cq7#vLm2!xR9$wTz");
				f.get(4).setText("Cq7#vLm2!xR9$wTz");
				say("rating weak " + weak + " < strong " + (weak < rating.value()));
				click(d, "OK");
				// OK makes the new author the current profile, as the outer test checks.
				say("current " + client.getCurrentUserProfile().authorID);
			});
			// The Author submenu gains an entry for the new profile once the menus are rebuilt.
			waitFor(() -> menu("Client", "Author", "Ada Byron <byron@lab.example>") != null);
			gui(() -> {
				QAction lovelace = menu("Client", "Author", "Ada Lovelace <ada@lab.example>");
				// Checking and then triggering the entry does what a click on it would, switching
				// the current profile back.
				lovelace.setChecked(true);
				lovelace.trigger();
				say("chosen " + client.getCurrentUserProfile().authorID);
			});
		}

		/**
		 * Starts a local server from tab 3 on the port given as args[2], waits until the outer
		 * test has logged in to it and then shuts it down.
		 */
		static void share() throws Exception {
			start("Ada", "Lovelace", "ada@lab.example");
			QWidget pane = tab(3);
			// Each getText prompt takes the next entry, one for the password and one for its
			// confirmation.
			List<String> typed = new ArrayList<String>(Arrays.asList("fullpw", "fullpw"));
			answer("getText", (asker, info) -> typed.remove(0));
			gui(() -> {
				fields(pane).get(0).setText(args[2]);
				fields(pane).get(1).setText("Ada's bench");
				click(pane, "Set full-access password");
				click(pane, "Start local server");
				say("started " + find(pane, QPushButton.class, "Shut down local server").text());
			});
			QTextEdit log = find(pane, QTextEdit.class, null);
			// The server log shows this once the outer test's client has logged in.
			waitFor(() -> log.toPlainText().contains("Client authenticated"));
			gui(() -> {
				click(pane, "Shut down local server");
				say("stopped " + find(pane, QPushButton.class, "Start local server").text());
			});
		}

		/**
		 * Exports a document to the gift file in args[2], deletes it locally, reloads and imports
		 * the file, then mails it.
		 */
		static void gift() throws Exception {
			start("Ada", "Lovelace", "ada@lab.example");
			ServerFixture.newDocument(client, "Gel", "agarose");
			QTableWidget docs = find(tab(0), QTableWidget.class, null);
			gui(() -> menu("Server", "Refresh").trigger());
			waitFor(() -> docs.rowCount() == 1);
			gui(() -> {
				docs.selectRow(0);
				menu("Client", "Create export file").trigger();
				QTableWidget gift = find(QtStandIn.findWindow(GiftFileWindow.class), QTableWidget.class, null);
				// Drags the selected document row from the document list onto the gift window's
				// table.
				QtStandIn.drop(docs, gift);
				say("dropped " + rows(gift));
			});
			File file = new File(args[2]);
			// The save dialog gets the target path and reports Accepted, so the client reads the
			// selection and writes there.
			answer("exec", (asker, info) -> {
				((QFileDialog) asker).selectFile(file.getPath());
				return QDialog.DialogCode.Accepted.value();
			});
			gui(() -> {
				GiftFileWindow w = QtStandIn.findWindow(GiftFileWindow.class);
				click(w, "Export as gift file...");
				say("saved " + file.exists());
				click(w, "Close");
			});
			answer("information", (asker, info) -> QMessageBox.StandardButton.Yes);
			gui(() -> {
				docs.selectRow(0); // a late refresh of the list may have cleared the selection
				menu("Document", "Delete locally").trigger();
			});
			waitFor(() -> docs.rowCount() == 0);
			say("deleted " + client.searchDocuments(null).size());
			// Open export file asks for a path through getOpenFileName, which here returns the
			// file just saved.
			answer("getOpenFileName", (asker, info) -> file.getPath());
			gui(() -> {
				menu("Client", "Open export file").trigger();
				GiftFileWindow w = QtStandIn.findWindow(GiftFileWindow.class);
				QTableWidget gift = find(w, QTableWidget.class, null);
				say("loaded " + rows(gift));
				gift.selectRow(0);
				click(w, "Copy");
				// Copy imports the selected entry back into the local store, where it is then the
				// only document.
				say("imported " + rows(gift) + " " + client.searchDocuments(null).iterator().next().doc.title);
				// This sends a mailto: URI to the desktop, which runs the recording script set up
				// by startServer.
				click(w, "Export and E-mail...");
			});
		}

		/**
		 * Goes through settings, help and each utility dialog; every modal exec is answered by the
		 * scripted answer set just before it.
		 */
		static void tools() throws Exception {
			start("Ada", "Lovelace", "ada@lab.example");
			gui(() -> {
				menu("Client", "Client settings...").trigger();
				ClientSettingsWindow w = QtStandIn.findWindow(ClientSettingsWindow.class);
				fields(w).get(0).setText("Bench 3");
				// Index 1 of the language box is expected to give the "sv" locale the outer test
				// checks.
				find(w, QComboBox.class, null).setCurrentIndex(1);
				click(w, "OK");
				say("settings " + client.deviceName + " " + client.getSetting("locale"));
				menu("Help", "About").trigger();
				say("about " + QtStandIn.findWindow(DialogAbout.class).windowTitle());
				menu("Help", "Go to website").trigger();
				menu("Help", "Report bug").trigger();
			});

			answer("exec", (asker, info) -> {
				QObject d = (QObject) asker;
				fields(d).get(0).setText(""); // an empty count counts as zero
				// Counter a is raised twice; the added counter s is raised twice and lowered once,
				// giving the [2, 1] the outer test checks.
				click(d, "+ (a)");
				click(d, "+ (a)");
				click(d, "Add counter");
				click(d, "+ (s)");
				click(d, "+ (s)");
				click(d, "- (x)");
				List<String> counts = new ArrayList<String>();
				for (QLineEdit f : fields(d))
					counts.add(f.text());
				say("counter " + counts);
				click(d, "OK");
				return null;
			});
			gui(() -> {
				menu("Utilities", "Manual counter").trigger();
				// The exec answer above still applies, so calling runDialog directly goes through
				// the same clicks and returns the same counts.
				say("counted " + Arrays.toString(QManualCountDialog.runDialog()));
			});

			// Fields 0, 2 and 3 are the inputs and field 1 the result; the outer test expects 10.0
			// for 5, 1 and 50.
			answer("exec", (asker, info) -> {
				QObject d = (QObject) asker;
				List<QLineEdit> f = fields(d);
				f.get(0).setText("5");
				f.get(2).setText("1");
				f.get(3).setText("50");
				click(d, "Calculate");
				say("dilution " + f.get(1).text());
				return null;
			});
			gui(() -> menu("Utilities", "Dilution calculator").trigger());

			// The answer runs inside exec on the GUI thread, so tick must pump events for the
			// dialog's timer to move field 3.
			answer("exec", (asker, info) -> {
				QObject d = (QObject) asker;
				click(d, "Count up");
				tick(d, () -> Integer.parseInt(fields(d).get(3).text()) >= 300);
				click(d, "Stop");
				// Handles events still queued from the timer before the final value is read.
				QApplication.processEvents();
				say("timer up " + (Integer.parseInt(fields(d).get(3).text()) >= 300));
				click(d, "OK");
				return null;
			});
			gui(() -> menu("Utilities", "Timer").trigger());
			answer("exec", (asker, info) -> {
				QObject d = (QObject) asker;
				click(d, "Count down");
				// Counting down is done once field 3 reads 0 and a Stop button exists.
				tick(d, () -> fields(d).get(3).text().equals("0") && QtStandIn.find(d, QPushButton.class, "Stop") != null);
				say("timer down at " + fields(d).get(3).text() + " " + find(d, QPushButton.class, "Stop").text());
				click(d, "Stop");
				click(d, "OK");
				return null;
			});
			// The outer test expects 300 back from this call with the same clicks.
			gui(() -> say("timer down then " + QDurationDialog.runDialog(300, false)));
			// Keeps the dialog after exec returns, so its field can still be read once the dialog
			// is closed.
			QObject[] counting = new QObject[1];
			answer("exec", (asker, info) -> {
				counting[0] = (QObject) asker;
				click(counting[0], "Count up");
				click(counting[0], "OK");
				return null;
			});
			gui(() -> {
				QDurationDialog.runDialog();
				String shown = fields(counting[0]).get(3).text();
				// If the timer kept running after OK, field 3 would change during this pause and
				// the events pumped after it.
				Thread.sleep(300);
				QApplication.processEvents();
				say("timer closed still " + shown.equals(fields(counting[0]).get(3).text()));
			});

			// Accepting the date dialog unchanged should give back the preset calendar time to the
			// minute.
			answer("exec", (asker, info) -> {
				click((QObject) asker, "OK");
				return null;
			});
			gui(() -> {
				Calendar cal = Calendar.getInstance();
				cal.set(2024, Calendar.MARCH, 5, 14, 30);
				say("date " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(QDateTimeDialog.runCalendar(cal).getTimestamp())));
			});
			// Set applies the typed coordinates, which override the ones the dialog was opened
			// with.
			answer("exec", (asker, info) -> {
				QObject d = (QObject) asker;
				fields(d).get(0).setText("57.7");
				fields(d).get(1).setText("11.97");
				click(d, "Set");
				click(d, "OK");
				return null;
			});
			gui(() -> {
				LimsAttributeValueMapcoord c = QMapCoordinateDialog.runDialog(new LimsAttributeValueMapcoord(new BigDecimal("59.33"), new BigDecimal("18.06")));
				say("map " + c.getLatitudeDecimal() + " " + c.getLongitudeDecimal());
			});

			// Writes an RIS file with two references and a short fasta file for the citation
			// actions below.
			File dir = Files.createTempDirectory("cite").toFile();
			File ris = new File(dir, "refs.ris"), fasta = new File(dir, "seq.fasta");
			Files.write(ris.toPath(), ("TY  - JOUR\nAU  - Lovelace, Ada\nTI  - Notes on the engine\nPY  - 1843\nER  - \n"
					+ "TY  - JOUR\nAU  - Babbage, Charles\nTI  - Passages\nPY  - 1864\nER  - \n").getBytes());
			Files.write(fasta.toPath(), ">seq1\nACGTACGT\n".getBytes());
			String[] file = new String[1];
			// Several kinds of call and dialog types come up in one step, so the answerer is set
			// by hand: file prompts get file[0], the citation list picks its second row, the
			// dataset dialog waits for OK to become enabled and gets author names, the map dialog
			// gets coordinates, and anything else is cancelled with null.
			QtStandIn.answerer = (k, asker, info) -> {
				if (k.equals("getOpenFileName"))
					return file[0];
				QObject d = (QObject) asker;
				if (d instanceof SelectCitationDialog) {
					QTableWidget t = find(d, QTableWidget.class, null);
					say("citations " + rows(t));
					t.selectRow(1);
				} else if (d instanceof FILEIDcitationDialog) {
					try {
						tick(d, () -> find(d, QPushButton.class, "OK").isEnabled());
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					fields(d).get(1).setText("Ada");
					fields(d).get(2).setText("Lovelace");
				} else if (d instanceof QDateTimeDialog || d instanceof QMapCoordinateDialog) {
					if (d instanceof QMapCoordinateDialog) {
						fields(d).get(0).setText("57.7");
						fields(d).get(1).setText("11.97");
						click(d, "Set");
					}
				} else
					return null;
				click(d, "OK");
				return null;
			};
			gui(() -> {
				InsertTypeDropdown insert = new InsertTypeDropdown(vals -> say("inserted " + vals));
				for (String a : new String[] { "Insert map coordinate", "Insert citation from file", "Insert raw file citation" }) {
					// Actions ending in "file" read the RIS file and the others get the fasta; the
					// map action asks for no file at all.
					file[0] = a.endsWith("file") ? ris.getPath() : fasta.getPath();
					for (QAction x : insert.menu().actions())
						if (x.text().equals(a))
							x.trigger();
				}
			});
		}

		/**
		 * Builds a two-column table and two records, puts them on the server only, then shows,
		 * searches and sorts them through the database pane and a saved view.
		 */
		static void db() throws Exception {
			start("Ada", "Lovelace", "ada@lab.example");
			connectNew("alice", "alicepw");
			DocumentObjectLimsTableDeclaration decl = new DocumentObjectLimsTableDeclaration();
			decl.name = "strains";
			LimsAttributeID name = new LimsAttributeID("name"), od = new LimsAttributeID("od");
			for (LimsAttributeID attr : Arrays.asList(name, od)) {
				LimsAttributeDeclaration d = new LimsAttributeDeclaration();
				// name holds text and od an integer, which is why the search "od>5" can compare
				// numbers.
				d.type = attr == name ? LimsAttributeTypeText.getInstance() : LimsAttributeTypeInteger.getInstance();
				decl.putAttribute(attr, d);
			}
			DocumentID declDoc = ServerFixture.newDocument(client, "Strain table", "declared here", decl).info.documentID;
			LimsTableReference table = new LimsTableReference(new DocumentObjectID(declDoc, "strains"));
			DocumentObjectLimsInsertRecords recs = new DocumentObjectLimsInsertRecords();
			for (String[] v : new String[][] { { "K12", "3" }, { "BL21", "7" } }) {
				LimsTableRecord r = LimsTableRecord.createRecord(table, decl, null);
				r.valueTable.put(name, new LimsAttributeValueText(v[0]));
				r.valueTable.put(od, new LimsAttributeValueInteger(Integer.parseInt(v[1])));
				recs.records.add(r);
			}
			DocumentID rowDoc = ServerFixture.newDocument(client, "Strains in", "two strains", recs).info.documentID;
			for (DocumentID id : Arrays.asList(declDoc, rowDoc)) {
				// Uploading and then removing each document locally leaves the database pane to
				// fetch the table from the server.
				client.conn.uploadDocument(client, null, id);
				client.removeDocumentLocally(id);
			}
			QWidget pane = tab(1);
			QTableWidget tables = find(pane, QTableWidget.class, null);
			gui(() -> menu("Server", "Refresh").trigger());
			waitFor(() -> tables.rowCount() == 1);
			say("tables " + get(() -> rows(tables)));
			// The short-name prompt answers "st"; the row shows it once the table is refreshed.
			answer("getText", (asker, info) -> "st");
			gui(() -> {
				tables.selectRow(0);
				click(pane, "Get cache from server");
			});
			gui(() -> {
				tables.selectRow(0);
				click(pane, "Set short name");
			});
			waitFor(() -> rows(tables).get(0).contains(" st "));
			say("short name " + get(() -> rows(tables)));
			gui(() -> {
				tables.selectRow(0);
				click(pane, "View");
				LimsContentWindow w = QtStandIn.findWindow(LimsContentWindow.class);
				say("window " + w.windowTitle());
				QTableView t = find(w, QTableView.class, null);
				say("table " + model(t.model()));
				// Column 0 holds the names, so ascending order puts BL21 before K12 and descending
				// the reverse.
				for (Qt.SortOrder o : Qt.SortOrder.values()) {
					t.sortByColumn(0, o);
					say("sorted " + o + " " + model(t.model()));
				}
				say("tree " + model(find(w, QTreeView.class, null).model()));
				WidgetDatabaseSearch search = find(w, WidgetDatabaseSearch.class, null);
				// Page 1 of the search widget holds the query field; returnPressed runs the query.
				search.setCurrentIndex(1);
				QLineEdit query = fields(search.widget(1)).get(0);
				query.setText("od>5");
				query.returnPressed.emit();
				say("search od>5 " + model(t.model()));
				w.close();

				tables.selectRow(0);
				// Toggles continuous copying for the table selected in the list; the flag is read
				// back from the table manager.
				find(pane, QCheckBox.class, "Continuously copy").click();
				say("continuous copy " + LimsTableManagerBase.getBaseInstance(client).getTableSettings(table).continuousCopy);

				// Adding a view to the profile's favourites and storing the profile is what makes
				// it appear in the view list.
				LimsView view = new LimsView();
				view.name = "Strain view";
				view.tables.add(table);
				client.getCurrentUserProfile().addFavourite(view);
				client.storeProfile(client.getCurrentUserProfile());
			});
			QTableWidget views = find(find(pane, LimsViewListWidget.class, null), QTableWidget.class, null);
			waitFor(() -> views.rowCount() == 1);
			QtStandIn.answerer = (kind, asker, info) -> {
				if (kind.equals("exec")) {
					// The scanned-code dialog gets the second record's reference as its label
					// text; other calls are echoed as TEST lines.
					fields((QObject) asker).get(0).setText(new RecordRefQR(table, recs.records.get(1).getRecordRef()).formatRecRef(false)); // as labels print it
					click((QObject) asker, "OK");
				} else
					say(kind + " " + info[1]);
				return null;
			};
			gui(() -> {
				click(pane, "Search by QR code");
				LimsContentWindow w = QtStandIn.findWindow(LimsContentWindow.class);
				say("qr " + model(find(w, QTableView.class, null).model()));
				w.close();
			});
			gui(() -> {
				views.selectRow(0);
				List<QAbstractButton> b = new ArrayList<QAbstractButton>();
				ClientMainTest.Launch.collect(pane, QAbstractButton.class, b);
				b.stream().filter(x -> x.text().equals("View")).skip(1).findFirst().get().click(); // the second View: of the view list
				LimsContentWindow w = QtStandIn.findWindow(LimsContentWindow.class);
				say("view " + rows(views) + " " + model(find(w, QTableView.class, null).model()));
				// Applies the same code search inside the view window, which should narrow it to
				// the second record.
				w.setQRsearch(new RecordRefQR(table, recs.records.get(1).getRecordRef()));
				say("view qr " + model(find(w, QTableView.class, null).model()));
				w.close();
				views.selectRow(0);
				click(pane, "Remove view");
			});
			waitFor(() -> views.rowCount() == 0);
			say("views after remove " + get(() -> views.rowCount()));
		}

		/**
		 * Adds attachment, sound and video sections to a new document, loading from args[2] and
		 * saving into args[3].
		 */
		static void sections() throws Exception {
			start("Ada", "Lovelace", "ada@lab.example");
			File in = new File(args[2]);
			gui(() -> menu("Document", "New document").trigger());
			DocumentWindow w = QtStandIn.findWindow(DocumentWindow.class);
			// The attach dialog selects notes.txt and reports Accepted, so the section takes that
			// file.
			answer("exec", (asker, info) -> {
				((QFileDialog) asker).selectFile(new File(in, "notes.txt").getPath());
				return QDialog.DialogCode.Accepted.value();
			});
			gui(() -> {
				insert(w, "File attachment");
				DocSectionFileAttachment files = find(w, DocSectionFileAttachment.class, null);
				click(files, "Attach new");
				say("attached " + find(find(files, DocSectionFileAttachment.FileRow.class, null), QLabel.class, null).text());
			});
			// Save asks for a target folder, which here is args[3].
			answer("getExistingDirectory", (asker, info) -> args[3]);
			gui(() -> click(find(w, DocSectionFileAttachment.FileRow.class, null), "Save"));

			answer("getOpenFileName", (asker, info) -> new File(in, "call.ogg").getPath());
			gui(() -> {
				insert(w, "Sound");
				DocSectionSound sound = find(w, DocSectionSound.class, null);
				click(sound, "Load from disk");
				List<QPushButton> b = new ArrayList<QPushButton>();
				ClientMainTest.Launch.collect(sound, QPushButton.class, b);
				// The play button shows no text, so it is picked as the first button whose text is
				// empty.
				b.stream().filter(x -> x.text() == null || x.text().equals("")).findFirst().get().click(); // play
				// The media object is private, so reflection reads it to tell whether Phonon
				// reports playing.
				Field mob = DocSectionSound.class.getDeclaredField("mob");
				mob.setAccessible(true);
				say("sound playing " + (((MediaObject) mob.get(sound)).state() == Phonon.State.PlayingState));
				// The answer is read only when Save opens its modal call, so setting it inside
				// this step still takes effect.
				answer("getExistingDirectory", (asker, info) -> args[3]);
				click(sound, "Save");
			});
			answer("getOpenFileName", (asker, info) -> new File(in, "cells.avi").getPath());
			gui(() -> {
				insert(w, "Video");
				DocSectionVideo video = find(w, DocSectionVideo.class, null);
				click(video, "Load from disk");
				click(video, "Open player");
				VideoSectionPlayer player = QtStandIn.findWindow(VideoSectionPlayer.class);
				// The player's button should change from Start to Stop once playback starts.
				String before = find(player, QPushButton.class, "Start").text();
				click(player, "Start");
				say("video player " + before + " then " + find(player, QPushButton.class, "Stop").text());
				player.close();
				answer("getExistingDirectory", (asker, info) -> args[3]);
				click(video, "Save");
				w.close();
			});
		}

		/** VideoSectionPlayer's main shows two players of an empty video; the user plays one and closes both. */
		static void videoPlayerMain() throws Exception {
			// The players register as windows asynchronously, so the scenario waits until both
			// exist.
			while (QtStandIn.windows.size() < 2)
				Thread.sleep(50);
			gui(() -> {
				VideoSectionPlayer p = (VideoSectionPlayer) QtStandIn.windows.get(0);
				click(p, "Start");
				say("players " + QtStandIn.windows.size() + " " + find(p, QPushButton.class, "Stop").text());
				for (Object w : QtStandIn.windows)
					((QWidget) w).close();
			});
		}

		/** Document window ▸ Insert section ▸ a type. */
		static void insert(DocumentWindow w, String type) {
			// Triggers every action across the document window's menus whose text equals the type.
			for (QMenu m : w.menuBar().menus())
				for (QAction a : m.actions())
					if (a.text().equals(type))
						a.trigger();
		}

		/**
		 * Reads each top-level row of a model (null parent) as its display values joined by
		 * spaces.
		 */
		static List<String> model(QAbstractItemModel m) {
			List<String> l = new ArrayList<String>();
			for (int r = 0; r < m.rowCount(null); r++) {
				StringBuilder b = new StringBuilder();
				for (int c = 0; c < m.columnCount(null); c++)
					b.append(c == 0 ? "" : " ").append(m.data(m.index(r, c, null), Qt.ItemDataRole.DisplayRole));
				l.add(b.toString());
			}
			return l;
		}

		/** Lets the dialog's timers run until c holds. */
		static void tick(QObject d, Callable<Boolean> c) throws Exception {
			// Pumps events every 20 ms for at most 10 s; it returns silently on timeout, leaving
			// the caller's later checks to fail.
			for (long end = System.currentTimeMillis() + 10000; !c.call() && System.currentTimeMillis() < end;) {
				Thread.sleep(20);
				QApplication.processEvents();
			}
		}

		/** Goes through the first-time wizard and makes an author with the key password Secret-42. */
		static void start(String first, String last, String email) throws Exception {
			Wizard wiz;
			while ((wiz = QtStandIn.findWindow(Wizard.class)) == null)
				Thread.sleep(100);
			Wizard w = wiz;
			gui(() -> {
				click(w, "Next");
				click(w, "I agree");
				click(w, "Next");
				click(w, "I am a first-time user and wish to create a profile");
				List<QLineEdit> f = fields(w.getCurPage());
				String[] values = { first, last, email, "Secret-42", "Secret-42" };
				for (int i = 0; i < values.length; i++)
					f.get(i).setText(values[i]);
				click(w, "Next");
				click(w, "Finish");
			});
			// MainWindow keeps the client in a private field, so reflection is used to reach it.
			Field c = MainWindow.class.getDeclaredField("client");
			c.setAccessible(true);
			client = (Client) c.get(MainWindow.getInstance());
		}

		/** Server ▸ Connect, a new bookmark to this machine's server, then a user name and password. */
		static void connectNew(String user, String pass) throws Exception {
			// The authenticate dialog gets the user-name login and its credentials; the answer
			// applies when connecting opens it.
			answer("exec", (asker, info) -> {
				DialogAuthenticate d = (DialogAuthenticate) asker;
				find(d, QRadioButton.class, "User").setChecked(true);
				fields(d).get(0).setText(user);
				fields(d).get(1).setText(pass);
				click(d, "OK");
				return null;
			});
			gui(() -> {
				menu("Server", "Connect to server").trigger();
				click(QtStandIn.findWindow(ServerBookmarkWindow.class), "New server");
				DialogConnectToServer d = QtStandIn.findWindow(DialogConnectToServer.class);
				// Field 0 takes the host and field 1 the port from args[2].
				fields(d).get(0).setText("127.0.0.1");
				fields(d).get(1).setText(args[2]);
				click(d, "OK");
			});
			waitFor(() -> client.connectionReady() && serverEntry().equals("Disconnect"));
			say("connected " + get(() -> serverEntry()));
		}

		/**
		 * Selects the named profile on tab 4 and uploads it, confirming the dialog that follows
		 * with OK.
		 */
		static void uploadProfile(String name) throws Exception {
			answer("exec", (asker, info) -> {
				click((QObject) asker, "OK");
				return null;
			});
			gui(() -> {
				select(profiles(), name);
				click(tab(4), "Upload");
			});
		}

		/** The text of the first entry of the Server menu: connect or disconnect. */
		static String serverEntry() {
			// The Refresh action locates the Server menu through its parent; its first action
			// reads "Connect to server" or "Disconnect", and null comes back while no such menu
			// exists.
			return menu("Server", "Refresh") == null ? null : ((QMenu) menu("Server", "Refresh").parent()).actions().get(0).text();
		}

		static QTableWidget profiles() {
			return find(tab(4), QTableWidget.class, null);
		}

		static QWidget tab(int i) {
			return find(MainWindow.getInstance(), QTabWidget.class, null).widget(i);
		}

		/** The action at a path of the main window's menus, or null. */
		static QAction menu(String... path) {
			// Top-level titles are compared without "&" mnemonic marks; each later path element
			// must be an action of the current menu, and the last one's action is returned.
			QMenu m = null;
			for (QMenu mm : find(MainWindow.getInstance(), QMenuBar.class, null).menus())
				if (mm.title().replace("&", "").equals(path[0]))
					m = mm;
			// A single-element path never enters this loop, so it yields null rather than a menu.
			for (int i = 1; m != null && i < path.length; i++) {
				QMenu in = m;
				m = null;
				for (QAction a : in.actions())
					if (a.text().equals(path[i])) {
						if (i == path.length - 1)
							return a;
						m = a.menu();
					}
			}
			return null;
		}

		/**
		 * Selects each row whose first cell has exactly the given text.
		 */
		static void select(QTableWidget t, String text) {
			for (int r = 0; r < t.rowCount(); r++)
				if (t.item(r, 0).text().equals(text))
					t.selectRow(r);
		}

		/** Each row's cells joined by spaces, "remote" for a remote icon. */
		static List<String> rows(QTableWidget t) {
			List<String> l = new ArrayList<String>();
			for (int r = 0; r < t.rowCount(); r++) {
				StringBuilder b = new StringBuilder();
				for (int c = 0; c < t.columnCount(); c++)
					b.append(c == 0 ? "" : " ").append(t.item(r, c).data(Qt.ItemDataRole.DecorationRole) != null ? "(icon)" : t.item(r, c).text());
				l.add(b.toString());
			}
			return l;
		}

		interface Answer {
			Object answer(Object asker, Object[] info) throws Exception;
		}

		/** Answers the next modal calls of a kind; others are cancelled. */
		static void answer(String kind, Answer a) {
			// Only one answerer exists, so each call replaces the last; calls of any other kind
			// get null, and checked exceptions are wrapped so they pass through the lambda.
			QtStandIn.answerer = (k, asker, info) -> {
				try {
					return k.equals(kind) ? a.answer(asker, info) : null;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			};
		}

		static void waitFor(Callable<Boolean> c) throws Exception {
			// Evaluates the condition on the GUI thread each time, since widgets are read.
			poll(() -> get(c));
		}

		static void poll(Callable<Boolean> c) throws Exception {
			// Tries up to 300 times with 100 ms pauses, about 30 s, before failing.
			for (int i = 0; i < 300; i++) {
				if (c.call())
					return;
				Thread.sleep(100);
			}
			throw new AssertionError("timed out");
		}

		/**
		 * Runs the callable on the GUI thread and hands its result back through a one-element
		 * array.
		 */
		static <T> T get(Callable<T> c) throws Exception {
			Object[] r = new Object[1];
			gui(() -> {
				try {
					r[0] = c.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			@SuppressWarnings("unchecked")
			T t = (T) r[0];
			return t;
		}

		static List<QLineEdit> fields(QObject root) {
			List<QLineEdit> l = new ArrayList<QLineEdit>();
			// Gathers every line edit below root; callers index them by the order collect yields
			// them.
			ClientMainTest.Launch.collect(root, QLineEdit.class, l);
			return l;
		}

		static <T> T find(QObject root, Class<T> c, String text) {
			// Fails with a message naming the widget type, text and root instead of returning
			// null.
			T t = QtStandIn.find(root, c, text);
			if (t == null)
				throw new AssertionError("no " + c.getSimpleName() + " " + text + " in " + root);
			return t;
		}

		static void click(QObject root, String text) {
			find(root, QAbstractButton.class, text).click();
		}

		interface Step {
			void run() throws Exception;
		}

		/**
		 * Runs the step on the GUI thread and waits; an Exception it throws is rethrown on the
		 * calling thread, while an Error is not caught here.
		 */
		static void gui(Step s) throws Exception {
			Exception[] e = new Exception[1];
			QApplication.invokeAndWait(() -> {
				try {
					s.run();
				} catch (Exception x) {
					e[0] = x;
				}
			});
			if (e[0] != null)
				throw e[0];
		}

		static void say(String s) {
			// The "TEST " prefix is what the outer test's assertions and User.await match on.
			System.out.println("TEST " + s);
		}
	}
}
