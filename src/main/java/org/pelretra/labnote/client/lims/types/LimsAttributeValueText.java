/*
 * Wraps a string as a comparable, serializable text attribute value, written to streams through
 * LabnoteUtil and offered to queries as a text constant.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryText;

public class LimsAttributeValueText implements LimsAttributeValue, Comparable<LimsAttributeValueText>, Serializable {
	/**
	 * The empty default is always replaced by the constructor argument, which may be null.
	 */
	private String value="";
	
	public LimsAttributeValueText(String text) {
		value=text;
	}

	/**
	 * A null string hashes to 0.
	 */
	@Override
	public int hashCode() {return value==null?0:value.hashCode();}
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if (obj instanceof LimsAttributeValueText) {
			LimsAttributeValueText o = (LimsAttributeValueText) obj;
			same = LabnoteUtil.equalsNull(value, o.value);
		}
		return same;
	}
	
	@Override
	public String toString() {return value;}
	

	public String getValue() {return value;}
	
	public LimsAttributeType getType() {return LimsAttributeTypeText.getInstance();}


	public void toStream(DataOutputStream dos) throws IOException
	{	LabnoteUtil.writeString(dos, value);
	}

	public LimsQuery toQueryConstant() {
		return new LimsQueryText(getValue());
	}

	public int compareTo(LimsAttributeValueText o) {
		// Ordering follows String.compareTo on UTF-16 code units, so "Z" sorts before "a".
		return value.compareTo(o.value);
	}
	
	/**
	 * Throws ClassCastException unless b is also a text value.
	 */
	public int equalTypeCompareto(LimsAttributeValue b) {
		return compareTo((LimsAttributeValueText) b);
	}

	
}
