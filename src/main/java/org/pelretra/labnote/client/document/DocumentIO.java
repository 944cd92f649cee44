package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.DocumentObjectUnknown;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.RevisionFile;

/**
 * Serialize and deserialize LabnoteDocuments and related objects
 */
public class DocumentIO {
	
	/**
	 * Create representation of XML of a document
	 */
	private static TupleFormat makeDocumentBody(LabstoryDocument doc) {
		// Layout: a documentinfo tuple, then one tuple per object, then one tuple per blob.
		TupleFormat roote=new TupleFormat("labstory");
		
		//Mark signed blocks
		doc.markSignedObjects();
		
		//Write headers
		roote.addElement(new TupleFormat("documentinfo",doc.info.toTuple()));
				
		//Write bodies
		for(DocumentObject o:doc.getObjects()) {
			// Unchanged objects keep their parsed tuple so signed content is written out byte for
			// byte.
			if(o.originalData!=null)
				roote.addElement(o.originalData);
			else
				roote.addElement(tfForObject(o));
		}
		
		//Write binary object references
		for(BlobID blobID:doc.objectBlobs.keySet()) {
			DocumentBinaryBlob blob=doc.objectBlobs.get(blobID);
			TupleFormat e=new TupleFormat("blob",
					new TupleFormat("blobID",blobID.toString()),
					new TupleFormat("hashmethod",blob.getHashmethod()),
					new TupleFormat("hashvalue",blob.getHashvalue()),
					new TupleFormat("size",blob.getSize()));
			roote.addElement(e);
		}
		
		return roote;
	}

	
	/**
	 * Blob references are sorted as strings so the same object always serializes to the same text.
	 */
	public static TupleFormat tfForObject(DocumentObject o) {
		HashSet<BlobID> blobrefs=new HashSet<BlobID>();
		o.getBlobReferences(blobrefs);
		TreeSet<String> blobrefsS=new TreeSet<String>(); //to have predictable ordering
		for(BlobID id:blobrefs)
			blobrefsS.add(id.toString());
		TupleFormat tfBlobrefs=new TupleFormat("blobrefs");
		for(String s:blobrefsS)
			tfBlobrefs.addElement(s);
				
		//Convert one block to XML
		TupleFormat econtent=new TupleFormat("content");
		o.toTuple(econtent);
		
		TupleFormat eob=new TupleFormat("section",
				new TupleFormat("type", o instanceof DocumentObjectUnknown ? ((DocumentObjectUnknown) o).type : DocumentObject.getTypeForClass(o.getClass())),
				tfBlobrefs,
				new TupleFormat("extraID", o.objectMergeID), 
				new TupleFormat("name", o.name),
				econtent);
		
		return eob;
	}

	

	/**
	 * Get one of the heads of a revision file, or null if there are none
	 */
	public static BlobID findHead(RevisionFile revfile) throws IOException {
		Collection<BlobID> heads = revfile.getHeads();
		// With several heads, which one is returned follows the collection's iteration order.
		BlobID oldbaseid=heads.isEmpty()?null:heads.iterator().next();
		return oldbaseid;
	}
	
	/**
	 * Create temp file
	 */
	public static File createTempFile(String ext) throws IOException {
		File outf=File.createTempFile("labstory_temp-", ext);
		// Removed when the JVM exits unless deleted earlier.
		outf.deleteOnExit();
		return outf;
	}

	/**
	 * Serialize an object for copy/paste
	 */
	public static String serializeObjectClipboard(DocumentObject dob) {
		//Turn object into a tuple
		TupleFormat econtent=new TupleFormat("content");
		dob.toTuple(econtent);
		
		//Add another layer (block header and body)
		String dobType = DocumentObject.getTypeForClass(dob.getClass());
		// An unregistered class cannot be read back, so it fails here instead of later.
		if(dobType==null)
			throw new RuntimeException("Object "+dob +" not registered as a type");
		TupleFormat eob=new TupleFormat("labnoteobject",
				new TupleFormat("type", dobType),
				new TupleFormat("name", dob.name),
				econtent);
		
		System.out.println(econtent);
		
		//Write to a string
		return eob.toString();
	}

	/**
	 * Unserialize an object copy/pasted
	 */
	public static DocumentObject unserializeClipboardObject(String s)  {
		// Any failure, including a missing "type" or "content", returns null.
		try {
			TupleFormat roote=TupleFormat.parseString(s);
			if(roote==null)
				return null;
			else {
				String sectionType = roote.findTuple("type").getString(1);
				DocumentObject object = DocumentObject.getClassInstanceForType(sectionType);
				object.fromTuple(roote.findTuple("content"));
				TupleFormat tfName=roote.findTuple("name");
				if(tfName!=null)
					object.name=tfName.getString(1);
				return object;
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Read document from a single XML block 
	 * and get BLOBs from a revisionfile
	 */
	public static LabstoryDocument readDocument(InputStream is, final RevisionFile revfile) throws IOException {
		return readDocument(is,new BlobDataSourceFactory() {
			public BlobDataSource getSource(DocumentID id, BlobID blobID) {
				return new BlobDataSourceRevfile(revfile, blobID);
			}
		});
	}
	
	/**
	 * Save document to a single XML block 
	 * and save BLOBs to a revision file
	 */
	public static void saveDocument(LabstoryDocument doc, final RevisionFile revfile, OutputStream out) throws IOException {
		//Write all eligible blob data to a file and update datasource
		for(final BlobID blobID:doc.objectBlobs.keySet()) {
			DocumentBinaryBlob blob=doc.getObjectBlob(blobID);
			if(!revfile.hasObject(blobID)) {
				//file is not present in revfile. add it
				InputStream is=blob.getInputStream();
				revfile.writeObject(blobID, blob.getSize(), is);
				is.close();
				// The old source is cleaned up once copied, which can delete a temp file, so the
				// source is switched to the revision file.
				blob.datasource.cleanup();
				blob.datasource=new BlobDataSource() {
					public InputStream getInputStream() throws IOException {
						return revfile.getInputStreamForObjectFile(blobID);
					}
					public void cleanup() throws IOException {}
				};
			}
		}


		TupleFormat xmldoc=makeDocumentBody(doc);
		String xmldocString=xmldoc.toString();
		
		// The PrintWriter is flushed but not closed; the caller owns the stream.
		PrintWriter pw=new PrintWriter(out);
		pw.print(xmldocString);
		pw.flush();
	}


	/**
	 * Read document from a single XML block 
	 */
	public static LabstoryDocument readDocument(InputStream is, BlobDataSourceFactory blobDataSourceFactory) throws IOException {
		//Read document XML
		String sbdis=LabnoteUtil.readStreamToString(is);

		//Parse stringbuffer as tuple
		TupleFormat root=TupleFormat.parseString(sbdis.toString());

		//Create document structure
		DocumentInfo info=new DocumentInfo();
		LabstoryDocument doc=new LabstoryDocument(info);
		
		//Pick out document data
		for(TupleFormat roote:root.iterator(TupleFormat.class)) {
			String ename=roote.getString(0);
			if(ename.equals("documentID"))
				info.documentID=new DocumentID(roote.getString(1));
			else if(ename.equals("author"))
				info.author=AuthorID.parseID(roote.getString(1));
			else if(ename.equals("title"))
				info.title=roote.getString(1);
			else if(ename.equals("dateCreate"))
				info.dateCreate=roote.getLong(1);
			else if(ename.equals("group"))
				info.group.add(GroupID.parseID(roote.getString(1)));
			else if(ename.equals("project"))
				info.projects.add(ProjectID.parseID(roote.getString(1)));
			else if(ename.equals("tag"))
				info.tags.add(new TagID(roote.getString(1))); 
			else if(ename.equals("attribute"))
				info.attributes.put(AttributeID.parseID(roote.getString(1)), roote.getString(2)); 
			else if(ename.equals("documentinfo")) {
				info.fromTuple(roote.getTuple(1));
			}

			else if(ename.equals("section")) {
				String sectionType = roote.findTuple("type").getString(1);
				long extraID = roote.findTuple("extraID").getLong(1);
				
				//Read list of blob-references 
				HashSet<BlobID> blobrefs = new HashSet<BlobID>();
				TupleFormat tfRefs=roote.findTuple("blobrefs");
				// Starts at 1 because element 0 is the tuple name.
				for(int i=1;i<tfRefs.numElement();i++)
					blobrefs.add(new BlobID(tfRefs.getString(i)));
				
				
				//Save original data for later use
				DocumentObject o;
				
				try {
					o = DocumentObject.getClassInstanceForType(sectionType);
					// Keeps the raw tuple so saving writes the section back unchanged.
					o.originalData=roote;
					o.objectMergeID=extraID;
					o.fromTuple(roote.findTuple("content"));
					doc.addObject(o);
					if(o instanceof DocumentObjectUnknown) {
						((DocumentObjectUnknown)o).blobReferences.addAll(blobrefs);
					}
				} catch (Exception e) {
					throw new IOException("Unable to parse "+sectionType,e);
				}

				//If a name is present, use it
				TupleFormat tfName=roote.findTuple("name");
				if(tfName!=null)
					o.name=tfName.getString(1);
			}

			else if(ename.equals("blob")) {
				//Read out stored blob. Reference data file
				BlobID blobID = new BlobID(roote.findTuple("blobID").getString(1));
				// Size is read as int, so sizes over int range do not round-trip.
				long size = roote.findTuple("size").getInt(1);
				String hashmethod = roote.findTuple("hashmethod").getString(1);
				String hashvalue = roote.findTuple("hashvalue").getString(1);
				// Uses the document ID read so far; a blob before the ID gets a null one.
				BlobDataSource datasource = blobDataSourceFactory.getSource(info.documentID, blobID);
				DocumentBinaryBlob blob=new DocumentBinaryBlob(blobID, hashmethod, hashvalue, size, datasource);

				//Add to library of blobs. assume not more than one blob per name
				doc.setObjectBlob(blobID, blob);
			}

		}

		
		//Mark objects that are signed already
		doc.markSignedObjects();

		return doc;
	}
}
