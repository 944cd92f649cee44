/*
 * Stores an R matrix as one flat column-major array of its atomic type, with a parallel isNA
 * array. Only the array matching type is allocated; allocate, cloneValue and the private
 * constructor are the ways to build one. Operations convert the input to the type they need
 * through convertReadOnly, allocate a new matrix for the result and let RawMathUtil fill the
 * arrays. subset turns row and column selections into 1-based flat indices and copies those
 * elements into a new matrix, or into a vector when a dimension collapses.
 */
package org.pelretra.r.value;

import java.util.ArrayList;
import java.util.Iterator;

import org.pelretra.r.exec.RExecException;

public class RValueMatrix extends RValue implements Iterable<RValue> {

	private boolean arrBoolean[];
	private double arrDouble[];
	private int arrInt[];
	private String arrString[];
	private boolean isNA[];
	private RAtomicType type;
	private int nrow, ncol;

	private RValueMatrix() {
	}

	@Override
	public String getHumanReadbleType() throws RExecException {
		return "Matrix";
	}

	public int size() {
		return nrow*ncol;
	}

	public int nrow() {
		return nrow;
	}

	public int ncol() {
		return ncol;
	}
	
	public boolean[] getInternalIsNA() {
		return isNA;
	}
	public RAtomicType getAtomicType() {
		return type;
	}

	/**
	 * Returns the receiver itself when the type already matches, otherwise a converted copy, so
	 * the result must not be written to.
	 */
	public RValueMatrix convertReadOnly(RAtomicType toType) {
		RValueMatrix newvec = this;
		if (type != toType) {
			newvec = allocate(toType, nrow, ncol);
			RawMathUtil.convertTo(getInternalArray(), newvec.getInternalArray(), type, toType);
		}
		return newvec;
	}

	public static RValueMatrix allocate(RAtomicType toType, int nrow, int ncol) {
		RValueMatrix v = new RValueMatrix();
		v.type = toType;
		v.ncol = ncol;
		v.nrow = nrow;
		int size = nrow*ncol;
		v.isNA = new boolean[size];
		if (toType == RAtomicType.INTEGER)
			v.arrInt = new int[size];
		else if (toType == RAtomicType.DOUBLE)
			v.arrDouble = new double[size];
		else if (toType == RAtomicType.CHARACTER)
			v.arrString = new String[size];
		else if (toType == RAtomicType.LOGICAL)
			v.arrBoolean = new boolean[size];
		else
			throw new RuntimeException("unhandled type " + toType);
		return v;
	}

	/**
	 * Elements come from the iterator in column-major order, which fills the grid one column at a
	 * time. len holds each row's running width, and after every column all rows are padded to the
	 * widest plus one space. Example: a first column of "1" and "10" gives widths 1 and 2, so both
	 * rows are padded to 3.
	 */
	public String toString() {
		Iterator<RValue> it=iterator();
		
		int len[]=new int[nrow];
		ArrayList<StringBuilder> srows=new ArrayList<>();
		for(int i=0;i<nrow;i++)
			srows.add(new StringBuilder());
		
		for(int col=0;col<ncol;col++) {
			int maxlen=0;
			for(int row=0;row<nrow;row++) {
				String s=it.next().toString();
				len[row]+=s.length();
				srows.get(row).append(s);

				if (len[row]>maxlen)
					maxlen=len[row];
			}
			maxlen++;
			for(int row=0;row<nrow;row++) {
				while (len[row]<maxlen) {
					srows.get(row).append(" ");
					len[row]++;
				}
			}
		}

		StringBuilder sb=new StringBuilder();
		for(StringBuilder s:srows) {
			sb.append(s);
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Only the element counts have to agree, not the shapes, and the result takes a's dimensions.
	 * Example: INTEGER + DOUBLE converts both to DOUBLE and returns a DOUBLE matrix, while "<"
	 * gives a LOGICAL matrix.
	 */
	public static RValue applyBinOp(RValueMatrix a, String op, RValueMatrix b) throws RExecException {
		int size = a.size();
		if (b.size() != size)
			throw new RuntimeException("Unequal sizes of vectors");
		// Throws for types that cannot be combined, such as LOGICAL with DOUBLE.
		RAtomicType commonType = RValue.getCommonType(a.type, b.type);
		RValueMatrix matrix = a.convertReadOnly(commonType);
		RValueMatrix matrix1 = b.convertReadOnly(commonType);
		RValueMatrix out;
		if (RValue.isScalarOpSameType(op)) {
			out = allocate(commonType, matrix.nrow, matrix.ncol);
			RawMathUtil.scalarOp(op, matrix.getInternalArray(), matrix1.getInternalArray(), out.getInternalArray());
		} else if (RValue.isScalarOpMakeBool(op)) {
			out = allocate(RAtomicType.LOGICAL, matrix.nrow, matrix.ncol);
			RawMathUtil.scalarOp(op, matrix.getInternalArray(), matrix1.getInternalArray(), out.getInternalArray());
		} else {
			throw new RuntimeException("Unhandled operator " + op);
		}

		return out;
	}

	/**
	 * Returns the array matching the type: INTEGER, DOUBLE, CHARACTER or LOGICAL.
	 */
	public Object getInternalArray() {
		if (type == RAtomicType.INTEGER)
			return arrInt;
		else if (type == RAtomicType.DOUBLE)
			return arrDouble;
		else if (type == RAtomicType.CHARACTER)
			return arrString;
		else if (type == RAtomicType.LOGICAL)
			return arrBoolean;
		else
			throw new RuntimeException("Unhandled type (should not happen)");
	}

	// column-major flat index, 0-based
	public int computeFlatIndexC(int row, int col) {
		return col*nrow+row;
	}

	@Override
	public Iterator<RValue> iterator() {
		return RawMathUtil.iterate(type, getInternalArray(), getInternalIsNA());
	}
	
	@Override
	public RValue cloneValue() {
		RValueMatrix cloned=new RValueMatrix();
		cloned.ncol=ncol;
		cloned.nrow=nrow;
		cloned.type=type;
		cloned.arrBoolean=RawMathUtil.copy(arrBoolean);
		cloned.arrDouble=RawMathUtil.copy(arrDouble);
		cloned.arrInt=RawMathUtil.copy(arrInt);
		cloned.arrString=RawMathUtil.copy(arrString);
		cloned.isNA=RawMathUtil.copy(isNA);
		return cloned;
				
	}
	
	
	/**
	 * Row and column selections are 1-based index vectors converted to integer, and null selects
	 * every row or every column.
	 */
	public RValue subset(RValueVector valRow, RValueVector valCol, boolean dropDim) {
		int indRow[];
		if (valRow!=null) {
			indRow=(int[]) valRow.convertReadOnly(RAtomicType.INTEGER).getInternalArray();
		} else {
			indRow=new int[nrow];
			for(int i=0;i<nrow;i++)
				indRow[i]=i+1;
		}
		
		int indCol[];
		if (valCol!=null) {
			indCol=(int[]) valCol.convertReadOnly(RAtomicType.INTEGER).getInternalArray();
		} else {
			indCol=new int[ncol];
			for(int i=0;i<ncol;i++)
				indCol[i]=i+1;
		}

		// Example: in a 3x2 matrix, row 2 with columns 1 and 2 gives the 1-based flat indices 2
		// and 5.
		ArrayList<Integer> arr=new ArrayList<>(nrow*ncol);
		for(int col:indCol) {
			for(int row:indRow) {
				// Built column by column, as the storage is column-major.
				arr.add(RValueMatrix.this.computeFlatIndexC(row-1, col-1)+1);
			}
		}
		
		System.err.println(arr);
		
		RValueVector indv=RValueVector.allocate(RAtomicType.INTEGER, arr.size());
		int arrindex[]=(int[]) indv.getInternalArray();
		for(int i=0;i<arrindex.length;i++)
			arrindex[i]=arr.get(i);
		
		Object toInternalArray;
		boolean toInternalIsNA[];
		RValue ret;
		
		// The result stays a matrix when both dimensions keep more than one index, when dropDim is
		// false, or when nothing is selected. Otherwise a single row or column drops to a plain
		// vector.
		if ((indRow.length>1 && indCol.length>1) || !dropDim || indRow.length*indCol.length==0) {
			RValueMatrix newmat=allocate(type, indRow.length, indCol.length);
			toInternalArray = newmat.getInternalArray();
			toInternalIsNA = newmat.getInternalIsNA();
			ret = newmat;
		} else {
			//its a vector
			RValueVector newv=RValueVector.allocate(type, arrindex.length);
			toInternalArray = newv.getInternalArray();
			toInternalIsNA = newv.getInternalIsNA();
			ret = newv;
		}
		
		// The index vector holds 1-based flat positions into this matrix's arrays.
		RawMathUtil.copySubset(getInternalArray(), getInternalIsNA(), toInternalArray, toInternalIsNA, indv);

		return ret;
	}


	/**
	 * Works in DOUBLE whatever the source type, so an INTEGER matrix gives a DOUBLE result.
	 */
	public RValueMatrix sqrt() throws RExecException {
		RValueMatrix from = convertReadOnly(RAtomicType.DOUBLE);
		RValueMatrix out = allocate(RAtomicType.DOUBLE, nrow, ncol);
		RawMathUtil.sqrt(from.type, from.getInternalArray(), from.isNA, out.getInternalArray(), out.isNA);
		return out;
	}

	/**
	 * Converts to LOGICAL first, so the result is always LOGICAL.
	 */
	public RValue not() throws RExecException {
		RValueMatrix from = convertReadOnly(RAtomicType.LOGICAL);
		RValueMatrix out = allocate(RAtomicType.LOGICAL, nrow,ncol);
		RawMathUtil.not(from.getInternalArray(), from.isNA, out.getInternalArray(), out.isNA);
		return out;
	}

	/**
	 * Unlike sqrt and not, keeps the matrix's own type.
	 */
	public RValue minus() throws RExecException {
		RValueMatrix out = allocate(type, nrow,ncol);
		RawMathUtil.minus(type, getInternalArray(), isNA, out.getInternalArray(), out.isNA);
		return out;
	}

}
