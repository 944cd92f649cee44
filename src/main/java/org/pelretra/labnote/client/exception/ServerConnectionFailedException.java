package org.pelretra.labnote.client.exception;

import java.io.IOException;

/**
 * Exception thrown when the connection to the server fails for any reason.
 */
public class ServerConnectionFailedException extends IOException {
}
