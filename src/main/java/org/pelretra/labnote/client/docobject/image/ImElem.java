/*
 * Contract for drawing elements: a tuple round trip, reporting referenced blob ids into a shared
 * set, and random filling.
 */
package org.pelretra.labnote.client.docobject.image;

import java.util.Set;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.revfile.BlobID;

public interface ImElem {
	TupleFormat toTuple();
	void fromTuple(TupleFormat e);
	
	public void getBlobReferences(Set<BlobID> refs);
	
	public void randomContent();
}
