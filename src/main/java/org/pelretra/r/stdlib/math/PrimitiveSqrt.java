/*
 * Computes the square root of argument x. A vector or matrix computes its own sqrt and the result
 * is returned in a new container, while any other value raises an exception carrying its readable
 * type name.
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

public class PrimitiveSqrt implements RPrimitive
{
	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		RValue value=env.getReadonlyValue(executor, "x");

		RValueContainer container;
		
		// The type test picks which sqrt implementation runs; how NA or negative entries come out
		// is decided inside those methods.
		if(value instanceof RValueVector)
		{
			RValueVector vec=(RValueVector)value;
			container=new RValueContainer(vec.sqrt());
		}
		else if(value instanceof RValueMatrix)
		{
			RValueMatrix vec=(RValueMatrix)value;
			container=new RValueContainer(vec.sqrt());
		}
		else
			throw new RuntimeException("Cannot subset type "+value.getHumanReadbleType());
		return container;
	}
}
