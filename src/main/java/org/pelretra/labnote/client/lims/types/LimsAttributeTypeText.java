/*
 * Singleton text attribute type registered as t, with an empty string as its default. Text is
 * taken as given, and the stream form is read with LabnoteUtil.readStringN.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;

public class LimsAttributeTypeText extends LimsAttributeType {
	private static LimsAttributeTypeText type;

	public static LimsAttributeTypeText getInstance() {
		if(type==null) type=new LimsAttributeTypeText();
		return type;
	}

	private LimsAttributeTypeText() {}

	@Override
	public LimsAttributeValue createValue() {
		return new LimsAttributeValueText("");
	}

	@Override
	public String getTypeName() {
		return "t";
	}

	@Override
	public String toString() {
		return "Text";
	}

	@Override
	public LimsAttributeValue instanceFromString(String value) {
		// No parsing is done, so any string, even one that looks numeric, becomes a text value.
		return new LimsAttributeValueText(value);
	}

	@Override
	public boolean isNumericType() {
		return false;
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream is) throws IOException {
		return new LimsAttributeValueText(LabnoteUtil.readStringN(is, 5000));
	}
}
