/*
 * Singleton Boolean attribute type registered as b, with false as its default. Text is parsed with
 * Boolean.parseBoolean, so any string other than a case-insensitive true gives false. The stream
 * form is one boolean, matching what LimsAttributeValueBoolean.toStream writes.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;

public class LimsAttributeTypeBoolean extends LimsAttributeType {
	private static LimsAttributeTypeBoolean type;

	public static LimsAttributeTypeBoolean getInstance() {
		// Created on the first call and reused after that.
		if(type==null) type=new LimsAttributeTypeBoolean();
		return type;
	}

	private LimsAttributeTypeBoolean() {}

	@Override
	public LimsAttributeValue createValue() {
		return new LimsAttributeValueBoolean(false);
	}

	@Override
	public String getTypeName() {
		return "b";
	}

	@Override
	public String toString() {
		return "Boolean";
	}

	@Override
	public LimsAttributeValue instanceFromString(String value) {
		return new LimsAttributeValueBoolean(Boolean.parseBoolean(value));
	}

	@Override
	public boolean isNumericType() {
		return false;
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream is) throws IOException {
		return new LimsAttributeValueBoolean(is.readBoolean());
	}
}
