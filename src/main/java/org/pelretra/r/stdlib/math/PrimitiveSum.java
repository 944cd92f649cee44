/*
 * Evaluates each entry gathered in "..." in order and adds all of its elements into one running
 * double. The NA flags of each entry are OR-ed into a single flag that is written onto the result.
 */
package org.pelretra.r.stdlib.math;

import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.stdlib.RPrimitive;
import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueList;
import org.pelretra.r.value.RValueVector;
import org.pelretra.r.value.RawMathUtil;

/**
 * Adds every element of every vector passed through "..." and returns one double scalar, NA if any
 * element is NA.
 */
public class PrimitiveSum implements RPrimitive
{
	@Override
	public RValueContainer exec(RExecutor executor, REnvironment env, String functionName) throws RExecException
	{
		// The cast assumes "..." is bound to a list; its entries may still need evaluation, which
		// happens one by one below.
		RValueList list=(RValueList)env.getReadonlyValue(executor, "...");

		double sum=0;
		boolean na=false;
		for(RValueContainer element:list)
		{
			RValue value=executor.evaluateToValueReadonly(env, element.getReadonly());

			if(value instanceof RValueVector)
			{
				RValueVector vector=(RValueVector)value;
				// RawMathUtil.sum receives the element type, the raw array and the NA flags, so
				// one call covers any atomic type; e.g. c(1,2) then 3L add 3 and then 3, giving 6.
				sum+=RawMathUtil.sum(vector.getAtomicType(), vector.getInternalArray(), vector.getInternalIsNA());
				// NA is tracked apart from the running sum, so one NA flag in any entry marks the
				// whole result, whatever the summed number is.
				for(boolean b:vector.getInternalIsNA())
					na|=b;
			}
			else if(RValue.isNull(value))
				throw new RExecException("Sum over NULL");
			else
				throw new RExecException("TODO handle type "+value.getClass());
		}
		
		// With an empty "..." the loop never runs, so the result is 0 with its NA flag false.
		RValueVector out=RValueVector.createScalar(sum);
		out.getInternalIsNA()[0]=na;
		return new RValueContainer(out);
	}

}
