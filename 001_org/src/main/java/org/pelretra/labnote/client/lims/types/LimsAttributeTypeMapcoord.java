package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Map coordinate type.
 */
public class LimsAttributeTypeMapcoord extends LimsAttributeType {
	private static LimsAttributeTypeMapcoord type;

	public static LimsAttributeTypeMapcoord getInstance() {
		if(type==null) type=new LimsAttributeTypeMapcoord();
		return type;
	}

	private LimsAttributeTypeMapcoord() {}

	@Override
	public LimsAttributeValue createValue() {
		// createValue and instanceFromString return time values, while the stream holds two longs.
		return new LimsAttributeValueTime(System.currentTimeMillis());
	}

	@Override
	public String getTypeName() {
		return "map";
	}

	@Override
	public String toString() {
		return "Mapcoord";
	}

	@Override
	public LimsAttributeValue instanceFromString(String value) {
		return new LimsAttributeValueTime(Long.parseLong(value));
	}

	@Override
	public boolean isNumericType() {
		return false;
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream is) throws IOException {
		// The two longs are read in the order they appear in the stream.
		return new LimsAttributeValueMapcoord(is.readLong(), is.readLong());
	}
}
