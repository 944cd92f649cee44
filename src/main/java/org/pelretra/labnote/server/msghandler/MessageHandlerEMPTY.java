/*
 * Handles MessageNotificationUpdateRequest by doing nothing: no state changes and no reply is
 * sent. It can stand in wherever such requests are to be ignored.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.messages.MessageNotificationUpdateRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

/**
 * When you don't want to handle a message.
 */
public class MessageHandlerEMPTY extends MessageHandler<MessageNotificationUpdateRequest>{

	@Override
	protected void handle(Client client, Server server,
			ServerToClientConnection conn, MessageNotificationUpdateRequest msg) throws IOException {
	}
	
}
