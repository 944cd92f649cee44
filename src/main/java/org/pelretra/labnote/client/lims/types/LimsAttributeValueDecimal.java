/*
 * Decimal attribute value that wraps a BigDecimal. It writes its string form to streams and
 * becomes a LimsQueryDecimal constant; its equality and its order both come from BigDecimal, and
 * the two differ on scale.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryDecimal;

public class LimsAttributeValueDecimal implements LimsAttributeValue, Comparable<LimsAttributeValueDecimal>, Serializable {
	private BigDecimal value;

	public LimsAttributeValueDecimal(BigDecimal text) {
		value=text;
	}

	@Override
	public int hashCode() {
		// Tolerates null, and agrees with equals because BigDecimal.hashCode also depends on
		// scale.
		return value==null ? 0 : value.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals;
		if(obj instanceof LimsAttributeValueDecimal) {
			LimsAttributeValueDecimal o=(LimsAttributeValueDecimal)obj;
			// BigDecimal.equals compares scale too, so 1.5 and 1.50 are unequal here.
			equals=value.equals(o.value);
		} else {
			equals=false;
		}
		return equals;
	}

	@Override
	public String toString() {
		return value.toString();
	}

	public BigDecimal getValue() {
		return value;
	}

	@Override
	public LimsAttributeType getType() {
		return LimsAttributeTypeDecimal.getInstance();
	}

	@Override
	public void toStream(DataOutputStream dos) throws IOException {
		// Read back by LimsAttributeTypeDecimal.instanceFromStream, which rebuilds the same scale
		// from this text.
		LabnoteUtil.writeString(dos, value.toString());
	}

	@Override
	public LimsQuery toQueryConstant() {
		return new LimsQueryDecimal(getValue());
	}

	@Override
	public int compareTo(LimsAttributeValueDecimal o) {
		// Ignores scale, so comparing 1.5 with 1.50 gives 0 even though equals returns false.
		return value.compareTo(o.value);
	}

	@Override
	public int equalTypeCompareto(LimsAttributeValue other) {
		// Throws ClassCastException when other is not a decimal value.
		return compareTo((LimsAttributeValueDecimal)other);
	}
}
