/*
 * Callback for reporting hashing progress and polling whether the computation should stop early.
 */
package org.pelretra.bioidgen;

public interface HashFeedback {
	public void progress(double percent);
	public boolean shouldCancel();
}
