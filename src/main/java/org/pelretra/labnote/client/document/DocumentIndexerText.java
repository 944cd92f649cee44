package org.pelretra.labnote.client.document;

import java.io.IOException;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.query.DocumentQuery;

/**
 * Index text in blocks to be able to retrieve documents by query
 */
public interface DocumentIndexerText extends DocumentIndexer {
	
	/**
	 * Must be called before the first search or update.
	 */
	public void init(Client client) throws IOException;
	
	/**
	 * Search the database and find at most [nTop] elements
	 * @param nTop How many elements to extract 
	 * @param query The query to search for
	 */
	public List<ScoredDocument> search(int nTop, DocumentQuery query) throws IOException;


}
