/*
 * Wraps one long as a comparable, serializable duration attribute value that can be copied,
 * written to a binary stream or turned into a decimal query constant.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryDecimal;

public class LimsAttributeValueDuration implements Comparable<LimsAttributeValueDuration>, LimsAttributeValue, Serializable {
	private long value;
	
	public LimsAttributeValueDuration(long value) {
		this.value=value;
	}

	/**
	 * The cast keeps only the low 32 bits, so 4294967297 hashes to 1; equal values still get equal
	 * hashes.
	 */
	@Override
	public int hashCode() {return (int)value;}
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if (obj instanceof LimsAttributeValueDuration) {
			LimsAttributeValueDuration o = (LimsAttributeValueDuration) obj;
			if (value==o.value)
				same = true;
		}
		return same;
	}
	
	@Override
	public String toString() {return ""+value;}
	

	public LimsAttributeValue copy()
	{	return new LimsAttributeValueDuration(value);
	}
	
	public long getValue() {return value;}
	
	public LimsAttributeType getType() {return LimsAttributeTypeDuration.getInstance();}


	/**
	 * Writes exactly eight bytes, high byte first, and nothing that identifies the type.
	 */
	public void toStream(DataOutputStream dos) throws IOException
	{	dos.writeLong(value);
	}

	public LimsQuery toQueryConstant() {
		return new LimsQueryDecimal(new BigDecimal(getValue()));
	}

	/**
	 * Throws ClassCastException unless b is also a duration value.
	 */
	public int equalTypeCompareto(LimsAttributeValue b) {
		return compareTo((LimsAttributeValueDuration) b);
	}
	
	/**
	 * Comparisons instead of subtraction avoid overflow, so Long.MIN_VALUE against 1 still gives
	 * -1.
	 */
	public int compareTo(LimsAttributeValueDuration b) {
		return value<b.value?-1:(value>b.value?1:0);
	}	
}
