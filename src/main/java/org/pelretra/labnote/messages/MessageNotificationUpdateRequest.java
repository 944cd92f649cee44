/*
 * Message listing notification IDs, collected one at a time with hasNotification. On the wire it
 * is a count followed by each ID string; unserializeMessage appends what it reads to the same
 * list, so order is kept, and equalContent compares the lists in order.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.notification.NotificationID;

public class MessageNotificationUpdateRequest extends Message {
private LinkedList<NotificationID> hasnotifications = new LinkedList<NotificationID>();

public void hasNotification(NotificationID id) {
	this.hasnotifications.add(id);
	}

@Override
public void serializeMessage(DataOutputStream os) throws IOException {
	os.writeInt(this.hasnotifications.size());
	for(NotificationID id : this.hasnotifications)
		LabnoteUtil.writeString(os, id.toString());
	}

@Override
public void unserializeMessage(DataInputStream is) throws IOException {
	int numNotifications = is.readInt();
	for(int i=0;i<numNotifications;i++)
		this.hasnotifications.add(new NotificationID(LabnoteUtil.readStringN(is,1000)));
	}

@Override
public boolean equalContent(Message msg) {
	// Comparing with a message of another class throws ClassCastException from this cast.
	MessageNotificationUpdateRequest o = (MessageNotificationUpdateRequest)msg;
	return this.hasnotifications.equals(o.hasnotifications);
	}

public Collection<NotificationID> getHasNotifications() {
	return Collections.unmodifiableList(this.hasnotifications);
	}

@Override
public void randomContent() throws IOException {
	// Fills ten random IDs so a serialize and unserialize round trip has real content to compare.
	for(int i=0;i<10;i++)
		this.hasnotifications.add(NotificationID.randomInstance());
	}

}
