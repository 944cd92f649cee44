/*
 * Runs the standalone server through `ServerFixture` in four ways. `start()` launches it and
 * collects its output lines, `login` connects a Client, and `stop()` ends it. `run(...)` executes
 * one command line and returns what it printed, without leaving a server running. The tests cover
 * login with right and wrong passwords, role bits changed by command line, the license and usage
 * output, and a Client in its own process talking to a server started with `-slownetwork`.
 */
package org.pelretra.labnote.server;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.ClientInfo;
import org.pelretra.labnote.client.exception.BadPasswordException;

public class ServerMainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serverStartsAndLetsOnlyTheRightPasswordIn() throws Exception {
		ServerFixture server = new ServerFixture(tmp.newFolder()).start();
		try {
			// The server reports the port it listens on, so this line only appears once it accepts
			// connections.
			assertTrue(server.output.contains("Opened port " + server.port));
			// One Client a process: the LIMS indexer is a singleton.
			Client alice = ServerFixture.newClient(tmp.newFolder());
			// `login` returns the failure instead of throwing it; `String.valueOf` puts whatever
			// came back into the assertion message.
			IOException failure = server.login(alice, "alice", "wrong");
			assertTrue(String.valueOf(failure), failure instanceof BadPasswordException);
			assertFalse(alice.connectionReady());

			assertNull(server.login(alice, "alice", "alicepw"));
			assertTrue(alice.connectionReady());
			// Right after login the Client can make requests, such as asking for the role list.
			assertNotNull(alice.conn.getRoles());
			alice.shutdown();
		} finally {
			// In `finally`, so the server is stopped even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void roleBitsChangeAndStay() throws Exception {
		ServerFixture server = new ServerFixture(tmp.newFolder());
		// Each `run` is a separate invocation on the same folder. The listing after two adds shows
		// the bits accumulating: adding `a` then `c` gives "a, c".
		assertTrue(server.run("-addrolebit", "u:alice", "a").contains("Permissions updated for role u:alice"));
		server.run("-addrolebit", "u:alice", "c");
		assertTrue(server.run("-listroles").contains("u:alice\tBits:a, c\tInherits: none"));
		// Removing `a` from "a, c" leaves only "c", and a later invocation still sees it, so the
		// change is stored in the server's folder.
		server.run("-rmrolebit", "u:alice", "a");
		assertTrue(server.run("-listroles").contains("u:alice\tBits:c\tInherits: none"));
	}

	@Test
	public void otherActionsOfTheCommandLine() throws Exception {
		ServerFixture server = new ServerFixture(tmp.newFolder());
		assertTrue(server.run("-license").contains(ClientInfo.clientLicenseText));
		// An unknown flag prints the usage text and does not go on to start the server.
		String usage = server.run("-nonsense");
		assertTrue(usage.contains("-addrolebit ROLE BIT") && !usage.contains("Starting up"));
	}

	@Test
	public void requestsSucceedOnASlowNetwork() throws Exception {
		ServerFixture server = new ServerFixture(tmp.newFolder()).start("-slownetwork");
		// Bob runs `roles` in his own process with the port as `a[0]`; his one line is the role
		// list.
		try (ClientProcess bob = new ClientProcess(tmp.newFolder(), getClass(), "roles", server.port)) {
			assertTrue(bob.next().contains("u:alice"));
			// The warning appears in the server's output only when it was started with
			// `-slownetwork`.
			assertTrue(server.output.contains("Warning: emulating slow connection"));
		} finally {
			server.stop();
		}
	}

	/** Bob logs in and tells the roles the server knows. */
	public static void roles(Client c, String[] a) throws Exception {
		// `password` builds the value `login` needs from a user name and a clear password.
		assertNull(ServerFixture.login(c, Integer.parseInt(a[0]), "bob", ServerFixture.password("bob", "bobpw")));
		ClientProcess.say(c.conn.getRoles());
	}
}
