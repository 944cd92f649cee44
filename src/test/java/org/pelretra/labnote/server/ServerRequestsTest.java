/*
 * Exercises each request group of one shared server through one shared Client. The first test to
 * run creates both, in the `@Before` method, and keeps them in static fields. Every later test
 * reuses them, logging Alice in again only when her connection is down. `@AfterClass` stops the
 * server. Where a second Client is needed, a static method of this class runs in a `ClientProcess`
 * as Bob, gets the port and any IDs as string arguments, and reports one line per `say`, read here
 * with `next()`. Tests share server state, so each one works on documents it creates itself.
 */
package org.pelretra.labnote.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.Task;
import org.pelretra.labnote.client.Task.TaskListener;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.query.DocumentQueryParser;
import org.pelretra.labnote.client.event.ClientEventNotificationsChanged;
import org.pelretra.labnote.client.exception.ServerErrorException;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQueryParser;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.notification.NotificationMessage;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;
import org.pelretra.labnote.messages.ProfileUploadSettings;

/**
 * Every request group of a server started as the README says (AccessPolicyFull, password file,
 * terminal and log4j loggers), through the project's Client on 127.0.0.1; a second Client runs in
 * its own process.
 */
public class ServerRequestsTest {
	/**
	 * A class rule, so the folder lives as long as the static server and Client that use it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static ServerFixture server;
	static Client alice;
	static AuthorProfile aliceProfile;

	@Before
	public void connect() throws Exception {
		// Only the first test, in whatever order JUnit runs them, builds the server and Client.
		if (server == null) {
			File dir = tmp.newFolder();
			File log4j = new File(dir, "log4j.properties");
			// `SimpleLayout` writes lines as "LEVEL - message", which is why the log check below
			// expects "INFO - " before the message.
			LabnoteUtil.writeStringToFile(log4j, "log4j.rootLogger=INFO, f\nlog4j.appender.f=org.apache.log4j.FileAppender\n"
					+ "log4j.appender.f.File=" + new File(dir, "server.log") + "\nlog4j.appender.f.layout=org.apache.log4j.SimpleLayout\n");
			// The server config names the access policy, the password-file authentication and the
			// log4j logger, which reads the file written just above.
			server = new ServerFixture(dir, "AccessPolicyFull", "<authentication class=\"AuthenticationServiceUserPasswordFile\"/>"
					+ "<logger class=\"LoggerLog4j\"><configfile>" + log4j + "</configfile></logger>").start();
			alice = ServerFixture.newClient(tmp.newFolder());
			aliceProfile = ServerFixture.newAuthor(alice, "Alice A", "alice@lab.example");
		}
		// A test may leave the connection down, as the reindex test does by restarting the server;
		// this logs Alice in again before the next test.
		if (!alice.connectionReady())
			assertNull(server.login(alice, "alice", "alicepw"));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Runs a query string through the document query parser. The result is keyed by document ID,
	 * so tests look for IDs among its keys.
	 */
	static Map<DocumentID, ?> search(String query) throws Exception {
		return alice.conn.searchDocuments(DocumentQueryParser.parse(query));
	}

	@Test
	public void documentsGoUpAreFoundAndComeDownIntoASecondClient() throws Exception {
		DocumentID id = ServerFixture.newDocument(alice, "Buffer recipe", "tris glycine").info.documentID;
		ServerFixture.newDocument(alice, "Other", "nothing");
		// Appending " sds" to the first text object, then storing and committing, adds a second
		// revision on top of the one made at creation.
		LabstoryDocument doc = alice.getDocument(id); // a second revision, as an editor makes it
		((DocumentObjectText) doc.getObjects().get(0)).text.add(new TextElementString(" sds"));
		alice.storeDocumentLocally(doc);
		alice.commitChangesLocally(id);
		alice.conn.uploadDocument(alice, null, id);

		// Only the buffer document matches the title query, even though "Other" was uploaded
		// alongside it.
		assertEquals(Arrays.asList(id), Arrays.asList(search("title:buffer").keySet().toArray()));
		assertTrue(search("glycine").containsKey(id));
		assertTrue(search("author:alice@lab.example").containsKey(id));
		Map<BlobID, Revision> revs = alice.conn.downloadIdRevisionMap(id);
		// The server holds exactly the revisions the local storage has: the created one and the
		// commit.
		assertEquals(alice.storage.getIdRevisionMap(id).keySet(), revs.keySet());
		assertEquals(2, revs.size());

		try (ClientProcess bob = new ClientProcess(tmp.newFolder(), getClass(), "download", server.port, id)) {
			// Bob starts with an empty data folder. His line shows he received the committed text
			// and both revisions.
			assertEquals("Buffer recipe: tris glycine sds, 2 revisions", bob.next());
		}

		// The loggers saw the upload as an upload and Bob's download; the cost log has both logins.
		assertTrue(server.output.stream().anyMatch(l -> l.matches("/127.0.0.1 - Uploading blob " + id + " : .*")));
		String log4j = LabnoteUtil.readFileToString(new File(server.config.getParentFile(), "server.log"));
		assertTrue(log4j, log4j.contains("INFO - /127.0.0.1 - Uploading blob " + id) && log4j.contains("Downloading blob " + id));
		assertTrue(log4j.contains("Querying for documents"));
		String cost = LabnoteUtil.readFileToString(new File(server.config, "servercost.log"));
		// `matches` covers the whole file: exactly two lines, Alice's login and then Bob's, each a
		// number, a tab and the role.
		assertTrue(cost, cost.matches("(?s)\\d+\tu:alice\n\\d+\tu:bob\n"));

		// -reindex rebuilds the text index from the stored documents.
		server.stop();
		// With the server stopped, its text index folder is deleted so the search below can only
		// succeed through `-reindex`.
		LabnoteUtil.deleteRecursive(new File(server.data, "lucene"));
		assertTrue(server.run("-reindex").contains("----- Reindexing all documents"));
		server.start();
		// The restart dropped Alice's session, so she logs in again before searching.
		assertNull(server.login(alice, "alice", "alicepw"));
		assertTrue(search("glycine").containsKey(id));

		// The first revision is the one that derives from nothing; the second derives from it.
		BlobID first = revs.keySet().stream().filter(r -> revs.get(r).getDerives().isEmpty()).findFirst().get();
		alice.removeRevisionsRemote(id, Arrays.asList(first));
		assertFalse(alice.conn.downloadIdRevisionMap(id).containsKey(first));
		alice.removeDocumentRemote(id);
		// Once the document is removed, its word no longer matches anything, since no other test
		// uploads "glycine".
		assertTrue(search("glycine").isEmpty());
	}

	@Test
	public void profilesGoUpAreListedAndComeDownIntoASecondClient() throws Exception {
		// Only the public key and favourites are switched on over the defaults, so Bob should
		// receive no secret key.
		ProfileUploadSettings s = new ProfileUploadSettings(); // the upload dialog's defaults
		s.publicKey = true;
		s.favourites = true;
		alice.conn.uploadProfile(aliceProfile, s);
		assertTrue(alice.conn.getProfileList().contains(aliceProfile.authorID));
		try (ClientProcess bob = new ClientProcess(tmp.newFolder(), getClass(), "profile", server.port, aliceProfile.authorID)) {
			assertEquals("Alice A <alice@lab.example> with a public key", bob.next());
		}
	}

	public static void profile(Client c, String[] a) throws Exception {
		assertNull(ServerFixture.login(c, Integer.parseInt(a[0]), "bob", ServerFixture.password("bob", "bobpw")));
		AuthorProfile p = c.conn.downloadProfile(AuthorID.parseID(a[1]));
		// Distinguishes three cases in order: no key, a key with its secret part, and a public key
		// only.
		ClientProcess.say(p.authorID + (p.key == null ? " without a key" : p.key.hasSecretKey() ? " with a secret key" : " with a public key"));
	}

	@Test
	public void notificationsReachAnotherConnectedClientAndAnAdminSeesBothSessions() throws Exception {
		try (ClientProcess bob = new ClientProcess(tmp.newFolder(), getClass(), "awaitNotification", server.port)) {
			assertEquals("connected", bob.next());
			List<SessionInfo> sessions = alice.conn.getSessionsInfo();
			// Alice's session and Bob's; both connect from the local address.
			assertEquals(2, sessions.size());
			assertEquals("/127.0.0.1", sessions.get(1).address);
			Notification n = new NotificationMessage(aliceProfile.authorID, new AuthorID("Bob B", "bob@lab.example"), "Hello", "Buffer is ready");
			// A message from Alice to Bob, filed under the ID computed from its own content.
			alice.conn.uploadNotification(n.calculateID(), n);
			// Bob's listener prints each stored notification as "title: body" when the list
			// changes.
			assertEquals("Hello: Buffer is ready", bob.next());
		}
	}

	/** Bob stays connected and tells the messages that reach him. */
	public static void awaitNotification(final Client c, String[] a) throws Exception {
		// Registered before the login, so change events raised once Bob is connected reach it. On
		// each change it prints every stored notification, not only the new one.
		c.registerDocumentListListener(ev -> {
			if (ev instanceof ClientEventNotificationsChanged)
				for (NotificationID id : c.notificationStorage.getAllIDs())
					try {
						NotificationMessage m = (NotificationMessage) c.notificationStorage.getNotification(id);
						ClientProcess.say(m.getTitle() + ": " + m.getBody());
					} catch (IOException e) {
						ClientProcess.say(e);
					}
		});
		assertNull(ServerFixture.login(c, Integer.parseInt(a[0]), "bob", ServerFixture.password("bob", "bobpw")));
		ClientProcess.say("connected");
		// Keeps Bob connected until the test closes the process.
		ClientProcess.hear();
	}

	@Test
	public void limsTablesOfUploadedDocumentsAnswerQueries() throws Exception {
		DocumentObjectLimsTableDeclaration decl = new DocumentObjectLimsTableDeclaration();
		// Declares table "strains" with a text column `name` and an integer column `od`, in that
		// order.
		decl.name = "strains";
		LimsAttributeID name = new LimsAttributeID("name"), od = new LimsAttributeID("od");
		for (LimsAttributeID attr : Arrays.asList(name, od)) {
			LimsAttributeDeclaration d = new LimsAttributeDeclaration();
			d.type = attr == name ? LimsAttributeTypeText.getInstance() : LimsAttributeTypeInteger.getInstance();
			decl.putAttribute(attr, d);
		}
		DocumentID declDoc = ServerFixture.newDocument(alice, "Strain table", "declared here", decl).info.documentID;
		// A table is referred to by the document that declares it plus the object name inside that
		// document.
		LimsTableReference table = new LimsTableReference(new DocumentObjectID(declDoc, "strains"));
		DocumentObjectLimsInsertRecords rows = new DocumentObjectLimsInsertRecords();
		for (String[] v : new String[][] { { "K12", "3" }, { "BL21", "7" } }) {
			// Each record is made from the table reference and its declaration; the loop fills two
			// rows, K12 with 3 and BL21 with 7.
			LimsTableRecord r = LimsTableRecord.createRecord(table, decl, null);
			r.valueTable.put(name, new LimsAttributeValueText(v[0]));
			r.valueTable.put(od, new LimsAttributeValueInteger(Integer.parseInt(v[1])));
			rows.records.add(r);
		}
		DocumentID rowDoc = ServerFixture.newDocument(alice, "Strains in", "two strains", rows).info.documentID;
		for (DocumentID id : Arrays.asList(declDoc, rowDoc)) {
			alice.conn.uploadDocument(alice, null, id);
			// After this, every table lookup must go to the server.
			alice.removeDocumentLocally(id); // from here on only the server knows the table
		}

		LimsTableManagerBase lims = LimsTableManagerBase.getBaseInstance(alice);
		// The server gives back the columns in the declared order.
		assertEquals(Arrays.asList(name, od), lims.getRemoteTableDeclarations().get(table).getAttributeList());
		LimsView view = new LimsView();
		view.tables.add(table);
		// Only BL21 (7) passes `od > 5`; K12 (3) does not.
		assertEquals("[[BL21, 7]]", rows(lims.naturalQuery(view, LimsQueryParser.parse("od > 5"), 100)));
		assertEquals("[[K12, 3]]", rows(lims.naturalQuery(view, LimsQueryParser.parse("name = \"K12\""), 100)));
		// A column query gives one value per row; `rows` sorts them, so BL21 comes before K12.
		assertEquals("[[BL21], [K12]]", rows(lims.columnQuery(table, name)));
		// The table is copied into the local cache, then remote tables are switched off so the
		// `like` query is answered from that copy.
		lims.cacheTable(table);
		lims.useRemoteTables = false;
		assertEquals("[[K12, 3]]", rows(lims.naturalQuery(view, LimsQueryParser.parse("name like \"K%\""), 100)));
		// The manager comes from `getBaseInstance` for the shared Alice, so the flag is set back
		// for later tests.
		lims.useRemoteTables = true;
	}

	/**
	 * Runs the result set and turns each row into a list of its values as strings. The rows are
	 * sorted by their string form, so the server's row order does not matter. For example, [K12]
	 * and [BL21] come out as "[[BL21], [K12]]".
	 */
	static String rows(LimsResultSet rs) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		rs.performQuery();
		while (rs.next()) {
			List<String> row = new ArrayList<String>();
			for (int i = 0; i < rs.getNumColumns(); i++)
				row.add(String.valueOf(rs.getValue(i)));
			rows.add(row);
		}
		// The result set is closed before sorting, once every row has been read.
		rs.close();
		rows.sort((a, b) -> a.toString().compareTo(b.toString()));
		return rows.toString();
	}

	@Test
	public void requestsTheServerCannotServeAreAnsweredWithErrors() throws Exception {
		// Requests the server has no handler for are answered with an error instead of breaking
		// the session.
		try { // limstablelastupdated? has no handler: unknownmessage
			LimsTableManagerBase.getBaseInstance(alice).getRemoteTableLastUpdate();
			fail();
		} catch (ServerErrorException e) {
		}
		try { // a failing handler: internalerror
			// Removing revisions of a document that does not exist makes the handler fail, which
			// also comes back as a `ServerErrorException`.
			alice.removeRevisionsRemote(new DocumentID("no-such-document"), Arrays.asList(BlobID.ZERO));
			fail();
		} catch (ServerErrorException e) {
		}
		// After both errors Alice's connection is still usable.
		assertTrue(alice.connectionReady());
	}

	/** Bob, with an empty data dir, downloads the document's blobs and tells what he got. */
	public static void download(Client c, String[] a) throws Exception {
		assertNull(ServerFixture.login(c, Integer.parseInt(a[0]), "bob", ServerFixture.password("bob", "bobpw")));
		DocumentID id = new DocumentID(a[1]);
		// The listener ignores progress; `join()` waits until the download task ends before
		// storage is read.
		c.conn.downloadDocument(c, new TaskListener() {
			public void taskUpdate(Task t) {
			}

			public void taskFinished(Task t) {
			}
		}, id).join();
		LabstoryDocument doc = c.storage.getDocument(id);
		// The full text starts with the title and a space. After whitespace runs are collapsed,
		// `substring(title.length() + 1)` drops both. For example, "Buffer recipe tris glycine
		// sds" minus its first 14 characters gives "tris glycine sds".
		ClientProcess.say(doc.info.title + ": " + doc.getSearchFullText().trim().replaceAll("\\s+", " ").substring(doc.info.title.length() + 1)
				+ ", " + c.storage.getIdRevisionMap(id).size() + " revisions");
	}
}
