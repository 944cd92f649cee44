/*
 * Singleton map coordinate attribute type registered as map, not counted as numeric, with (0, 0)
 * as its default. Text is read as a pair of decimals; the stream form is two longs read in order.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class LimsAttributeTypeMapcoord extends LimsAttributeType {
	private static LimsAttributeTypeMapcoord type;

	public static LimsAttributeTypeMapcoord getInstance() {
		if(type==null) type=new LimsAttributeTypeMapcoord();
		return type;
	}

	private LimsAttributeTypeMapcoord() {}

	@Override
	public LimsAttributeValue createValue() {
		return new LimsAttributeValueMapcoord(0, 0);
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
		// The "(lat,lng)" form of LimsAttributeValueMapcoord.toString, in decimal degrees.
		String[] p=value.replaceAll("[() ]", "").split(",");
		return new LimsAttributeValueMapcoord(new BigDecimal(p[0]), new BigDecimal(p[1]));
	}

	@Override
	public boolean isNumericType() {
		return false;
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream is) throws IOException {
		return new LimsAttributeValueMapcoord(is.readLong(), is.readLong());
	}
}
