/*
 * Pairs a document ID with one of four transmission outcomes for reporting.
 */
package org.pelretra.labnote.qtclient.revisions;

import org.pelretra.labnote.client.document.DocumentID;

public class DocumentTransmissionStatus {
	public enum Message {
		OK,
		REMOTECONFLICT,
		LOCALCONFLICT,
		UPLOADNOPERMISSION,
	}

	public Message message;
	public DocumentID did;
}
