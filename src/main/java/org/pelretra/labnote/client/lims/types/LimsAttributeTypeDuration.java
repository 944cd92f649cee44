/*
 * Singleton duration attribute type registered as duration, holding a long and counted as numeric.
 * Text is parsed with Long.parseLong, and the stream form is one eight-byte long.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;

public class LimsAttributeTypeDuration extends LimsAttributeType {
	private static LimsAttributeTypeDuration type;

	public static LimsAttributeTypeDuration getInstance() {
		if(type==null) type=new LimsAttributeTypeDuration();
		return type;
	}

	private LimsAttributeTypeDuration() {}

	@Override
	public LimsAttributeValue createValue() {
		// createValue returns a zero duration.
		return new LimsAttributeValueDuration(0L);
	}

	@Override
	public String getTypeName() {
		return "duration";
	}

	@Override
	public String toString() {
		return "Duration";
	}

	@Override
	public LimsAttributeValue instanceFromString(String value) {
		// Accepts only whole numbers within long range, so "1.5" throws NumberFormatException.
		return new LimsAttributeValueDuration(Long.parseLong(value));
	}

	@Override
	public boolean isNumericType() {
		return true;
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream is) throws IOException {
		return new LimsAttributeValueDuration(is.readLong());
	}
}
