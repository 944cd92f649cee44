package org.pelretra.labnote.client.exception;

import java.io.IOException;

/**
 * Exception thrown when the user has tried to do something and is not allowed to.
 */
public class PermissionDeniedException extends IOException {
}
