/*
 * Runs one background thread that, while enabled, flips a flag every `frequency` milliseconds and
 * posts blinkOn or blinkOff to a Handler made in the constructor. Because of that Handler, the
 * callbacks run on the thread that built the Blinker. start() wakes the waiting thread, stop()
 * ends the blink loop after its current sleep, and shutdown() ends the thread for good.
 */
package org.pelretra.labnote.android.util;

import android.os.Handler;

public class Blinker {
	public interface BlinkListener {
		public void blinkOn();

		public void blinkOff();
	}

	private volatile boolean enable = false;
	private boolean shutdown = false;
	private Object wait = new Object();

	public Blinker(final int frequency, final BlinkListener listener) {
		// new Handler() binds to the constructing thread's Looper, so the constructor must be
		// called on a thread that has one.
		final Handler handler = new Handler();
		Thread blinkThread = new Thread() {
			@Override
			public void run() {
				while (shutdown == false) {
					// Reset on each wake-up, so the first callback after start() is always
					// blinkOff: true flips to false after the first sleep, then blinkOn follows,
					// and so on.
					boolean on = true;
					synchronized (wait) {
						try {
							// The thread sleeps here until start() or shutdown() wakes it; the
							// flags are checked first, so an earlier notify is not missed.
							while (!enable && !shutdown)
								wait.wait();
						} catch (InterruptedException e) {
						}
					}
					// The flag is checked only between sleeps, so one more callback can be posted
					// after stop().
					while (enable) {
						try {
							Thread.sleep(frequency);
							on = !on;
							final boolean isOn = on;
							handler.post(new Runnable() {
								public void run() {
									if (isOn)
										listener.blinkOn();
									else
										listener.blinkOff();
								}
							});

						} catch (InterruptedException e) {
						}
					}
				}
				System.err.println("blinker killed, as it should");
			}
		};
		blinkThread.start();
	}

	public void start() {
		enable = true;
		synchronized (wait) {
			wait.notifyAll();
		}
	}

	public void stop() {
		enable = false;
	}

	public void shutdown() {
		shutdown = true;
		enable = false;
		synchronized (wait) {
			wait.notifyAll();
		}
	}
}
