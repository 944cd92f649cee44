/*
 * Serves blob bytes by asking a revision file for the object stored under one blob ID; cleanup
 * does nothing, since the revision file keeps the data.
 */
package org.pelretra.labnote.client.document;

import java.io.IOException;
import java.io.InputStream;

import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.RevisionFile;

final class BlobDataSourceRevfile implements BlobDataSource {
	private final RevisionFile revfile;
	private final BlobID blobID;

	BlobDataSourceRevfile(RevisionFile revfile, BlobID blobID) {
		this.revfile = revfile;
		this.blobID = blobID;
	}

	public InputStream getInputStream() throws IOException {
		return revfile.getInputStreamForObjectFile(blobID);
	}

	public void cleanup() throws IOException {}
}
