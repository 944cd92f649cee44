/*
 * Implements is.atomic for argument x by type alone. A vector or a matrix gives a scalar TRUE, and
 * any other value gives FALSE.
 */
package org.pelretra.r.stdlib.isas;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueVector;

public class PrimitiveIsAtomic implements RPrimitive
{
	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValue value=env.getReadonlyValue(executor, "x");

		// x is tested as it was looked up, without passing it through the executor first, unlike
		// the is.null primitive.
		if(value instanceof RValueVector)
			return new RValueContainer(RValueVector.createScalar(true));
		if(value instanceof RValueMatrix)
			return new RValueContainer(RValueVector.createScalar(true));
		else
			return new RValueContainer(RValueVector.createScalar(false));
	}
}
