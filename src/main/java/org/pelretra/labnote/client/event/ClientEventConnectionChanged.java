package org.pelretra.labnote.client.event;

import java.io.IOException;

/**
 * Event emitted when an IOException happen in communicating with the server, which
 * have may led to connection errors.
 */
public class ClientEventConnectionChanged implements ClientEvent {
	/**
	 * The IOException that triggered the event, passed on so listeners can tell the cause.
	 */
	private IOException e;

	public ClientEventConnectionChanged(IOException e) {
		this.e = e;
	}
	
	public IOException getException() {
		return this.e;
	}
}
