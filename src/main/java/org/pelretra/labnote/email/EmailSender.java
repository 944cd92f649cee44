package org.pelretra.labnote.email;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * An EmailSender is an object that can send emails with files attached.
 *
 * The EmailSenderDesktop class makes use of the default email client for the OS to launch an email message.
 * This relies on having the default email client already configured, and doesn't allow scripting.
 *
 */
public interface EmailSender {

	/**
	 * The recipient list may be null or empty, and the file is passed as its absolute path.
	 */
	void sendFile(String emailSubject, String body, String from, Collection<String> to, File file) throws IOException;

}
