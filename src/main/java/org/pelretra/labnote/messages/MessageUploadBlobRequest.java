/*
 * Ships the full bytes of one blob of a document. setMessage loads the blob from the client's
 * storage into memory. serializeMessage writes the document ID, the blob ID, a 4-byte length and
 * the raw bytes, and unserializeMessage reads them back in that order. getInputStream hands the
 * held bytes to a consumer.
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
 * Upload of the content of one blob of a document.
 */
public class MessageUploadBlobRequest extends Message {
	private DocumentID id;
	private BlobID blobID;
	public byte[] content;
	
	/**
	 * Storage read errors are printed and rethrown as an unchecked RuntimeException, so callers do
	 * not see an IOException here.
	 */
	public void setMessage(Client client,DocumentID id,BlobID blobID) {
		this.id = id;
		this.blobID = blobID;
		try {
			InputStream is = client.storage.getBlobInputStream(id, blobID);
			content = LabnoteUtil.readStreamToArray(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("no file");
		}
	}
	
	/**
	 * Each call returns a new stream that starts at byte 0 of the same array.
	 */
	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(content);
	}
	
	
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos,this.id.toString());
		this.blobID.toStream(dos);

		// The length prefix tells the reader where the content ends.
		dos.writeInt(this.content.length);
		dos.write(this.content);
	}
	
	public void unserializeMessage(DataInputStream is) throws IOException {
		this.id = new DocumentID(LabnoteUtil.readStringN(is, 10000));
		this.blobID = BlobID.fromStream(is);
		
		int len = is.readInt();
		this.content = readContent(is, len);
	}
	
	/**
	 * Reads exactly len bytes in chunks of at most 8192, because read may return fewer bytes than
	 * asked. For example, len 20000 needs at least three reads: 8192, 8192, then 3616. A negative
	 * length throws IOException and an early end of stream throws EOFException. The initial buffer
	 * is capped at 65536, so a large declared length does not reserve that much before the data
	 * arrives.
	 */
	private static byte[] readContent(DataInputStream is, int len) throws IOException {
		if (len < 0)
			throw new IOException("Invalid content length: " + len);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len, 65536));
		byte[] buf = new byte[8192];
		int remaining = len;
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0)
				throw new EOFException();
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}
	
	
	/**
	 * Compares the document ID and the content byte by byte; the arrays must match in length
	 * first.
	 */
	public boolean equalContent(Message msg) {
		MessageUploadBlobRequest o = (MessageUploadBlobRequest) msg;
		if(!o.id.equals(this.id))
			return false;
		
		if(this.content.length != o.content.length)
			return false;
		
		for(int i=0;i<this.content.length;i++)
			if(this.content[i] != o.content[i])
				return false;
		
		return true;
	}
	
	

	public BlobID getBlobID() {
		return blobID;
	}
	
	public DocumentID getDocumentID() {
		return id;
	}


	
	
	public void randomContent() throws IOException {
		this.id = DocumentID.randomInstance();
		this.blobID = BlobID.randomInstance();
 		this.content = LabstoryTestUtil.randomByteArray();
	}
	

	
	
	
}
