/*
 * Singleton time attribute type registered as dt, holding a long and counted as numeric. Text is
 * parsed with Long.parseLong, and the stream form is one long.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;

public class LimsAttributeTypeTime extends LimsAttributeType {
	private static LimsAttributeTypeTime type;

	public static LimsAttributeTypeTime getInstance() {
		if(type==null) type=new LimsAttributeTypeTime();
		return type;
	}

	private LimsAttributeTypeTime() {}

	@Override
	public LimsAttributeValue createValue() {
		// A new value defaults to the current clock in milliseconds since the epoch, unlike the
		// fixed defaults of the other types.
		return new LimsAttributeValueTime(System.currentTimeMillis());
	}

	@Override
	public String getTypeName() {
		return "dt";
	}

	@Override
	public String toString() {
		return "Time";
	}

	@Override
	public LimsAttributeValue instanceFromString(String value) {
		return new LimsAttributeValueTime(Long.parseLong(value));
	}

	@Override
	public boolean isNumericType() {
		return true;
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream is) throws IOException {
		return new LimsAttributeValueTime(is.readLong());
	}
}
