/*
 * Carries a whole document as a gift: its title, its id and every blob, packed into a RevisionFile
 * that sits on an in-memory RandomAccessibleArray. setObject fills the RevisionFile from local
 * storage before sending. toStream and fromStream move the title, the id and the array's bytes.
 * copyGift writes each blob back into storage and reindexes the document, and giftExistsLocally
 * compares the gift's blob ids with those already stored.
 */
package org.pelretra.labnote.giftfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.RandomAccessibleArray;
import org.pelretra.labnote.client.revfile.RevisionFile;

public class GiftObjectDocument implements GiftObject {
	private DocumentID documentID;
	private RevisionFile revFile;

	private String title;
	
	/**
	 * Backing bytes of revFile; it starts empty so that setObject writes blobs into a fresh array.
	 */
	private RandomAccessibleArray ra=new RandomAccessibleArray();
	
	public String getTitle() {
		return title;
	}

	public DocumentID getDocumentID() {
		return documentID;
	}

	public void fromStream(DataInputStream dis) throws IOException{
		title=LabnoteUtil.readString(dis);
		documentID=DocumentID.parse(LabnoteUtil.readString(dis));
		long length=dis.readLong();
		// The length prefix must fit in an int because the bytes go into one array; a negative or
		// larger value is rejected before anything is allocated.
		if (length<0 || length>Integer.MAX_VALUE){
			throw new IOException("Invalid document length");
		}
		byte[] arr=readBlock(dis, (int)length);
		ra=new RandomAccessibleArray(arr);
		revFile=new RevisionFile(ra);
	}

	/**
	 * Loops because read may return fewer bytes than asked. With full reads, a length of 150000
	 * takes 65536, 65536 and 18928 bytes. An EOFException is thrown if the stream ends first.
	 */
	private static byte[] readBlock(DataInputStream dis, int length) throws IOException{
		byte[] buf=new byte[64*1024];
		// The initial capacity is capped at the buffer size, so a large declared length reserves
		// no memory before its data arrives.
		ByteArrayOutputStream bos=new ByteArrayOutputStream(Math.min(length, buf.length));
		int remaining=length;
		while (remaining>0){
			int n=dis.read(buf, 0, Math.min(buf.length, remaining));
			if (n==-1){
				throw new EOFException("Unexpected end of document data");
			}
			bos.write(buf, 0, n);
			remaining-=n;
		}
		return bos.toByteArray();
	}

	public void toStream(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, title);
		LabnoteUtil.writeString(dos, documentID.toString());
		// The low-level array may be longer than the data, so only ra.length() bytes are written,
		// matching the length prefix that fromStream reads back.
		byte[] arr=ra.getLowlevelArray();
		dos.writeLong(ra.length());
		dos.write(arr, 0, (int)ra.length());
	}
	
	public void setObject(Client client, DocumentID id) throws IOException{
		// Only a document held in local storage gets packed; in every other case an IOException is
		// thrown.
		if (client.storage.documentExists(id)){
			revFile=new RevisionFile(ra);
			Collection<BlobID> blobList=client.storage.getBlobIDs(id);
			DocumentInfo info=client.storage.getDocumentInfo(id);
			System.out.println("Blob ids: "+blobList);
			for (BlobID blobID: blobList){
				
				// Each blob is read fully into memory so that revFile.writeObject gets its exact
				// size.
				InputStream is= client.storage.getBlobInputStream(id, blobID);
				byte[] arr=LabnoteUtil.readStreamToArray(is);
				is.close();
				
				ByteArrayInputStream bis=new ByteArrayInputStream(arr);
				revFile.writeObject(blobID, arr.length, bis);
				bis.close();
			}
						
			title=info.title;
			documentID=id;
			
		} else if (client.isConnected()){
			throw new IOException("Not implemented");
		} else {
			throw new IOException("Could not find document");
		}
		
	}

	public RevisionFile getObject() {
		return revFile;
		
	}

	@Override
	public boolean giftExistsLocally(Client client) throws IOException {
		
		boolean exists=false;
		
		RevisionFile revFile=getObject();
		if (revFile != null){
			try {
				// Copies the gift's blob ids into a set so that removeAll can strike out the ones
				// already stored.
				HashSet<BlobID> blobsLeft=new HashSet<BlobID>(revFile.getAllObjectIDs());

				// Exists only when every blob of the gift is also stored locally; extra local
				// blobs are not considered.
				blobsLeft.removeAll(client.storage.getBlobIDs(getDocumentID()));
				exists=blobsLeft.isEmpty();

			} catch (IOException e) {
				// A storage error is printed and the gift is reported as not present, the same as
				// when revFile is null.
				e.printStackTrace();
			}

		}
		
		return exists;
	}

	@Override
	public void copyGift(Client client) throws IOException {
		
		
		RevisionFile revFile=getObject();
		if (revFile != null){
			// The document is created before any of its blobs is stored into it.
			client.storage.createDocument(documentID);
			for (BlobID blobID: revFile.getAllObjectIDs()){
				// Each blob is buffered into an array so that storeBlob receives its exact length.
				InputStream is= revFile.getInputStreamForObjectFile(blobID);
				byte[] arr=LabnoteUtil.readStreamToArray(is);
				is.close();
				
				ByteArrayInputStream bis=new ByteArrayInputStream(arr);
				client.storage.storeBlob(getDocumentID(), blobID, arr.length, bis);
				bis.close();
			}

			//Reindex the document now that its blobs are stored
			client.reindexDocument(getDocumentID());
		}

	}
	
}
