/*
 * Checked exception that carries only a message string.
 */
package org.pelretra.labnote.client.merging;

public class MergeException extends Exception {
	private static final long serialVersionUID = 1L;

	public MergeException(String msg) {
		super(msg);
	}
}
