/*
 * Implements unary minus for argument x. A vector or a matrix negates itself through its own minus
 * method, and the result goes into a new container. Any other type stops execution with an
 * exception that names the type.
 */
package org.pelretra.r.stdlib.math;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueVector;

public class PrimitiveMinus implements RPrimitive
{
	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValue value=env.getReadonlyValue(executor, "x");

		RValueContainer container;
		
		// The type test picks which minus implementation runs; how each element, including NA, is
		// negated is decided by that method, not here.
		if(value instanceof RValueVector)
		{
			RValueVector vec=(RValueVector)value;
			container=new RValueContainer(vec.minus());
		}
		else if(value instanceof RValueMatrix)
		{
			RValueMatrix vec=(RValueMatrix)value;
			container=new RValueContainer(vec.minus());
		}
		else
			throw new RuntimeException("Cannot negate type "+value.getHumanReadbleType());
		return container;
	}
}
