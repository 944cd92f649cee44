/*
 * Brings a client's notifications up to date. It starts from every notification the access policy
 * grants the connection, reports which of the client's held notifications are deleted, and sends
 * content for granted ones the client lacks.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.messages.MessageNotificationUpdate;
import org.pelretra.labnote.messages.MessageNotificationUpdateRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerNotificationUpdateRequest extends MessageHandler<MessageNotificationUpdateRequest> {

	@Override
	protected void handle(Client client, Server server,
			ServerToClientConnection conn, MessageNotificationUpdateRequest msg) throws IOException {
		//find out what should be sent
		//set of all notifications for this connection
		Set<NotificationID> availIDs = new HashSet<NotificationID>(server.accessPolicy.getNotificationsForConnection(conn));
		MessageNotificationUpdate answer = new MessageNotificationUpdate();
		// For example, granted {a,b,c} with the client holding {b,d} and d deleted: the answer
		// lists d as deleted and carries content for a and c.
		for(NotificationID id : msg.getHasNotifications()){
			availIDs.remove(id);
			if(client.notificationStorage.isDeleted(id)){
				answer.addDeletedNotification(id);
			}
		}
		for(NotificationID id : availIDs){
			// A deleted notification has no content and is not sent.
			Notification n = client.notificationStorage.getNotification(id);
			if(n!=null)
				answer.addNotificationContent(id, n);
		}
		conn.sendToClient( answer);
	}

}
