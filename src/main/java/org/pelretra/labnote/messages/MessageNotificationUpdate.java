/*
 * Carries two groups of notification changes: IDs of deleted notifications, and full content of
 * live ones keyed by ID. Senders fill it with the two add methods. serializeMessage writes the
 * deleted count and ID strings, then the live count and, for each entry, its ID string, a byte
 * length and the notification's stream bytes. unserializeMessage reads the same layout back,
 * decoding each body as UTF-8 tuple text into a Notification. Receivers read the result through
 * the unmodifiable getters.
 */
package org.pelretra.labnote.messages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;

public class MessageNotificationUpdate extends Message {
private LinkedList<NotificationID> deletedNotifications = new LinkedList<NotificationID>();
private HashMap<NotificationID, Notification> notifications = new HashMap<NotificationID, Notification>();

public MessageNotificationUpdate() {
	}

public void addDeletedNotification(NotificationID id) {
	this.deletedNotifications.add(id);
	}

public void addNotificationContent(NotificationID id,Notification n) {
	this.notifications.put(id,n );
	}


@Override
public void serializeMessage(DataOutputStream os) throws IOException {
	os.writeInt(deletedNotifications.size());
	for(NotificationID id : deletedNotifications)
		LabnoteUtil.writeString(os, id.toString());
	
	os.writeInt(notifications.size());
	// HashMap iteration order is unspecified, so live entries may go out in any order; the reader
	// rebuilds a map, so order does not affect the result.
	for(NotificationID id : notifications.keySet()) {
		Notification n = notifications.get(id);
		// The whole body is buffered first because its length must be written before its bytes.
		byte[] arr = LabnoteUtil.readStreamToArray(n.getInputStream());
		LabnoteUtil.writeString(os,id.toString());
		os.writeInt(arr.length);
		os.write(arr);
		}
	}

@Override
public void unserializeMessage(DataInputStream is) throws IOException {
	int numDeleted = is.readInt();
	for(int i=0;i<numDeleted;i++)
		deletedNotifications.add(new NotificationID(LabnoteUtil.readStringN(is,1000)));
	
	int numNotDeleted = is.readInt();
	for(int i=0;i<numNotDeleted;i++) {
		String id = LabnoteUtil.readStringN(is, 1000);
		// The length comes from the stream; readBytes rejects a negative value before allocating
		// anything.
		int len = is.readInt();
		byte[] arr = readBytes(is, len);
		String s = LabnoteUtil.arrayToUTF8string(arr);
		TupleFormat tf = TupleFormat.parseString(s);
		Notification n = Notification.fromTuple(tf);
		notifications.put(new NotificationID(id), n);
		}
		
	}

/**
 * Reads exactly len bytes in chunks of at most 8192, so a large claimed length does not allocate a
 * large buffer up front; memory grows only as bytes really arrive. A negative length raises
 * IOException, an early end of stream raises EOFException, and len 0 returns an empty array.
 * Example: len 20000 takes reads of 8192, 8192 and 3616 when each read fills its request.
 */
private static byte[] readBytes(DataInputStream is, int len) throws IOException {
	if(len<0)
		throw new IOException("Invalid length " + len);
	byte[] buf = new byte[8192];
	// Initial capacity is capped at 8192; for a short body such as 100 bytes it is exactly 100.
	ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len, buf.length));
	int remaining = len;
	while(remaining>0) {
		int n = is.read(buf, 0, Math.min(buf.length, remaining));
		if(n<0)
			throw new EOFException();
		bos.write(buf, 0, n);
		remaining -= n;
		}
	return bos.toByteArray();
	}

@Override
public boolean equalContent(Message msg) {
	// A message of a different class makes this cast throw ClassCastException rather than return
	// false.
	MessageNotificationUpdate o = (MessageNotificationUpdate)msg;
	return deletedNotifications.equals(o.deletedNotifications)
	&& notifications.equals(o.notifications);
	}

/**
 * Returns a read-only view, so later adds to this message show through it.
 */
public Collection<NotificationID> getDeletedNotifications() {
	return Collections.unmodifiableList(deletedNotifications);
	}

public Map<NotificationID, Notification> getLiveNotifications() {
	return Collections.unmodifiableMap(notifications);
	}

@Override
public void randomContent() throws IOException {}

}
