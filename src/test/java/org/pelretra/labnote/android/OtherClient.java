package org.pelretra.labnote.android;

import java.io.File;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.connection.ServerBookmark;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationRequestAttention;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordChallenge;
import org.pelretra.labnote.server.ServerFixture;

/**
 * A second Client, in a JVM of its own (run with client.Jvm): DIR PORT USER PASS [DOCUMENT]. Logs into
 * 127.0.0.1:PORT, prints the server's name, and with DOCUMENT asks everybody's attention for it.
 */
public class OtherClient {
	public static void main(final String[] a) throws Exception {
		// a[0] is the client's own data directory. LocalJobsTest gives each run a fresh folder.
		Client c = ServerFixture.newClient(new File(a[0]));
		// Answers the server's password challenge with USER (a[2]) and PASS (a[3]).
		c.clientCallback = (conn, methods, challenge) -> {
			AuthDataUserPasswordChallenge d = new AuthDataUserPasswordChallenge();
			d.setChallenge(challenge);
			d.setUserPass(a[2], a[3]);
			return d;
		};
		c.registerDocumentListListener(ev -> {
			// A failed connect prints the line LocalJobsTest looks for and ends the JVM with
			// status 1.
			if (ev instanceof ClientEventConnectionChanged && ((ClientEventConnectionChanged) ev).getException() != null) {
				System.out.println("Failed to connect: " + ((ClientEventConnectionChanged) ev).getException());
				System.exit(1);
			}
		});
		ServerBookmark b = new ServerBookmark();
		b.host = "127.0.0.1";
		b.port = Integer.parseInt(a[1]);
		c.connect(b);
		// Waits up to 300 × 100 ms, that is 30 s, for the login.
		for (int i = 0; i < 300 && !c.connectionReady(); i++)
			Thread.sleep(100);
		if (!c.connectionReady())
			throw new AssertionError("could not log in");
		// LocalJobsTest expects the name that was set on the sharing phone here.
		System.out.println("Connected to " + b.servername);
		if (a.length > 4) {
			Notification n = new NotificationRequestAttention(new AuthorID("Bob", "bob@lab.org"), new AuthorID("Ann", "ann@lab.org"),
					new DocumentID(a[4]));
			c.conn.uploadNotification(n.calculateID(), n);
			c.conn.getProfileList(); // answered after the upload was handled
		}
		// Ends the JVM with status 0, whatever client threads are still running.
		System.exit(0);
	}
}
