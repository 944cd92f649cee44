/*
 * Serves as the base of every interpreter value. It also holds the shared NULL and NA containers,
 * type-combining rules for binary operations, and predicates that sort operator strings into
 * groups. Subclasses must give a readable type name and a clone. The clone is used by
 * RValueContainer.getWritable whenever a value is referenced by more than one container, with
 * currentContainers tracking those references.
 */
package org.pelretra.r.value;

import java.util.HashSet;
import java.util.LinkedList;

import org.pelretra.r.exec.RExecException;

/**
 * A value in R.
 */
public abstract class RValue {

	/**
	 * Shared singletons: every use of NULL or NA refers to the same container, so writers must go
	 * through getWritable to avoid changing them for everyone.
	 */
	public static final RValueContainer NULL = new RValueContainer(new RValueNull());
	public static final RValueContainer NA;

	static {
		// NA is a length-one vector built from true whose only element is then flagged as missing.
		RValueVector vecNA = RValueVector.createScalar(true);
		vecNA.getInternalIsNA()[0] = true;
		NA = new RValueContainer(vecNA);
	}
	
	
	/**
	 * Numbers widen to DOUBLE if either side is DOUBLE, so INTEGER with INTEGER stays INTEGER.
	 * LOGICAL and CHARACTER combine only with themselves, and any other pair, such as LOGICAL with
	 * INTEGER, throws.
	 */
	public static RAtomicType getCommonType(RAtomicType a, RAtomicType b) {
		RAtomicType type;
		if (a.isNumeric() && b.isNumeric())
			type = a==RAtomicType.DOUBLE || b==RAtomicType.DOUBLE ? RAtomicType.DOUBLE : RAtomicType.INTEGER;
		else if (a==RAtomicType.LOGICAL && b==RAtomicType.LOGICAL)
			type = RAtomicType.LOGICAL;
		else if (a==RAtomicType.CHARACTER && b==RAtomicType.CHARACTER)
			type = RAtomicType.CHARACTER;
		else
			throw new RuntimeException("Cannot combine types " + a + " and " + b);
		return type;
	}
	
	/**
	 * Builds a new set on each call; ":" counts as numeric alongside the four arithmetic
	 * operators.
	 */
	public static boolean isNumericOperator(String op) {
		HashSet<String> numops = new HashSet<>();
		numops.add("+");
		numops.add("-");
		numops.add("*");
		numops.add("/");
		numops.add(":");
		return numops.contains(op);
	}
	public static boolean isBooleanOperator(String op) {
		HashSet<String> booleanOps = new HashSet<>();
		booleanOps.add("||");
		booleanOps.add("&&");
		booleanOps.add("!");
		return booleanOps.contains(op);
	}
	public static boolean isBitwiseAnd(String op) {
		return op.equals("&&");
	}
	public static boolean isBitwiseOr(String op) {
		return op.equals("||");
	}
	public static boolean isAssignment(String op) {
		return op.equals("=") || op.equals("<-");
	}
	public static boolean isParamEqual(String op) {
		return op.equals("=");
	}
	public static boolean isSeqColon(String op) { 
		return op.equals(":");
	}
	public static boolean isPlus(String op) { 
		return op.equals("+");
	}
	public static boolean isMinus(String op) { 
		return op.equals("-");
	}
	public static boolean isTimes(String op) { 
		return op.equals("*");
	}
	public static boolean isDiv(String op) { 
		return op.equals("/");
	}
	public static boolean isPower(String op) { 
		return op.equals("^");
	}
	
	/**
	 * Operators whose result keeps the operands' common type, which includes the logical operators
	 * as well as arithmetic and "^".
	 */
	public static boolean isScalarOpSameType(String op) {
		return isPlus(op) || isMinus(op) || isTimes(op) || isDiv(op) || isPower(op)
				|| isBooleanOperator(op);
	}

	/**
	 * Comparison operators, whose result is LOGICAL whatever the operand type.
	 */
	public static boolean isScalarOpMakeBool(String op) {
		return isEquals(op) || isLessThan(op) || isLessEqual(op)
				|| isGreaterThan(op) || isGreaterEqual(op) || isNotEquals(op);
	}
	
	public static boolean isGreaterEqual(String op) {
		// Both ">=" and "=>" are accepted.
		return op.equals(">=") || op.equals("=>");
	}
	public static boolean isGreaterThan(String op) {
		return op.equals(">");
	}
	public static boolean isLessEqual(String op) {
		return op.equals("<=");
	}
	public static boolean isLessThan(String op) {
		return op.equals("<");
	}
	/**
	 * Only vectors can be NA here, and only their first element is checked; every other kind of
	 * value gives false.
	 */
	public static boolean isNA(RValue valData) {
		boolean b = false;
		if (valData instanceof RValueVector) {
			RValueVector v = (RValueVector) valData;
			b = v.getInternalIsNA()[0];
		}
		return b;
	}
	public static boolean isNull(RValue v) {
		return v instanceof RValueNull;
	}
	
	public static boolean isEquals(String op) {
		return op.equals("==");
	}
	public static boolean isNotEquals(String op) {
		return op.equals("!=");
	}
	
	public abstract String getHumanReadbleType() throws RExecException;


	// containers currently referring to this value, used for copy-on-write
	LinkedList<RValueContainer> currentContainers = new LinkedList<RValueContainer>();
	
	/**
	 * Called by RValueContainer.getWritable when the value is shared; the copy starts with an
	 * empty currentContainers list, which the container then fills.
	 */
	public abstract RValue cloneValue() throws RExecException;
	
}
