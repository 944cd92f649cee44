/*
 * Contract every attribute value implements: its type, ordering against a value of the same type,
 * conversion to a query constant, and binary writing.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.lims.query.LimsQuery;

public interface LimsAttributeValue {
	/**
	 * Callers must pass a value of the same type; the shown implementations cast and throw
	 * ClassCastException otherwise.
	 */
	public int equalTypeCompareto(LimsAttributeValue other);

	public LimsAttributeType getType();

	public LimsQuery toQueryConstant();

	public void toStream(DataOutputStream dos) throws IOException;
}
