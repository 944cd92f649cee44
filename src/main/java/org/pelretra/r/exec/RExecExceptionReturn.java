/*
 * Carries the container of a return() call as an exception, so evalCall can unwind to the
 * enclosing call.
 */
package org.pelretra.r.exec;

import org.pelretra.r.value.RValueContainer;

public class RExecExceptionReturn extends RExecException {
	RValueContainer con;
	
	public RExecExceptionReturn(RValueContainer con) {
		this.con = con;
	}
	
	public RExecExceptionReturn(String message) {
		super(message);
	}
}
