/*
 * Names a document and the set of blob IDs the sender wants to upload. setMessage gathers those
 * IDs from the client's storage. It takes either every blob of the document, or one revision plus
 * its files and derived blobs. The set drops duplicates. On the stream it is the document ID
 * string, a count, then each blob ID.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;

/**
 * Request to upload blobs of a document.
 */
public class MessageUploadDocumentRequest extends Message {
	private DocumentID documentID;
	private HashSet<BlobID> ids = new HashSet<BlobID>();

	
	public DocumentID getDocumentID() {
		return documentID;
	}
	
	
	/**
	 * A read-only view of the live set, so IDs added later still show through it.
	 */
	public Set<BlobID> getBlobIDs() {
		return Collections.unmodifiableSet(ids);
	}
	
	public void setMessage(Client client,DocumentID documentID,BlobID rid) throws IOException {
		this.documentID = documentID;
		// BlobID.ZERO picks whole-document mode instead of a single revision.
		if(rid.equals(BlobID.ZERO)) {
			//Upload all files 
			ids.addAll(client.storage.getBlobIDs(documentID));
		} else {
			//Upload the revision with its files and derived blobs
			Revision rev = client.storage.getRevision(documentID,rid);
			ids.add(rid);
			ids.addAll(rev.getFiles());
			ids.addAll(rev.getDerives());
		}
		System.out.println("want to upload ids"+ids);
	}

	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos,this.documentID.toString());

		dos.writeInt(ids.size());

		// HashSet iteration order is not fixed, so the order on the stream may vary; the reader
		// collects into a set, so order does not change the result.
		for (BlobID id : ids) {
			id.toStream(dos);
		}
	}

	public void unserializeMessage(DataInputStream is) throws IOException {
		this.documentID = new DocumentID(LabnoteUtil.readStringN(is, 10000));

		int numrev = is.readInt();
		for(int i=0;i<numrev;i++)
			ids.add(BlobID.fromStream(is));
	}

	public boolean equalContent(Message msg) {
		MessageUploadDocumentRequest o = (MessageUploadDocumentRequest) msg;
		return o.documentID.equals(this.documentID)
				&& this.ids.equals(o.ids);
	}

	public void randomContent() throws IOException {
		this.documentID = DocumentID.randomInstance();
	}

}
