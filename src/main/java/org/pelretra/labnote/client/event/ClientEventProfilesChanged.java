package org.pelretra.labnote.client.event;

/**
 * Event emitted when profiles, personal information, etc. have changed
 */
public class ClientEventProfilesChanged implements ClientEvent {

}
