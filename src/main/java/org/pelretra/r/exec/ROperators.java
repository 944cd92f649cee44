/*
 * Checks that both operands of a binary operator are vectors and hands them to
 * RValueVector.applyBinOp. Any other operand type raises RExecException naming both types.
 */
package org.pelretra.r.exec;

import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueVector;

/**
 * Some common ways to do operations
 *
 */
public class ROperators {	
	public static RValue applyBinOp(RValue valLeft, String op, RValue valRight) throws RExecException {
		if (!(valLeft instanceof RValueVector)
			|| !(valRight instanceof RValueVector)) {
			throw new RExecException("unsupported operation on "
				+ valLeft.getHumanReadbleType() + " vs " + valRight.getHumanReadbleType());
		}
		RValueVector a = (RValueVector) valLeft;
		RValueVector b = (RValueVector) valRight;

		return RValueVector.applyBinOp(a, op, b);
	}

}
