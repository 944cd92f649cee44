/*
 * Checks that cancel() wakes a task blocked in wait() on its own monitor, letting run() see
 * toCancel and report to its listener.
 */
package org.pelretra.labnote.client;

import static org.junit.Assert.*;

import org.junit.Test;

public class TaskTest {
	@Test
	public void cancelWakesATaskWaitingOnItself() throws Exception {
		final boolean[] finished = new boolean[1];
		Task t = new Task(new Task.TaskListener() {
			public void taskFinished(Task t) {
				finished[0] = true;
			}

			public void taskUpdate(Task t) {
			}
		}) {
			public double getPercentage() {
				return 0;
			}

			public void run() {
				synchronized (this) {
					// The loop rechecks toCancel after each wakeup; join is bounded so a missed
					// wakeup fails the test instead of hanging it.
					while (!toCancel)
						try {
							wait();
						} catch (InterruptedException e) {
							return;
						}
				}
				taskFinished();
			}
		};
		t.start();
		Thread.sleep(100);
		t.cancel();
		t.join(5000);
		assertTrue(finished[0]);
	}
}
