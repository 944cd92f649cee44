/*
 * Robolectric tests that drive the Android screens for jobs needing a server, against one server
 * fixture started for the whole class in its own temporary folder and stopped afterwards. Most
 * tests log in through connected(), which adds a bookmark, answers the password screen and waits
 * until both the connection and the first document list are in. The other helpers build committed
 * table documents, report where a document lives and run LIMS view queries to completion. The
 * bookmark helper reads the static server field, so a test may swap in a private server and
 * restore the shared one afterwards.
 */
package org.pelretra.labnote.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.pelretra.labnote.android.AppFixture.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.pelretra.labnote.android.lims.common.LimsJoincondActivity;
import org.pelretra.labnote.android.lims.common.LimsViewSelectTablesActivity;
import org.pelretra.labnote.android.lims.overview.LimsViewHeaderView;
import org.pelretra.labnote.android.lims.view.LimsViewActivity;
import org.pelretra.labnote.android.lims.view.LimsViewActivityData;
import org.pelretra.labnote.android.lims.view.LimsViewSettingsFragment;
import org.pelretra.labnote.android.main.MainActivity;
import org.pelretra.labnote.android.main.SelectAuthorActivity;
import org.pelretra.labnote.android.notifications.NotificationHeaderView;
import org.pelretra.labnote.android.serverconn.AuthenticateActivity;
import org.pelretra.labnote.android.serverconn.NewServerActivity;
import org.pelretra.labnote.android.serverconn.SelectServerActivity;
import org.pelretra.labnote.android.serverconn.ServerBookmarkView;
import org.pelretra.labnote.android.userprof.NewUserProfileActivity;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListActivity;
import org.pelretra.labnote.client.Jvm;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.Task;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.query.LimsSingleQueryRule;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.notification.NotificationRequestAttention;
import org.pelretra.labnote.client.notification.NotificationRequestSignature;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.server.ServerFixture;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The Android jobs that talk to a server (ServerMain in its own JVM, as README starts it). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the server's anonymous cipher suite is the JDK's
public class ServerJobsTest {
	/**
	 * One folder for the class: the server gets a subfolder, and every other-client run gets its
	 * own.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static ServerFixture server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once before any test, so all tests share its accounts and data unless a test
		// swaps in its own.
		server = new ServerFixture(tmp.newFolder()).start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@After
	public void done() throws Exception {
		// Forgets the client after each test so documents, profiles and bookmarks stored in one
		// test do not reach the next.
		forgetClient();
	}

	/** Adds a bookmark for the server through SelectServer/NewServer and gives the select screen. */
	private static SelectServerActivity addBookmark(MainActivity main) {
		click(main, R.id.buttonServer);
		SelectServerActivity select = started(main, SelectServerActivity.class);
		click(select, R.id.bSelectServerNew);
		NewServerActivity add = started(select, NewServerActivity.class);
		// Points the bookmark at the loopback address and at the port of whichever server the
		// static field holds at that moment.
		type(add, R.id.tfNewServerHost, "127.0.0.1");
		type(add, R.id.tfNewServerPort, "" + server.port);
		click(add, R.id.bNewServerConnect);
		// Hands the new-server screen's result back to the select screen, whose list then holds
		// the bookmark.
		returnResult(select, add);
		return select;
	}

	/** Taps the bookmark and answers the password screen the application opens. */
	private static void logIn(SelectServerActivity select, String user, String pass) throws Exception {
		LinearLayout list = (LinearLayout) select.findViewById(R.id.layoutSelectServer);
		// Tapping the first bookmark must close the select screen; the password screen it leads to
		// is awaited rather than taken at once.
		assertTrue(list.getChildAt(0).performClick());
		assertTrue(select.isFinishing());
		AuthenticateActivity auth = awaitStarted(select, AuthenticateActivity.class);
		type(auth, R.id.tfConnectUser, user);
		type(auth, R.id.tfConnectPassword, pass);
		click(auth, R.id.bConnectConnect);
		// The password screen finishes on submit whatever the outcome; callers check success by
		// toast or connection state.
		assertTrue(auth.isFinishing());
	}

	static MainActivity connected() throws Exception {
		MainActivity main = main();
		// the connecting thread signals the connection and then the document list after the connection is ready:
		// the screens' updates are posted before a test moves on (a tab left would get them detached)
		AtomicBoolean listed = new AtomicBoolean();
		// Registered before logging in so the documents-changed event raised after connecting
		// cannot be missed.
		client().registerDocumentListListener(ev -> {
			if (ev instanceof ClientEventDocumentsChanged)
				listed.set(true);
		});
		logIn(addBookmark(main), "alice", "alicepw");
		waitFor("login", () -> client().connectionReady() && listed.get());
		idle();
		return main;
	}

	@Test
	public void bookmarkConnectLogInDisconnectAndDelete() throws Exception {
		MainActivity main = main();
		SelectServerActivity select = addBookmark(main);
		LinearLayout list = (LinearLayout) select.findViewById(R.id.layoutSelectServer);
		assertEquals(1, list.getChildCount());
		assertTrue(list.getChildAt(0) instanceof ServerBookmarkView);
		assertEquals("127.0.0.1", client().serverBookmarks.get(0).host);

		// A wrong password must be refused with the wrong-password toast and leave the client
		// disconnected.
		logIn(select, "alice", "wrong");
		waitFor("refusal", () -> string(R.string.err_wrong_password).equals(toast()));
		assertFalse(client().isConnected());

		click(main, R.id.buttonServer);
		// A fresh select screen is opened for the retry, since the earlier one finished on the
		// first tap.
		logIn(started(main, SelectServerActivity.class), "alice", "alicepw");
		waitFor("login", () -> client().connectionReady());
		waitFor("server button", () -> ((Button) main.findViewById(R.id.buttonServer)).getText().toString().startsWith("Server: "));

		click(main, R.id.buttonServer);
		SelectServerActivity connected = started(main, SelectServerActivity.class);
		// While connected, the select screen's New button reads Disconnect, and clicking it drops
		// the connection.
		assertEquals(string(R.string.conn_disconnect), ((Button) connected.findViewById(R.id.bSelectServerNew)).getText().toString());
		click(connected, R.id.bSelectServerNew);
		waitFor("disconnect", () -> !client().isConnected());
		click(main, R.id.buttonServer);
		SelectServerActivity again = started(main, SelectServerActivity.class);
		LinearLayout bookmarks = (LinearLayout) again.findViewById(R.id.layoutSelectServer);
		// Deleting through the context menu removes the bookmark from both the screen and the
		// client's stored list.
		contextItem(again, bookmarks.getChildAt(0), R.id.menuServersDelete);
		assertEquals(0, bookmarks.getChildCount());
		assertTrue(client().serverBookmarks.isEmpty());
	}

	/** Where the document is, as the document list finds it. */
	private static String where(MainActivity main, DocumentID id) throws Exception {
		// Runs the main activity's current query, so only documents that query finds are reported;
		// e.g. a local-only document gives "local YES remote NO".
		for (DocumentSearchResultEntry e : client().searchDocuments(main.searchSettings.currentQuery))
			if (e.doc.documentID.equals(id))
				return "local " + e.existLocal + " remote " + e.existRemote;
		return "nowhere";
	}

	@Test
	public void uploadDownloadAndDeleteFromDocumentList() throws Exception {
		LabstoryDocument doc = new LabstoryDocument(ann().createNewDocumentInfo());
		doc.info.title = "Growth curve";
		client().storeDocumentLocally(doc);
		assertTrue(client().commitChangesLocally(doc.info.documentID));
		DocumentID id = doc.info.documentID;
		MainActivity main = connected();

		LinearLayout list = (LinearLayout) tab(main, 0).getView().findViewById(R.id.linearLayoutDocList);
		waitFor("the list", () -> list.getChildCount() == 1);
		contextItem(main, list.getChildAt(0), R.id.menuDoclistUpload);
		// Upload keeps the local copy and adds a remote one, so both flags read YES.
		waitFor("upload", () -> where(main, id).equals("local YES remote YES"));

		contextItem(main, list.getChildAt(0), R.id.menuDoclistDeleteLocally);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor("local delete", () -> where(main, id).equals("local NO remote YES"));
		// After the local delete the list still holds one entry, the remote-only copy, which is
		// read again by index and downloaded.
		waitFor("the list", () -> list.getChildCount() == 1);
		View remoteOnly = list.getChildAt(0);
		contextItem(main, remoteOnly, R.id.menuDoclistDownload);
		waitFor("download", () -> where(main, id).equals("local YES remote YES"));
		// The downloaded copy must carry the original title, so the content and not just the ID
		// came back.
		assertEquals("Growth curve", client().getDocument(id).info.title);

		contextItem(main, list.getChildAt(0), R.id.menuDoclistDeleteRemote);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// Remote deletion leaves the local copy, so the flags end as YES and NO.
		waitFor("remote delete", () -> where(main, id).equals("local YES remote NO"));
	}

	@Test
	public void profileWithNewKeyUploadedDownloadedAndDeleted() throws Exception {
		MainActivity main = connected();
		View tab = tab(main, 3).getView();
		assertTrue(tab.findViewById(R.id.bUserprofNew).performClick());
		NewUserProfileActivity create = started(main, NewUserProfileActivity.class);
		type(create, R.id.tfNewUserName, "Ann");
		type(create, R.id.tfNewUserEmail, "ann@lab.org");
		// The strength bar must rise from a short lowercase password to a long mixed one; the
		// assert message shows both values.
		ProgressBar strength = (ProgressBar) create.findViewById(R.id.pbNewUserPassword);
		type(create, R.id.tfNewUserPassword, "abc");
		int weak = strength.getProgress();
		type(create, R.id.tfNewUserPassword, "Kx7#pq-Lm2!vR9");
		assertTrue(weak + " < " + strength.getProgress(), weak < strength.getProgress());
		type(create, R.id.tfNewUserPassword2, "Kx7#pq-Lm2!vR9");
		click(create, R.id.bNewUserCreate);
		returnResult(main, create);
		AuthorID ann = new AuthorID("Ann", "ann@lab.org");
		assertEquals(ann, client().getCurrentUserProfile().authorID);
		// Creating the profile also makes it current and gives it a key holding its secret part.
		assertTrue(client().getCurrentUserProfile().key.hasSecretKey());

		LinearLayout list = (LinearLayout) tab.findViewById(R.id.linearLayoutUserProf);
		waitFor("the list", () -> list.getChildCount() == 1);
		contextItem(main, list.getChildAt(0), R.id.menuUserProfUpload);
		// Upload is done once the server's profile list names the new author.
		waitFor("upload", () -> client().conn.getProfileList().contains(ann));

		contextItem(main, list.getChildAt(0), R.id.menuUserProfDelete);
		// Local deletion is checked at once, with no wait; the list still ends at one entry, the
		// server's copy, which is then downloaded.
		assertEquals(null, client().authorStorage.getProfile(ann));
		waitFor("the list", () -> list.getChildCount() == 1);
		contextItem(main, list.getChildAt(0), R.id.menuUserProfDownload);
		waitFor("download", () -> client().authorStorage.getProfile(ann) != null);
		// The downloaded profile must still hold its secret key, so the upload carried the secret
		// part too.
		assertTrue(client().authorStorage.getProfile(ann).key.hasSecretKey());
	}

	@Test
	public void requestFromAnotherClientListedAndDeleted() throws Exception {
		// A second user in its own JVM sends an attention request for the document growth-curve,
		// and that run ends before this client connects.
		Jvm.run(OtherClient.class, tmp.newFolder().getPath(), "" + server.port, "bob", "bobpw", "growth-curve");
		MainActivity main = connected();
		// Exactly one notification is awaited, so the shared server must hold no other request for
		// this user.
		waitFor("the request", () -> client().notificationStorage.getAllIDs().size() == 1);

		LinearLayout list = (LinearLayout) tab(main, 1).getView().findViewById(R.id.linearLayoutNotificationList);
		assertEquals(1, list.getChildCount());
		NotificationHeaderView header = (NotificationHeaderView) list.getChildAt(0);
		NotificationRequestAttention request = (NotificationRequestAttention) client().notificationStorage.getNotification(header.getID());
		// Sender and document ID are joined into one string so a single assert checks both.
		assertEquals("Bob <bob@lab.org> growth-curve", request.getFrom() + " " + request.getDocumentID());
		header.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));

		contextItem(main, header, R.id.menuNotificationDelete);
		assertEquals(0, list.getChildCount());
		// After deletion the notification is gone from the list but still known to storage as
		// deleted.
		assertTrue(client().notificationStorage.isDeleted(header.getID()));
	}

	@Test
	public void askSignatureAndAttentionFromDocumentList() throws Exception {
		// The static field is swapped so the bookmark made inside connected() points at the
		// private server; finally stops it and puts the shared one back even if the inner test
		// fails.
		ServerFixture shared = server;
		server = new ServerFixture(tmp.newFolder()).start(); // its requests stay out of the other tests' inboxes
		try {
			askSignatureAndAttention();
		} finally {
			server.stop();
			server = shared;
		}
	}

	private static void askSignatureAndAttention() throws Exception {
		LabstoryDocument doc = new LabstoryDocument(ann().createNewDocumentInfo());
		doc.info.title = "Growth curve";
		client().storeDocumentLocally(doc);
		MainActivity main = connected();
		AuthorProfile bob = new AuthorProfile(); // a colleague's profile kept on this device
		bob.authorID = new AuthorID("Bob", "bob@lab.org");
		// Stored before the author picker opens, so the picker has this colleague to list.
		client().storeProfile(bob);
		LinearLayout list = (LinearLayout) tab(main, 0).getView().findViewById(R.id.linearLayoutDocList);
		waitFor("the list", () -> list.getChildCount() == 1);

		// Both menu items follow the same path: pick the colleague, hand the pick back, wait for
		// the sent toast.
		for (int item : new int[] { R.id.menuDoclistAskSignature, R.id.menuDoclistAskAttention }) {
			contextItem(main, list.getChildAt(0), item);
			SelectAuthorActivity authors = started(main, SelectAuthorActivity.class);
			pick(authors, "Bob");
			returnResult(main, authors);
			waitFor("sent", () -> "Message has been sent".equals(toast()));
			// Clears the toast so the second round's wait cannot pass on the first round's
			// message.
			ShadowToast.reset();
		}
		waitFor("both requests back from the server", () -> client().notificationStorage.getAllIDs().size() == 2);
		// A TreeSet keeps the lines sorted, so the attention request always precedes the signature
		// request in the expected string.
		Set<String> got = new TreeSet<String>();
		for (NotificationID id : client().notificationStorage.getAllIDs()) {
			Notification n = client().notificationStorage.getNotification(id);
			// Each line ends with whether the request names the created document; a notification
			// of any third type would fail the cast to the signature request.
			got.add(n.getClass().getSimpleName() + " " + n.getFrom() + " " + n.getTo() + " " + (n instanceof NotificationRequestAttention ? ((NotificationRequestAttention) n).getDocumentID()
					: ((NotificationRequestSignature) n).getDocumentID()).equals(doc.info.documentID));
		}
		assertEquals("[NotificationRequestAttention Ann <ann@lab.org> Bob <bob@lab.org> true, NotificationRequestSignature Ann <ann@lab.org> Bob <bob@lab.org> true]", got.toString());
	}

	/** The current author, as a profile stored on this device. */
	private static AuthorProfile ann() throws Exception {
		AuthorProfile ann = new AuthorProfile();
		ann.authorID = new AuthorID("Ann", "ann@lab.org");
		// Stores the profile and makes it current on every call, so every caller works under the
		// same author.
		client().storeProfile(ann);
		client().setCurrentUserProfile(ann);
		return ann;
	}

	/**
	 * Set by each table() call to its first inserted record; after strains() it is the alpha row,
	 * which the QR search later uses.
	 */
	private static LimsTableRecord firstRecord;

	/** A committed document declaring table name with text/integer columns cols, holding rows. */
	private static LimsTableReference table(AuthorProfile p, String name, String[] cols, Object[]... rows) throws Exception {
		LabstoryDocument doc = new LabstoryDocument(p.createNewDocumentInfo());
		// The document ID is the table name plus "-doc", e.g. "strains-doc".
		doc.info.documentID = new DocumentID(name + "-doc");
		DocumentObjectLimsTableDeclaration decl = new DocumentObjectLimsTableDeclaration();
		decl.name = name;
		for (int i = 0; i < cols.length; i++) {
			LimsAttributeDeclaration a = new LimsAttributeDeclaration();
			a.longName = cols[i];
			// Each column's type comes from the first row's value, Integer giving an integer
			// column and anything else text, so at least one row is needed.
			a.type = rows[0][i] instanceof Integer ? LimsAttributeTypeInteger.getInstance() : LimsAttributeTypeText.getInstance();
			decl.putAttribute(new LimsAttributeID(cols[i]), a);
		}
		doc.addObject(decl);
		// Records refer to the table through the document ID and the declared table name.
		LimsTableReference table = new LimsTableReference(new DocumentObjectID(doc.info.documentID, name));
		DocumentObjectLimsInsertRecords insert = new DocumentObjectLimsInsertRecords();
		for (Object[] row : rows) {
			LimsTableRecord rec = LimsTableRecord.createRecord(table, decl, null);
			// Each cell is wrapped by its own Java type, which matches the column type only while
			// every row uses the first row's types.
			for (int i = 0; i < cols.length; i++)
				rec.valueTable.put(new LimsAttributeID(cols[i]), row[i] instanceof Integer
						? new LimsAttributeValueInteger((Integer) row[i]) : new LimsAttributeValueText((String) row[i]));
			insert.records.add(rec);
		}
		doc.addObject(insert);
		firstRecord = insert.records.get(0);
		client().storeDocumentLocally(doc);
		assertTrue(client().commitChangesLocally(doc.info.documentID));
		return table;
	}

	private static LimsTableReference strains(AuthorProfile p) throws Exception {
		// Three strains with masses 1, 3 and 5, the numbers the filter test relies on.
		return table(p, "strains", new String[] { "name", "mass" }, new Object[] { "alpha", 1 }, new Object[] { "beta", 3 },
				new Object[] { "gamma", 5 });
	}

	/** Rows of the view's result, once the query for the settings as they are now is done. */
	private static int rows(LimsViewActivity view) throws Exception {
		// A failing query leaves the result set null, as the cached-table test shows, so rows()
		// must only follow queries expected to succeed.
		waitFor("the query", () -> view.getResultset() != null);
		return view.getResultset().getNumRows();
	}

	private static Fragment limsTab(LimsViewActivity view, int i) {
		// Selecting the action bar tab swaps the fragment in the shared container; idle() lets
		// that swap finish before the lookup.
		view.getSupportActionBar().selectTab(view.getSupportActionBar().getTabAt(i));
		idle();
		return view.getSupportFragmentManager().findFragmentById(R.id.limsview_fragment_container);
	}

	@Test
	public void limsTableOpenedCachedAndUncached() throws Exception {
		LimsTableReference strains = strains(ann());
		MainActivity main = connected();
		// Uploads the table document straight through the connection with a listener that ignores
		// progress; nothing here waits for it to finish.
		client().conn.uploadDocument(client(), new Task.TaskListener() {
			public void taskUpdate(Task task) {
			}

			public void taskFinished(Task task) {
			}
		}, strains.getDocumentID());
		LimsTableManagerBase lims = LimsTableManagerBase.getBaseInstance(client());

		LinearLayout list = (LinearLayout) tab(main, 2).getView().findViewById(R.id.linearLayoutLimsTableList);
		waitFor("the tables", () -> list.getChildCount() == 1);
		contextItem(main, list.getChildAt(0), R.id.menuLimsOverviewDownloadTable);
		waitFor("the download", () -> string(R.string.lims_table_downloaded).equals(toast()));
		// Downloading the table records a positive last-copied value; uncaching sets it back to 0.
		assertTrue(lims.getLastCopied().get(strains) > 0);
		waitFor("the tables", () -> list.getChildCount() == 1);
		contextItem(main, list.getChildAt(0), R.id.menuLimsOverviewUncacheTable);
		assertEquals("Table cache deleted", toast());
		assertEquals(0L, (long) lims.getLastCopied().get(strains));

		// Opening the table shows the three strain rows; tabs 1 and 2 are drawn off-screen, and
		// tab 3 lists one child per row.
		assertTrue(list.getChildAt(0).performClick());
		LimsViewActivity view = started(main, LimsViewActivity.class);
		assertEquals(3, rows(view));
		View table = limsTab(view, 1).getView(), tree = limsTab(view, 2).getView();
		for (View v : new View[] { table, tree })
			v.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
		assertEquals(3, ((LinearLayout) limsTab(view, 3).getView().findViewById(R.id.limsview_list)).getChildCount());

		// a query that fails, on an attribute that the table lacks, is not run again and again
		LimsViewActivityData settings = ((LimsViewSettingsFragment) limsTab(view, 0)).viewSettings;
		// Waits for the current query first, so the counter below sees only queries started by the
		// new rule.
		rows(view);
		int[] queries = { 0 };
		// Counts each task handed to the async executor while still running it on the thread pool.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			queries[0]++;
			AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
		});
		// A rule on volume, an attribute the strains table lacks, makes the query fail.
		settings.rules.add(new LimsSingleQueryRule(new LimsAttributeReference(strains, new LimsAttributeID("volume")),
				new LimsAttributeValueInteger(1), LimsSingleQueryRule.OP_EQUAL));
		view.updateSearch(settings);
		limsTab(view, 1);
		// Twenty rounds of 50 ms give about a second of idling, enough for repeated queries to
		// show in the counter.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			idle();
		}
		// Exactly one query ran, and it left no result set.
		assertEquals(1, queries[0]);
		assertNull(view.getResultset());
	}

	/** Picks name in the select screen a button of the settings (or join) screen opened. */
	private static void choose(Activity screen, View button, Class<? extends Activity> picker, String name) {
		// Clicks the button, takes the picker it started, picks the entry by name and hands the
		// result back to the screen that asked.
		assertTrue(button.performClick());
		Activity list = started(screen, picker);
		pick(list, name);
		returnResult(screen, list);
	}

	@Test
	public void viewBuiltWithJoinAndFilterRunSavedSearchedByQrAndDeleted() throws Exception {
		AuthorProfile ann = ann();
		// Samples s1 to s4 point at strains beta, gamma, alpha and gamma, so each sample joins
		// exactly one strain.
		table(ann, "samples", new String[] { "sample", "strain" }, new Object[] { "s1", "beta" }, new Object[] { "s2", "gamma" },
				new Object[] { "s3", "alpha" }, new Object[] { "s4", "gamma" });
		LimsTableReference strains = strains(ann);
		// No connection is made here; both tables live in local documents.
		MainActivity main = main();
		View overview = tab(main, 2).getView();
		assertTrue(overview.findViewById(R.id.bLimsOverviewCreateView).performClick());
		LimsViewActivity view = started(main, LimsViewActivity.class);
		View settings = limsTab(view, 0).getView();
		// each change starts a query; one that comes while another runs starts after it, so each waits for the last
		choose(view, settings.findViewById(R.id.bLimsViewSettingsAddTable), LimsViewSelectTablesActivity.class, "strains");
		rows(view);
		choose(view, settings.findViewById(R.id.bLimsViewSettingsAddTable), LimsViewSelectTablesActivity.class, "samples");
		rows(view);

		assertTrue(settings.findViewById(R.id.bLimsViewSettingsAddJoin).performClick());
		LimsJoincondActivity join = started(view, LimsJoincondActivity.class);
		choose(join, join.findViewById(R.id.bLimsJoinconditionFromTable), LimsViewSelectTablesActivity.class, "samples");
		choose(join, join.findViewById(R.id.bLimsJoinconditionToTable), LimsViewSelectTablesActivity.class, "strains");
		click(join, R.id.bLimsJoinconditionAdd);
		TableLayout conds = (TableLayout) join.findViewById(R.id.layoutLimsJoincondition);
		choose(join, ((TableRow) conds.getChildAt(0)).getChildAt(0), SelectFromListActivity.class, "strain");
		choose(join, ((TableRow) conds.getChildAt(0)).getChildAt(1), SelectFromListActivity.class, "name");
		click(join, R.id.bLimsJoinconditionOK);
		returnResult(view, join);
		// Joining samples.strain to strains.name gives one row per sample: 4.
		assertEquals(4, rows(view));

		assertTrue(settings.findViewById(R.id.bLimsViewSettingsAddFilter).performClick());
		rows(view);
		TableLayout filters = (TableLayout) settings.findViewById(R.id.tableLayoutLimsViewSettingsFilterList);
		// The filter row's cells are attribute, operator and value, and each pick is followed by a
		// wait for its query.
		choose(view, ((TableRow) filters.getChildAt(0)).getChildAt(0), SelectFromListActivity.class, "mass");
		rows(view);
		choose(view, ((TableRow) filters.getChildAt(0)).getChildAt(1), SelectFromListActivity.class, ">");
		rows(view);
		EditText value = find(((TableRow) filters.getChildAt(0)).getChildAt(2), EditText.class);
		assertTrue(value.isEnabled());
		value.setText("2");
		// mass > 2 keeps beta (3) and gamma (5), so samples s1, s2 and s4 remain: 3 rows.
		assertEquals(3, rows(view));

		assertTrue(settings.findViewById(R.id.bLimsViewSettingsSaveView).performClick());
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The save dialog's text field names the view; the saved favourite must hold both tables
		// and one key.
		find(ask.getWindow().getDecorView(), EditText.class).setText("heavy strains");
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		LimsView saved = ann.getFavourites(LimsView.class).iterator().next();
		assertEquals("heavy strains", saved.name);
		assertEquals(2, saved.tables.size());
		assertEquals(1, saved.keys.size());

		assertTrue(settings.findViewById(R.id.bLimsViewSettingsSearchQR).performClick());
		CaptureActivity scanner = started(view, CaptureActivity.class);
		find(scanner.getWindow().getDecorView(), EditText.class).setText(new RecordRefQR(strains, firstRecord.getRecordRef()).formatRecRef(false)); // as labels print it
		assertTrue(find(scanner.getWindow().getDecorView(), Button.class).performClick());
		returnResult(view, scanner);
		assertEquals(1, rows(view)); // alpha's one sample

		// Leaves the overview and comes back before reading its list, which must then show the
		// saved view first, followed by the two tables.
		tab(main, 0);
		LinearLayout list = (LinearLayout) tab(main, 2).getView().findViewById(R.id.linearLayoutLimsTableList);
		waitFor("the overview", () -> list.getChildCount() == 3);
		assertTrue(list.getChildAt(0) instanceof LimsViewHeaderView);
		// Deleting the view removes it from the profile's favourites and leaves the overview with
		// the two tables.
		contextItem(main, list.getChildAt(0), R.id.menuLimsOverviewDeleteView);
		assertEquals(string(R.string.lims_view_deleted), toast());
		assertTrue(client().getCurrentUserProfile().getFavourites(LimsView.class).isEmpty());
		waitFor("the overview", () -> list.getChildCount() == 2);
	}
}
