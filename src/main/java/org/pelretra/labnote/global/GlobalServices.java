/*
 * Declares two service operations, one given a Client, each allowed to throw IOException.
 */
package org.pelretra.labnote.global;

import java.io.IOException;

import org.pelretra.labnote.client.Client;

public class GlobalServices {

	public void updateListOfDocuments(Client client) throws IOException {
		
	}
	
	public void thirdpartyTimestamp() throws IOException { }
	
}
