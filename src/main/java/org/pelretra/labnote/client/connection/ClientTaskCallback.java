package org.pelretra.labnote.client.connection;

/**
 * Stop is cooperative: stop() only sets a flag, and the running task must poll shouldStop() and
 * end itself.
 */
public abstract class ClientTaskCallback {
	private boolean shouldStop;

	/**
	 * Call this method to stop the task
	 */
	public void stop() {
		this.shouldStop = true;
	}

	public boolean shouldStop() {
		return shouldStop;
	}

	public abstract void setProgress(double progress);
}
