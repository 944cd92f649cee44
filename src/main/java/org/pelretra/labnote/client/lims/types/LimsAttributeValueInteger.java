/*
 * Wraps one int as a comparable, serializable integer attribute value, with copying, four-byte
 * stream output and a decimal query constant.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryDecimal;

public class LimsAttributeValueInteger implements LimsAttributeValue, Comparable<LimsAttributeValueInteger>, Serializable {
	private int value;
	
	public LimsAttributeValueInteger(int value) {
		this.value=value;
	}

	@Override
	public int hashCode() {return value;}
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if (obj instanceof LimsAttributeValueInteger) {
			LimsAttributeValueInteger o = (LimsAttributeValueInteger) obj;
			if (value==o.value)
				same = true;
		}
		return same;
	}
	
	@Override
	public String toString() {return ""+value;}
	

	public LimsAttributeValue copy()
	{	return new LimsAttributeValueInteger(value);
	}
	
	public int getValue() {return value;}
	
	public LimsAttributeType getType() {return LimsAttributeTypeInteger.getInstance();}


	/**
	 * Writes exactly four bytes, high byte first, and nothing that identifies the type.
	 */
	public void toStream(DataOutputStream dos) throws IOException
	{	dos.writeInt(value);
	}

	public LimsQuery toQueryConstant() {
		return new LimsQueryDecimal(new BigDecimal(getValue()));
	}

	/**
	 * Comparisons rather than subtraction, so Integer.MIN_VALUE against 1 gives -1 instead of an
	 * overflowed positive result.
	 */
	public int compareTo(LimsAttributeValueInteger o) {
		return value<o.value?-1:(value>o.value?1:0);
	}

	/**
	 * Throws ClassCastException unless b is also an integer value.
	 */
	public int equalTypeCompareto(LimsAttributeValue b) {
		return compareTo((LimsAttributeValueInteger) b);
	}
	
}
