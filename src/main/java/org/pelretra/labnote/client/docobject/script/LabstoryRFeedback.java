package org.pelretra.labnote.client.docobject.script;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;

/**
 * What a running script may tell or ask the client: objects it created, and the document it works on.
 */
public interface LabstoryRFeedback {
	/**
	 * Called for each object the script creates, so the client can add it.
	 */
	public void added(DocumentObject ob);

	public LabstoryDocument getDocument();
}
