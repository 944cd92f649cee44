/*
 * Answers a table-list request: the client's base LIMS manager is handed to the answer's
 * setMessage, and the answer is sent back tagged as the reply.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.messages.MessageLimsTableListAnswer;
import org.pelretra.labnote.messages.MessageLimsTableListRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerLimsTableListRequest
		extends MessageHandler<MessageLimsTableListRequest> {

	@Override
	protected void handle(Client client, Server server,
			ServerToClientConnection conn, MessageLimsTableListRequest msg) throws IOException {
		
		// The base instance is held through the LimsTableManager type, which is the type
		// setMessage receives here.
		LimsTableManager limsManager = LimsTableManagerBase.getBaseInstance(client);
		MessageLimsTableListAnswer newmsg = new MessageLimsTableListAnswer();
		newmsg.setIsResponseTo(msg);
		newmsg.setMessage(limsManager);
		conn.sendToClient(newmsg);
	}

}
