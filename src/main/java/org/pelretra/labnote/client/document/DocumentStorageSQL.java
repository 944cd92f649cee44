/*
 * Keeps each document as two files in a local data directory: a revision file holding committed
 * blobs and revisions, and a working-copy file holding uncommitted edits. One SQL table, keyed by
 * document ID, indexes them. Each row records the integer that names both files, the revisions the
 * working copy derives from, a compressed revision graph, the current revision and the signers. A
 * current revision of BlobID.ZERO marks an uncommitted working copy, and null marks a document
 * with no revision. The write methods open the revision file, compute a new RevisionStatus and
 * rewrite the row through updateSQL. init must run first, since it sets the client and the storage
 * directory that every other method uses.
 */
package org.pelretra.labnote.client.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.RandomAccessibleFile;
import org.pelretra.labnote.client.revfile.Revision;
import org.pelretra.labnote.client.revfile.RevisionFile;
import org.pelretra.labnote.client.revfile.revgraph.CompressedRevisionGraph;

public class DocumentStorageSQL implements DocumentStorage, Serializable {
	/**
	 * Source of the database handle client.db; it is set only by init, so every other method needs
	 * init to have run.
	 */
	private Client client;

	@Override
	public void init(Client client) throws IOException {
		this.client = client;

		// Each document's files live here as n.revfile and n.wc, where n is the row's documentfile
		// value.
		localstoreBasedir = new File(LocalConfigDir.getDataDir(),
				"docfiles");

		if (!localstoreBasedir.exists())
			localstoreBasedir.mkdirs();
		
		// The table is created only when missing; an existing table is reused without checking its
		// columns.
		if (!client.db.tableExists("labstory_documents1")) {
			try {
				// documentfile is the number naming the document's files, availablerevisions holds
				// the compressed graph string, and derivesrevision and documentsigners hold
				// tuple-formatted lists.
				client.db.execOneStatement("CREATE TABLE labstory_documents1 ("
						+ "documentid              VARCHAR(32768) PRIMARY KEY,"
						+ "documentfile            INTEGER NOT NULL,"
						+ "derivesrevision         VARCHAR(32768) NOT NULL,"
						+ "availablerevisions      VARCHAR(32768) NOT NULL,"
						+ "currentrevision         VARCHAR(32768),"
						+ "documentinfo            VARCHAR(32768),"
						+ "documentsigners         VARCHAR(32768) NOT NULL"
						+ ");");
			} catch (SQLException e) {
				throw new IOException(e);
			}
		}
		
		//Rebuild the index if any stored revision graph is not in the current format
		try {
			boolean needRedo=false;
			PreparedStatement st = client.db.prepareStatement("SELECT availablerevisions FROM labstory_documents1;");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
			   // Graphs in the current format begin with "1 "; any other row sets needRedo, and
			   // the message prints once per such row.
			   if(!rs.getString(1).startsWith("1 ")){
				   needRedo = true;
				   System.out.println("Need redo docstore sql index");
			   }
			}
			rs.close();
			st.close();

			
			if(needRedo){
				// Once any row is outdated, every document's row is rebuilt, not only the outdated
				// ones.
				for(DocumentID id:getDocumentIDs()){
					//This will regenerate the revision graph in the right format
					finishDocument(id);
				}
			}
		} catch (SQLException e) {
			// An SQL failure during the check is printed, and init still returns normally.
			e.printStackTrace();
		}
	}

	private File localstoreBasedir = null;

	/**
	 * Return the DocumentInfo for the specified document. 
	 */
	public DocumentInfo getDocumentInfo(DocumentID id) {
		try {
			PreparedStatement st = client.db.prepareStatement("SELECT documentid,documentinfo FROM labstory_documents1 WHERE documentid=?;");
			st.setString(1, id.toString());
			ResultSet rs = st.executeQuery();
			DocumentInfo info = null;
			// documentid is the primary key, so at most one row matches; with no match the method
			// returns null.
			while (rs.next()) {
				String s = rs.getString(2);
				info = new DocumentInfo();
				// The stored tuple fills only the descriptive fields; documentID and revstatus are
				// set separately just after.
				info.fromTuple(TupleFormat.parseString(s));
				info.documentID = id;

				// The status is rebuilt from the other columns of the same row by
				// getRevisionStatus.
				info.revstatus = getRevisionStatus(id);
				if(info.revstatus == null)
					throw new RuntimeException("No revstatus for document "+id);
			}
			rs.close();
			st.close();
			return info;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the number naming the document's files, or null when the document has no row; every
	 * file lookup goes through this.
	 */
	private Integer getDocumentInt(DocumentID id) throws IOException{
		try {
			PreparedStatement st = client.db.prepareStatement("SELECT documentid,documentfile FROM labstory_documents1 WHERE documentid=?;");
			st.setString(1, id.toString());
			ResultSet rs = st.executeQuery();
			Integer i = null;
			while (rs.next()) {
				i = rs.getInt(2);
			}
			rs.close();
			st.close();
			return i;
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	
	@Override
	public InputStream getBlobInputStream(DocumentID did, BlobID rid) throws IOException {
		File fRevfile = getRevisionFile(did);
		if (fRevfile == null)
			throw new IOException("Document does not exist");

		InputStream stream;
		// BlobID.ZERO stands for the working copy, which is read straight from the .wc file; other
		// IDs are read from the revision file, and the caller must close the returned stream.
		if (rid.equals(BlobID.ZERO)) {
			File fWC = getWcFile(did);

			stream = new FileInputStream(fWC);
		} else {
			RevisionFile revfile = openRevisionFile(fRevfile);

			stream = revfile.getInputStreamForObjectFile(rid);
		}

		return stream;
	}
	
	private static RevisionFile openRevisionFile(File f) throws IOException {
		// Opened read-write so the same handle can also append objects and revisions.
		return new RevisionFile(new RandomAccessibleFile(f,"rw"));
	}
	
	@Override
	public LabstoryDocument getDocument(DocumentID id) throws IOException {
		// A null revision means whichever revision the index currently lists.
		return getDocument(id,null);
	}

	@Override
	public LabstoryDocument getDocument(DocumentID did, BlobID revid) throws IOException {
		File fRevfile = getRevisionFile(did);
		LabstoryDocument doc;
		if (fRevfile == null) {
			doc = null;
		} else {
			RevisionFile revfile = openRevisionFile(fRevfile);

			//Alternate way of sourcing this somewhat expensive operation:
			RevisionStatus st = null;
			// For null or ZERO the index row is read first, so its status can be reused when it
			// describes the requested version. Example: if the request is null and the row says
			// R1, revid becomes R1 and the status is kept. If the request is ZERO and the row says
			// R1, the two differ, so st is cleared and rebuilt below.
			if(revid==null || revid.equals(BlobID.ZERO)){
				st = getRevisionStatus(did);
				System.err.println("GetDoc, Revision status says ver: "+st.getRevision()+"   req ver "+revid);
				if(revid==null)
					revid = st.getRevision();
				if(!LabnoteUtil.equalsNull(revid, st.getRevision())){
					st = null;
					System.err.println("not using cache");
				}
			}

			
			// revid stays null only when the row has no current revision, which gives an empty
			// document carrying just its ID.
			if (revid == null) {
				DocumentInfo info = new DocumentInfo();
				info.documentID = did;
				doc = new LabstoryDocument(info);
			} else if (revid.equals(BlobID.ZERO)) {
				System.err.println("Getting working copy");
				File fWC = getWcFile(did);
				FileInputStream is = new FileInputStream(fWC);
				doc = DocumentIO.readDocument(is, revfile);
				is.close();
			} else {
				Revision revision = revfile.getRevision(revid);
				// The first file listed in a revision is the document body, matching the order
				// commitChanges writes; later entries are object blobs.
				InputStream is = revfile.getInputStreamForObjectFile(revision.getFiles().get(0));
				doc = DocumentIO.readDocument(is, revfile);
				is.close();
			}

			// When no cached status fits, one is built from the revision fetched from the revision
			// file and the document's signers.
			if(st==null){
				Revision revision = revfile.getRevision(revid);
				st = new RevisionStatus(revid, revision, revfile, doc.getSignedBy());
			}
			doc.info.revstatus = st;
		}
		return doc;
	}

	@Override
	public void storeDocumentLocally(LabstoryDocument doc) throws IOException {
		try{
			DocumentID did = doc.info.documentID;

			File fRevfile = getRevisionFile(did);
			// A document without a row gets one, and a file number, before anything is written.
			if (fRevfile == null) {
				
				createDocument(doc.info.documentID);
				fRevfile = getRevisionFile(did);
				if (fRevfile == null)
					throw new IOException("Failed to create document");
			}

			RevisionFile revfile = openRevisionFile(fRevfile);

			File fWC = getWcFile(did);
			//TODO: save to tmp file, then move
			
			FileOutputStream out = new FileOutputStream(fWC);
			DocumentIO.saveDocument(doc, revfile, out);
			out.close();
			
			RevisionStatus prevstat = doc.info.revstatus;
			// The caller must supply the status the document was loaded with, because it decides
			// what the new working copy derives from.
			if(prevstat==null)
				throw new IOException("Missing revision information");

			//TODO: we should always keep the parent revision 

			if (prevstat.getRevision() != null && !prevstat.getRevision().equals(BlobID.ZERO)) {
				HashSet<BlobID> derives = new HashSet<>();
				//Derive from previous revision
				derives.add(prevstat.getRevision());
				//This means that a floating WC will eventually derive from a real revision becomes connected
				doc.info.revstatus = new RevisionStatus(BlobID.ZERO, true, derives, new CompressedRevisionGraph(revfile), doc.getSignedBy());
			} else {
				//Keep previous derives statement
				doc.info.revstatus = new RevisionStatus(BlobID.ZERO, true, prevstat.getDerives(), new CompressedRevisionGraph(revfile), doc.getSignedBy());
			}

			// The row now holds current revision ZERO, which getRevisionStatus and isModified read
			// as modified.
			updateSQL(doc.info);
		}catch(SQLException e){
			throw new IOException(e);
		}
	}
	
	/**
	 * Encodes each element's toString as one tuple entry; getBlobsFromTuple and
	 * getAuthorsFromTuple read such strings back into sets, which drops duplicates and order.
	 */
	private static String tupleSeparate(Collection<?> set){
		TupleFormat tf = new TupleFormat();
		for(Object x:set)
			tf.addElement(x.toString());
		return tf.toString();
	}
	private static Collection<BlobID> getBlobsFromTuple(String s){
		HashSet<BlobID> set = new HashSet<>();
		TupleFormat tf = TupleFormat.parseString(s);
		for(String x:tf.iterator(String.class))
			set.add(new BlobID(x));
		return set;
	}
	
	private static Collection<AuthorID> getAuthorsFromTuple(String s){
		HashSet<AuthorID> set = new HashSet<>();
		TupleFormat tf = TupleFormat.parseString(s);
		for(String x:tf.iterator(String.class))
			set.add(AuthorID.parseID(x));
		return set;
	}

	
	private void deleteSQL(DocumentID id) throws SQLException{
		PreparedStatement stDelete = client.db.prepareStatement("DELETE FROM labstory_documents1 WHERE documentid=?;");
		stDelete.setString(1, id.toString());
		stDelete.execute();
		stDelete.close();
	}

	/**
	 * Binds values in table column order; the file number is passed in separately because
	 * DocumentInfo does not carry it.
	 */
	private void insertSQL(DocumentInfo info, Integer fileInt) throws SQLException {
		RevisionStatus rs = info.revstatus;
		
		System.err.println("Insert sql for "+info.title);
		System.err.println("Inserting: "+info.revstatus);
		
		PreparedStatement stInsert = client.db
				.prepareStatement("INSERT INTO labstory_documents1 VALUES(?,?,?,?,?,?,?);");
		stInsert.setString(1, info.documentID.toString());
		stInsert.setInt(2, fileInt);
		stInsert.setString(3, tupleSeparate(rs.getDerives()));
		stInsert.setString(4, rs.revgraph.getCompressedString());
		// A null current revision is stored as SQL NULL, which getRevisionStatus turns back into
		// null.
		if(rs.getRevision()==null)
			stInsert.setString(5, null);
		else
			stInsert.setString(5, rs.getRevision().toString());
		stInsert.setString(6, info.toTuple().toString());
		stInsert.setString(7, tupleSeparate(rs.getSignedBy()));
		stInsert.execute();
		stInsert.close();
	}

	/**
	 * Replaces the row by a delete and then an insert, keeping the file number read beforehand; a
	 * document with no row fails before anything is deleted.
	 */
	private void updateSQL(DocumentInfo info) throws IOException,SQLException {
		Integer filei = getDocumentInt(info.documentID);
		if(filei==null)
			throw new IOException("Document does not exist (internal)");
		
		deleteSQL(info.documentID);
		insertSQL(info,filei);
		client.db.printTable("labstory_documents1");
	}
	
	@Override
	public RevisionStatus getRevisionStatus(DocumentID id) {
		try {
			PreparedStatement st = client.db.prepareStatement("SELECT documentid,derivesrevision,availablerevisions,currentrevision,documentsigners FROM labstory_documents1 WHERE documentid=?;");

			st.setString(1, id.toString());
			ResultSet rs = st.executeQuery();
			RevisionStatus revstat = null;
			while(rs.next()) {
				String sCurRev = rs.getString("currentrevision");
				BlobID currentRevID;

				// wasNull reports on the column read last, so it must directly follow the
				// getString for currentrevision.
				if(rs.wasNull())
					currentRevID = null;
				else
					currentRevID = new BlobID(sCurRev);
				
				// Modified means the current revision is the working-copy marker ZERO; null,
				// meaning no revision, counts as unmodified.
				boolean isModified = LabnoteUtil.equalsNull(currentRevID, BlobID.ZERO);

				Collection<BlobID> derives = getBlobsFromTuple(rs.getString("derivesrevision"));
				Collection<AuthorID> signers = getAuthorsFromTuple(rs.getString("documentsigners"));
				
				String avail = rs.getString("availablerevisions");
				// A graph string not starting with "1 " is ignored and an empty graph is used
				// instead; init rebuilds such rows.
				CompressedRevisionGraph revgraph = new CompressedRevisionGraph();
				//TODO: fix this safely
				if(avail.startsWith("1 "))
					revgraph = new CompressedRevisionGraph(avail);
					
				revstat = new RevisionStatus(currentRevID, isModified, derives, revgraph, signers);
			}

			rs.close();
			st.close();
			return revstat;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean commitChanges(AuthorID committer,
			String deviceName, DocumentID id) throws IOException{
		File fRevfile = getRevisionFile(id);
		if (fRevfile == null)
			throw new IOException("The document is not stored locally: "
					+ id.toString());

		File fWC = getWcFile(id);

		boolean ret = false;
		RevisionStatus rstatus = getRevisionStatus(id);
		// Only a modified document, whose current revision is ZERO, is committed; otherwise
		// nothing changes and false is returned.
		if (BlobID.ZERO.equals(rstatus.getRevision())) {
			try{
				RevisionFile revfile = openRevisionFile(fRevfile);
				LabstoryDocument doc = getDocument(id, BlobID.ZERO);
				// The working-copy file is stored as a new object, and its ID goes first in the
				// file list, where getDocument expects the body.
				BlobID idDocumentBody = revfile.writeObject(fWC, "bo");
				long timestamp = System.currentTimeMillis();

				LinkedList<BlobID> files = new LinkedList<>();
				files.add(idDocumentBody);
				// The document's object blobs join the revision, so the revision lists every blob
				// the document uses.
				files.addAll(doc.objectBlobs.keySet());

				// The new revision's parents are the derives recorded when the working copy was
				// last saved.
				Revision rev = new Revision(null, timestamp, committer.toString(),
						deviceName, files, rstatus.getDerives()); 
				// ret holds writeRevision's result; the index is updated and the working copy
				// deleted whatever that result is.
				ret = revfile.writeRevision(rev);

				doc.info.revstatus = createStatus(rev, revfile, doc);
				updateSQL(doc.info); 

				// The .wc file is deleted only after the index points at the new revision, so an
				// exception before this point leaves the working copy in place.
				fWC.delete();

				revfile.close();
			}catch(SQLException e){
				throw new IOException(e);
			}
		}
		return ret;
	}
	
	/**
	 * Ensures that a status built from a revision names a real revision, never null or the ZERO
	 * marker.
	 */
	private RevisionStatus createStatus(Revision rev, RevisionFile revfile, LabstoryDocument doc) throws IOException{
		//This is just a helper not to forget the error checks
		if(rev.getCurrentRevision()==null || rev.getCurrentRevision().equals(BlobID.ZERO))
			throw new IOException("zero or null revision");
		return new RevisionStatus(rev.getCurrentRevision(), rev, revfile, doc.getSignedBy());
	}

	@Override
	public void checkoutRevision(DocumentID did, BlobID revisionID)
			throws IOException {
		File fRevfile = getRevisionFile(did);
		if (fRevfile == null)
			throw new IOException("The document is not stored locally: "
					+ did.toString());

		// ZERO is the working-copy marker, not a stored revision, so it cannot be checked out.
		if (revisionID.equals(BlobID.ZERO))
			throw new IOException("Cannot checkout working copy");

		try {
			RevisionFile revfile = openRevisionFile(fRevfile);
			Revision revision = revfile.getRevision(revisionID);

			if (revision == null){
				revfile.close();
				throw new IOException("Revision " + revisionID.toString() + " does not exist");
			}

			// Loading the revision supplies the signers needed for its status.
			LabstoryDocument doc = getDocument(did, revisionID);

			doc.info.revstatus = createStatus(revision, revfile, doc);
			updateSQL(doc.info);

			// Any uncommitted working copy is discarded; afterwards the row points at revisionID
			// and no .wc file remains.
			File fWC = getWcFile(did);
			if (fWC.exists())
				fWC.delete();
			revfile.close();
		}catch(SQLException e){
			throw new IOException(e);
		}
	}
	
	@Override
	public void deleteRevision(DocumentID did, BlobID rid) throws IOException {
		File fRevfile = getRevisionFile(did);
		if (fRevfile == null) {
			throw new IOException("The document is not stored locally: " + did.toString());
		}

		// Removing ZERO reverts the working copy instead of touching the revision file.
		if(rid.equals(BlobID.ZERO)){
			//Deleting the working copy means reverting the changes
			revertChanges(did);
		}else{
			RevisionStatus st = getRevisionStatus(did);

			if(st==null){
				throw new IOException("No revision status - reindex the database");
			}

			System.err.println("delete rev "+rid);
			System.err.println("cur rev before "+st.getRevision());

			
			// The object is deleted from the revision file before the index is fixed, so the graph
			// stored below reflects the file's new state.
			RevisionFile revfile = openRevisionFile(fRevfile);
			
			//Remove from linked list
			revfile.deleteObject(rid);

			//Override the cached status
			try {
				// If the deleted revision was the current one, the document moves to the first
				// head the collection yields or, when no head remains, to the empty state.
				// Otherwise only the graph in the row is refreshed.
				if(LabnoteUtil.equalsNull(st.getRevision(), rid)) {
					System.err.println("######## picking a new one");
					//Remove current
					//Find the most recent revision
					Collection<BlobID> heads = revfile.getHeads();
					if (!heads.isEmpty()) {
						BlobID newrid = heads.iterator().next();
						checkoutRevision(did, newrid);
					} else {
						checkoutNullRevision(did, revfile);
					}
				}else{
					DocumentInfo curinfo = getDocumentInfo(did);

					RevisionStatus newstat = curinfo.revstatus; 
					curinfo.revstatus = new RevisionStatus(newstat.getRevision(), newstat.isModified(), newstat.getDerives(), new CompressedRevisionGraph(revfile), newstat.getSignedBy());
					updateSQL(curinfo);
					System.err.println("#########keeping  "+st.getRevision()+"     "+curinfo.revstatus.getRevision());
				}
				System.err.println("############## cur rev after edit "+getDocumentInfo(did).revstatus.getRevision());
			}catch(SQLException e){
				throw new IOException(e);
			}

			revfile.close();
		}
	}

	/**
	 * Writes a row for a document with no revision: null current revision, unmodified, no derives
	 * or signers, and the graph from revfile. The fresh DocumentInfo has no other fields set, so
	 * the stored descriptive info is replaced by its defaults.
	 */
	private void checkoutNullRevision(DocumentID id, RevisionFile revfile) throws IOException, SQLException{
		DocumentInfo info = new DocumentInfo();
		info.documentID = id;
		info.revstatus = new RevisionStatus(null, false, new LinkedList(), new CompressedRevisionGraph(revfile), new HashSet());
		

		updateSQL(info);
	}

	@Override
	public void removeDocument(DocumentID id) throws IOException {
		try{
			File fRevFile = getRevisionFile(id);
			if (fRevFile == null)
				throw new IOException("Document does not exist: " + id);
			
			if(fRevFile.exists())
				fRevFile.delete();

			File fWC = getWcFile(id);
			if(fWC.exists())
				fWC.delete();

			deleteSQL(id);
			
		}catch(SQLException e){
			throw new IOException(e);
		}
	}
	
	private File getRevisionFile(DocumentID id) throws IOException {
		try {
			Integer i = getDocumentInt(id);
			// Files are named after the number; for example, file number 3 gives 3.revfile and
			// 3.wc.
			return i!=null ? new File(localstoreBasedir, i.toString() + ".revfile") : null;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
	
	private File getWcFile(DocumentID id) throws IOException {
		Integer i = getDocumentInt(id);
		return i!=null ? new File(localstoreBasedir, i.toString() + ".wc") : null;
	}
	
	
	@Override
	public Map<BlobID, Revision> getIdRevisionMap(DocumentID id)
			throws IOException {
		// A document with no row or no revision file yields an empty map.
		Map<BlobID, Revision> map = new HashMap<BlobID, Revision>();

		File f = getRevisionFile(id);
		if (f != null && f.exists()) {
			RevisionFile rf = openRevisionFile(f);
			for (BlobID rid : rf.getRevisionIDs())
				map.put(rid, rf.getRevision(rid));
			rf.close();
			return map;
		} else {
			return map;
		}
	}

	@Override
	public boolean revertChanges(DocumentID did) throws IOException{
		File fRevfile = getRevisionFile(did);
		if (fRevfile == null)
			throw new IOException("The document is not stored locally: "
					+ did.toString());

		RevisionStatus st = getRevisionStatus(did);
		
		if (st.isModified()) {
			try {
				RevisionFile revfile = openRevisionFile(fRevfile);

				// Find the most recent revision
				boolean reverted;
				Collection<BlobID> heads = revfile.getHeads();
				if (!revfile.getHeads().isEmpty()) {
					BlobID rid = heads.iterator().next();
					// Loading a real revision builds its status from that revision, so updateSQL
					// records it as current and unmodified.
					LabstoryDocument doc = getDocument(did, rid);
					updateSQL(doc.info);

					File fWC = getWcFile(did);
					if (fWC.exists())
						fWC.delete();
					reverted = true;
				}else{
					reverted = false;
				}

				revfile.close();
				return reverted;
			}catch(SQLException e){
				throw new IOException(e);
			}
		} else {
			return false;
		}
	}


	@Override
	public boolean isModified(DocumentID id) throws IOException {
		try {
			PreparedStatement st = client.db.prepareStatement("SELECT documentid,currentrevision FROM labstory_documents1 WHERE documentid=?;");
			st.setString(1, id.toString());
			ResultSet rs = st.executeQuery();
			BlobID bid = null;
			while(rs.next()) {
				bid = new BlobID(rs.getString(2));
			}
			rs.close();
			st.close();

			// No row means bid stays null, which raises the not-stored error.
			if (bid == null)
				throw new IOException(	"The document is not stored locally: "	+ id.toString());
			else
				return bid.equals(BlobID.ZERO);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}


	@Override
	public Collection<BlobID> getBlobIDs(DocumentID id) throws IOException {
		File fRevfile = getRevisionFile(id);
		Collection<BlobID> allObjectIDs;
		if (fRevfile != null) {
			RevisionFile revfile = openRevisionFile(fRevfile);
			allObjectIDs = revfile.getAllObjectIDs();
			revfile.close();
		} else {
			// An unknown document gives an empty immutable set rather than an error.
			allObjectIDs = Collections.emptySet();
		}
		return allObjectIDs;
	}
	
	@Override
	public void storeBlob(DocumentID id, BlobID rid, long length, InputStream is) throws IOException {
		File fRevfile = getRevisionFile(id);

		// The document must already have a row, because the blob is written into that document's
		// revision file.
		if (fRevfile == null)
			throw new IOException("Document does not exist: " + id);

		RevisionFile revfile = openRevisionFile(fRevfile);
		revfile.writeObject(rid, length, is);
		revfile.close();
		System.out.println("---- writing blob " + id + "\t" + rid);
	}

	@Override
	public Revision getRevision(DocumentID id, BlobID rid) throws IOException {
		File fRevfile = getRevisionFile(id);
		if (fRevfile == null)
			throw new IOException("The document is not stored locally: "	+ id.toString());

		RevisionFile revfile = openRevisionFile(fRevfile);
		Revision rev = revfile.getRevision(rid);
		revfile.close();
		return rev;
	}

	@Override
	public boolean documentExists(DocumentID id) throws IOException {
		return getDocumentInt(id)!=null;
	}

	@Override
	public void createDocument(DocumentID id) throws IOException {
		Integer oldFileInt = getDocumentInt(id);
		try {
			// Does nothing if the document already has a row.
			if (oldFileInt == null) {
				
				//Identify a free ID to use as filename attached to the document
				HashSet<Integer> hasIDs = new HashSet<>();
				PreparedStatement st = client.db.prepareStatement("SELECT documentfile FROM labstory_documents1;");
				ResultSet rs = st.executeQuery();
				while (rs.next())
					hasIDs.add(rs.getInt(1));
				rs.close();
				st.close();

				// Picks the smallest unused file number; for example, with 0, 1 and 3 taken, the
				// result is 2.
				int fileInt=0;
				while(hasIDs.contains(fileInt))
					fileInt++;
				
				//Create the SQL entry
				DocumentInfo info = new DocumentInfo();
				info.documentID = id;
				// A new document starts with no revision, unmodified and with an empty graph; its
				// revision file is not created here.
				info.revstatus = new RevisionStatus(null, false, new LinkedList(), new CompressedRevisionGraph(), new LinkedList<AuthorID>());
				insertSQL(info, fileInt);
			}
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void finishDocument(DocumentID documentID) throws IOException {
		//Discover what the current revision is. This checks that the database is coherent
		File fRevfile = getRevisionFile(documentID);
		if (fRevfile == null)
			throw new IOException("The document does not exist: "	+ documentID.toString());
		RevisionFile revfile = openRevisionFile(fRevfile);

		RevisionStatus st = getRevisionStatus(documentID);

		BlobID currentRevision = st.getRevision();

		Collection<BlobID> heads = revfile.getHeads();
		// Re-derives the row from the revision file. A current revision that is null, or that is
		// neither ZERO nor a head, is replaced by the first head when one exists. Example: the row
		// says R1 but the heads are {R2}, so the current revision becomes R2. A row saying ZERO
		// keeps its working copy.
		if(currentRevision==null || (!LabnoteUtil.equalsNull(currentRevision, BlobID.ZERO) && !heads.contains(currentRevision))) {
			//TODO This message would turn up always upon an empty document
			//That is also undesired behaviour, perhaps we should return an empty revision id from revfile when nothing exists
			System.err.println("Switching revision");
			if(!heads.isEmpty())
				currentRevision = heads.iterator().next();
		}

		try {
			// Still null here means there are no heads at all, so the row is reset to the empty
			// state.
			if(currentRevision==null) {
				checkoutNullRevision(documentID, revfile);
				DocumentInfo info = new DocumentInfo();
				LabstoryDocument doc = new LabstoryDocument(info);	
			}else if(currentRevision.equals(BlobID.ZERO)){
				LabstoryDocument doc = getDocument(documentID, currentRevision);
				// The working copy keeps its derives but gets a fresh graph and the signers read
				// from the .wc file.
				doc.info.revstatus = new RevisionStatus(BlobID.ZERO, true, st.getDerives(), new CompressedRevisionGraph(revfile), doc.getSignedBy());
				updateSQL(doc.info);
			}else{
				LabstoryDocument doc = getDocument(documentID, currentRevision);
				Revision rev = revfile.getRevision(currentRevision);
				doc.info.revstatus = createStatus(rev, revfile, doc);
				updateSQL(doc.info);
			}
			revfile.close();
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	@Override
	public Set<DocumentID> getDocumentIDs() throws IOException {
		HashSet<DocumentID> set = new HashSet<>();
		try {
			PreparedStatement st = client.db.prepareStatement("SELECT documentid FROM labstory_documents1;");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				// Each stored key is parsed back into a DocumentID; the set holds every document
				// with a row.
				DocumentID id = DocumentID.parse(rs.getString(1));
				set.add(id);
			}
			rs.close();
			st.close();
			return set;
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

}
