package org.pelretra.labnote.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.connection.ClientConnectionCallback;
import org.pelretra.labnote.client.connection.ServerBookmark;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordChallenge;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordPlain;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnotePostload.LabstorySqlHsql;
import org.pelretra.labnotePostload.PostloaderQT;

/** Runs ServerMain in its own JVM, as the README starts it, and logs Clients into it. */
public class ServerFixture {
	/**
	 * Both directories sit side by side under the given dir, so files written next to them, such
	 * as a log4j log, are reached through config.getParentFile().
	 */
	public final File config, data;
	public final int port;
	public final List<String> output = new CopyOnWriteArrayList<String>();
	private Process process;

	public ServerFixture(File dir, String policy, String auth) throws IOException {
		config = new File(dir, "config");
		data = new File(dir, "data");
		config.mkdirs();
		// The OS picks a free port for a throwaway socket. The socket is closed before the server
		// process binds that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The policy goes in as a class name. The auth text is inserted as raw XML, so it can
		// carry more than one element, such as an extra logger.
		LabnoteUtil.writeStringToFile(new File(config, "serverconfig.xml"), "<serverconfig><name>Test server</name><port>" + port
				+ "</port><accesspolicy class=\"" + policy + "\"/>" + auth + "<logger class=\"LoggerTerminal\"/></serverconfig>");
		// The only accounts the server knows: alice/alicepw and bob/bobpw.
		LabnoteUtil.writeStringToFile(new File(config, "passwords.xml"),
				"<auth><login user=\"alice\" password=\"alicepw\"/><login user=\"bob\" password=\"bobpw\"/></auth>");
	}

	public ServerFixture(File dir) throws IOException {
		this(dir, "AccessPolicyFull", "<authentication class=\"AuthenticationServiceUserPasswordFile\"/>");
	}

	/**
	 * The child runs with the test JVM's java binary, class path and java.security.properties
	 * setting. Extra args come after -config and -data.
	 */
	private ProcessBuilder java(String... args) {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.security.properties=" + System.getProperty("java.security.properties"),
				"-cp", System.getProperty("java.class.path"), ServerMain.class.getName(),
				"-config", config.getPath(), "-data", data.getPath()));
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into stdout, so one reader sees every line and the child is never
		// blocked on an unread second pipe.
		return new ProcessBuilder(cmd).redirectErrorStream(true);
	}

	/** Runs ServerMain to its end and gives what it printed. */
	public String run(String... args) throws Exception {
		Process p = java(args).start();
		// The output is read to its end before waitFor; waiting first could hang once the pipe
		// buffer fills.
		String out = LabnoteUtil.readStreamToString(p.getInputStream());
		p.waitFor();
		return out;
	}

	/** Starts the server and waits for its Ready line. */
	public ServerFixture start(String... args) throws Exception {
		process = java(args).start();
		final BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		// Lines before "Ready" go into output, where tests look for startup lines such as "Opened
		// port N".
		while ((line = r.readLine()) != null && !line.equals("Ready"))
			output.add(line);
		// The stream ended before "Ready", so the server process exited.
		if (line == null)
			throw new IOException("Server did not start: " + output);
		// After "Ready", this thread keeps draining the output, so the server never blocks on a
		// full pipe and later log lines still reach the output list. That list is copy-on-write
		// because this thread adds to it while tests read it.
		new Thread() {
			public void run() {
				try {
					String l;
					while ((l = r.readLine()) != null)
						output.add(l);
				} catch (IOException e) {
				}
			}
		}.start();
		return this;
	}

	public void stop() throws InterruptedException {
		if (process != null) {
			process.destroy();
			// Waiting for the process to end lets start() be called again on the same port and
			// data dir.
			process.waitFor();
		}
	}

	/** A Client on its own config and data dir, set up as a program sets it up. */
	public static Client newClient(File dir) throws IOException {
		LocalConfigDir.setConfigDir(dir);
		LocalConfigDir.setDataDir(dir);
		// The dirs are set first, because the Client and its HSQL store are created after them.
		Client c = new Client(new LabstorySqlHsql().connect());
		PostloaderQT.run(c);
		return c;
	}

	/** An author with a PGP key (key password "keypw"), stored and made current as the new-author dialog does. */
	public static AuthorProfile newAuthor(Client c, String name, String email) throws IOException {
		AuthorProfile p = new AuthorProfile();
		p.authorID = new AuthorID(name, email);
		p.key = KeyTypeRegistry.createKeyInstance(KeyTypeRegistry.getDefaultType());
		p.key.generateKeyPair(p.authorID, "keypw");
		c.storeProfile(p);
		c.setCurrentUserProfile(p);
		return p;
	}

	/** A new document of the current author with a title, a text and more objects, stored and committed. */
	public static LabstoryDocument newDocument(Client c, String title, String text, DocumentObject... more) throws Exception {
		Thread.sleep(2); // document IDs are made of the author's email and the clock in ms
		LabstoryDocument doc = new LabstoryDocument(c.getCurrentUserProfile().createNewDocumentInfo());
		doc.info.title = title;
		DocumentObjectText t = new DocumentObjectText();
		t.text.add(new TextElementString(text));
		doc.getObjects().add(t);
		doc.getObjects().addAll(Arrays.asList(more));
		c.storeDocumentLocally(doc);
		// Committing turns the stored document into its first revision.
		c.commitChangesLocally(doc.info.documentID);
		return doc;
	}

	/** Connects with a password and waits for the end of the handshake; gives the failure, if any. */
	public IOException login(Client c, final String user, final String pass) throws Exception {
		return login(c, port, user, password(user, pass));
	}

	/** What the login dialog answers for a user and password: hashed with the challenge unless only plain is offered. */
	public static ClientConnectionCallback password(final String user, final String pass) {
		return (conn, methods, challenge) -> {
			// Plain text is sent only when none of the three challenge-based methods is offered.
			// CRYPTOKEY being offered is enough for the challenge answer.
			if (!methods.contains(AuthMethod.USERCHALLENGEPASSWORD) && !methods.contains(AuthMethod.CHALLENGEPASSWORD)
					&& !methods.contains(AuthMethod.CRYPTOKEY)) {
				AuthDataUserPasswordPlain a = new AuthDataUserPasswordPlain();
				a.setUserPass(user, pass);
				return a;
			}
			AuthDataUserPasswordChallenge a = new AuthDataUserPasswordChallenge();
			a.setChallenge(challenge);
			a.setUserPass(user, pass);
			return a;
		};
	}

	/** Connects to 127.0.0.1:port, answering the server with cb, and waits for the end of the handshake. */
	public static IOException login(Client c, int port, String user, ClientConnectionCallback cb) throws Exception {
		// The arrays are mutable holders the listener can write. done is also the monitor used for
		// wait and notify.
		final IOException[] failure = new IOException[1];
		final boolean[] done = new boolean[1];
		c.clientCallback = cb;
		// The listener is registered before connect so the event cannot be missed. Each call adds
		// one more listener, and earlier ones stay registered.
		c.registerDocumentListListener((ClientEvent ev) -> {
			if (ev instanceof ClientEventConnectionChanged) {
				synchronized (done) {
					// A null exception means the handshake succeeded.
					failure[0] = ((ClientEventConnectionChanged) ev).getException();
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		ServerBookmark b = new ServerBookmark();
		b.host = "127.0.0.1";
		b.port = port;
		b.user = user;
		c.connect(b);
		synchronized (done) {
			// Waits at most 30 s in all, waking every second. The loop re-checks done after
			// spurious wakeups.
			long end = System.currentTimeMillis() + 30000;
			while (!done[0] && System.currentTimeMillis() < end)
				done.wait(1000);
		}
		// No event at all is thrown. A failed handshake is returned instead, so tests can check
		// its type.
		if (!done[0])
			throw new IOException("no answer from the server");
		return failure[0];
	}
}
