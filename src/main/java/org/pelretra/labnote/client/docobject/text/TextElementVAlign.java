/*
 * Represents a vertical-alignment mark in text as one of three enum values. Each value carries the
 * string that is written to and read from a ("va" string) tuple, and parsing maps that string back
 * to the enum.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementVAlign implements TextElement {
	public VAlign value;
	public enum VAlign {
		MID("middle"), SUBSCRIPT("sub"), SUPERSCRIPT("super");
		private VAlign(String v) {this.v=v;}
		private String v;
	}
	
	
	public TextElementVAlign(VAlign enabled) {	value=enabled;	}
	/**
	 * Reads element 1 of the tuple; any string other than the three enum codes throws a
	 * RuntimeException.
	 */
	public TextElementVAlign(TupleFormat tf) {
		String s=tf.getString(1);
		if(s.equals("middle"))
			value=VAlign.MID;
		else if(s.equals("sub"))
			value=VAlign.SUBSCRIPT;
		else if(s.equals("super"))
			value=VAlign.SUPERSCRIPT;
		else
			throw new RuntimeException("Unable to parse valign");
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("va", value.v.toString());
	}
	
	public String toString() {return "(va "+value.v+")";}
	public boolean equals(Object obj) {return obj instanceof TextElementVAlign && this.value==((TextElementVAlign)obj).value;}
	public int hashCode() {return 4567546;}
	
	public boolean isContent() {return false;}
}
