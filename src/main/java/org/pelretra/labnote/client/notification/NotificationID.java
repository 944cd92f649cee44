/*
 * Wraps an ID string, and equality, hashing and ordering all compare that string, so it must not
 * be null. The Notification constructor takes the hash from calculateID, parse wraps a string
 * unchanged, and randomInstance makes a random 30-character one.
 */
package org.pelretra.labnote.client.notification;

import java.io.Serializable;

import org.pelretra.labnote.testing.LabstoryTestUtil;

/**
 * The ID of a notification is the Base64 encoded SHA-512 hash
 *  of the stored content
 */
public class NotificationID implements Comparable<NotificationID>, Serializable {
	private String id;
	public NotificationID(String id) {
		this.id=id;
	}
	public NotificationID(Notification n) {
		this.id=n.calculateID().id;
	}
	@Override
	public String toString() {
		return id;	
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof NotificationID ?
				id.equals(((NotificationID)obj).id) : false;
	}
	
	@Override
	public int compareTo(NotificationID o) {
		return id.compareTo(o.id);
	}
	
	public static NotificationID parse(String s) {
		return new NotificationID(s);
	}
	public static NotificationID randomInstance() {
		return new NotificationID(LabstoryTestUtil.randomString(30));
	}
}
