/*
 * Content element holding a URL string, stored as ("link", url).
 */
package org.pelretra.labnote.client.docobject.text;

import java.util.Objects;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementLink implements TextElement {

	public String link;

	public TextElementLink(String link) {
		this.link=link;
	}

	public TextElementLink(TupleFormat tf) {
		this(tf.getString(1));
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("link", link);
	}
	public String toString() {
		return "(link "+link+")";
	}

	public boolean equals(Object obj) {
		// The comparison handles null, so two links with null URLs are equal; hashCode is constant
		// for every link, which keeps it consistent with equals.
		return obj instanceof TextElementLink && Objects.equals(link, ((TextElementLink)obj).link);
	}

	public int hashCode() {
		return 2132;
	}

	public boolean isContent() {
		return true;
	}
}
