/*
 * Singleton citation attribute type registered as cit, whose values wrap a CitationRecord. Both
 * the text form and the stream form are CSL JSON parsed by JSONCSLReader; on a stream the JSON is
 * held as one string, as written by LimsAttributeValueCitation.toStream.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.IOException;

import org.pelretra.citeproclight.io.JSONCSLReader;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.labnote.client.LabnoteUtil;

public class LimsAttributeTypeCitation extends LimsAttributeType {
	private static LimsAttributeTypeCitation type;

	public static LimsAttributeTypeCitation getInstance() {
		if(type==null) type=new LimsAttributeTypeCitation();
		return type;
	}

	private LimsAttributeTypeCitation() {}

	@Override
	public LimsAttributeValue createValue() {
		// The default value wraps a new, empty CitationRecord.
		return new LimsAttributeValueCitation(new CitationRecord());
	}

	@Override
	public String getTypeName() {
		return "cit";
	}

	@Override
	public String toString() {
		return "Citation";
	}

	@Override
	public LimsAttributeValue instanceFromString(String value) {
		try {
			return new LimsAttributeValueCitation(JSONCSLReader.parse(value));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isNumericType() {
		return false;
	}

	@Override
	public LimsAttributeValue instanceFromStream(DataInputStream is) throws IOException {
		String value=LabnoteUtil.readString(is);
		return new LimsAttributeValueCitation(JSONCSLReader.parse(value));
	}
}
