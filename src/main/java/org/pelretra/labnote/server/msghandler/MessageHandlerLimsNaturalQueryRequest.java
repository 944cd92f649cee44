/*
 * Runs a natural query against the client's LIMS table manager and sends the result set back in a
 * query answer.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.messages.MessageLimsNaturalQueryRequest;
import org.pelretra.labnote.messages.MessageLimsQueryAnswer;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerLimsNaturalQueryRequest
		extends MessageHandler<MessageLimsNaturalQueryRequest> {

	@Override
	protected void handle(Client client, Server server,
			ServerToClientConnection conn, MessageLimsNaturalQueryRequest msg) throws IOException {
		
		LimsTableManager limsManager = LimsTableManagerBase.getBaseInstance(client);
		// Unlike the column query, this message queries the manager itself rather than its local
		// indexer.
		LimsResultSet rs = msg.query(limsManager);
		MessageLimsQueryAnswer newmsg = new MessageLimsQueryAnswer();
		// Tagging the answer with the request lets the client match it to this query.
		newmsg.setIsResponseTo(msg);
		newmsg.setMessage(rs);
		conn.sendToClient(newmsg);

	}

}
