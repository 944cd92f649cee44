package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

/** 
 * Base class for a class handling a message.
 *
 * The type of message handled is [E].
 *
 * In general, this class assumes that the messages are sent in sync.
 *
 *
 */
public abstract class MessageHandler<E> {
	
	/**
	 * Handles a message sent to the server, when the message is
	 * sent by a client.
	 * @throws IOException If something goes wrong when writing a response message
	 */
	public void handleCast(Client client, Server server, ServerToClientConnection conn, Object msg) throws IOException{
		// The cast to E is unchecked because of erasure. A message of the wrong type is not caught
		// here; it fails as a ClassCastException once the subclass's handle receives it.
		handle(client, server, conn, (E)msg);
	}
	
	/** Typically [msg] has an already casted version of the message */
	protected abstract void handle(Client client, Server server, ServerToClientConnection conn, E msg) throws IOException;
	
}
