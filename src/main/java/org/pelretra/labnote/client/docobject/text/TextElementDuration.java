/*
 * Content element holding a duration as a long, stored as ("duration", value).
 * DocumentObjectText.fromTuple replaces it with a value element on load, and hashCode keeps only
 * the low 32 bits of the duration.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementDuration implements TextElement {

	public long duration;

	public TextElementDuration(long duration) {
		this.duration=duration;
	}

	public TextElementDuration(TupleFormat tf) {
		this(tf.getLong(1));
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("duration", duration);
	}
	public String toString() {
		return "(duration "+duration+")";
	}

	public boolean equals(Object obj) {
		return obj instanceof TextElementDuration && duration==((TextElementDuration)obj).duration;
	}

	public int hashCode() {
		return (int)duration;
	}

	public boolean isContent() {
		return true;
	}
}
