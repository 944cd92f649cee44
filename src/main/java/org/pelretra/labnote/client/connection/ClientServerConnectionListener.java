/*
 * Bridges a ClientToServerConnection to the Client that owns it. Password prompts go to the
 * client's callback, and the AuthData it returns is passed back unchanged. A notification update
 * message is applied by the client, and a should-update message makes the connection request
 * notifications again. IOExceptions from either path are reported through the client's
 * backgroundError instead of leaving the listener, and a failed connection disconnects the client.
 */
package org.pelretra.labnote.client.connection;

import java.io.IOException;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.messages.Message;
import org.pelretra.labnote.messages.MessageNotificationShouldUpdate;
import org.pelretra.labnote.messages.MessageNotificationUpdate;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;

public class ClientServerConnectionListener implements ClientToServerConnection.Listener {
	// The client this connectionListener works for
	private final Client client;

	public ClientServerConnectionListener(Client client) {
		this.client = client;
	}

	public AuthData fillPassword(ClientToServerConnection conn, Set<AuthMethod> methods, long challenge) {
		return client.clientCallback.fillPassword(conn, methods, challenge);
	}

	public void incomingMessage(ClientToServerConnection conn, Message msg) {
		if (msg instanceof MessageNotificationUpdate) {
			try {
				client.updateNotifications((MessageNotificationUpdate) msg);
			} catch (IOException e) {
				client.backgroundError("Could not send notification update to server", e);
			}
		} else if (msg instanceof MessageNotificationShouldUpdate) {
			try {
				conn.updateNotificationsRequest(client);
			} catch (IOException e) {
				client.backgroundError("Failed to request notifications", e);
			}
		} else {
			System.out.println("unhandled message, " + msg);
		}
		// Runs for every message after dispatch, so an unhandled message is printed twice.
		System.out.println("got msg from server " + msg);
	}

	public void connectionFailed() {
		client.disconnect(new IOException("Connection error"));
	}
}
