/*
 * Checks that a Client's built-in light server, running in a separate process, admits a second
 * Client by password. The full password allows writes and the read-only password allows only
 * reads. The test picks a free port and starts `ClientProcess` on `runServerLight` with that port
 * as its argument. It waits for the child's "started" line, then logs in three times from this
 * process: once with each configured password and once with a wrong one. It disconnects between
 * logins.
 */
package org.pelretra.labnote.server;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.query.DocumentQueryParser;
import org.pelretra.labnote.client.exception.BadPasswordException;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.serverlight.ServerLightSettings;

/** A Client's built-in light server, run by its owner in another process, lets a second Client in. */
public class ServerLightTest {
	/**
	 * Holds separate data folders for the owner's process and the guest Client, and deletes them
	 * after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The owner sets its light server up as the settings pane does, starts it and keeps it running. */
	public static void runServerLight(Client c, String[] a) throws Exception {
		ServerLightSettings s = c.serverlight.settings;
		// `a[0]` is the port the parent test chose and handed to `ClientProcess`.
		s.port = Integer.parseInt(a[0]);
		s.serverName = "Alice's bench";
		s.allowWriteAccess = true;
		s.passFull = "fullpw";
		s.passReadOnly = "readpw";
		// Settings are stored before `start()`, the order the Javadoc gives for the settings pane.
		c.serverlight.storeSettings();
		c.serverlight.start();
		// The parent's `owner.next()` waits for this line before it logs in. `hear()` then blocks,
		// so this process and its server stay up while the parent works.
		ClientProcess.say("started");
		ClientProcess.hear();
	}

	@Test
	public void fullPasswordWritesReadOnlyPasswordOnlyReads() throws Exception {
		int port;
		// Port 0 makes the system pick a free port. The socket is closed at once so the child
		// process can bind that number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		try (ClientProcess owner = new ClientProcess(tmp.newFolder(), getClass(), "runServerLight", port)) {
			assertEquals("started", owner.next());
			final Client c = ServerFixture.newClient(tmp.newFolder());
			ServerFixture.newAuthor(c, "Bob B", "bob@lab.example");
			final DocumentID doc = ServerFixture.newDocument(c, "Gel photo", "agarose").info.documentID;
			final DocumentID other = ServerFixture.newDocument(c, "Second gel", "agarose").info.documentID;

			// The light server is logged into with an empty user name; `login` gives null on
			// success and the failure as a value otherwise.
			assertNull(ServerFixture.login(c, port, "", ServerFixture.password("", "fullpw")));
			// The name set in the owner's settings comes back to the guest as the bookmark's
			// server name.
			assertEquals("Alice's bench", c.conn.bookmark.servername);
			// Only `doc` is uploaded under the full password; `other` stays local for the
			// read-only attempt below.
			c.conn.uploadDocument(c, null, doc);
			c.disconnect(null);

			// A new session, this time with the read-only password.
			assertNull(ServerFixture.login(c, port, "", ServerFixture.password("", "readpw")));
			// Reading still works: the search word is in the text of the document uploaded under
			// the full password.
			assertTrue(c.conn.searchDocuments(DocumentQueryParser.parse("agarose")).containsKey(doc));
			try {
				// Writes are refused in this session: neither an upload nor a remote removal may
				// succeed.
				c.conn.uploadDocument(c, null, other);
				fail();
			} catch (PermissionDeniedException e) {
			}
			try {
				c.removeDocumentRemote(doc);
				fail();
			} catch (PermissionDeniedException e) {
			}
			c.disconnect(null);

			// A wrong password is returned, not thrown, as a `BadPasswordException`.
			assertTrue(ServerFixture.login(c, port, "", ServerFixture.password("", "wrong")) instanceof BadPasswordException);
		}
	}
}
