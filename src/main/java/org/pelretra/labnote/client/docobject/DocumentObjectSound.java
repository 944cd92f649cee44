/*
 * Holds a document object that points at one stored sound blob by its BlobID, and the
 * LabstoryDocument does the actual storage. The ID is saved as an ("id", value) tuple and read
 * back the same way. Uploading deletes any earlier blob before it allocates the new one. Reads
 * look the blob up in the document by ID on each call. The fileID is the only state, and
 * getBlobReferences reports it to callers that collect referenced blobs.
 */
package org.pelretra.labnote.client.docobject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentBinaryBlob;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

/**
 * Object representing sound files 
 *
 */
public class DocumentObjectSound extends DocumentObject implements Serializable {
	/**
	 * Null means no sound is attached. toTuple then writes no id, and fromTuple leaves it null
	 * when no id tuple is present.
	 */
	private BlobID fileID=null;
	
	@Override
	public void fromTuple(TupleFormat xml){
		// getString(1) takes the value after the tuple's name, which matches the ("id", value)
		// pair that toTuple writes.
		TupleFormat tfid = xml.findTuple("id");
		if (tfid!=null)
			fileID=new BlobID(tfid.getString(1));
	}

	public void toTuple(TupleFormat xml){
		if (fileID!=null)
			xml.addElement(new TupleFormat("id",fileID.toString()));
	}
	
	public void deleteFile(LabstoryDocument document) throws IOException{
		if (fileID!=null) {
			document.deleteObjectBlob(fileID);
			fileID=null;
		}
	}

	 public void uploadFile(LabstoryDocument document, File f, boolean deleteLater) throws IOException{
		 // Deleting first removes the old blob from the document, so this object never holds two
		 // blobs. deleteLater is passed to allocateFile unchanged.
		 deleteFile(document);
		 fileID=allocateFile(document, f, deleteLater);
	 }
			

	public boolean hasFile(LabstoryDocument document) {
		DocumentBinaryBlob blob=document.getObjectBlob(fileID);
		return blob!=null;
	}
	
	
	public void downloadFile(LabstoryDocument document, File toFile) throws IOException {
		DocumentBinaryBlob blob=document.getObjectBlob(fileID);
		blob.download(toFile);
	}

	/**
	 * Get a stream to read the file contents from
	 */
	public InputStream getContent(LabstoryDocument document) throws IOException {
		DocumentBinaryBlob blob=document.getObjectBlob(fileID);
		// A missing blob is raised as an IOException, so callers handle it like any other read
		// failure.
		if (blob==null)
			throw new IOException("No sound in object");
		return blob.getInputStream();
	}
	
	@Override
	public void getSearchFullText(StringBuilder sb) {
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return null;
	}

	@Override
	public void getBlobReferences(Set<BlobID> refs) {
		// refs collects IDs across many objects and is not cleared here. Only an ID that is set
		// gets added.
		if (fileID!=null)
			refs.add(fileID);
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		// Writes a temp file holding random text and uploads it, which gives the object a fresh
		// blob.
		File fTemp=File.createTempFile("foo", "bar");
		LabnoteUtil.writeStringToFile(fTemp, "bla"+Math.random());
		uploadFile(document, fTemp, false);
	}

	public boolean equals(Object obj){
		boolean equals;
		// The cast relies on documentObjectEquals having accepted obj. The fileIDs are then
		// compared with equalsNull.
		if (documentObjectEquals(obj)){
			DocumentObjectSound o=(DocumentObjectSound)obj;
			equals=LabnoteUtil.equalsNull(fileID, o.fileID);
		}
		else
			equals=false;
		return equals;
		
	}

}
