/*
 * Stores an author profile uploaded by a client once the access policy allows it, logging the
 * upload to each logger first.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.loggers.LabnoteLogger;

public class MessageHandlerProfileUpdate extends MessageHandler<MessageProfileUpdate> {

	@Override
	protected void handle(Client client, Server server,
			ServerToClientConnection conn, MessageProfileUpdate msg) throws IOException {
		if(!server.accessPolicy.allowProfileUpload(conn, msg)){
			throw new PermissionDeniedException();
		}
		for(LabnoteLogger logger : server.loggers){
			logger.clientUploadProfile(conn, msg);
		}
		AuthorProfile prof = msg.getProfile();
		// No reply is sent from here; a refused upload throws before any logging or storage.
		client.authorStorage.updateAuthor(prof);
	}

}
