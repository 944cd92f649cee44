/*
 * Keeps a document object of unrecognised type by storing the whole tuple it was read from and
 * writing its elements back out, so its content survives a load and save. It gives no search text
 * and no merger. It reports whatever blob IDs callers have put into the public blobReferences set.
 */
package org.pelretra.labnote.client.docobject;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectUnknown extends DocumentObject implements Serializable {
	public String type;
	private TupleFormat elem;
	
	public HashSet<BlobID> blobReferences=new HashSet<BlobID>();
	
	@Override
	public void fromTuple(TupleFormat xml) {
		// Stores the tuple itself, not a copy. fromTuple must run before toTuple, which iterates
		// elem.
		elem=xml;
	}

	public void toTuple(TupleFormat xml) {
		for(Object o:elem.iterator(Object.class, 1)) // element 0 is the "content" name xml already has
			xml.addElement(o);
	}

	@Override
	public void getSearchFullText(StringBuilder sb) {
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return null;
	}
	
	public void getBlobReferences(Set<BlobID> refs) {
		refs.addAll(blobReferences);
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		// Random content always fails for this type.
		throw new IOException("not implemented");
	}

}
