/*
 * Wraps a LIMS attribute value as a content text element, stored as a ("value" nested-tuple) pair
 * whose conversion both ways is handed to LimsAttributeType.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class TextElementValue implements TextElement {
	public LimsAttributeValue value;
	
	public TextElementValue(LimsAttributeValue value) {this.value=value;}
	
	public TextElementValue(TupleFormat tf) {
		this.value=LimsAttributeType.fromTuple(tf.getTuple(1));
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("value", LimsAttributeType.toTuple(value));
	}
	
	public String toString() {return "(value "+value+")";}
	public boolean equals(Object obj) {
		return obj instanceof TextElementValue?
				this.value.equals(((TextElementValue)obj).value)
				: false;
	}
	/**
	 * A fixed hash is still consistent with equals, since equal objects always share it.
	 */
	public int hashCode() {return 2132;}
	
	public boolean isContent() {return true;}
}
