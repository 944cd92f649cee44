/*
 * Stands for a missing attribute value: all instances are equal, hash to 0 and compare as 0, and
 * none carries a type, query constant or stream data.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.lims.query.LimsQuery;

/**
 * Attribute value representing NULL
 */
public class LimsAttributeValueNULL implements LimsAttributeValue, Comparable<LimsAttributeValueNULL>, Serializable {
	public LimsAttributeValueNULL() {
	}
	@Override
	public int hashCode() {
		return 0;
	}
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof LimsAttributeValueNULL);
	}
	@Override
	public String toString() {return "NULL";}
	

	/**
	 * No type exists for this value, so null is returned, as toQueryConstant below also does.
	 */
	public LimsAttributeType getType() {return null;}

	/**
	 * Writes no bytes at all.
	 */
	public void toStream(DataOutputStream dos) throws IOException
	{
	}

	public LimsQuery toQueryConstant() { return null; }
	public int compareTo(LimsAttributeValueNULL o) {
		return 0;
	}
	public int equalTypeCompareto(LimsAttributeValue b) {
		return compareTo((LimsAttributeValueNULL) b);
	}
}
