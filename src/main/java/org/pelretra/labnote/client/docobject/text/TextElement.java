/*
 * A rich-text piece, either content or a formatting marker, stored as a tuple.
 */
package org.pelretra.labnote.client.docobject.text;

import org.pelretra.labnote.client.document.TupleFormat;

public interface TextElement {
	
	public TupleFormat toTuple();
	
	public boolean isContent();
	
}
