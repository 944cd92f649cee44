package org.pelretra.labnote.server;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The same requests with the server started with -slownetwork. */
public class SlowNetworkRequestsTest extends ServerRequestsTest {
	@Override
	protected String[] serverArgs() {
		return new String[] { "-slownetwork" };
	}

	@Test
	public void connectionsAreSlowed() {
		assertTrue(server.output.contains("Warning: emulating slow connection"));
	}
}
