/*
 * Contract for built-in functions: exec gets the executor, the call's environment, and the name it
 * was called under, letting one class serve several names.
 */
package org.pelretra.r.stdlib;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RValueContainer;

public interface RPrimitive {
	public RValueContainer exec(RExecutor executor,REnvironment env,String functionName) throws RExecException;
}
