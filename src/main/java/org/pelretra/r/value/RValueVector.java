/*
 * Holds an R atomic vector as one typed backing array, chosen by an RAtomicType, plus a parallel
 * array of NA flags. Vectors come from allocate or the scalar factories. Binary operators, sqrt,
 * not and unary minus bring operands to a target type with convertReadOnly, allocate an output
 * vector and pass the raw arrays to RawMathUtil to fill it. The getAsScalar helpers read a single
 * value of a given type and map NA to null.
 */
package org.pelretra.r.value;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Iterator;

import org.pelretra.r.exec.RExecException;

public class RValueVector extends RValue implements Iterable<RValue> {

	/**
	 * Selects which of the four typed arrays holds the data; getInternalArray, copyCellTo and
	 * toString all branch on it.
	 */
	private RAtomicType type;
	private int length;

	/**
	 * Only the array matching type is allocated by allocate; the other three stay null.
	 */
	private boolean[] arrBoolean;
	private int[] arrInt;
	private String[] arrString;
	private double[] arrDouble;
	/**
	 * One NA flag per cell. An NA cell still has an ordinary value in the typed array, so readers
	 * must check this flag first.
	 */
	private boolean[] isNA;

	private RValueVector() {
	}

	@Override
	public RValue cloneValue() {
		RValueVector cloned = new RValueVector();
		cloned.length = this.length;
		cloned.type = this.type;
		cloned.arrBoolean = RawMathUtil.copy(this.arrBoolean);
		cloned.arrDouble = RawMathUtil.copy(this.arrDouble);
		cloned.arrInt = RawMathUtil.copy(this.arrInt);
		cloned.arrString = RawMathUtil.copy(this.arrString);
		cloned.isNA = RawMathUtil.copy(this.isNA);
		return cloned;
	}

	/**
	 * When the type already matches, the receiver itself is returned rather than a new vector, so
	 * callers must treat the result as read-only. Otherwise a vector of the same length is filled
	 * by RawMathUtil.convertTo.
	 */
	public RValueVector convertReadOnly(RAtomicType toType) {
		RValueVector newvec = this;
		if (type != toType) {
			newvec = RValueVector.allocate(toType, size());
			RawMathUtil.convertTo(getInternalArray(), newvec.getInternalArray(), type, toType);
			newvec.isNA = RawMathUtil.copy(isNA);
		}
		return newvec;
	}

	/**
	 * Every cell starts non-NA and holds the Java default for its array (0, 0.0, null or false);
	 * any type other than the four handled here is rejected.
	 */
	public static RValueVector allocate(RAtomicType toType, int size) {
		RValueVector v = new RValueVector();
		v.type = toType;
		v.isNA = new boolean[size];
		if (toType == RAtomicType.INTEGER) {
			v.arrInt = new int[size];
		} else if (toType == RAtomicType.DOUBLE) {
			v.arrDouble = new double[size];
		} else if (toType == RAtomicType.CHARACTER) {
			v.arrString = new String[size];
		} else if (toType == RAtomicType.LOGICAL) {
			v.arrBoolean = new boolean[size];
		} else {
			throw new RuntimeException("unhandled type " + toType);
		}
		v.length = size;
		return v;
	}

	/**
	 * Accepts only Integer, Double, String and Boolean; any other object throws, including other
	 * Number subclasses such as Long.
	 */
	public static RValueVector setScalar(Object value) {
		RValueVector v;
		if (value instanceof Integer) {
			v = RValueVector.allocate(RAtomicType.INTEGER, 1);
			v.arrInt[0] = (Integer) value;
		} else if (value instanceof Double) {
			v = RValueVector.allocate(RAtomicType.DOUBLE, 1);
			v.arrDouble[0] = (Double) value;
		} else if (value instanceof String) {
			v = RValueVector.allocate(RAtomicType.CHARACTER, 1);
			v.arrString[0] = (String) value;
		} else if (value instanceof Boolean) {
			v = RValueVector.allocate(RAtomicType.LOGICAL, 1);
			v.arrBoolean[0] = (Boolean) value;
		} else {
			throw new RuntimeException("error setting scalar");
		}
		return v;
	}

	@Override
	public String toString() {
		// Length 0 prints the type followed by (0), length 1 prints the bare value or NA, and
		// longer vectors print every element right-aligned to a shared width.
		int size = size();
		if (size == 0) {
			return type.toString() + "(0)";
		} else if (size == 1) {
			if (isNA[0]) {
				return "NA";
			} else {

				StringBuilder sb = new StringBuilder();
				if (type == RAtomicType.DOUBLE) {
					NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
					nf.setGroupingUsed(false);
					nf.setMaximumFractionDigits(10);
					// The array has one element here, so one value is appended. Locale.ROOT
					// without grouping and at most ten fraction digits means 1234.5 prints as
					// 1234.5 in any locale.
					for (double d : arrDouble) {
						sb.append(nf.format(d));
					}
					return sb.toString();
				} else if (type == RAtomicType.INTEGER) {
					for (int val : arrInt) {
						sb.append(val);
					}
					return sb.toString();
				} else if (type == RAtomicType.CHARACTER) {
					for (String val : arrString) {
						sb.append("\"" + val + "\"");
					}
					return sb.toString();
				} else if (type == RAtomicType.LOGICAL) {
					for (boolean val : arrBoolean) {
						sb.append(val);
					}
					return sb.toString();
				} else {
					throw new RuntimeException("bad type (should not happen)");
				}
			}
		} else {
			Iterator<RValue> it = iterator();
			int col;
			int collen = 0;
			ArrayList<String> srow = new ArrayList<String>(length);
			for (col = 0; col < this.length; col++) {

				String s = it.next().toString();
				srow.add(s);
				if (collen < s.length()) {
					collen = s.length();
				}
			}
			StringBuilder sb = new StringBuilder();
			for (col = 0; col < this.length; col++) {
				String s = srow.get(col);
				// Each element is left-padded to one more than the widest, which also puts a space
				// between elements: 1 and 10 give collen 2 and the output "  1 10".
				for (int i = s.length(); i < collen+1; i++) {
					sb.append(" ");
				}
				sb.append(s);
			}
			return sb.toString();

		}
	}


	public int size() {
		return length;
	}

	public boolean[] getInternalIsNA() {
		return isNA;
	}

	public RAtomicType getAtomicType() {
		return type;
	}

	/**
	 * Both operands are converted to a common type before the operator runs, and the output has
	 * the length of the longer one, or length 0 when either is empty; a cell is NA where either
	 * recycled operand cell is.
	 */
	public static RValue applyBinOp(RValueVector left, String op, RValueVector right) throws RExecException {
		int size = (left.size() == 0 || right.size() == 0) ? 0 : Math.max(left.size(), right.size());
		// "^" computes in doubles whatever the operands, as R does
		RAtomicType commonType = isPower(op) ? RAtomicType.DOUBLE : getCommonType(left.type, right.type);
		// Either operand may come back as the original vector when no conversion is needed, so
		// both are only read from here on.
		RValueVector leftVec = left.convertReadOnly(commonType);
		RValueVector rightVec = right.convertReadOnly(commonType);

		RValueVector out;
		// Operators in the same-type group produce commonType results and those in the make-bool
		// group produce LOGICAL results; in both, RawMathUtil writes straight into the output's
		// backing array.
		if (isScalarOpSameType(op)) {
			out = RValueVector.allocate(commonType, size);
			RawMathUtil.scalarOp(op, leftVec.getInternalArray(), rightVec.getInternalArray(), out.getInternalArray());
		} else if (isScalarOpMakeBool(op)) {
			out = RValueVector.allocate(RAtomicType.LOGICAL, size);
			RawMathUtil.scalarOp(op, leftVec.getInternalArray(), rightVec.getInternalArray(), out.getInternalArray());
		} else if (isSeqColon(op)) {
			// The sequence operator does no recycling: each operand must be exactly one cell, and
			// the output length comes from the values, not from size.
			if (leftVec.size() != 1 || rightVec.size() != 1) {
				throw new RExecException("For : the values should have size 1");
			}
			if (commonType == RAtomicType.INTEGER) {
				int from = leftVec.getIntScalar();
				int to = rightVec.getIntScalar();
				// The count is inclusive, so 2:5 gives 4 values, 2 through 5, and 5:2 the same downwards.
				int step = from <= to ? 1 : -1;
				int num = (to - from) * step + 1;
				out = RValueVector.allocate(commonType, num);
				for (int i = 0; i < num; i++) {
					out.arrInt[i] = from + i * step;
				}
			} else if (commonType == RAtomicType.DOUBLE) {
				double from = leftVec.getDoubleScalar();
				double to = rightVec.getDoubleScalar();
				// The count is floored, so 1.5:4 gives 3 values: 1.5, 2.5 and 3.5 (3.5:1 gives 3.5, 2.5, 1.5).
				int step = from <= to ? 1 : -1;
				int num = (int)Math.floor((to - from) * step) + 1;
				out = RValueVector.allocate(commonType, num);
				for (int i = 0; i < num; i++) {
					out.arrDouble[i] = from + i * step;
				}
			} else {
				throw new RuntimeException("Cannot make a sequence of type " + leftVec.type);
			}
		} else {
			throw new RuntimeException("Unhandled operator " + op);
		}
		// The NA pass is skipped for the sequence, whose length is unrelated to size and whose
		// cells stay non-NA. For the others the indices recycle, so with lengths 4 and 2, cell 3
		// is NA if left cell 3 or right cell 1 is.
		if (!isSeqColon(op))
			for (int i = 0; i < size; i++)
				out.isNA[i] = left.isNA[i % left.size()] || right.isNA[i % right.size()];
		return out;
	}



	/**
	 * Returns the live backing array typed as Object, so writes through it change this vector;
	 * RawMathUtil relies on this to fill outputs in place.
	 */
	public Object getInternalArray() {
		Object arrInt;
		if (type == RAtomicType.INTEGER) {
			arrInt = this.arrInt;
		} else if (type == RAtomicType.DOUBLE) {
			arrInt = this.arrDouble;
		} else if (type == RAtomicType.LOGICAL) {
			arrInt = this.arrBoolean;
		} else if (type == RAtomicType.CHARACTER) {
			arrInt = this.arrString;
		} else {
			throw new RuntimeException("Unhandled type (should not happen)");
		}
		return arrInt;
	}

	/**
	 * Number values are passed on unchanged, so only Integer and Double succeed; null and any
	 * other class throw.
	 */
	public static RValueVector createScalar(Object num) {
		RValueVector vector;
		if (num instanceof Number) {
			vector = RValueVector.setScalar((Number) num);
		} else if (num instanceof String) {
			vector = RValueVector.setScalar((String) num);
		} else if (num instanceof Boolean) {
			vector = RValueVector.setScalar((Boolean) num);
		} else {
			if (num == null) {
				throw new RuntimeException("createScalar called for null");
			} else {
				throw new RuntimeException("bad type for " + num.getClass());
			}
		}
		return vector;
	}

	/**
	 * Only this getter checks the type. The scalar getters all read cell 0 without checking length
	 * or NA, so an empty vector throws an index error.
	 */
	public boolean getBooleanScalar() {
		if (type != RAtomicType.LOGICAL) {
			throw new RuntimeException();
		}
		return arrBoolean[0];
	}

	public String getStringScalar() {
		return arrString[0];
	}

	private int getIntScalar() {
		return arrInt[0];
	}

	private double getDoubleScalar() {
		return arrDouble[0];
	}

	public boolean getIsScalarNA() {
		return isNA[0];
	}

	@Override
	public String getHumanReadbleType() throws RExecException {
		return "Vector";
	}

	/**
	 * The branch follows this vector's type, so toVec must be of the same type; for a vector built
	 * by allocate, the other typed arrays are null.
	 */
	public void copyCellTo(int fromPos, RValueVector toVec, int toPos) {

		toVec.isNA[toPos] = this.isNA[fromPos];
		if (type == RAtomicType.INTEGER) {
			toVec.arrInt[toPos] = this.arrInt[fromPos];
		} else if (type == RAtomicType.DOUBLE) {
			toVec.arrDouble[toPos] = this.arrDouble[fromPos];
		} else if (type == RAtomicType.CHARACTER) {
			toVec.arrString[toPos] = this.arrString[fromPos];
		} else if (type == RAtomicType.LOGICAL) {
			toVec.arrBoolean[toPos] = this.arrBoolean[fromPos];
		} else {
			throw new RuntimeException("copycellto");
		}
	}

	@Override
	public Iterator<RValue> iterator() {
		return RawMathUtil.iterate(type, getInternalArray(), getInternalIsNA());
	}


	/**
	 * The output has one cell per entry of indRow and keeps this vector's type;
	 * RawMathUtil.copySubset copies the chosen cells and their NA flags.
	 */
	public RValue subset(RValueVector indRow) {
		RValueVector out = RValueVector.allocate(this.type, indRow.size());
		RawMathUtil.copySubset(this.getInternalArray(), this.isNA, out.getInternalArray(), out.isNA, indRow);
		return out;
	}

	/**
	 * Rejects anything but a single-cell vector, converts that cell to INTEGER and returns null
	 * when it is NA, so callers get a plain value or null.
	 */
	public static Integer getAsScalarInt(RValue valNCol) throws RExecException {
		if (!(valNCol instanceof RValueVector)) {
			throw new RExecException("Expecting scalar integer");
		}
		RValueVector v = (RValueVector) valNCol;
		if (v.size() != 1) {
			throw new RExecException("Expecting scalar integer");
		}
		v = v.convertReadOnly(RAtomicType.INTEGER);
		return v.getIsScalarNA() ? null : v.getIntScalar();
	}

	public static Boolean getAsScalarBoolean(RValue valNCol) throws RExecException {
		if (!(valNCol instanceof RValueVector)) {
			throw new RExecException("Expecting scalar boolean");
		}
		RValueVector v = (RValueVector) valNCol;
		if (v.size() != 1) {
			throw new RExecException("Expecting scalar boolean");
		}
		v = v.convertReadOnly(RAtomicType.LOGICAL);
		return v.getIsScalarNA() ? null : v.getBooleanScalar();
	}

	public static Double getAsScalarDouble(RValue valMean) throws RExecException {
		if (!(valMean instanceof RValueVector)) {
			throw new RExecException("Expecting scalar double");
		}
		RValueVector v = (RValueVector) valMean;
		if (v.size() != 1) {
			throw new RExecException("Expecting scalar double");
		}
		v = v.convertReadOnly(RAtomicType.DOUBLE);
		return v.getIsScalarNA() ? null : v.getDoubleScalar();
	}


	public static String getAsScalarString(RValueVector valMean) throws RExecException {
		if (!(valMean instanceof RValueVector)) {
			throw new RExecException("Expecting scalar character");
		}
		RValueVector v = (RValueVector) valMean;
		if (v.size() != 1) {
			throw new RExecException("Expecting scalar character");
		}
		v = v.convertReadOnly(RAtomicType.CHARACTER);
		return v.getIsScalarNA() ? null : v.getStringScalar();
	}

	/**
	 * The input is brought to DOUBLE first and the output is always DOUBLE; RawMathUtil fills both
	 * the values and the output NA flags.
	 */
	public RValueVector sqrt() throws RExecException {
		RValueVector from = this.convertReadOnly(RAtomicType.DOUBLE);
		RValueVector out = RValueVector.allocate(RAtomicType.DOUBLE, this.size());

		RawMathUtil.sqrt(from.type, from.getInternalArray(), from.isNA, out.getInternalArray(), out.isNA);

		return out;
	}

	public RValue not() throws RExecException {
		RValueVector from = this.convertReadOnly(RAtomicType.LOGICAL);
		RValueVector out = RValueVector.allocate(RAtomicType.LOGICAL, this.size());

		RawMathUtil.not(from.getInternalArray(), from.isNA, out.getInternalArray(), out.isNA);

		return out;
	}

	/**
	 * Unlike sqrt and not, there is no conversion: the output keeps this vector's type, which is
	 * passed so RawMathUtil can pick the array to negate.
	 */
	public RValue minus() throws RExecException {
		RValueVector out = RValueVector.allocate(type, this.size());

		RawMathUtil.minus(type, getInternalArray(), isNA, out.getInternalArray(), out.isNA);

		return out;
	}
}
