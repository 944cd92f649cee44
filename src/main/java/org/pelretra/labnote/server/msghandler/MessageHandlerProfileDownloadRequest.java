/*
 * Sends a requested author profile to a client once the access policy allows it, logging the
 * download to each logger first.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.ProfileUploadSettings;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.loggers.LabnoteLogger;

public class MessageHandlerProfileDownloadRequest extends MessageHandler<MessageProfileDownloadRequest> {

	@Override
	protected void handle(Client client, Server server,
			ServerToClientConnection conn, MessageProfileDownloadRequest msg) throws IOException {
		// If the check fails, nothing is logged or sent.
		if(!server.accessPolicy.allowProfileDownload(conn, msg)){
			throw new PermissionDeniedException();
		}
		for(LabnoteLogger logger : server.loggers){
			logger.clientDownloadProfile(conn, msg);
		}
		// All three flags are set, so the answer includes favourites, the public key and the
		// private key.
		ProfileUploadSettings s = new ProfileUploadSettings();
		s.favourites=true;
		s.publicKey=true;
		s.privateKey=true;
		MessageProfileUpdate answer = new MessageProfileUpdate();
		answer.setMessage(client.authorStorage.getProfile(msg.getAuthorID()), s);
		answer.setIsResponseTo(msg);
		conn.sendToClient( answer);
	}

}
