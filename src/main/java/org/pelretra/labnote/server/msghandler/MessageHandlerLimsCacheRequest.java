/*
 * Answers a request for one LIMS table's cache by asking the client's base table manager for it
 * and sending it back.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.messages.MessageLimsCacheAnswer;
import org.pelretra.labnote.messages.MessageLimsCacheRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerLimsCacheRequest
		extends MessageHandler<MessageLimsCacheRequest> {

	@Override
	protected void handle(Client client, Server server,
			ServerToClientConnection conn, MessageLimsCacheRequest msg) throws IOException {
		
		LimsTableManagerBase limsManager = LimsTableManagerBase.getBaseInstance(client);
		MessageLimsCacheAnswer reply = limsManager.getTableCache(msg.getTable());
		// The answer comes from the manager, so it is tagged as the reply to this request before
		// it is sent.
		reply.setIsResponseTo(msg);
		conn.sendToClient(reply);
	}

}
