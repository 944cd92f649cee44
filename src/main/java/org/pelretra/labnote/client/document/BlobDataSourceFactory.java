package org.pelretra.labnote.client.document;

import org.pelretra.labnote.client.revfile.BlobID;

/**
 * Used to return BlobData sources
 */
public interface BlobDataSourceFactory {
	/**
	 * Builds the source for one blob of one document.
	 */
	public BlobDataSource getSource(DocumentID documentID, BlobID blobID);
}
