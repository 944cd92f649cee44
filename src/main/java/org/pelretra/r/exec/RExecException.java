package org.pelretra.r.exec;

/**
 * Exception thrown when evaluating R code
 *
 */
public class RExecException extends Exception {
	/**
	 * Thrown for R-level errors while evaluating code.
	 */
	public RExecException() {
		super();
	}

	public RExecException(String message) {
		super(message);
	}
}
