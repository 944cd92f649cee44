// Stand-in for Qt Jambi 4 (com.trolltech.qt.core.QTimer): fires timeout on the GUI thread (through QApplication.invokeLater) every interval, or once.
package com.trolltech.qt.core;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.gui.*;

public class QTimer extends QObject {
	private static final java.util.concurrent.ScheduledExecutorService clock = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "QTimer");
		t.setDaemon(true);
		return t;
	});
	public final QSignalEmitter.Signal0 timeout = new QSignalEmitter.Signal0();
	private int interval;
	private boolean singleShot;
	private java.util.concurrent.ScheduledFuture<?> task;

	public void setInterval(int ms) { interval = ms; }
	public void setSingleShot(boolean b) { singleShot = b; }
	public synchronized boolean isActive() { return task != null; }

	public void start(int ms) {
		interval = ms;
		start();
	}

	public synchronized void start() {
		stop();
		final Object[] me = new Object[1];
		Runnable fire = () -> com.trolltech.qt.gui.QApplication.invokeLater(() -> {
			synchronized (this) {
				if (task != me[0]) return;
				if (singleShot) task = null;
			}
			timeout.emit();
		});
		// A zero interval waits 1 ms here, while Qt fires it once pending events are done.
		long ms = Math.max(1, interval);
		// Missed ticks queue up here, while Qt drops them.
		task = singleShot ? clock.schedule(fire, ms, java.util.concurrent.TimeUnit.MILLISECONDS)
				: clock.scheduleAtFixedRate(fire, ms, ms, java.util.concurrent.TimeUnit.MILLISECONDS);
		me[0] = task;
	}

	public synchronized void stop() {
		if (task != null) task.cancel(false);
		task = null;
	}
}
