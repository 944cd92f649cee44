/*
 * Singleton decimal attribute type registered as d, backed by BigDecimal, with zero as its
 * default. Both the text and the stream forms are the BigDecimal string, so scale survives a round
 * trip: "1.50" stays 1.50 rather than becoming 1.5.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;

import org.pelretra.labnote.client.LabnoteUtil;

public class LimsAttributeTypeDecimal extends LimsAttributeType {
	private static LimsAttributeTypeDecimal type;

	public static LimsAttributeTypeDecimal getInstance() {
		if(type==null) type=new LimsAttributeTypeDecimal();
		return type;
	}

	private LimsAttributeTypeDecimal() {}

	@Override
	public LimsAttributeValue createValue() {
		return new LimsAttributeValueDecimal(BigDecimal.ZERO);
	}

	@Override
	public String getTypeName() {
		return "d";
	}

	@Override
	public String toString() {
		return "Decimal";
	}

	@Override
	public LimsAttributeValue instanceFromString(String value) {
		// Throws NumberFormatException for text BigDecimal cannot parse, such as "abc".
		return new LimsAttributeValueDecimal(new BigDecimal(value));
	}

	@Override
	public boolean isNumericType() {
		return true;
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream is) throws IOException {
		// Reads the string that LimsAttributeValueDecimal.toStream writes with writeString.
		return new LimsAttributeValueDecimal(new BigDecimal(LabnoteUtil.readStringN(is, 100)));
	}
}
