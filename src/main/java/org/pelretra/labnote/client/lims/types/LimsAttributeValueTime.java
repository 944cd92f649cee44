/*
 * Wraps one long as a comparable, serializable time attribute value, with copying, eight-byte
 * stream output and a decimal query constant.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryDecimal;

public class LimsAttributeValueTime implements Comparable<LimsAttributeValueTime>, LimsAttributeValue, Serializable {
	private long value;
	
	public LimsAttributeValueTime(long value) {
		this.value=value;
	}

	/**
	 * Truncates to the low 32 bits, so values that differ only above bit 31 share a hash.
	 */
	@Override
	public int hashCode() {return (int)value;}
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if (obj instanceof LimsAttributeValueTime) {
			LimsAttributeValueTime o = (LimsAttributeValueTime) obj;
			if (value==o.value)
				same = true;
		}
		return same;
	}
	
	@Override
	public String toString() {return ""+value;}
	

	public LimsAttributeValue copy()
	{	return new LimsAttributeValueTime(value);
	}
	
	public long getValue() {return value;}
	
	public LimsAttributeType getType() {return LimsAttributeTypeTime.getInstance();}


	/**
	 * Eight bytes, high byte first, with no type marker.
	 */
	public void toStream(DataOutputStream dos) throws IOException
	{	dos.writeLong(value);
	}

	public LimsQuery toQueryConstant() {
		return new LimsQueryDecimal(new BigDecimal(getValue()));
	}

	/**
	 * Comparisons avoid the overflow that subtraction would give at the extremes of long.
	 */
	public int compareTo(LimsAttributeValueTime o) {
		return value<o.value?-1:(value>o.value?1:0);
	}

	/**
	 * Throws ClassCastException unless b is also a time value.
	 */
	public int equalTypeCompareto(LimsAttributeValue b) {
		return compareTo((LimsAttributeValueTime) b);
	}
	
}
