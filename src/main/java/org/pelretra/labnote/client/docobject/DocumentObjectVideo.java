/*
 * Stores a video document object: one blob referenced by BlobID, plus a free-text description and
 * the name of the uploaded file. All three are written as name/value tuples and read back in
 * fromTuple. Uploading deletes any earlier blob, allocates the new one, then records the file's
 * name. Only the description feeds full-text search, and only the blob ID is reported as a
 * reference.
 */
package org.pelretra.labnote.client.docobject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentBinaryBlob;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectVideo extends DocumentObject implements Serializable {
	public String description="";
	public String originalFilename=""; //Mainly used when exporting. Not fundamentally linked, so we do not use for data linking
	private BlobID fileID=null;
	
	@Override
	public void fromTuple(TupleFormat xml){
		// The description and filename tuples are expected to be present, since toTuple always
		// writes them. Only id is optional.
		description=xml.findTuple("description").getString(1);
		originalFilename=xml.findTuple("filename").getString(1);
		TupleFormat tfid = xml.findTuple("id");
		if (tfid!=null)
			fileID=new BlobID(tfid.getString(1));
	}

	public void toTuple(TupleFormat xml){
		xml.addElement(new TupleFormat("description",description));
		xml.addElement(new TupleFormat("filename",originalFilename));
		if (fileID!=null)
			xml.addElement(new TupleFormat("id",fileID.toString()));
	}
	
	public void deleteFile(LabstoryDocument document) throws IOException{
		if (fileID!=null) {
			document.deleteObjectBlob(fileID);
			fileID=null;
		}
	}

	 public void uploadFile(LabstoryDocument document, File file, boolean deleteLater) throws IOException{
		 // Deleting first leaves fileID null. If allocateFile then throws, the object has no blob
		 // while originalFilename keeps its previous value.
		 deleteFile(document);
		 fileID=allocateFile(document, file, deleteLater);
		 // Set only after allocation succeeds, and taken from the local file's name, for example
		 // "run3.avi".
		 originalFilename=file.getName();
	 }
			

	public boolean hasFile(LabstoryDocument document) {
		DocumentBinaryBlob blob=document.getObjectBlob(fileID);
		return blob!=null;
	}
	
	public String getFileName(LabstoryDocument document) {
		// Returns the name recorded at upload or load, not one read from the blob.
		return originalFilename;
	}

	public void downloadFile(LabstoryDocument document, File toFile) throws IOException {
		DocumentBinaryBlob blob=document.getObjectBlob(fileID);
		// A missing blob, including an unset fileID lookup, becomes an IOException before any
		// download is tried.
		if(blob==null) throw new IOException("No video file");
		blob.download(toFile);
	}

	@Override
	public void getSearchFullText(StringBuilder sb) {
		// Only the description is searchable. The filename is not added.
		sb.append(description);
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return null;
	}

	@Override
	public void getBlobReferences(Set<BlobID> refs) {
		if (fileID!=null)
			refs.add(fileID);
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		// Both strings are randomised, but uploadFile then overwrites originalFilename with the
		// temp file's name.
		description=""+Math.random();
		originalFilename=""+Math.random();
		File fTemp=File.createTempFile("foo", "bar");
		LabnoteUtil.writeStringToFile(fTemp, "bla"+Math.random());
		uploadFile(document, fTemp, false);
	}

	public boolean equals(Object obj) {
		boolean equal=false;
		if (documentObjectEquals(obj)){
			DocumentObjectVideo o=(DocumentObjectVideo)obj;
			// Equal only when description, filename and fileID all match. The fileIDs are compared
			// with equalsNull, and the strings use equals, so they must not be null.
			if (description.equals(o.description) && originalFilename.equals(o.originalFilename) && LabnoteUtil.equalsNull(fileID, o.fileID))
				equal=true;
		}
		return equal;
	}
}
