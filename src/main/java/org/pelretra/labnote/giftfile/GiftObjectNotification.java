/*
 * Carries one notification as a gift, written and read as a tuple. Its id is worked out by
 * calculateID, not carried as a separate field, and copying stores the notification in
 * notification storage.
 */
package org.pelretra.labnote.giftfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;

public class GiftObjectNotification implements GiftObject {

	public Notification notification;
	
	@Override
	public void fromStream(DataInputStream dis) throws IOException{
		notification=Notification.fromTuple(TupleFormat.fromStream(dis, 10000));
	}
	
	@Override
	public void toStream(DataOutputStream dos) throws IOException{
		notification.toTuple().toStream(dos);
	}

	@Override
	public boolean giftExistsLocally(Client client) throws IOException {
		NotificationID id=notification.calculateID();
		// A notification that is stored but marked deleted counts as absent, so that gift is
		// treated as not present locally.
		return client.notificationStorage.getNotification(id) != null && !client.notificationStorage.isDeleted(id);
	}

	@Override
	public void copyGift(Client client) throws IOException {
		client.notificationStorage.storeNotification(notification);
	}
}
