/*
 * Content element holding a timestamp as a long, stored as ("time", value).
 * DocumentObjectText.fromTuple replaces it with a value element on load, and hashCode keeps only
 * the low 32 bits of the timestamp.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementTime implements TextElement {

	public long timestamp;

	public TextElementTime(long timestamp) {
		this.timestamp=timestamp;
	}

	public TextElementTime(TupleFormat tf) {
		this(tf.getLong(1));
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("time", timestamp);
	}
	public String toString() {
		return "(time "+timestamp+")";
	}

	public boolean equals(Object obj) {
		return obj instanceof TextElementTime && timestamp==((TextElementTime)obj).timestamp;
	}

	public int hashCode() {
		return (int)timestamp;
	}

	public boolean isContent() {
		return true;
	}
}
