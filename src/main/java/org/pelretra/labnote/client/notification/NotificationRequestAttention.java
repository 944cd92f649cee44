/*
 * Notification that names a single document, stored as the DocumentID's string form under an id
 * tuple in content.
 */
package org.pelretra.labnote.client.notification;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.TupleFormat;

public class NotificationRequestAttention extends Notification {
	private DocumentID documentID;
	public DocumentID getDocumentID() {
		return documentID;
	}
	public NotificationRequestAttention() {}
	/**
	 * Takes its timestamp from the clock, so two otherwise equal requests made at different times
	 * get different IDs.
	 */
	public NotificationRequestAttention(AuthorID from, AuthorID to, DocumentID id) {
		this.from=from;
		this.to=to;
		this.timestamp=System.currentTimeMillis();
		this.documentID=id;
	}
	@Override
	protected TupleFormat writeNotificationContent() {
		return new TupleFormat(
				new TupleFormat("id",documentID.toString())
				);
	}
	
	@Override
	protected void readNotificationContent(TupleFormat tf) {
		this.documentID=new DocumentID(tf.findTuple("id").getString(1));
	}
}
