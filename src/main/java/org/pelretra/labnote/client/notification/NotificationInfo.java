/*
 * Per-notification metadata held by storage. Fields are package-private so storage code here fills
 * them when loading, and copying from a Notification leaves deleted false.
 */
package org.pelretra.labnote.client.notification;

import org.pelretra.labnote.client.document.AuthorID;

public class NotificationInfo {
	AuthorID from;
	AuthorID to;
	boolean deleted;
	long timestamp;
	
	public NotificationInfo() {
	}
	public NotificationInfo(Notification n) {
		from=n.getFrom();
		to=n.getTo();
		this.timestamp=n.getDate();
	}
	
	public AuthorID getFrom() {
		return from;
	}
	public AuthorID getTo() {
		return to;
	}
	public boolean getDeleted() {
		return deleted;
	}
	public long getDate() {
		return timestamp;
	}
}
