/*
 * Non-content marker that sets bold on or off for later content. It is stored as the tuple ("b",
 * "true"/"false"); any stored string other than "true" reads back as off, and canonicalization
 * drops the first bold marker when it is off.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementBold implements TextElement {

	public boolean enabled;

	public TextElementBold(boolean enabled) {
		this.enabled=enabled;
	}

	public TextElementBold(TupleFormat tf) {
		this(tf.getString(1).equals("true"));
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("b", ""+enabled);
	}
	public String toString() {
		return "(b "+enabled+")";
	}
	public boolean isContent() {
		return false;
	}

	public boolean equals(Object obj) {
		return obj instanceof TextElementBold && enabled==((TextElementBold)obj).enabled;
	}

	public int hashCode() {
		return enabled?345:6877;
	}
}
