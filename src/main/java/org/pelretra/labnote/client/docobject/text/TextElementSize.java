/*
 * Non-content marker setting the text size or heading level to one of the STYLE_ constants, stored
 * as ("h", level).
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementSize implements TextElement {

	/**
	 * Canonicalization drops the first size marker when it carries this value, and search text
	 * gets a line break at every size marker whatever its value.
	 */
	public static final int STYLE_PLAIN=0; 
	public static final int STYLE_HEADING1=1; 
	public static final int STYLE_HEADING2=2; 
	public static final int STYLE_HEADING3=3; 
	
	public int size;

	public TextElementSize(int size) {
		this.size=size;
	}

	public TextElementSize(TupleFormat tf) {
		this(tf.getInt(1));
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("h", size);
	}
	public String toString() {
		return "(h "+size+")";
	}
	public boolean isContent() {
		return false;
	}

	public boolean equals(Object obj) {
		return obj instanceof TextElementSize && size==((TextElementSize)obj).size;
	}

	public int hashCode() {
		return size+66;
	}
}
