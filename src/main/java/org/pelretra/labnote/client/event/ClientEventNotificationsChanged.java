package org.pelretra.labnote.client.event;

/**
 * Event emitted when notifications have been received
 */
public class ClientEventNotificationsChanged implements ClientEvent {

}
