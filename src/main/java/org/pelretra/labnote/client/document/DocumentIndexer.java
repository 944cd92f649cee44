/*
 * Declares an index that documents are added to or removed from, singly or in batches, with a hook
 * for server connection and a way to empty it.
 */
package org.pelretra.labnote.client.document;

import java.io.IOException;
import java.util.Collection;

/**
 * Document index.
 * 
 */
public interface DocumentIndexer {
	
	public void addDocument(LabstoryDocument doc) throws IOException;
	
	public void removeDocument(DocumentID docID) throws IOException;
	
	public void addDocument(Collection<LabstoryDocument> documents) throws IOException;

	public void removeDocument(Collection<DocumentID> docIDs) throws IOException;
	
	public void eventConnectedToServer() throws IOException;
	
	public void clearIndex() throws IOException;
}
