package org.pelretra.labnote.client.connection;

import java.util.Set;

import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;

/**
 * The connection asks this callback for credentials; methods lists the accepted auth methods and
 * challenge comes from the server.
 */
public interface ClientConnectionCallback {
	/**
	 * Called if a password is needed to authenticate at the server.
	 */
	public AuthData fillPassword(ClientToServerConnection conn, Set<AuthMethod> methods, long challenge);
}
