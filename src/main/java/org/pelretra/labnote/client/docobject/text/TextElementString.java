/*
 * Content element holding a run of plain text, stored as ("s", text).
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementString implements TextElement {

	public String str;

	public TextElementString(String string) {
		this.str=string;
	}

	public TextElementString(TupleFormat tf) {
		this(tf.getString(1));
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("s", str);
	}
	public String toString() {
		return "(s \""+str+"\")";
	}

	public boolean equals(Object obj) {
		// Two elements are equal when their texts are equal, and hashCode derives from the same
		// text, so the two stay consistent.
		return obj instanceof TextElementString ? str.equals(((TextElementString)obj).str) : false;
	}

	public int hashCode() {
		return str.hashCode();
	}

	public boolean isContent() {
		return true;
	}
}
