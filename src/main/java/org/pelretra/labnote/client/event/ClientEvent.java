package org.pelretra.labnote.client.event;

/**
 * Events that can be signaled by the {@link FLabnoteClient}
 *
 */
public interface ClientEvent {
}
