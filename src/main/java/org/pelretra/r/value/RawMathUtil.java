/*
 * Elementwise kernels behind R vector values work directly on raw backing arrays (int[], double[],
 * boolean[] or String[]): arithmetic, comparison, logical AND/OR, type conversion, index
 * subsetting, summing, iteration, sqrt, negation and NOT. Callers pass the source arrays, plus a
 * parallel boolean NA mask where one is used, and an output array they have already allocated; the
 * method fills it in place. Binary kernels recycle each input modulo its length over the output's
 * length, and scalarOp maps an operator string to one of them through the RValue predicates. The
 * array type is chosen by instanceof on an argument or by an RAtomicType parameter, and a
 * mismatched array fails in its cast with ClassCastException.
 */
package org.pelretra.r.value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.pelretra.r.exec.RExecException;

/**
 * Utility methods handling functions defined on primitive raw types
 * 
 */
public class RawMathUtil {


	/**
	 * Add two raw arrays elementwise into out, recycling the inputs
	 */
	public static void plus(final Object a, final Object b, final Object out) {
		// The branch is chosen from out's runtime type; a and b must hold the same primitive type
		// or their casts throw ClassCastException. Recycling example: a of length 2, b of length
		// 1, out of length 5 reads a at 0,1,0,1,0 and b always at 0.
		if (out instanceof int[]) {
			final int[] acast = (int[]) a;
			final int[] bcast = (int[]) b;
			final int[] outcast = (int[]) out;
			for (int i = 0; i < outcast.length; i++) {
				// int addition wraps on overflow, so Integer.MAX_VALUE + 1 gives
				// Integer.MIN_VALUE. If out is non-empty and either input is empty, i % 0 throws
				// ArithmeticException.
				outcast[i] = acast[i % acast.length] + bcast[i % bcast.length];
			}
		} else if (out instanceof double[]) {
			final double[] acast = (double[]) a;
			final double[] bcast = (double[]) b;
			final double[] outcast = (double[]) out;
			for (int i = 0; i < outcast.length; i++) {
				outcast[i] = acast[i % acast.length] + bcast[i % bcast.length];
			}

		} else {
			// boolean[] and String[] outputs land here, so logical and character data must be
			// converted to a numeric type before arithmetic.
			throw new RuntimeException("Unhandled type (should not happen)");
		}
	}

	/**
	 * Subtract the two arrays (a-b) elementwise into out, recycling the inputs
	 */
	public static void minus(final Object a, final Object b, final Object out) {
		if (out instanceof int[]) {
			final int[] acast = (int[]) a;
			final int[] bcast = (int[]) b;
			final int[] outcast = (int[]) out;
			for (int i = 0; i < outcast.length; i++) {
				// Same recycling and wrap-around rules as plus; the order is a minus b, so the
				// first argument is the minuend.
				outcast[i] = acast[i % acast.length] - bcast[i % bcast.length];
			}
		} else if (out instanceof double[]) {
			final double[] acast = (double[]) a;
			final double[] bcast = (double[]) b;
			final double[] outcast = (double[]) out;
			for (int i = 0; i < outcast.length; i++) {
				outcast[i] = acast[i % acast.length] - bcast[i % bcast.length];
			}

		} else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
	}

	/**
	 * Multiply two arrays elementwise into out, recycling the inputs
	 */
	public static void times(final Object a, final Object b, final Object out) {
		if (out instanceof int[]) {
			final int[] acast = (int[]) a;
			final int[] bcast = (int[]) b;
			final int[] outcast = (int[]) out;
			for (int i = 0; i < outcast.length; i++) {
				// int products wrap silently, e.g. 65536 * 65536 gives 0.
				outcast[i] = acast[i % acast.length] * bcast[i % bcast.length];
			}
		} else if (out instanceof double[]) {
			final double[] acast = (double[]) a;
			final double[] bcast = (double[]) b;
			final double[] outcast = (double[]) out;
			for (int i = 0; i < outcast.length; i++) {
				outcast[i] = acast[i % acast.length] * bcast[i % bcast.length];
			}

		} else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
	}

	/**
	 * Divide two arrays (a/b) elementwise into out, recycling the inputs
	 */
	public static void div(final Object a, final Object b, final Object out) {
		if (out instanceof int[]) {
			final int[] acast = (int[]) a;
			final int[] bcast = (int[]) b;
			final int[] outcast = (int[]) out;
			for (int i = 0; i < outcast.length; i++) {
				// Integer division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3. A
				// zero divisor throws ArithmeticException.
				outcast[i] = acast[i % acast.length] / bcast[i % bcast.length];
			}
		} else if (out instanceof double[]) {
			final double[] acast = (double[]) a;
			final double[] bcast = (double[]) b;
			final double[] outcast = (double[]) out;
			for (int i = 0; i < outcast.length; i++) {
				// Double division never throws: 1.0 / 0.0 gives Infinity and 0.0 / 0.0 gives NaN.
				outcast[i] = acast[i % acast.length] / bcast[i % bcast.length];
			}

		} else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
	}

	/**
	 * Raise a to the power b elementwise into out, recycling the inputs
	 */
	public static void power(final double[] a, final double[] b, final double[] out) {
		// Only double arrays are accepted, so integer operands must be widened first. Math.pow(2,
		// 3) gives 8.0, and a negative base with a fractional exponent gives NaN.
		for (int i = 0; i < out.length; i++) {
			out[i] = Math.pow(a[i % a.length], b[i % b.length]);
		}
	}

	/**
	 * Compare two vectors elementwise and store the resulting booleans in out
	 * 
	 * @param op
	 *            operation to compare, must be a comparison
	 */
	public static void scalarMakeBool(final String op, final Object a, final Object b, final Object out) {
		// inputs are recycled over the length of out

		final boolean[] outcast = (boolean[]) out;
		
		// The type is taken from a rather than out, because out is always boolean[] here whatever
		// the operand type.
		if (a instanceof int[]) {
			final int[] acast = (int[]) a;
			final int[] bcast = (int[]) b;

			for (int i = 0; i < outcast.length; i++) {
				// op is tested again on every element, and the first predicate that matches wins;
				// an operator that matches none throws on the first element and leaves out
				// untouched.
				if (RValue.isEquals(op)) {
					outcast[i] = (acast[i % acast.length] == bcast[i % bcast.length]);
				} else if (RValue.isNotEquals(op)) {
					outcast[i] = (acast[i % acast.length] != bcast[i % bcast.length]);
				} else if (RValue.isLessThan(op)) {
					outcast[i] = (acast[i % acast.length] < bcast[i % bcast.length]);
				} else if (RValue.isLessEqual(op)) {
					outcast[i] = (acast[i % acast.length] <= bcast[i % bcast.length]);
				} else if (RValue.isGreaterThan(op)) {
					outcast[i] = (acast[i % acast.length] > bcast[i % bcast.length]);
				} else if (RValue.isGreaterEqual(op)) {
					outcast[i] = (acast[i % acast.length] >= bcast[i % bcast.length]);
				} else {
					throw new RuntimeException("bad compare");
				}
			}

		} else if (a instanceof double[]) {
			final double[] acast = (double[]) a;
			final double[] bcast = (double[]) b;

			for (int i = 0; i < outcast.length; i++) {
				if (RValue.isEquals(op)) {
					// Under IEEE rules any comparison involving NaN is false except !=, which is
					// true.
					outcast[i] = (acast[i % acast.length] == bcast[i % bcast.length]);
				} else if (RValue.isNotEquals(op)) {
					outcast[i] = (acast[i % acast.length] != bcast[i % bcast.length]);
				} else if (RValue.isLessThan(op)) {
					outcast[i] = (acast[i % acast.length] < bcast[i % bcast.length]);
				} else if (RValue.isLessEqual(op)) {
					outcast[i] = (acast[i % acast.length] <= bcast[i % bcast.length]);
				} else if (RValue.isGreaterThan(op)) {
					outcast[i] = (acast[i % acast.length] > bcast[i % bcast.length]);
				} else if (RValue.isGreaterEqual(op)) {
					outcast[i] = (acast[i % acast.length] >= bcast[i % bcast.length]);
				} else {
					throw new RuntimeException("bad compare");
				}
			}

		} else if (a instanceof boolean[]) {
			final boolean[] acast = (boolean[]) a;
			final boolean[] bcast = (boolean[]) b;

			for (int i = 0; i < outcast.length; i++) {
				if (RValue.isEquals(op)) {
					outcast[i] = (acast[i % acast.length] == bcast[i % bcast.length]);
				} else if (RValue.isNotEquals(op)) {
					// XOR of two booleans is true exactly when they differ, which gives the same
					// result as !=.
					outcast[i] = (acast[i % acast.length] ^ bcast[i % bcast.length]);
				} else {
					// Ordering operators such as < are rejected for logical operands.
					throw new RuntimeException("bad compare");
				}
			}

		} else if (a instanceof String[]) {
			final String[] acast = (String[]) a;
			final String[] bcast = (String[]) b;

			for (int i = 0; i < outcast.length; i++) {
				// compareTo orders by UTF-16 code units, so "B" < "a" is true because uppercase
				// letters have lower codes. A null element in a throws NullPointerException.
				final int compare = acast[i % acast.length].compareTo(bcast[i % bcast.length]);
				if (RValue.isEquals(op)) {
					outcast[i] = (compare == 0);
				} else if (RValue.isNotEquals(op)) {
					outcast[i] = (compare != 0);
				} else if (RValue.isLessThan(op)) {
					outcast[i] = (compare < 0);
				} else if (RValue.isLessEqual(op)) {
					outcast[i] = (compare <= 0);
				} else if (RValue.isGreaterThan(op)) {
					outcast[i] = (compare > 0);
				} else if (RValue.isGreaterEqual(op)) {
					outcast[i] = (compare >= 0);
				} else {
					throw new RuntimeException("bad compare");
				}
			}

		} else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
	}
	
	/**
	 * Check elementwise equality of as and bs, storing the results of the comparison in outcast
	 * 
	 * Inputs are recycled over the length of outcast
	 */
	public static void bitwiseEquals(final Object a, final Object b, final boolean[] outcast) {

		// Unlike scalarMakeBool there is no operator argument; the test is always equality, with
		// recycling over outcast's length.
		if (a instanceof int[]) {
			final int[] acast = (int[]) a;
			final int[] bcast = (int[]) b;

			for (int i = 0; i < outcast.length; i++) {
				outcast[i] = (acast[i % acast.length] == bcast[i % bcast.length]);
			}

		} else if (a instanceof double[]) {
			final double[] acast = (double[]) a;
			final double[] bcast = (double[]) b;

			for (int i = 0; i < outcast.length; i++) {
				outcast[i] = (acast[i % acast.length] == bcast[i % bcast.length]);
			}

		} else if (a instanceof boolean[]) {
			final boolean[] acast = (boolean[]) a;
			final boolean[] bcast = (boolean[]) b;

			for (int i = 0; i < outcast.length; i++) {
				outcast[i] = (acast[i % acast.length] == bcast[i % bcast.length]);
			}

		} else if (a instanceof String[]) {
			final String[] acast = (String[]) a;
			final String[] bcast = (String[]) b;

			for (int i = 0; i < outcast.length; i++) {
				// String content is compared with equals rather than reference identity. A null
				// element in a throws NullPointerException.
				outcast[i] = acast[i % acast.length].equals(bcast[i % bcast.length]);
			}

		} else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
	}

	/**
	 * Elementwise AND of as and bs, stored in out. Inputs are recycled.
	 */
	public static void scalarAnd(final Object a, final Object b, final Object out) {
		// Only out is checked; a non-boolean a or b fails in the casts below with
		// ClassCastException.
		if (!(out instanceof boolean[])) {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
		final boolean[] acast = (boolean[]) a;
		final boolean[] bcast = (boolean[]) b;
		final boolean[] outcast = (boolean[]) out;

		for (int i = 0; i < outcast.length; i++) {
			// Both operands are plain array reads, so short-circuiting has no side effect and the
			// result is the logical AND.
			outcast[i] = acast[i % acast.length] && bcast[i % bcast.length];
		}
	}
	
	/**
	 * Elementwise OR of as and bs, stored in out. Inputs are recycled.
	 */
	public static void scalarOr(final Object a, final Object b, final Object out) {
		if (!(out instanceof boolean[])) {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
		final boolean[] acast = (boolean[]) a;
		final boolean[] bcast = (boolean[]) b;
		final boolean[] outcast = (boolean[]) out;

		for (int i = 0; i < outcast.length; i++) {
			outcast[i] = acast[i % acast.length] || bcast[i % bcast.length];
		}
	}



	/**
	 * Perform the operation op on the raw internal arrays for a and b, putting results in out
	 */
	public static void scalarOp(final String op, final Object a, final Object b, final Object out) {
		// Arithmetic operators are tried first, then AND/OR, and comparisons last through
		// isScalarOpMakeBool. The caller must size out and give it the matching type, boolean[]
		// for comparisons.
		if (RValue.isPlus(op)) {
			plus(a, b, out);
		} else if (RValue.isMinus(op)) {
			minus(a, b, out);
		} else if (RValue.isTimes(op)) {
			times(a, b, out);
		} else if (RValue.isDiv(op)) {
			div(a, b, out);
		} else if (RValue.isPower(op)) {
			// The casts require double arrays, so power on integer data throws ClassCastException
			// unless the values were converted first.
			power((double[]) a, (double[]) b, (double[]) out);
		} else if (RValue.isBitwiseAnd(op)) {
			scalarAnd(a, b, out);
		} else if (RValue.isBitwiseOr(op)) {
			scalarOr(a, b, out);
		} else if (RValue.isScalarOpMakeBool(op)) {
			scalarMakeBool(op, a, b, out);
		} else {
			throw new RuntimeException("unknown raw op " + op);
		}
	}
	
	/**
	 * Convert types elementwise, supporting double->integer, integer->double and both to logical
	 * 
	 * Arrays must be of same size
	 */
	public static void convertTo(final Object from, final Object to, final RAtomicType fromType,
			final RAtomicType toType) {
		// Only the INTEGER/DOUBLE pairs and numbers to LOGICAL are handled. Converting a type to
		// itself throws here. The length of from drives the loop, so to must be at least as long.
		if (fromType == RAtomicType.INTEGER && toType == RAtomicType.DOUBLE) {
			final int[] a = (int[]) from;
			final double[] b = (double[]) to;

			for (int i = 0; i < a.length; i++) {
				// Widening int to double is exact for every int value.
				b[i] = a[i];
			}

		} else if (fromType == RAtomicType.DOUBLE && toType == RAtomicType.INTEGER) {
			final double[] a = (double[]) from;
			final int[] b = (int[]) to;

			for (int i = 0; i < a.length; i++) {
				// The narrowing cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2. NaN
				// gives 0, and values beyond the int range clamp to Integer.MAX_VALUE or
				// Integer.MIN_VALUE.
				b[i] = (int) a[i];
			}
		} else if (fromType == RAtomicType.DOUBLE && toType == RAtomicType.LOGICAL) {
			final double[] a = (double[]) from;
			final boolean[] b = (boolean[]) to;

			for (int i = 0; i < a.length; i++) {
				// As in R, any nonzero number is TRUE.
				b[i] = a[i] != 0;
			}
		} else if (fromType == RAtomicType.INTEGER && toType == RAtomicType.LOGICAL) {
			final int[] a = (int[]) from;
			final boolean[] b = (boolean[]) to;

			for (int i = 0; i < a.length; i++) {
				// The same nonzero rule applies to integers, so -3 gives true and 0 gives false.
				b[i] = a[i] != 0;
			}
		} else {
			throw new RuntimeException("Cannot convert " + fromType + " to " + toType);
		}
	}

	/**
	 * Represent internal array as a collection of RValue
	 */
	public static Collection<RValue> asCollection(final Object internalArray, final boolean[] isNA,
			final RAtomicType type) {
		if (type == RAtomicType.INTEGER) {
			final int[] arrInt = (int[]) internalArray;
			// The list is presized to the array length, and each element becomes a fresh scalar
			// RValue in array order.
			final ArrayList<RValue> values = new ArrayList<RValue>(arrInt.length);
			for (int i = 0; i < arrInt.length; i++) {
				values.add(RValueVector.createScalar(Integer.valueOf(arrInt[i])));
			}
			return values;

		} else if (type == RAtomicType.DOUBLE) {
			final double[] arrDouble = (double[]) internalArray;
			final ArrayList<RValue> values = new ArrayList<RValue>(arrDouble.length);
			for (int i = 0; i < arrDouble.length; i++) {
				values.add(RValueVector.createScalar(Double.valueOf(arrDouble[i])));
			}
			return values;

		} else if (type == RAtomicType.CHARACTER) {
			final String[] arrString = (String[]) internalArray;
			final ArrayList<RValue> values = new ArrayList<RValue>(arrString.length);
			for (int i = 0; i < arrString.length; i++) {
				values.add(RValueVector.createScalar(arrString[i]));
			}
			return values;

		} else if (type == RAtomicType.LOGICAL) {
			final boolean[] arrBoolean = (boolean[]) internalArray;
			final ArrayList<RValue> values = new ArrayList<RValue>(arrBoolean.length);
			for (int i = 0; i < arrBoolean.length; i++) {
				values.add(RValueVector.createScalar(Boolean.valueOf(arrBoolean[i])));
			}
			return values;

		} else {
			throw new RuntimeException("unhandled type " + type);
		}
	}

	/**
	 * Copy a subset of internal array data (from) to internal array data (to) based on the 1-based indices given in index;
	 * indices set to zero, NA or beyond the range give NA
	 * 
	 * from->to is elementwise
	 * 
	 * index is converted to integer
	 */
	public static void copySubset(final Object from, final boolean[] fromIsNA, final Object to, final boolean[] toIsNA,
			final RValueVector index) {
		// The index is turned into an integer vector by convertReadOnly, and its internal array
		// and NA mask are read directly below.
		final RValueVector vector = index.convertReadOnly(RAtomicType.INTEGER);
		final int[] ind = (int[]) vector.getInternalArray();
		final boolean[] indIsNA = vector.getInternalIsNA();

		if (from instanceof int[]) {
			final int[] arrfrom = (int[]) from;
			final int[] arrto = (int[]) to;

			// Output position i corresponds to index position i, so to and toIsNA need at least
			// ind.length entries whatever the length of from.
			for (int i = 0; i < ind.length; i++) {
				// This converts the 1-based R index to a 0-based one. For from of length 3 and
				// index [2, 0, 5], get becomes 1, -1 and 4, so only the first copies a value and
				// the other two become NA.
				final int get = ind[i] - 1;
				if (get >= 0 && get < arrfrom.length && !indIsNA[i]) {
					arrto[i] = arrfrom[get];
					toIsNA[i] = fromIsNA[get];
				} else {
					// Only the NA flag is set; arrto[i] keeps whatever value it held before.
					toIsNA[i] = true; // out of range index provides NA
				}
			}

		} else if (from instanceof double[]) {
			final double[] arrfrom = (double[]) from;
			final double[] arrto = (double[]) to;

			for (int i = 0; i < ind.length; i++) {
				final int get = ind[i] - 1;
				if (get >= 0 && get < arrfrom.length && !indIsNA[i]) {
					arrto[i] = arrfrom[get];
					toIsNA[i] = fromIsNA[get];
				} else {
					toIsNA[i] = true; // out of range index provides NA
				}
			}

		} else if (from instanceof String[]) {
			final String[] arrfrom = (String[]) from;
			final String[] arrto = (String[]) to;

			for (int i = 0; i < ind.length; i++) {
				final int get = ind[i] - 1;
				if (get >= 0 && get < arrfrom.length && !indIsNA[i]) {
					arrto[i] = arrfrom[get];
					toIsNA[i] = fromIsNA[get];
				} else {
					toIsNA[i] = true; // out of range index provides NA
				}
			}

		} else {
			// boolean[] sources are not among the handled types and also end up here.
			throw new RuntimeException("unhandled type " + from.getClass());
		}
	}

	/**
	 * Each copy overload allocates a new array of the same length and fills it with
	 * System.arraycopy. A null argument throws NullPointerException.
	 */
	public static boolean[] copy(final boolean[] arr) {
		final boolean[] out = new boolean[arr.length];
		System.arraycopy(arr, 0, out, 0, arr.length);
		return out;
	}

	/**
	 * The new String array refers to the same String objects as the source, which is enough
	 * because strings are immutable.
	 */
	public static String[] copy(final String[] arr) {
		final String[] out = new String[arr.length];
		System.arraycopy(arr, 0, out, 0, arr.length);
		return out;
	}

	public static int[] copy(final int[] arr) {
		final int[] out = new int[arr.length];
		System.arraycopy(arr, 0, out, 0, arr.length);
		return out;
	}

	public static double[] copy(final double[] arr) {
		final double[] out = new double[arr.length];
		System.arraycopy(arr, 0, out, 0, arr.length);
		return out;
	}

	/**
	 * Sum all elements of internal array
	 */
	public static double sum(final RAtomicType type, final Object internalArray, final boolean[] internalIsNA) throws RExecException {

		if (type == RAtomicType.INTEGER) {
			final int[] arrInt = (int[]) internalArray;
			// The total accumulates in an int, so it can wrap before it is widened to double on
			// return.
			int sum = 0;
			for (final int val: arrInt) {
				sum += val;
			}
			return sum;

		} else if (type == RAtomicType.DOUBLE) {
			final double[] arrDouble = (double[]) internalArray;
			// Double addition does not wrap: a sum that is too large becomes Infinity, and any NaN
			// element makes the result NaN.
			double sum = 0;
			for (final double val: arrDouble) {
				sum += val;
			}
			return sum;

		} else if (type == RAtomicType.LOGICAL) {
			final boolean[] arrBoolean = (boolean[]) internalArray;
			// A logical sum counts TRUE entries, so [true, false, true] sums to 2.0.
			int sum = 0;
			for (final boolean val: arrBoolean) {
				if (val) {
					sum += 1;
				}
			}
			return sum;

		} else {
			// This throws the checked RExecException, unlike the RuntimeException used for
			// unexpected types elsewhere in this class.
			throw new RExecException("Cannot make sum of " + type);
		}
	}

	/**
	 * Provide inspection as an iterator
	 */
	public static Iterator<RValue> iterate(final RAtomicType type, final Object internalArray, final boolean[] isNA) {
		// Each branch returns an anonymous iterator with a cursor i. Its instance initializer
		// casts the array, so a wrong array type throws ClassCastException when the iterator is
		// created rather than on the first next().
		if (type == RAtomicType.CHARACTER) {
			return new Iterator<RValue>() {

				int i = 0;
				String[] arr;
				{
					arr = (String[]) internalArray;
				}

				@Override
				public boolean hasNext() {
					// The bound comes from the NA mask, not from arr, so isNA must be no longer
					// than the data array.
					return i < isNA.length;
				}

				@Override
				public RValue next() {
					final RValue ret;
					// At NA positions the read-only NA value is returned and the data slot is not
					// read.
					if (isNA[i]) {
						ret = RValue.NA.getReadonly();
					} else {
						ret = RValueVector.createScalar(arr[i]);
					}
					// next() does not check hasNext(); calling it past the end throws
					// ArrayIndexOutOfBoundsException from isNA[i].
					i += 1;
					return ret;
				}

				@Override
				public void remove() {
					// Not using remove
				}

			};
		} else if (type == RAtomicType.INTEGER) {
			// The integer, double and logical iterators follow the same pattern, differing only in
			// the element type passed to createScalar.
			return new Iterator<RValue>() {

				int i = 0;
				int[] arr;
				{
					arr = (int[]) internalArray;
				}

				@Override
				public boolean hasNext() {
					return i < isNA.length;
				}

				@Override
				public RValue next() {
					final RValue ret;
					if (isNA[i]) {
						ret = RValue.NA.getReadonly();
					} else {
						ret = RValueVector.createScalar(arr[i]);
					}
					i += 1;
					return ret;
				}

				@Override
				public void remove() {
					// Not using remove
				}

			};
		} else if (type == RAtomicType.DOUBLE) {
			return new Iterator<RValue>() {

				int i = 0;
				double[] arr;
				{
					arr = (double[]) internalArray;
				}

				@Override
				public boolean hasNext() {
					return i < isNA.length;
				}

				@Override
				public RValue next() {
					final RValue ret;
					if (isNA[i]) {
						ret = RValue.NA.getReadonly();
					} else {
						ret = RValueVector.createScalar(arr[i]);
					}
					i += 1;
					return ret;
				}

				@Override
				public void remove() {
					// Not using remove
				}

			};
		} else if (type == RAtomicType.LOGICAL) {
			return new Iterator<RValue>() {

				int i = 0;
				boolean[] arr;
				{
					arr = (boolean[]) internalArray;
				}

				@Override
				public boolean hasNext() {
					return i < isNA.length;
				}

				@Override
				public RValue next() {
					final RValue ret;
					if (isNA[i]) {
						ret = RValue.NA.getReadonly();
					} else {
						ret = RValueVector.createScalar(arr[i]);
					}
					i += 1;
					return ret;
				}

				@Override
				public void remove() {
					// Not using remove
				}

			};
		} else {
			throw new RuntimeException("Cannot iterate over this type");
		}
	}

	public static void sqrt(final RAtomicType type, final Object fromInternalArray, final boolean[] fromIsNA, final Object toInternalArray, final boolean[] toIsNA) throws RExecException {
		// Only doubles are accepted, so integer vectors must be converted before sqrt.
		if (type != RAtomicType.DOUBLE) {
			throw new RExecException("Cannot do sqrt on type "+type);
		}

		final double[] arrFrom = (double[]) fromInternalArray;
		final double[] arrTo = (double[]) toInternalArray;
		for (int i = 0; i < arrFrom.length; i++) {
			// A negative input such as -4.0 gives NaN, while its NA flag is copied unchanged from
			// the source.
			arrTo[i] = Math.sqrt(arrFrom[i]);
			toIsNA[i] = fromIsNA[i];
		}
	}
	
	public static void not(final Object fromInternalArray, final boolean[] fromIsNA, final Object toInternalArray, final boolean[] toIsNA) throws RExecException {

		// There is no type check here; a non-boolean array fails in the cast with
		// ClassCastException rather than RExecException.
		final boolean[] arrFrom = (boolean[]) fromInternalArray;
		final boolean[] arrTo = (boolean[]) toInternalArray;
		for (int i = 0; i < arrFrom.length; i++) {
			arrTo[i] = !arrFrom[i];
			toIsNA[i] = fromIsNA[i];
		}
	}
	
	/**
	 * This five-argument overload is unary negation; the three-argument minus above does binary
	 * subtraction with recycling. Each element's NA flag passes through unchanged.
	 */
	public static void minus(final RAtomicType type, final Object fromInternalArray, final boolean[] fromIsNA, final Object toInternalArray, final boolean[] toIsNA) throws RExecException {
		if (type == RAtomicType.DOUBLE) {
			final double[] arrFrom = (double[]) fromInternalArray;
			final double[] arrTo = (double[]) toInternalArray;
			for (int i = 0; i < arrFrom.length; i++) {
				arrTo[i] = -arrFrom[i];
				toIsNA[i] = fromIsNA[i]; 
			}
			
		} else if (type == RAtomicType.INTEGER) {
			final int[] arrFrom = (int[]) fromInternalArray;
			final int[] arrTo = (int[]) toInternalArray;
			for (int i = 0; i < arrFrom.length; i++) {
				// Negating Integer.MIN_VALUE wraps back to Integer.MIN_VALUE.
				arrTo[i] = -arrFrom[i];
				toIsNA[i] = fromIsNA[i]; 
			}
			
		} else {
			// Logical and character vectors cannot be negated and produce this checked error.
			throw new RExecException("Cannot do (-) on type "+type);
		}
		
	}

}
