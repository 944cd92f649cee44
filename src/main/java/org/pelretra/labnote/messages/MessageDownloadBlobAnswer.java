/*
 * Carries one blob's bytes together with its document and blob IDs. setMessage loads the whole
 * blob into memory from local storage, and the wire form is the document ID, the byte count, the
 * bytes, then the blob ID.
 */
package org.pelretra.labnote.messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.testing.LabstoryTestUtil;

/** 
 * Reply after a MessageDownloadBlobRequest. The answer contains the file underlying
 * the requested blob, as obtained from Client.storage.getBlobInputStream. 
 */
public class MessageDownloadBlobAnswer extends Message {
	
	public BlobID blobID;
	public DocumentID id;
	
	public byte[] content;

	public BlobID getBlobID() {
		return blobID;
	}

	public void setMessage(Client client, DocumentID id, BlobID blobID) {
		this.id = id;
		this.blobID = blobID;
		try {
			// Any read failure surfaces as an unchecked RuntimeException, so callers get no
			// IOException to catch.
			InputStream is = client.storage.getBlobInputStream(id, blobID);
			content = LabnoteUtil.readStreamToArray(is);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("no file");
		}
	}

	
	/**
	 * Each call returns a fresh stream over the same array, so the blob can be read more than
	 * once.
	 */
	public InputStream getBlob() {
		return new ByteArrayInputStream(content);
	}

	public void serializeMessage(DataOutputStream dos) throws IOException {
			LabnoteUtil.writeString(dos, id.toString());
			dos.writeInt(content.length);
			dos.write(content);
			blobID.toStream(dos);
	}

	public void unserializeMessage(DataInputStream is) throws IOException {
		id = new DocumentID(LabnoteUtil.readStringN(is, 10000));
		int len = is.readInt();
		// Read through readBytes so that a large length taken from the stream is not allocated up
		// front.
		content = readBytes(is, len);
		blobID = BlobID.fromStream(is);
	}

	/** Reads exactly length bytes, growing the buffer only as data arrives. */
	private static byte[] readBytes(DataInputStream is, int length) throws IOException {
		// Negative lengths are rejected; the loop then copies in chunks of at most 8192, e.g.
		// 20000 bytes as 8192, 8192 and 3616 unless read returns less, and an early end of stream
		// raises EOFException.
		if (length < 0) throw new IOException("Invalid content length: " + length);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) throw new EOFException();
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	public boolean equalContent(Message msg) {
		MessageDownloadBlobAnswer o = (MessageDownloadBlobAnswer)msg;
		// Compares the document ID and the byte count, then the bytes one by one.
		if (o.id.equals(this.id) && content.length == o.content.length) {
			for (int i=0;i<content.length;i++) {
				if (content[i]!=o.content[i]) return false;
			}
			return true;
		} else {
			return false;
		}
	}

	public void randomContent() throws IOException {
		id = DocumentID.randomInstance();
		blobID = BlobID.randomInstance();
		content = LabstoryTestUtil.randomByteArray();
	}

	
	
}
