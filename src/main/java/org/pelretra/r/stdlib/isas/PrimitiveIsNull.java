/*
 * Implements is.null. It reads argument x, resolves it through the executor, and wraps the outcome
 * of RValue.isNull in a new scalar.
 */
package org.pelretra.r.stdlib.isas;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVector;

public class PrimitiveIsNull implements RPrimitive
{
	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValue value=env.getReadonlyValue(executor, "x");
		
		// The binding is handed to the executor before the test, so x is judged on the value the
		// executor returns rather than on the raw binding.
		value=executor.evaluateToValueReadonly(env, value);
		
		return new RValueContainer(RValueVector.createScalar(RValue.isNull(value)));
	}
}
