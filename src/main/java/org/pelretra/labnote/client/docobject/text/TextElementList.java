/*
 * Content element marking list structure: the start of an ordered or unordered list, a new item,
 * or the end of a list, stored as ("list", code).
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementList implements TextElement {

	public ListType value;

	public TextElementList(ListType listType) {
		this.value=listType;
	}

	/**
	 * Accepts only the codes ul, ol, n and e, and anything else throws; these codes must stay in
	 * step with the enum codes that toTuple writes.
	 */
	public TextElementList(TupleFormat tf) {
		String s=tf.getString(1);
		if(s.equals("ul")) {
			this.value=ListType.UNORDERED;
		} else if(s.equals("ol")) {
			this.value=ListType.ORDERED;
		} else if(s.equals("n")) {
			this.value=ListType.NEWELEMENT;
		} else if(s.equals("e")) {
			this.value=ListType.ENDLIST;
		} else
			throw new RuntimeException("Unable to parse listtype");
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("list", value.code);
	}
	public String toString() {
		return "(list "+value.code+")";
	}
	public boolean isContent() {
		// Counted as content, so canonicalization keeps formatting markers placed just before a
		// list marker and never trims a list marker off the end.
		return true;
	}

	public boolean equals(Object obj) {
		return obj instanceof TextElementList && value==((TextElementList)obj).value;
	}

	public int hashCode() {
		return 23;
	}

	public static enum ListType {
		ORDERED("ol"), UNORDERED("ul"), NEWELEMENT("n"), ENDLIST("e");
		private String code;
		private ListType(String code) {
			this.code=code;
		}
	}
}
