/*
 * Replies to a profile list request with every author ID in the client's author storage. The
 * answer is tagged as the response to the request, and this handler makes no access check.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.messages.MessageProfileListAnswer;
import org.pelretra.labnote.messages.MessageProfileListRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerProfileListRequest extends MessageHandler<MessageProfileListRequest> {

	@Override
	protected void handle(Client client, Server server,
			ServerToClientConnection conn, MessageProfileListRequest msg) throws IOException {
		MessageProfileListAnswer answer = new MessageProfileListAnswer();
		answer.setMessage(client.authorStorage.getAuthorIDs());
		answer.setIsResponseTo(msg);
		conn.sendToClient( answer);
	}

}
