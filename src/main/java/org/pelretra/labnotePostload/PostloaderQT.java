/*
 * Sets up the Lucene text index for the client by running init, which registers a file-backed
 * indexer.
 */
package org.pelretra.labnotePostload;

import java.io.IOException;

import org.pelretra.labnote.client.Client;

public class PostloaderQT {
	

	public static void run(Client client) throws IOException
	{
		DocumentIndexerTextLucene luceneIndex=new DocumentIndexerTextLucene();
		luceneIndex.init(client);
	}
}
