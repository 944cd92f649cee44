/*
 * Citation attribute value that wraps a CitationRecord. Equality and hash delegate to the record.
 * The text form, the stream form and the query constant all use the record serialized as CSL JSON
 * by JSONCSLWriter, which LimsAttributeTypeCitation parses back.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;

import org.pelretra.citeproclight.io.JSONCSLWriter;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryText;

public class LimsAttributeValueCitation implements LimsAttributeValue, Comparable<LimsAttributeValueCitation>, Serializable {
	/**
	 * Replaced by whatever record the constructor receives.
	 */
	private CitationRecord value=new CitationRecord();

	public LimsAttributeValueCitation(CitationRecord rec) {
		value=rec;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals;
		if(obj instanceof LimsAttributeValueCitation) {
			LimsAttributeValueCitation o=(LimsAttributeValueCitation)obj;
			equals=value.equals(o.value);
		} else {
			equals=false;
		}
		return equals;
	}

	@Override
	public String toString() {
		// toTuple uses this JSON as the tuple text, so fromTuple rebuilds the record through
		// JSONCSLReader; IOException is wrapped because toString cannot throw it.
		try {
			StringWriter sw=new StringWriter();
			JSONCSLWriter.write(value).writeJSONString(sw);
			String s=sw.toString();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public CitationRecord getValue() {
		return value;
	}

	@Override
	public LimsAttributeType getType() {
		return LimsAttributeTypeCitation.getInstance();
	}

	@Override
	public void toStream(DataOutputStream dos) throws IOException {
		StringWriter sw=new StringWriter();
		JSONCSLWriter.write(value).writeJSONString(sw);
		String s=sw.toString();
		// Written as one string, which LimsAttributeTypeCitation.instanceFromStream reads back
		// with readString.
		LabnoteUtil.writeString(dos, s);
	}

	@Override
	public LimsQuery toQueryConstant() {
		// The concatenation calls toString, so the constant holds the JSON text.
		return new LimsQueryText(""+this);
	}

	@Override
	public int compareTo(LimsAttributeValueCitation o) {
		// Orders by the record's own toString text, not by its JSON form.
		return value.toString().compareTo(o.value.toString());
	}

	@Override
	public int equalTypeCompareto(LimsAttributeValue other) {
		// Throws ClassCastException when other is not a citation value.
		return compareTo((LimsAttributeValueCitation)other);
	}
}
