package org.pelretra.labnote.qtclient.qtutil;

/**
 * Runs updates on a worker thread, one at a time. A request made while one runs replaces any
 * request still waiting, so a burst of requests runs the first and the last only.
 */
public class QtAsynchUpdater {

	private Runnable pending;
	private boolean running;

	public synchronized void update(Runnable r) {
		// Only the latest waiting request is kept; an older one still waiting is dropped.
		pending = r;
		// A running worker picks this request up on its next turn.
		if (running)
			return;
		running = true;
		Thread t = new Thread(() -> {
			while (true) {
				Runnable next;
				synchronized (QtAsynchUpdater.this) {
					next = pending;
					pending = null;
					// running is cleared under the same lock that update takes. A request that
					// arrives after this check therefore starts a new worker instead of being
					// lost.
					if (next == null) {
						running = false;
						return;
					}
				}
				try {
					next.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}, "QtAsynchUpdater");
		// A daemon thread does not keep the program alive at exit.
		t.setDaemon(true);
		t.start();
	}
}
