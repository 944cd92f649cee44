/*
 * Names one document and a set of its revision IDs; the wire form is the document ID, then the
 * revision count, then each revision ID.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.revfile.BlobID;

/** 
 * Asks for the deletion of a set of revisions of a certain document.
 */
public class MessageDocumentRevisionDeleteRequest extends Message {
	
	private DocumentID documentID;
	/**
	 * Held in a HashSet, so a revision added twice is sent once, and the order on the wire follows
	 * hash iteration, not insertion.
	 */
	private HashSet<BlobID> revs = new HashSet<BlobID>();

	public void setID(DocumentID id) {
		this.documentID = id;
	}
	
	public DocumentID getDocumentID() {
		return documentID;
	}
	
	/** Returns an unmodifiable view of the contained revision IDs */
	public Set<BlobID> getRevs() {
		return Collections.unmodifiableSet(revs);
	}
	
	/**
	 * Adds to the revisions already present rather than replacing them.
	 */
	public void addRevs(Collection<BlobID> revs) {
		this.revs.addAll(revs);
	}

	/**
	 * setID must be called first, since documentID starts out null.
	 */
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, documentID.toString());
		dos.writeInt(revs.size());
		for (BlobID id : revs) {
			id.toStream(dos);
		}
	}

	public void unserializeMessage(DataInputStream is) throws IOException {
		this.documentID = DocumentID.fromStream(is);
		int count = is.readInt();
		// Read revisions are added to the existing set, which on a freshly created message is
		// empty.
		for (int i=0;i<count;i++) {
			revs.add(BlobID.fromStream(is));
		}
	}

	public boolean equalContent(Message msg) {
		MessageDocumentRevisionDeleteRequest o = (MessageDocumentRevisionDeleteRequest)msg;
		return documentID.equals(o.documentID);
	}

	public void randomContent() throws IOException {
		documentID = DocumentID.randomInstance();
		for (int i=0;i<3;i++) {
			revs.add(BlobID.randomInstance());
		}
	}

	

}
