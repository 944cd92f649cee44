package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;
import org.pelretra.labnote.client.revfile.RevisionFile;
import org.pelretra.labnote.client.revfile.revgraph.CompressedRevisionGraph;
import org.jdom2.Document;
import org.jdom2.Element;

/*******************************************************************************
 * Information about the local status of a revision file.
 * This is not distributed and with the exception of the revision ID, it does not
 * include information in the revision file itself.
 *
 * User modifications do not affect this object.
 * Locally produced files do modify this object.
 * 
 ******************************************************************************/
public class RevisionStatus {

	/*******************************************************************************************
	 * Is there an uncomitted version? A change need not be comitted but stored in the .rev file.
	 ******************************************************************************************/
	private boolean modified;

	
	/*******************************************************************************************
	 * What revision is the object currently?
	 * This should *not* be checked using equals() as this class might change - use revgraph
	 ******************************************************************************************/
	private BlobID currentID;
	
	/*******************************************************************************************
	 * If several derives, only one of them can be the current revision
	 ******************************************************************************************/
	private HashSet<BlobID> derives=new HashSet<BlobID>();
	
	/*******************************************************************************************
	 * Who signed and witnessed this - all signatures
	 ******************************************************************************************/
	private HashSet<AuthorID> signedBy=new HashSet<AuthorID>();

	/*******************************************************************************************
	 * Save an overview of which revisions exist and how they relate
	 * In here is also marked which revision is the current one, when data is meant to be ignored
	 ******************************************************************************************/
	CompressedRevisionGraph revgraph;

	
	public RevisionStatus(BlobID currentID, boolean modified, Collection<BlobID> derives, CompressedRevisionGraph revgraph, Collection<AuthorID> signers) {
		this.currentID=currentID;
		this.modified=modified;
		this.derives.addAll(derives);
		this.revgraph=revgraph;
		this.signedBy.addAll(signers);
	}
	
	public RevisionStatus(Revision rev, CompressedRevisionGraph revgraph, Collection<AuthorID> signers) {
		this.currentID=rev.getCurrentRevision();
		this.modified=false;
		derives.addAll(rev.getDerives());
		this.revgraph=revgraph;
		this.signedBy.addAll(signers);
	}

	public RevisionStatus(BlobID revisionID, Revision revision,
			RevisionFile revfile, Set<AuthorID> signedBy) throws IOException {
		this(revisionID, false, revision.getDerives(), new CompressedRevisionGraph(revfile), signedBy);
	}

	public boolean isModified() {
		return modified;
	}
	
	public Set<BlobID> getDerives() {
		return Collections.unmodifiableSet(derives);
	}

	public Set<BlobID> getAvailableRevisions() {
		return revgraph.getRevisionIDs();
	}
	
	/*******************************************************************************************
	 * Read the state from disk
	 ******************************************************************************************/	
	public static RevisionStatus readFile(File f) throws IOException {
		// Defaults apply for any element the file omits. If "current" is absent, the current
		// revision stays BlobID.ZERO.
		RevisionStatus status=new RevisionStatus(BlobID.ZERO, false, new HashSet<BlobID>(), new CompressedRevisionGraph(), new HashSet<AuthorID>());
		status.revgraph=new CompressedRevisionGraph();
		try {
			Document docm=LabnoteUtil.readXML(f);
			Element roote=docm.getRootElement();
			Iterator<?> iter = roote.getContent().iterator();
			while(iter.hasNext()) {
				Object o = iter.next();
				if(o instanceof org.jdom2.Element) {
					org.jdom2.Element e=(org.jdom2.Element)o;
					if(e.getName().equals("modified")) {
						status.modified=Boolean.parseBoolean(e.getValue());
					} else if(e.getName().equals("derives")) {
						// Repeated elements accumulate, because the file has one "derives" element
						// per derived revision.
						status.derives.add(new BlobID(e.getValue()));
					} else if(e.getName().equals("current")) {
						status.currentID=new BlobID(e.getValue());
					} else if(e.getName().equals("revgraph")) {
						status.revgraph=new CompressedRevisionGraph(e.getValue());
					} else if(e.getName().equals("signedby")) {
						status.signedBy.add(AuthorID.parseID(e.getValue()));
					} else
						throw new RuntimeException("revstatus did not recognize "+e.getName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		return status;
	}


	/*******************************************************************************************
	 * Write the state to disk
	 ******************************************************************************************/	
	public void writeFile(File f) throws IOException {
		Element root = new Element("revfilestatus");
		Document xmldoc = new Document(root);

		root.addContent(LabnoteUtil.elementWithValue("modified",Boolean.toString(modified)));
		for(BlobID id:derives){
			root.addContent(LabnoteUtil.elementWithValue("derives",id.toString()));
		}
		// revgraph must be non-null here. readFile always sets it, as do the constructors when
		// given one.
		root.addContent(LabnoteUtil.elementWithValue("revgraph",revgraph.getCompressedString()));
		for(AuthorID id:signedBy){
			root.addContent(LabnoteUtil.elementWithValue("signedby",id.toString()));
		}
		// currentID is written last and only if it is non-null. A null is read back as
		// BlobID.ZERO, so null does not survive a write and read.
		if(currentID!=null) {
			root.addContent(LabnoteUtil.elementWithValue("current",currentID.toString()));
		}
		
		LabnoteUtil.writeXmlData(xmldoc, f);
	}





	public BlobID getRevision() {
		return currentID;
	}

	public Set<AuthorID> getSignedBy() {
		return Collections.unmodifiableSet(signedBy);
	}
	
	public SignedState getSignedState() {
		// Zero signers means Unsigned, exactly one means Signed, and two or more means Witnessed.
		return signedBy.isEmpty() ? SignedState.Unsigned : 
			(signedBy.size()==1 ? SignedState.Signed : SignedState.Witnessed );
	}
	
	public String toString() {
		return "rs{current:"+currentID+" mod:"+modified+", derives:"+derives+", signers:"+
				signedBy+", graph: "+revgraph.getCompressedString()+"}";
	}

	public CompressedRevisionGraph getRevGraph() {
		return revgraph;
	}



}
