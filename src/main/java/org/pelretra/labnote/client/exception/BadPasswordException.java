package org.pelretra.labnote.client.exception;

import java.io.IOException;

/**
 * Exception thrown when a wrong password is used, so that the server does not accept it.
 */
public class BadPasswordException extends IOException {
}
