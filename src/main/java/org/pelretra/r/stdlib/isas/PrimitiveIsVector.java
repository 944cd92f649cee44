/*
 * Implements is.vector for argument x. It returns a scalar TRUE only when x is an RValueVector,
 * and FALSE for everything else.
 */
package org.pelretra.r.stdlib.isas;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueVector;

public class PrimitiveIsVector implements RPrimitive
{
	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValue value=env.getReadonlyValue(executor, "x");

		// There is no matrix branch, unlike the is.atomic primitive, so a matrix here yields
		// FALSE.
		if(value instanceof RValueVector)
			return new RValueContainer(RValueVector.createScalar(true));
		else
			return new RValueContainer(RValueVector.createScalar(false));
	}
}
