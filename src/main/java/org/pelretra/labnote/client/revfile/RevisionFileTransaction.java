/*
 * Buffers object writes and deletions on top of a RevisionFile until commitTransaction replays
 * them onto it. overrideBlobs shadows the underlying file: a temp file holds a pending write and a
 * null value holds a pending delete, and the read methods check it before falling back to revfile.
 * Commit deletes or copies each entry and then removes the temp files; abortTransaction only
 * removes the temp files.
 */
package org.pelretra.labnote.client.revfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.pelretra.labnote.client.LabnoteUtil;

public class RevisionFileTransaction extends RevisionFileView {

	// A null value marks an object deleted within this transaction
	private HashMap<BlobID, File> overrideBlobs = new HashMap<BlobID, File>();
	/**
	 * Caches Revisions parsed by getRevision; deleteObject evicts the entry so that a deleted
	 * revision is not served again.
	 */
	private Map<BlobID, Revision> mapIdRevision = new HashMap<BlobID, Revision>();
	private RevisionFile revfile;

	public RevisionFileTransaction(RevisionFile revfile) {
		this.revfile = revfile;
	}

	public InputStream getInputStreamForObjectFile(BlobID id)
			throws IOException {
		InputStream stream;
		// An entry, even a null one, hides the underlying file, so a pending delete fails here
		// instead of reading the old object.
		if (overrideBlobs.containsKey(id)) {
			File f = overrideBlobs.get(id);
			if (f == null)
				throw new IOException("Blob does not exist: " + id);
			stream = new FileInputStream(f);
		} else
			stream = revfile.getInputStreamForObjectFile(id);
		return stream;
	}

	public Revision getRevision(BlobID id) throws IOException {
		Revision rev = mapIdRevision.get(id);
		if (rev != null)
			return rev;
		else {
			Revision newRev = new Revision(id, getInputStreamForObjectFile(id));
			mapIdRevision.put(id, newRev);
			return newRev;
		}
	}

	public boolean writeObject(BlobID id, long length, InputStream is)
			throws IOException {
		boolean written = false;
		// An object already in revfile needs no copy; removing the override also drops any pending
		// delete for it, and false is returned.
		if (revfile.hasObject(id))
			overrideBlobs.remove(id);
		else {
			// Also true for a pending delete, so a deleted object can be written again; an
			// existing temp file is kept and nothing is copied.
			if (overrideBlobs.get(id) == null) {
				File file = File.createTempFile("trans", "trans");
				FileOutputStream os = new FileOutputStream(file);
				LabnoteUtil.streamToStream(is, os, length);
				overrideBlobs.put(id, file);
				written = true;
			}
		}
		return written;
	}

	public void deleteObject(BlobID id) throws IOException {
		File f = overrideBlobs.get(id);
		if (f != null)
			f.delete();
		// The null marker is stored even when nothing was pending, so commit deletes the ID from
		// revfile.
		overrideBlobs.put(id, null);
		mapIdRevision.remove(id);
	}

	public Collection<BlobID> getAllObjectIDs() throws IOException {
		HashSet<BlobID> set = new HashSet<BlobID>();
		set.addAll(revfile.getAllObjectIDs());
		for (BlobID id : overrideBlobs.keySet())
			if (overrideBlobs.get(id) != null)
				set.add(id);
			else
				set.remove(id);
		return set;
	}

	public boolean hasObject(BlobID blobID) {
		return overrideBlobs.containsKey(blobID) ? 
				overrideBlobs.get(blobID) != null : revfile.hasObject(blobID);
	}

	public boolean commitTransaction() throws IOException {
		for (BlobID id : overrideBlobs.keySet()) {
			File f = overrideBlobs.get(id);
			if (f == null)
				revfile.deleteObject(id);
			else {
				InputStream in = new FileInputStream(f);
				try {
					revfile.writeObject(id, f.length(), in);
				} finally {
					in.close();
				}
			}
		}
		abortTransaction();
		return true;
	}

	public void abortTransaction() {
		for (File f : overrideBlobs.values())
			if (f != null)
				f.delete();
	}

}
