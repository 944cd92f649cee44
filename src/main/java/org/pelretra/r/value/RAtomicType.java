/*
 * Names the element types an R vector or matrix can hold, plus ANY. isNumeric groups INTEGER and
 * DOUBLE, and toString gives each constant's lowercase R-style name.
 */
package org.pelretra.r.value;

public enum RAtomicType {
	CHARACTER, // String
	INTEGER, // int
	DOUBLE, // double
	LOGICAL, // boolean
	ANY;
	
	
	/**
	 * LOGICAL and CHARACTER count as non-numeric, so getCommonType refuses to mix them with
	 * numbers.
	 */
	public boolean isNumeric() {
		return this == DOUBLE || this == INTEGER;
	}
	
	public String toString() {
		String s;
		if (this==CHARACTER) s="character";
		else if (this==INTEGER) s="integer";
		else if (this==DOUBLE) s="double";
		else if (this==LOGICAL) s="logical";
		else if (this==ANY) s="any";
		else
			throw new RuntimeException("unhandled type tostring");
		
		return s;
	}
	
	
}
