/*
 * Non-content marker that sets italic on or off, stored as ("i", "true"/"false"). On reading, any
 * string but "true" means off, and canonicalization drops the first italic marker when it is off.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementItalic implements TextElement {

	public boolean enabled;

	public TextElementItalic(boolean enabled) {
		this.enabled=enabled;
	}

	public TextElementItalic(TupleFormat tf) {
		this(tf.getString(1).equals("true"));
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("i", ""+enabled);
	}
	public String toString() {
		return "(i "+enabled+")";
	}
	public boolean isContent() {
		return false;
	}

	public boolean equals(Object obj) {
		return obj instanceof TextElementItalic && enabled==((TextElementItalic)obj).enabled;
	}

	public int hashCode() {
		return enabled?34523:2377;
	}
}
