package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.docobject.DocumentObjectUnknown;
import org.pelretra.labnote.client.revfile.BlobID;

/*******************************************************************************
 * An entry in the labstory.
 * This is stored in a document directory.
 * This is a subset if a revision file and optional binary blobs
 *
 * This is an in-memory object!
 ******************************************************************************/
public class LabstoryDocument implements Serializable{



	/*
	 * If filesystem, this is where files are kept
	 */
	public File rootdir;
	
	
	/********************************************
	 * Info on the document
	 *******************************************************************************************/
	public DocumentInfo info;
	
	/********************************************
	 * Data to be stored as binary blobs (images, small posted files)
	 *******************************************************************************************/
	public Map<BlobID, DocumentBinaryBlob> objectBlobs=new HashMap<BlobID,DocumentBinaryBlob>();

	
	/********************************************
	 * Sequence of items. Text etc
	 *******************************************************************************************/
	private ArrayList<DocumentObject>	oblist = new ArrayList<DocumentObject>();
	
	//TODO: probably need not be WEAK
	private WeakHashMap<DocumentSizeListener, Object> sizeListeners=new WeakHashMap<DocumentSizeListener, Object>();
	
	
	/*******************************************************************************************
	 * 
	 * @param info
	 ******************************************************************************************/
	public LabstoryDocument(DocumentInfo info) {
		this.info=info;
	}
	
	
	
	public void deleteObjectBlob(BlobID blobID) {
		objectBlobs.remove(blobID);
	}
	
	public void setObjectBlob(BlobID blobID, DocumentBinaryBlob f) {
		objectBlobs.put(blobID, f);
	}
	

	public DocumentBinaryBlob getObjectBlob(BlobID blobID) {
		return objectBlobs.get(blobID);
	}
	
	/*******************************************************************************************
	 * Get the list of objects. Modifying this list modifies the document
	 ******************************************************************************************/
	public List<DocumentObject> getObjects() {
		// This is the live list, so callers that change it bypass markSignedObjects.
		return oblist;
	}

	/*******************************************************************************************
	 * Get number of objects in the document
	 ******************************************************************************************/
	public int getObjectCount() {
		return oblist.size();
	}

	/*******************************************************************************************
	 * Get a single object based on its name
	 ******************************************************************************************/
	public DocumentObject getObjectByName(String name) {
		Iterator<DocumentObject> obi=oblist.iterator();
		DocumentObject ob;
		while(obi.hasNext()){
			ob=obi.next();
			if(name.equals(ob.name))
				return ob;
		}
		return null;
	}
	
	
	
	/*******************************************************************************************
	 * Remove an object from the document
	 ******************************************************************************************/
	public void removeObject(DocumentObject o) {
		int index=getIndexOfObject(o);
		oblist.remove(o);
		// The map is keyed by BlobID, so removing it by DocumentObject never matches an entry.
		objectBlobs.remove(o);
		// Signature coverage is stored as object indices. Removing an object shifts later indices,
		// so each signature's indices after it move down by one and its own is dropped; then the
		// signed flags are recomputed.
		for(DocumentObject ob:oblist)
			if(ob instanceof DocumentObjectSignature) {
				Set<Integer> shifted=new TreeSet<Integer>();
				for(int i:((DocumentObjectSignature)ob).signedObjects)
					if(i!=index)
						shifted.add(i>index ? i-1 : i);
				((DocumentObjectSignature)ob).signedObjects=shifted;
			}
		markSignedObjects();
	}
	
	
	/*******************************************************************************************
	 * Get the text of the title and all objects, for full-text search
	 ******************************************************************************************/
	public String getSearchFullText(){
		StringBuilder sb=new StringBuilder();
		sb.append(this.info.title);
		sb.append(" ");
		for(DocumentObject o:oblist){
			o.getSearchFullText(sb);
			sb.append(" ");
		}
		return sb.toString();
	}
	
	/*******************************************************************************************
	 * Compute the size of all objects
	 ******************************************************************************************/
	public long calculateAttachmentsSize() {
		// This sums only blob sizes, not the objects in oblist.
		long size=0;
		Iterator<DocumentBinaryBlob> fi=objectBlobs.values().iterator();
		while(fi.hasNext()) {
			size+=fi.next().getSize();
		}
		return size;
	}
	
	
	//This should be called when something has proper triggers that make sure its removed when it has to be
	public void addSizeListenerWeak(DocumentSizeListener l) {
		// Listeners are weak keys, so one that is no longer referenced elsewhere drops out without
		// being removed.
		sizeListeners.put(l, null);
	}
	
	

	
	
	
	/*******************************************************************************************
	 * Find one object that has the given mergeID. This method is used to identify an object
	 * for a merge
	 ******************************************************************************************/
	public DocumentObject getOneObjectByMergeID(long id) {
		// Returns only the first match. Merge IDs are not checked for uniqueness here.
		for(int i=0;i<oblist.size();i++) {
			if(oblist.get(i).objectMergeID==id)
				return oblist.get(i);
		}
		return null;
	}
	
	
	
	/*******************************************************************************************
	 * Get list of signing authors
	 ******************************************************************************************/
	public Set<AuthorID> getSignedBy() {
		HashSet<AuthorID> set=new HashSet<AuthorID>();
		// Only a trailing run of signatures counts. Any non-signature object empties the set. For
		// example, the sequence text, sig A, text, sig B yields {B}.
		for(DocumentObject ob:oblist) {
			if(ob instanceof DocumentObjectSignature) {
				DocumentObjectSignature sig=(DocumentObjectSignature)ob;
				AuthorID author=sig.getAuthor();
				if(author!=null)
					set.add(author);
			} else
				set.clear(); //TODO so far any object invalidates the signing
		}
		return set;
	}

	public void addObject(DocumentObject ob) {
		oblist.add(ob);
	}
	
	/*******************************************************************************************
	 * used only by document UI and tests!
	 ******************************************************************************************/
	public void addObject(DocumentObject ob, int index) {
		oblist.add(index, ob);
	}

	/*******************************************************************************************
	 * Get the index of the given object
	 ******************************************************************************************/
	public int getIndexOfObject(DocumentObject sigob) {
		return oblist.indexOf(sigob);
	}

	/*******************************************************************************************
	 * Get the object with the given serial index in the object array
	 ******************************************************************************************/

	public DocumentObject getObjectByIndex(int id) {
		return oblist.get(id);
	}

	/*******************************************************************************************
	 * Move an object up in the object array
	 ******************************************************************************************/

	public void moveObjectUp(int index) {
		// Index 0 is left unchanged. An index beyond the list throws from remove.
		if(index!=0) {
			DocumentObject ob=oblist.remove(index);
			oblist.add(index-1,ob);
		}
	}

	/*******************************************************************************************
	 * Move an object down in the object array
	 ******************************************************************************************/

	public void moveObjectDown(int index) {
		// The last index is left unchanged. On an empty list, size()-1 is -1, so index 0 reaches
		// remove and throws.
		if(index!=oblist.size()-1) {
			DocumentObject ob=oblist.remove(index);
			oblist.add(index+1,ob);
		}
	}

	/*******************************************************************************************
	 * equals
	 ******************************************************************************************/
	@Override
	public boolean equals(Object obj) {
		boolean result=false;
		if(obj instanceof LabstoryDocument) {
			LabstoryDocument other=(LabstoryDocument)obj;
			if(info.equals(other.info) && 
					objectBlobs.equals(other.objectBlobs) && 
					oblist.equals(other.oblist)) {
				result=true;
			}
		}
		return result;
	}
	
	
	
	
	public void assertEquals(LabstoryDocument obj) {
		assert info.equals(obj.info);
		assert objectBlobs.equals(obj.objectBlobs);
		assert oblist.equals(obj.oblist);
	}
	

	/*******************************************************************************************
	 * Create a random labstory entry
	 * @throws IOException
	 ******************************************************************************************/
	public static LabstoryDocument randomInstance() throws IOException {
		LabstoryDocument doc=new LabstoryDocument(DocumentInfo.randomInstance());
		
		// Math.random()*2 truncated gives 0 or 1, so the document holds at most one object.
		int numObject=(int)(Math.random()*2);
		for(int i=0;i<numObject;i++) {
			LinkedList<String> types=new LinkedList<String>(DocumentObject.getTypeNames());
			int typeNum=(int)(Math.random()*types.size());
			DocumentObject ob=DocumentObject.getClassInstanceForType(types.get(typeNum));
			// Unknown-type instances are skipped, so that loop pass adds nothing.
			if(! (ob instanceof DocumentObjectUnknown)) {
				doc.addObject(ob);
				ob.randomContent(doc);
			}
		}
		return doc;
	}

	//Call to make sure we dont have to remember that an object belongs to a signature
	public void markSignedObjects() {
		// Collects every index that any signature claims to cover.
		Set<Integer> signedObjects=new HashSet<Integer>(); 
		for(DocumentObject ob:getObjects()) {
			if(ob instanceof DocumentObjectSignature) {
				DocumentObjectSignature sig=(DocumentObjectSignature)ob;
				signedObjects.addAll(sig.signedObjects);
			}
		}

		for(int i=0;i<getObjectCount();i++) {
			DocumentObject ob=getObjectByIndex(i);
			// An uncovered object loses its snapshot. A covered object keeps its existing
			// originalData, or a fresh one is captured when it is null.
			if(!signedObjects.contains(i)) { //this object has changed
				ob.originalData=null;
				ob.isSigned=false;
			} else { //this object is intact
				ob.isSigned=true;
				if(ob.originalData==null) {
					ob.originalData=DocumentIO.tfForObject(ob);
				}
			}
		}
	}


	public DocumentObjectID getDocumentObjectID(DocumentObject dob) {
		// The ID depends on the current position. It is -1 if the object is not in this document,
		// and it shifts after reordering or removal.
		int index=getIndexOfObject(dob);
		DocumentObjectID obid=new DocumentObjectID(info.documentID, index);
		return obid;
	}
	


	
}
