/*
 * Reply to a document upload request. It says whether the upload is allowed and lists, in order,
 * the blob IDs the other side should send. On the stream it is a boolean, a count, then each
 * BlobID. equalContent compares the lists element by element in order, then the flag.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Objects;

import org.pelretra.labnote.client.revfile.BlobID;

/**
 * Answer to a document upload request.
 */
public class MessageUploadDocumentAnswer extends Message {
	public boolean isAllowed = true;//Permission to upload document
	/**
	 * ID of files that the other should transfer
	 */
	private LinkedList<BlobID> wantBlobs = new LinkedList<BlobID>();

	public void setMessage(boolean isAllowed) {
		this.isAllowed = isAllowed;
	}

	public void wantBlob(BlobID blobID) {
		wantBlobs.add(blobID);
	}

	public int getNumWantBlobs() {
		return wantBlobs.size();
	}

	/**
	 * The index must lie between 0 and getNumWantBlobs()-1, or LinkedList.get throws
	 * IndexOutOfBoundsException.
	 */
	public BlobID getWantBlobID(int i) {
		return wantBlobs.get(i);
	}

	public void serializeMessage(DataOutputStream dos) throws IOException {
		dos.writeBoolean(this.isAllowed);
		dos.writeInt(getNumWantBlobs());
		for (int i=0;i<wantBlobs.size();i++) {
			BlobID b = wantBlobs.get(i);
			b.toStream(dos);
		}
	}

	public void unserializeMessage(DataInputStream is) throws IOException {
		this.isAllowed = is.readBoolean();

		// A zero or negative count adds no blob IDs.
		int numRead = is.readInt();
		for (int i = 0; i < numRead; i++)
			wantBlobs.add(BlobID.fromStream(is));
	}

	public boolean equalContent(Message msg) {
		MessageUploadDocumentAnswer o = (MessageUploadDocumentAnswer) msg;
		if (this.wantBlobs.size() != o.wantBlobs.size())
			return false;
		for (int i = 0; i < this.wantBlobs.size(); i++)
			if (!Objects.equals(this.wantBlobs.get(i), o.wantBlobs.get(i)))
				return false;

		return (this.isAllowed == o.isAllowed);
	}

	public void randomContent() throws IOException {
	}

}
