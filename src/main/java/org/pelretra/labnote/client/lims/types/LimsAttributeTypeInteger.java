/*
 * Singleton integer attribute type registered as i, with 0 as its default, counted as numeric. The
 * stream form is one four-byte int.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;

public class LimsAttributeTypeInteger extends LimsAttributeType {
	private static LimsAttributeTypeInteger type;

	public static LimsAttributeTypeInteger getInstance() {
		if(type==null) type=new LimsAttributeTypeInteger();
		return type;
	}

	private LimsAttributeTypeInteger() {}

	@Override
	public LimsAttributeValue createValue() {
		return new LimsAttributeValueInteger(0);
	}

	@Override
	public String getTypeName() {
		return "i";
	}

	@Override
	public String toString() {
		return "Integer";
	}

	@Override
	public LimsAttributeValue instanceFromString(String value) {
		// Integer.parseInt rejects numbers outside int range, so "3000000000" throws
		// NumberFormatException, and so does "1.5".
		return new LimsAttributeValueInteger(Integer.parseInt(value));
	}

	@Override
	public boolean isNumericType() {
		return true;
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream is) throws IOException {
		return new LimsAttributeValueInteger(is.readInt());
	}
}
