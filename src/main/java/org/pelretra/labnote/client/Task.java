/*
 * A Thread for background work that reports progress and completion to one TaskListener;
 * subclasses supply run and getPercentage, and check toCancel to stop early.
 */
package org.pelretra.labnote.client;

public abstract class Task extends Thread {
	public interface TaskListener {
		public void taskFinished(Task t);
		public void taskUpdate(Task t);
	}

	protected boolean toCancel = false;

	private TaskListener listener;
	
	/** Return the current progress */
	public abstract double getPercentage();
	
	public Task(TaskListener listener) {
		this.listener = listener;
	}

	protected void updateListener() {
		listener.taskUpdate(this);
	}
	
	/**
	 * notifyAll also wakes a run body waiting on this task's monitor, so it sees toCancel at once.
	 */
	public synchronized void cancel() {
		toCancel = true;
		notifyAll();
	}

	public void taskFinished() {
		listener.taskUpdate(this);
		listener.taskFinished(this);
	}

	public void taskFailed(Exception e) {
		e.printStackTrace();
		taskFinished();
	}
}
