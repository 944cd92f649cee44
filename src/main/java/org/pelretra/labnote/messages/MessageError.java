/*
 * An abstract base that groups the error messages; it adds nothing to Message.
 */
package org.pelretra.labnote.messages;

public abstract class MessageError extends Message {

}
