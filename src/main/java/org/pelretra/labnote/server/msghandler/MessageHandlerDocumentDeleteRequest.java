/*
 * Deletes a document at a client's request: it checks the access policy, tells each logger,
 * removes the document from the local store and answers with MessageOK.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.messages.MessageDocumentDeleteRequest;
import org.pelretra.labnote.messages.MessageOK;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.loggers.LabnoteLogger;

public class MessageHandlerDocumentDeleteRequest extends MessageHandler<MessageDocumentDeleteRequest> {

	@Override
	protected void handle(Client client, Server server,
			ServerToClientConnection conn, MessageDocumentDeleteRequest msg) throws IOException {
		// A refused request throws before any logging or removal, so nothing is changed and no
		// reply is sent from here.
		if(!server.accessPolicy.allowDelete(conn, msg.getDocumentID())){
			throw new PermissionDeniedException();
		}
		for(LabnoteLogger logger : server.loggers){
			logger.clientDeleteDocument(conn, msg.getDocumentID());
		}
		client.removeDocumentLocally(msg.getDocumentID());
		MessageOK answer = new MessageOK();
		answer.setIsResponseTo(msg);
		conn.sendToClient(answer);
	}

}
