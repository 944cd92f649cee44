/*
 * Runs a client's column query against the local indexer of the client's base LIMS manager and
 * returns the result set in a query answer.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.messages.MessageLimsColumnQueryRequest;
import org.pelretra.labnote.messages.MessageLimsQueryAnswer;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerLimsColumnQueryRequest
		extends MessageHandler<MessageLimsColumnQueryRequest> {

	@Override
	protected void handle(Client client, Server server,
			ServerToClientConnection conn, MessageLimsColumnQueryRequest msg) throws IOException {
		
		LimsTableManagerBase limsManager = LimsTableManagerBase.getBaseInstance(client);
		// The request carries its own query logic; the server only supplies the indexer it runs
		// on.
		LimsResultSet rs = msg.query(limsManager.getLocalIndexer());
		MessageLimsQueryAnswer newmsg = new MessageLimsQueryAnswer();
		newmsg.setIsResponseTo(msg);
		newmsg.setMessage(rs);
		conn.sendToClient(newmsg);
	}

}
