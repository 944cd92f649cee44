package org.pelretra.labnote.client.event;

/**
 * Listener for events emitted by the {@link FLabnoteClient}
 */
public interface ClientEventListener {
	/**
	 * Called once for each event the client signals.
	 */
	public void clientEvent(ClientEvent event);
}
