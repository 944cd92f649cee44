/*
 * Starts servers through ServerFixture with different authentication elements and logs one shared
 * Client into them. A crypto-key login succeeds once a profile with its public key has been
 * uploaded, both under an Or of the password file and crypto services and under crypto alone. None
 * refuses everyone, and an unknown service class stops the server before it opens its port.
 */
package org.pelretra.labnote.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.connection.ClientConnectionCallback;
import org.pelretra.labnote.client.exception.BadPasswordException;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.messages.ProfileUploadSettings;
import org.pelretra.labnote.messages.auth.AuthDataCrypto;

/** The login services of serverconfig.xml (the password file is in ServerMainTest, LDAP in LdapLoginTest). */
public class LoginServicesTest {
	/**
	 * A class rule, so the folder lasts across tests and the shared Client's dir stays in place.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Client client;

	/** The one Client of this process. */
	Client client() throws IOException {
		if (client == null)
			client = ServerFixture.newClient(tmp.newFolder());
		return client;
	}

	/** What the login dialog answers when an author signs in with the key of a profile. */
	static ClientConnectionCallback key(final AuthorProfile p) {
		// Signs the server's challenge with the profile's key using "keypw", the key password that
		// ServerFixture.newAuthor gives every author.
		return (conn, methods, challenge) -> {
			AuthDataCrypto a = new AuthDataCrypto();
			a.challenge = challenge;
			try {
				assertTrue(a.sign(p, "keypw"));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return a;
		};
	}

	@Test
	public void cryptoKeyOfAStoredProfileThroughOrAndAlone() throws Exception {
		File dir = tmp.newFolder();
		ServerFixture server = new ServerFixture(dir, "AccessPolicyFull", "<authentication class=\"AuthenticationServiceOr\">"
				+ "<a class=\"AuthenticationServiceUserPasswordFile\"/><b class=\"AuthenticationServiceCrypto\"/></authentication>").start();
		Client c = client();
		// stranger's key is never uploaded, so the server cannot check its signature.
		AuthorProfile stranger = ServerFixture.newAuthor(c, "Mallory M", "mallory@lab.example");
		AuthorProfile alice = ServerFixture.newAuthor(c, "Alice A", "alice@lab.example");
		try {
			// The password file service inside the Or lets alice in.
			assertNull(server.login(c, "alice", "alicepw"));
			ProfileUploadSettings s = new ProfileUploadSettings();
			// The public key is sent with the profile so the crypto service can check alice's
			// signatures later.
			s.publicKey = true;
			c.conn.uploadProfile(alice, s);
			assertTrue(c.conn.getProfileList().contains(alice.authorID));
			c.disconnect(null);
			// The user name is empty, and the server is expected to take the identity from the
			// signature.
			assertNull(ServerFixture.login(c, server.port, "", key(alice)));
			// After the key login, the role named after alice's author ID is expected to be
			// present.
			assertTrue(c.conn.getRoles().contains(new RoleID(alice.authorID)));
			c.disconnect(null);
			assertTrue(ServerFixture.login(c, server.port, "", key(stranger)) instanceof BadPasswordException);
		} finally {
			server.stop();
		}

		// The same dir keeps the data from the first server, including alice's uploaded profile.
		// With only the crypto service configured, a password login is refused with LOGINERROR.
		server = new ServerFixture(dir, "AccessPolicyFull", "<authentication class=\"AuthenticationServiceCrypto\"/>").start();
		try {
			assertNull(ServerFixture.login(c, server.port, "", key(alice)));
			c.disconnect(null);
			assertEquals("Auth error: LOGINERROR", server.login(c, "alice", "alicepw").getMessage());
		} finally {
			server.stop();
		}
	}

	@Test
	public void noneRefusesEveryoneAndAnUnknownServiceStopsTheStart() throws Exception {
		ServerFixture server = new ServerFixture(tmp.newFolder(), "AccessPolicyFull", "<authentication class=\"AuthenticationServiceNone\"/>").start();
		try {
			Client c = client();
			// The shared Client may still be connected from a test that ran earlier, so it is
			// disconnected first.
			c.disconnect(null);
			assertTrue(server.login(c, "alice", "alicepw") instanceof BadPasswordException);
		} finally {
			server.stop();
		}
		server = new ServerFixture(tmp.newFolder(), "AccessPolicyFull", "<authentication class=\"AuthenticationServiceNoSuch\"/>");
		// run lets ServerMain run to its end. Its output must show the error and no line saying
		// that the port was opened.
		String out = server.run();
		assertTrue(out, out.contains("Error: Unable to create authentication service") && !out.contains("Opened port"));
	}
}
