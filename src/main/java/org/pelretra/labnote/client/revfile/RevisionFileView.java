package org.pelretra.labnote.client.revfile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 * Shared operations over a store of content-addressed objects, built on the abstract primitives
 * below.
 */
public abstract class RevisionFileView {

	/**
	 * Reads a file into a revision file. The type has to be chosen by the
	 * caller
	 */
	public BlobID writeObject(File file, String type) throws IOException {
		// The file is read twice, once to compute the id and once to copy it, so it must not
		// change in between.
		FileInputStream is = new FileInputStream(file);
		BlobID id = BlobID.computeFromData(type, is);
		is.close();
		FileInputStream stream = new FileInputStream(file);
		writeObject(id, file.length(), stream);
		stream.close();
		return id;
	}

	/**
	 * Writes a revision into a revision file
	 */
	public boolean writeRevision(Revision rev) throws IOException {
		byte b[] = rev.toByteArray();
		return writeObject(rev.getCurrentRevision(), b.length,
				new ByteArrayInputStream(b));
	}

	/**
	 * Returns the IDs of all revisions stored in revision file
	 */
	public Collection<BlobID> getRevisionIDs() throws IOException {
		// Revisions are the objects whose id type is TYPE_REVISION.
		LinkedList<BlobID> l = new LinkedList<BlobID>();
		for (BlobID id : getAllObjectIDs())
			if (id.getType().equals(TYPE_REVISION))
				l.add(id);
		return l;
	}

	/**
	 * Returns the current heads in the revision tree of the revision file,
	 * i.e. the revisions no other revision derives from
	 */
	public Collection<BlobID> getHeads() throws IOException {
		// Starts with every revision and removes each one that some revision derives from.
		TreeSet<BlobID> allRevisions = new TreeSet<BlobID>(getRevisionIDs());
		for (BlobID id : getRevisionIDs()) {
			Revision rev = getRevision(id);
			for (BlobID d : rev.getDerives())
				allRevisions.remove(d);
		}
		return allRevisions;
	}

	public abstract boolean writeObject(BlobID id, long length, InputStream is)
			throws IOException;

	public abstract Revision getRevision(BlobID id) throws IOException;

	public abstract Collection<BlobID> getAllObjectIDs() throws IOException;

	public abstract void deleteObject(BlobID id) throws IOException;

	public abstract InputStream getInputStreamForObjectFile(BlobID id)
			throws IOException;

	public abstract boolean hasObject(BlobID id);

	public static final String TYPE_REVISION = "re";

}
