/*
 * A document object holding a set of attached files, each keyed by the BlobID of its stored data
 * and mapped to the file's original name. The binary data lives in the LabstoryDocument and is
 * reached through getObjectBlob, which is why size lookups and saving need the document passed in.
 * The id-to-name map is the object's whole state: the tuple form serializes it, search text and
 * blob references are built from it, equality compares it, and the nested merger combines it three
 * ways.
 */
package org.pelretra.labnote.client.docobject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.MergePolicy;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentBinaryBlob;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentMerging3way;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectFile extends DocumentObject implements Serializable {
	private Map<BlobID, String> map = new HashMap<BlobID, String>();

	/**
	 * Gets a list of all uploaded file ids
	 */
	public Set<BlobID> getFileIDs() {
		// A read-only view, so it reflects later uploads and removals.
		return Collections.unmodifiableSet(map.keySet());
	}

	/**
	 * Gets the original filename for an uploaded file
	 */
	public String getFileName(BlobID id) {
		// Null for an id that is not attached.
		return map.get(id);
	}

	/**
	 * Gets the size of an uploaded file
	 */
	public long getFileSize(LabstoryDocument document, BlobID id) {

		return getBlob(document, id).getSize();
	}

	@Override
	public void fromTuple(TupleFormat xml) {
		// Only child tuples tagged file are read, with the name at position 1 and the blob id at
		// position 2, matching toTuple. Entries are added to the existing map rather than
		// replacing it.
		for (TupleFormat o : xml.getTuples()) {

			if (o.getString(0).equals("file")) {
				String name = o.getString(1);
				BlobID id = new BlobID(o.getString(2));
				map.put(id, name);
			}
		}
	}

	@Override
	public void toTuple(TupleFormat xml) {
		// Iterates in HashMap order, so the order of file tuples can vary between runs.
		for (BlobID id : map.keySet()) {
			TupleFormat tf = new TupleFormat("file", map.get(id), "" + id);
			xml.addElement(tf);
		}
	}

	/**
	 * Uploads a file to the document
	 */
	public void uploadFile(LabstoryDocument document, File file, boolean deleteLater) {
		// Only the bare file name is kept, without its directory. Two files with the same name
		// stay separate because the key is the blob id.
		BlobID id = allocateFile(document, file, deleteLater);
		map.put(id, file.getName());
	}

	public void saveFile(LabstoryDocument document, BlobID id, File toFile) throws IOException {
		getBlob(document, id).download(toFile);
	}

	/**
	 * Gets the stored binary data for a file
	 */
	public DocumentBinaryBlob getBlob(LabstoryDocument document, BlobID id) {
		return document.getObjectBlob(id);
	}

	public void getSearchFullText(StringBuilder sb) {
		// Each name is followed by a space: a.txt and b.pdf give "a.txt b.pdf ".
		for (String n : map.values()) {
			sb.append(n);
			sb.append(" ");
		}
	}

	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return new DocumentObjectFileMerger();
	}

	public void getBlobReferences(Set<BlobID> refs) {
		// Adds every attached id; a signature object uses this to find the blobs whose hashes it
		// signs.
		refs.addAll(map.keySet());
	}

	// Fills the object with a random temporary file
	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		File fTemp = File.createTempFile("foo", "bar");
		LabnoteUtil.writeStringToFile(fTemp, "bla" + Math.random());
		uploadFile(document, fTemp, false);
	}

	public boolean equals(Object obj) {
		boolean equals;
		if (documentObjectEquals(obj)) {
			DocumentObjectFile o = (DocumentObjectFile) obj;
			equals = map.equals(o.map);
		} else {
			equals = false;
		}
		return equals;
	}

	public void removeFile(BlobID file) {
		map.remove(file);

	}

	public static boolean isUnsuitableFile(File f) {
		// Matches image extensions by name only and ignores case: Photo.JPG counts as unsuitable,
		// but an image saved as .dat does not.
		String name = f.getName().toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg") || name.endsWith(".tif")
				|| name.endsWith(".tiff") || name.endsWith(".bmp");
	}


	public static class DocumentObjectFileMerger extends DocumentObjectMerger<DocumentObjectFile> {

		public DocumentObjectFileMerger() {
		}

		@Override
		public DocumentObject merge(MergeReport report, DocumentObjectFile obA, DocumentObjectFile obB, DocumentObjectFile obRoot) throws MergePolicy.MergeException {
			// Combines the two branch maps against their common root; the merged object is built
			// fresh and receives only the merged map.
			Map<BlobID, String> newmap = DocumentMerging3way.mergeMaps(report, "file", obA.map, obB.map, obRoot.map);
			DocumentObjectFile mergeOb = new DocumentObjectFile();
			mergeOb.map.putAll(newmap);
			return mergeOb;
		}
	}
}
