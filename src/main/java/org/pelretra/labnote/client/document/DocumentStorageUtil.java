package org.pelretra.labnote.client.document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.revfile.BlobID;

/************************
 * Utilities to help I/O of distributed revision controlled files
 *
 ************************/
public class DocumentStorageUtil {



	
	
	/********************************************
	 * Move all documents in one storage location to another storage location
	 * Blobs are simply copied in no particular order
	 * @throws IOException 
	 *******************************************************************************************/
	public static boolean moveDocuments(DocumentStorage from, DocumentStorage to) throws IOException {
		boolean ret = false;
		// The ID set is copied first because each pass removes a document from the source while
		// the loop is still running.
		for(DocumentID documentID:new LinkedList<DocumentID>(from.getDocumentIDs())) {
			System.out.println("-- Copying document: "+documentID);
			
			//Commit the current data so we dont have to consider it later.
			from.commitChanges(new AuthorID("automatic","noemail@localhost"), "", documentID);

			// Every blob is buffered fully in memory, so its exact length is known before
			// storeBlob is called.
			to.createDocument(documentID);
			
			//Move all blobs.
			for(BlobID blobID:from.getBlobIDs(documentID)) {
				ByteArrayOutputStream bos=new ByteArrayOutputStream();
				InputStream is=from.getBlobInputStream(documentID, blobID);
				LabnoteUtil.streamToStream(is, bos);
				is.close();
				byte[] arr=bos.toByteArray();
				ByteArrayInputStream bis=new ByteArrayInputStream(arr);
				to.storeBlob(documentID,blobID,arr.length,bis);
				bis.close();
			}
			
			//Now once we have all blobs, apply whatever we have as the "current revision"
			BlobID currentRev=from.getRevisionStatus(documentID).getRevision(); 
			// The revision is checked out only after all of its blobs exist in the target.
			to.checkoutRevision(documentID, currentRev);
			
			//Document is now gone from the source
			from.removeDocument(documentID);
			// This is true only if at least one document was moved. An empty source returns false.
			ret=true;
		}
		return ret; 
	}	
	
	
	

	
	
}
