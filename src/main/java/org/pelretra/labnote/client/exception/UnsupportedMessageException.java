package org.pelretra.labnote.client.exception;

import java.io.IOException;

/**
 * Exception thrown when a message that was going to be sent is unsupported (e.g., too large).
 */
public class UnsupportedMessageException extends IOException {
}
