/*
 * Asks for one blob of one document; the wire form is the document ID as a string followed by the
 * blob ID in its own stream form.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.revfile.BlobID;

/** 
 * A MessageDownloadBlobRequest asks for a particular blob, i.e. a file stored within a
 * document folder. The answer is a MessageDownloadBlobAnswer.
 */
public class MessageDownloadBlobRequest extends Message {
	private DocumentID id;
	private BlobID blobID;

	/**
	 * Must be called before serializing, since both IDs start out null.
	 */
	public void setMessage(DocumentID id, BlobID blobID) {
		this.id = id;
		this.blobID = blobID;
	}
	
	
	public DocumentID getDocumentID() {
		return id;
	}
	
	public BlobID getBlobID() {
		return blobID;
	}

	public void serializeMessage(DataOutputStream dos) throws IOException {
			LabnoteUtil.writeString(dos, id.toString());
			blobID.toStream(dos);
	}

	public void unserializeMessage(DataInputStream is) throws IOException {
		// The document ID is read with a limit of 10000, and the fields are read in the order they
		// were written.
		id = new DocumentID(LabnoteUtil.readStringN(is, 10000));
		blobID = BlobID.fromStream(is);
	}

	public boolean equalContent(Message msg) {
		MessageDownloadBlobRequest o = (MessageDownloadBlobRequest)msg;
		return ((id.equals(o.id)) && (blobID.equals(o.blobID)));
	}

	public void randomContent() throws IOException {
		this.id = DocumentID.randomInstance();
		this.blobID = BlobID.randomInstance();
	}

	
}
