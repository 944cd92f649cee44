// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QApplication): the event loop: a queue of runnables on the GUI thread (the one that called initialize); exec runs until the last window closes.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

import java.util.concurrent.*;

public class QApplication extends QCoreApplication {
	private static final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	private static final QClipboard clipboard = new QClipboard();
	private static volatile Thread guiThread;
	private static volatile boolean running, quit;
	private static int returnCode;

	public static void initialize(String[] args) { guiThread = Thread.currentThread(); }

	public static void initialize(String name, String[] args) {
		initialize(args);
		setApplicationName(name);
	}

	/**
	 * Ignored here; Qt applies the translator's texts to tr().
	 */
	public static void installTranslator(QTranslator t) {}

	public static QClipboard clipboard() { return clipboard; }

	public static void invokeLater(Runnable r) { queue.add(r); }

	/** Runs r on the GUI thread and waits; inline when called there. */
	public static void invokeAndWait(Runnable r) {
		if (guiThread == null || Thread.currentThread() == guiThread) {
			r.run();
			return;
		}
		FutureTask<Object> f = new FutureTask<Object>(r, null);
		queue.add(f);
		try {
			f.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			throw new RuntimeException(e.getCause());
		}
	}

	/** Runs what is queued now (timers included): a scripted user waiting inside a dialog's exec uses it. */
	public static void processEvents() {
		for (Runnable r; (r = queue.poll()) != null;) r.run();
	}

	public static int execStatic() {
		running = true;
		quit = false;
		while (!quit) {
			try {
				Runnable r = queue.take();
				r.run();
				if (r instanceof FutureTask) ((FutureTask<?>) r).get();
			} catch (InterruptedException e) {
				break;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		running = false;
		return returnCode;
	}

	public static void exit(int code) {
		returnCode = code;
		quit = true;
		queue.add(() -> {});
	}

	/** Called when a window closes: ends exec when no window is left. */
	static void windowClosed() {
		if (running && QtStandIn.windows.isEmpty()) exit(0);
	}
}
