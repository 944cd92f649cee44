package org.pelretra.labnote.client.exception;

import java.io.IOException;

/**
 * Exception thrown when some unknown server error happens while the connection is working well.
 */
public class ServerErrorException extends IOException {
}
