package org.pelretra.labnote.server.msghandler;

import java.io.IOException;
import java.util.HashSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.notification.NotificationInfo;
import org.pelretra.labnote.messages.MessageNotificationShouldUpdate;
import org.pelretra.labnote.messages.MessageNotificationUpdate;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerNotificationUpdate extends MessageHandler<MessageNotificationUpdate> {

	@Override
	protected void handle(Client client, Server server,
			ServerToClientConnection conn, MessageNotificationUpdate msg) throws IOException {
		/* Any deletions of not yet deleted notifications, and the
		 * new set of live notifications, define which recipients'
		 * notifications need to be updated on the clients.
		 * 
		 * If there are any, all connected clients are sent a
		 * 'should update notifications' message.
		 * */

		HashSet<AuthorID> shouldUpdate = new HashSet<AuthorID>();
		// A deletion counts only for a known notification not yet marked deleted. These lookups
		// run before updateNotifications applies the message, so they see the prior state.
		for(NotificationID id : msg.getDeletedNotifications()){
			NotificationInfo info = client.notificationStorage.getNotificationInfo(id);
			if(info!=null && !info.getDeleted()){
				Notification n = client.notificationStorage.getNotification(id);
				shouldUpdate.add(n.getTo());
			}
		}
		// Every live notification's recipient counts, whether or not its content changed.
		for(Notification n : msg.getLiveNotifications().values()){
			shouldUpdate.add(n.getTo());
		}
		
		//Update changes
		client.updateNotifications(msg);
		
		//Request other clients to update
		if(!shouldUpdate.isEmpty()){
			// Every connection is told to update, the sender included. The recipient set only
			// decides whether to broadcast at all.
			for(ServerToClientConnection c : server.getConnections()){
				boolean update = true;
				if(update){
					c.sendToClient(new MessageNotificationShouldUpdate());
				}
			}
		}
	}

}
