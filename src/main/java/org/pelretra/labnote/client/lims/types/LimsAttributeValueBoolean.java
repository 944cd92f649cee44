/*
 * Immutable Boolean attribute value. Equality, hash and order all come from its single flag, with
 * false ordered before true. It writes one boolean to a stream and becomes a text query constant
 * of true or false.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryText;

public class LimsAttributeValueBoolean implements LimsAttributeValue, Comparable<LimsAttributeValueBoolean>, Serializable {
	private boolean value=false;

	public LimsAttributeValueBoolean(boolean value) {
		this.value=value;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal flags give equal hashes.
		return value?1:0;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result=false;
		if(obj instanceof LimsAttributeValueBoolean) {
			LimsAttributeValueBoolean o=(LimsAttributeValueBoolean)obj;
			if(value==o.value) {
				result=true;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return ""+value;
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public LimsAttributeType getType() {
		return LimsAttributeTypeBoolean.getInstance();
	}

	@Override
	public void toStream(DataOutputStream dos) throws IOException {
		dos.writeBoolean(value);
	}

	@Override
	public LimsQuery toQueryConstant() {
		// The query constant is text, not a boolean, for example "false".
		return new LimsQueryText(""+value);
	}

	@Override
	public int compareTo(LimsAttributeValueBoolean o) {
		// Maps false to 0 and true to 1, so false sorts first.
		return Double.compare((value?1:0), (o.value?1:0));
	}

	@Override
	public int equalTypeCompareto(LimsAttributeValue other) {
		// Casts without a check, so a value of another type throws ClassCastException;
		// LimsAttributeValueComparator calls this only when the types are equal.
		return compareTo((LimsAttributeValueBoolean)other);
	}
}
