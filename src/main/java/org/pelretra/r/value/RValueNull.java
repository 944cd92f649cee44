package org.pelretra.r.value;

public class RValueNull extends RValue {

	@Override
	public String toString() {
		return "NULL";
	}

	@Override
	public String getHumanReadbleType() {
		return "NULL";
	}

	@Override
	public RValue cloneValue() {
		// Safe to share because NULL has no state.
		return this; // ok as nothing can change it
	}

}
