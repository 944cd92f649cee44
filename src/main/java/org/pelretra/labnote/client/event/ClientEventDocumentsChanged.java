package org.pelretra.labnote.client.event;

/**
 * Event emitted when notes, tag and/or group definitions have changed
 */
public class ClientEventDocumentsChanged implements ClientEvent {
}
