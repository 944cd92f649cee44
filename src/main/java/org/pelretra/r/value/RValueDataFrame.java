/*
 * Holds a data frame as parallel lists of column names and column vectors that all have the same
 * length. addColumn enforces that length, taking the row count from the first column it is given.
 * ncol is the number of columns added so far.
 */
package org.pelretra.r.value;

import java.util.ArrayList;

import org.pelretra.r.exec.RExecException;

public class RValueDataFrame extends RValue {

	/**
	 * nrow is taken from the first column added, and later columns must match it in
	 * addColumn.
	 */
	private int nrow;
	/**
	 * columnName and columnData are kept in step: the same index gives a column's name and data.
	 */
	private ArrayList<String> columnName = new ArrayList<>();
	private ArrayList<RValueVector> columnData = new ArrayList<>();

	public int nrow() {
		return nrow;
	}

	public int ncol() {
		return columnName.size();
	}

	/**
	 * With no columns yet, nrow is set from this vector before the check, so the first column
	 * always passes. Example: after a 5-element column, adding a 4-element one throws "4 vs 5".
	 */
	public void addColumn(String name, RValueVector data) throws RExecException {
		if (columnData.isEmpty())
			nrow = data.size();
		if (data.size() != nrow)
			throw new RExecException("The vector has the wrong length: " + data.size() + " vs " + nrow);
		columnName.add(name);
		columnData.add(data);
	}

	public RValue applyBinop(String op, RValue valRight) {
		throw new RuntimeException("handle");
	}

	@Override
	public String getHumanReadbleType() {
		return "Data frame";
	}

	@Override
	public RValue cloneValue() {
		throw new RuntimeException();
	}

}
