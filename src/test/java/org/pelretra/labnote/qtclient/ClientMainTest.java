/*
 * Starts a dbus-daemon of its own for the test class and runs ClientMain in child JVMs whose
 * environment points at that bus. A child runs either plain ClientMain or Launch, which drives the
 * GUI from a daemon thread and prints lines that start with "TEST ". Child gathers each child's
 * output on a reader thread, and await polls those lines for a prefix. The tests assert on those
 * lines and on the exit codes. The first test expects a second start that is given a gift file to
 * hand the file over to the instance that is already running, over the bus.
 */
package org.pelretra.labnote.qtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.trolltech.qt.QtStandIn;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAbstractButton;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QTabWidget;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.qtclient.giftfile.GiftFileWindow;
import org.pelretra.labnote.qtclient.wizard.Wizard;

/** ClientMain in its own JVM on a session bus of its own; Launch plays the user through the Qt stand-in. */
public class ClientMainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private static Process bus;
	private static String busAddress;

	@BeforeClass
	public static void startBus() throws Exception {
		bus = new ProcessBuilder("dbus-daemon", "--session", "--nofork", "--print-address=1").start();
		// With --print-address=1 the daemon writes its address as the first line of its stdout,
		// and each child is given that address.
		busAddress = new BufferedReader(new InputStreamReader(bus.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopBus() {
		bus.destroy();
	}

	@After
	public void stopChildren() {
		// all is static and is never cleared, so this loop also reaches children from earlier
		// tests that have already ended.
		for (Child c : Child.all)
			c.p.destroyForcibly();
	}

	@Test
	public void firstStartAgreesMakesProfileTakesFilesThenSecondStartGoesToMainWindow() throws Exception {
		File dir = tmp.newFolder();
		// The agree scenario accepts the licence, reaches the create-user page, fills in a profile
		// and then says ready.
		Child a = new Child("agree", "-datadir", dir.getPath());
		a.await("TEST page PageLicense true");
		a.await("TEST page PageCreateUser true");
		a.await("TEST ready");

		File gift = new File(tmp.getRoot(), "x.labgift");
		AuthorProfile from = new AuthorProfile();
		from.authorID = new AuthorID("Ada Lovelace", "ada@example.org");
		new GiftFile().writeFile(gift, from, null, false);
		// A null scenario runs plain ClientMain with its own data dir but on the same bus. It is
		// expected to exit with 0 after passing the gift file on, and the first instance then
		// opens its gift window.
		Child b = new Child(null, "-datadir", tmp.newFolder().getPath(), gift.getPath());
		assertEquals(0, b.exit());
		assertTrue(b.lines.contains("Connecting to already a running instance"));
		a.await("TEST gift window");
		assertEquals(0, a.exit());

		// This uses the first instance's data dir, where a profile now exists, so the test expects
		// the main window and no Wizard.
		Child c = new Child("main", "-datadir", dir.getPath());
		String windows = c.await("TEST windows");
		assertTrue(windows, windows.contains("MainWindow") && !windows.contains("Wizard"));
		assertTrue(windows, windows.contains("tabs [Documents, Database, Notifications (0), Share, Profiles]"));
		assertEquals(0, c.exit());
	}

	@Test
	public void disagreeingWithTheLicenceEndsTheProgram() throws Exception {
		Child a = new Child("disagree", "-datadir", tmp.newFolder().getPath());
		assertEquals(0, a.exit());
		assertTrue(a.lines.toString(), a.lines.contains("TEST page PageLicense true"));
		// On the disagree path the program must end before the profile page appears and before the
		// line "still running" is printed.
		assertFalse(a.lines.toString(), a.lines.toString().contains("PageCreateUser") || a.lines.contains("TEST still running"));
	}

	/** ClientMain with a scripted user (scenario null: none) in its own JVM. */
	static class Child {
		static final List<Child> all = new ArrayList<Child>();
		final List<String> lines = new CopyOnWriteArrayList<String>();
		final Process p;

		/**
		 * The child uses the test JVM's java binary, security properties file and classpath. The
		 * main class is ClientMain, or Launch with the scenario as its first argument.
		 */
		Child(String scenario, String... args) throws Exception {
			List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-Djava.security.properties=" + System.getProperty("java.security.properties"), "-cp", System.getProperty("java.class.path")));
			cmd.add(scenario == null ? ClientMain.class.getName() : Launch.class.getName());
			if (scenario != null)
				cmd.add(scenario);
			cmd.addAll(Arrays.asList(args));
			ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
			// This points the child at the test's own bus instead of any session bus the user
			// already has.
			pb.environment().put("DBUS_SESSION_BUS_ADDRESS", busAddress);
			p = pb.start();
			all.add(this);
			// The reader thread drains the merged stdout and stderr line by line. The
			// CopyOnWriteArrayList lets await and the tests read the lines while this thread is
			// still adding to them.
			new Thread(() -> {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
					for (String l; (l = r.readLine()) != null;)
						lines.add(l);
				} catch (Exception e) {
				}
			}).start();
		}

		/**
		 * Polls up to 1200 times, 100 ms apart, which is about two minutes, and returns the first
		 * line that starts with the prefix. A dead process is let through on the first pass so
		 * that the reader thread can add its last lines before the check fails.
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

		int exit() throws Exception {
			// Waits up to 120 s for the process to end. The 200 ms pause gives the reader thread
			// time to add the last lines before callers look at lines.
			assertTrue(lines.toString(), p.waitFor(120, TimeUnit.SECONDS));
			Thread.sleep(200);
			return p.exitValue();
		}
	}

	/** Runs ClientMain and, beside it, a user who clicks through its windows. */
	public static class Launch {
		/**
		 * a[0] is the scenario and the other arguments go to ClientMain. The driver thread is a
		 * daemon, so it does not keep the JVM alive. Any failure while driving ends the JVM with
		 * code 3, which the tests see as a non-zero exit.
		 */
		public static void main(String[] a) throws Exception {
			Thread t = new Thread(() -> {
				try {
					drive(a[0]);
				} catch (Throwable e) {
					e.printStackTrace();
					System.exit(3);
				}
			});
			t.setDaemon(true);
			t.start();
			ClientMain.main(Arrays.copyOfRange(a, 1, a.length));
		}

		static void drive(String scenario) throws Exception {
			while (QtStandIn.findWindow(MainWindow.class) == null)
				Thread.sleep(100);
			gui(() -> {
				List<String> w = new ArrayList<String>();
				for (Object o : QtStandIn.windows)
					w.add(o.getClass().getSimpleName());
				QTabWidget tabs = QtStandIn.find(MainWindow.getInstance(), QTabWidget.class, null);
				List<String> t = new ArrayList<String>();
				for (int i = 0; i < tabs.count(); i++)
					t.add(tabs.tabText(i));
				say("windows " + w + " tabs " + t);
			});
			if (scenario.equals("main")) {
				// Closing the main window is expected to end the program with exit code 0.
				gui(() -> MainWindow.getInstance().close());
				return;
			}
			// The wizard flow is: Next from the first page, report the licence page, pick agree or
			// disagree, then Next again. After disagree the test expects the program to end before
			// the line "still running" can be printed.
			Wizard wiz = QtStandIn.findWindow(Wizard.class);
			gui(() -> {
				click(wiz, "Next");
				say("page " + wiz.getCurPage().getClass().getSimpleName() + " " + wiz.getCurPage().isVisible());
				click(wiz, scenario.equals("agree") ? "I agree" : "I disagree (quit)");
				click(wiz, "Next");
				say(scenario.equals("agree") ? "page " + wiz.getCurPage().getClass().getSimpleName() + " " + wiz.getCurPage().isVisible() : "still running");
			});
			if (!scenario.equals("agree"))
				return;
			gui(() -> {
				click(wiz, "I am a first-time user and wish to create a profile");
				List<QLineEdit> fields = new ArrayList<QLineEdit>();
				collect(wiz.getCurPage(), QLineEdit.class, fields);
				// The values follow the order in which collect finds the fields, depth-first from
				// the current page: first name, last name, email, then the password twice.
				String[] values = { "Ada", "Lovelace", "ada@example.org", "Secret-42", "Secret-42" };
				for (int i = 0; i < values.length; i++)
					fields.get(i).setText(values[i]);
				click(wiz, "Next");
				click(wiz, "Finish");
				say("ready");
			});
			// The gift window opens only after the second instance passes its gift file to this
			// one.
			while (QtStandIn.findWindow(GiftFileWindow.class) == null)
				Thread.sleep(100);
			say("gift window");
			gui(() -> MainWindow.getInstance().close());
		}

		static void click(QObject root, String text) {
			// Takes the first button under root whose text matches and clicks it.
			QtStandIn.find(root, QAbstractButton.class, text).click();
		}

		/**
		 * Collects in depth-first pre-order: root comes before its children, and children come in
		 * the order children() gives them.
		 */
		static <T> void collect(QObject root, Class<T> c, List<T> l) {
			if (c.isInstance(root))
				l.add(c.cast(root));
			for (QObject o : root.children())
				collect(o, c, l);
		}

		static void gui(Runnable r) {
			// Runs r on the GUI thread and waits for it, so the steps of a scenario happen in
			// order.
			QApplication.invokeAndWait(r);
		}

		static void say(String s) {
			// The "TEST " prefix is what await and the tests look for in the child's output.
			System.out.println("TEST " + s);
		}
	}
}
