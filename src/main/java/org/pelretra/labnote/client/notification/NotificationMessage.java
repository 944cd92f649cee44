/*
 * Notification carrying a title and a body, written as two named tuples in content and read back
 * by name.
 */
package org.pelretra.labnote.client.notification;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;

public class NotificationMessage extends Notification {
	private String title, body;
	public String getTitle() {
		return title;
	}
	public String getBody() {
		return body;
	}
	/**
	 * Used by the type registry, which then fills the fields through fromTuple.
	 */
	public NotificationMessage() {}
	/**
	 * Stamps the current time, which then enters both the signed bytes and the ID.
	 */
	public NotificationMessage(AuthorID from, AuthorID to, String title, String msg) {
		this.from=from;
		this.to=to;
		this.timestamp=System.currentTimeMillis();
		this.title=title;
		this.body=msg;
	}
	@Override
	protected TupleFormat writeNotificationContent() {
		return new TupleFormat(
				new TupleFormat("title",title),
				new TupleFormat("body",body)
				);
	}
	
	@Override
	protected void readNotificationContent(TupleFormat tf) {
		this.title=tf.findTuple("title").getString(1);
		this.body=tf.findTuple("body").getString(1);
	}
}
