/*
 * Prints each client-event line to standard output, prefixed with the client's address.
 */
package org.pelretra.labnote.server.loggers;

import org.pelretra.labnote.server.ServerToClientConnection;

public class LoggerTerminal extends LoggerFormattedText {

	@Override
	protected void println(ServerToClientConnection conn, String s) {
		System.out.println(conn.getSessionInfo().address+" - "+s);
	}

}
