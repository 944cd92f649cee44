/*
 * Central client state: it holds the SQL connection, document storage, indexers, author profiles,
 * notifications, permissions, settings and an optional server connection, and tells registered
 * ClientEventListeners about document, profile, notification and connection changes. Construction
 * initialises storage and LIMS tables on the database, then loads settings from the config XML and
 * the stores. It then makes the last author profile with a secret key the current user. Local
 * stores, removals and revision deletions go through storage, then reindexDocument feeds every
 * DocumentIndexer, then listeners are signalled. Searches merge local index hits with remote
 * results. connect assigns conn on its own thread, so conn may be null or not yet ready at any
 * call.
 */
package org.pelretra.labnote.client;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pelretra.labnote.client.connection.ClientConnectionCallback;
import org.pelretra.labnote.client.connection.ClientServerConnectionListener;
import org.pelretra.labnote.client.connection.ClientTaskCallback;
import org.pelretra.labnote.client.connection.ClientToServerConnection;
import org.pelretra.labnote.client.connection.ServerBookmark;
import org.pelretra.labnote.client.connection.ServerIdentity;
import org.pelretra.labnote.client.docobject.DefaultObjectsPlugin;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentIndexer;
import org.pelretra.labnote.client.document.DocumentIndexerText;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.DocumentStorage;
import org.pelretra.labnote.client.document.DocumentStorageSQL;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.ScoredDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventNotificationsChanged;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.lims.LimsObjectsPlugin;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.notification.NotificationStorage;
import org.pelretra.labnote.client.notification.NotificationStorageSQL;
import org.pelretra.labnote.client.permission.PermissionStore;
import org.pelretra.labnote.client.permission.PermissionStoreSQL;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.client.profile.AuthorProfileStorage;
import org.pelretra.labnote.client.profile.AuthorProfileStorageSQL;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.messages.MessageNotificationUpdate;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.serverlight.ServerLight;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * The static block installs both object plugins once, when the class is first loaded, before any
 * Client is built.
 */
public class Client {
	static {
		(new DefaultObjectsPlugin()).install();
		(new LimsObjectsPlugin()).install();
	}

	/** If true, we emulate a slow connection */
	public boolean emulateSlowConnection = false;
	
	/**
	 * Copy-on-write, so listeners can register or unregister during a signal loop or from the
	 * connect thread without ConcurrentModificationException, because each loop iterates a
	 * snapshot.
	 */
	private List<ClientEventListener> clientListeners = new CopyOnWriteArrayList<ClientEventListener>();
	
	/** Currently established connection to server, if applicable */
	public ClientToServerConnection conn; 

	/** The prefered method to get the correct authorization for the user  */
	public ClientConnectionCallback clientCallback = new ClientConnectionCallback() {
		// Any credential request through this default throws, so clientCallback has to be replaced
		// before a server asks for a password.
		public AuthData fillPassword(ClientToServerConnection conn, Set<AuthMethod> methods, long challenge) {
			throw new RuntimeException("Default client callback used - this should never happen");
		}
	};
	
	/** Previously saved bookmarks to servers */
	public List<ServerBookmark> serverBookmarks = new LinkedList<ServerBookmark>();
	
	/** Facility to store list of all authors we have seen */
	public AuthorProfileStorage authorStorage = new AuthorProfileStorageSQL(this);

	/** Name of this client used when logging in to server */
	public String clientName = "Undefined";
	
	/** Name to associate with commits from this device */
	public String deviceName = "Unnamed device";

	/** Tool to index and query documents by text */
	public DocumentIndexerText textIndexer;
	
	/**
	 * Keyed by the indexer's concrete class: addDocumentIndexer rejects a second indexer of the
	 * same class, and getDocumentIndexer finds only an exact class match, not a subclass under its
	 * parent.
	 */
	private Map<Class<?>, DocumentIndexer> documentIndexers = new HashMap<Class<?>, DocumentIndexer>();
	
	/** A central store for permisions for various documents */
	public final PermissionStore permissions = new PermissionStoreSQL(this);

	/** Messages and requests sent to the user */
	public NotificationStorage notificationStorage = new NotificationStorageSQL(this);
	
	public ServerLight serverlight = new ServerLight(this);

	public LabstorySqlConnection db;
	
	/**
	 * In-memory settings mirrored to clientconfig.xml: loadSettings fills the map, and each
	 * setSetting rewrites the whole file.
	 */
	private HashMap<String, String> settingsStore = new HashMap<String, String>();
	
	/**
	 * Null until a profile with a secret key is found at startup or a profile is stored;
	 * commitChangesLocally reads its authorID.
	 */
	private AuthorProfile currentUserProfile;
	
	/** Identity of this program run */
	public  ServerIdentity identity = new ServerIdentity();

	/** Where we got all our documents */
	public final DocumentStorage storage = new DocumentStorageSQL();
	
	/**
	 * Order matters here. Key types, storage and LIMS tables are set up against db before settings
	 * load. loadSettings loads author profiles before the loop reads them. Each profile holding a
	 * secret key is made current in turn, so the last such one in iteration order wins. Its
	 * profile signals reach no one, since no listener can be registered yet.
	 */
	public Client(LabstorySqlConnection sqlconn) throws IOException {
		this.db = sqlconn;
		KeyTypeRegistry.init();
		storage.init(this);
		LimsTableManagerBase.init(this);
		loadSettings();
		serverlight.loadSettings();
		for (AuthorProfile a : this.authorStorage.getAllAuthorProfiles()) {
			if (a.key != null && a.key.hasSecretKey()) {
				setCurrentUserProfile(a);
			}
		}
		System.out.println("cur prof: " + getCurrentUserProfile());
	}
	
	private static File getClientConfigFile() {
		return new File(LocalConfigDir.getConfigDir(), "clientconfig.xml"); 
	}
	
	public String getSetting(String key) {
		return settingsStore.get(key);
	}
	
	/**
	 * Returns null for an unset key and otherwise parses the stored string with
	 * TupleFormat.parseString. The TupleFormat overload of setSetting stores tf.toString().
	 */
	public TupleFormat getSettingTuple(String key) {
		String s = getSetting(key);
		return s!=null?TupleFormat.parseString(s):null;
	}
	
	/**
	 * The whole config file is written on every call; a failed save is only printed, and the
	 * in-memory value stays set.
	 */
	public void setSetting(String key, String value) {
		settingsStore.put(key, value);
		storeClientConfig();
	}
	
	public void setSetting(String key, TupleFormat tf) {
		setSetting(key, tf.toString());
	}
	
	/**
	 * A missing or unreadable config file only skips bookmarks, devicename and settings;
	 * permissions, author profiles and notifications are still loaded afterwards, each failure
	 * printed and skipped. Bookmarks are appended to the existing list, not replaced, so a second
	 * call adds them again.
	 */
	public void loadSettings() {
		if (!getClientConfigFile().exists()) {
			System.out.println("No client configuration, skipping");
		} else {
			try {
				Element roote = LabnoteUtil.readXML(getClientConfigFile()).getRootElement();
				// Load bookmarks
				serverBookmarks.addAll(ServerBookmark.loadBookmarks(roote));
				// jdom2 getChildText gives null when there is no devicename element, and that null
				// replaces the default name.
				deviceName = roote.getChildText("devicename");
				for (Element e : roote.getChildren("setting")) {
					settingsStore.put(e.getAttributeValue("key"), e.getAttributeValue("value"));
				}
			} catch (Exception e) {
				System.out.println("Could not read client config");
			}
		}
		try {
			permissions.load();
		} catch (Exception e) {
			System.out.println("Error reading permissions");
			e.printStackTrace();
		}
		try {
			this.authorStorage.loadDatabase();
		} catch (IOException e) {
			System.out.println("Failed to load author profiles");
			e.printStackTrace();
		}
		try {
			this.notificationStorage.loadDatabase();
		} catch (IOException e) {
			System.out.println("Failed to load notification store");
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the file from scratch in the shape loadSettings reads: the bookmarks, then
	 * devicename, then one setting element per entry with key and value attributes. An IOException
	 * is printed and swallowed.
	 */
	public void storeClientConfig() {
		try {
			Element root = new Element("clientconfig");
			Document doc = new Document(root);
			ServerBookmark.storeBookmarks(root, serverBookmarks);
			root.addContent(LabnoteUtil.elementWithValue("devicename", deviceName));
			for (String key : settingsStore.keySet()) {
				Element se = new Element("setting");
				se.setAttribute("key", key);
				se.setAttribute("value", settingsStore.get(key));
				root.addContent(se);
			}
			LabnoteUtil.writeXmlData(doc, getClientConfigFile());
		} catch (IOException e) {
			System.out.println("Could not save client config");
		}		
	}

	public void registerDocumentListListener(ClientEventListener l) {
		clientListeners.add(l);
	}

	public void unregisterDocumentListListener(ClientEventListener l) {
		clientListeners.remove(l);
	}
	
	/**
	 * Listeners run synchronously on the caller's thread, which may be the connect thread; a
	 * listener that throws stops delivery to the rest and propagates to the caller.
	 */
	public void signalDocumentListChanged() {
		ClientEventDocumentsChanged ev = new ClientEventDocumentsChanged();
		for (ClientEventListener l : clientListeners) {
			l.clientEvent(ev);
		}
	}
	
	/**
	 * A null e means a connection was made; a non-null e carries the failure or disconnect cause.
	 */
	private void signalConnectionChanged(IOException e) {
		ClientEventConnectionChanged ev = new ClientEventConnectionChanged(e);
		for (ClientEventListener l : clientListeners) {
			l.clientEvent(ev);
		}		
	}

	public void signalProfilesChanged() {
		ClientEventProfilesChanged ev = new ClientEventProfilesChanged();
		for (ClientEventListener l : clientListeners) {
			l.clientEvent(ev);
		}
	}

	public void signalNotificationsChanged() {
		ClientEventNotificationsChanged ev = new ClientEventNotificationsChanged();
		for (ClientEventListener l : clientListeners) {
			l.clientEvent(ev);
		}
	}

	/**
	 * Remote results are asked for only when conn exists and is ready. Every ID from either side
	 * gets one fresh entry combined from its local and remote hits, and either of these may be
	 * null. For example, local {A,B} and remote {B,C} give three entries, with B merged from both.
	 * The local part runs with numResult -1.
	 */
	public Collection<DocumentSearchResultEntry> searchDocuments(
			DocumentQuery query) throws IOException {
		Map<DocumentID, DocumentSearchResultEntry> mapLocal = new HashMap<DocumentID, DocumentSearchResultEntry>();
		Map<DocumentID, DocumentSearchResultEntry> mapRemote = new HashMap<DocumentID, DocumentSearchResultEntry>();
		
		if (conn != null && conn.isReady()) {
			mapRemote.putAll(conn.searchDocuments(query));
		}
		
		for (DocumentSearchResultEntry i : searchLocally(-1, query)) {
			mapLocal.put(i.doc.documentID, i);
		}
		
		HashSet<DocumentID> allids = new HashSet<DocumentID>();
		allids.addAll(mapRemote.keySet());
		allids.addAll(mapLocal.keySet());
		
		Map<DocumentID, DocumentSearchResultEntry> mapTotal = new HashMap<DocumentID, DocumentSearchResultEntry>();
		
		for (DocumentID i : allids) {
			DocumentSearchResultEntry c = new DocumentSearchResultEntry();
			c.combine(mapLocal.get(i), mapRemote.get(i));
			mapTotal.put(i, c);
		}
		
		return mapTotal.values();
	}

	/**
	 * Storage drops the document first, so reindexDocument no longer finds it and removes it from
	 * every indexer. Listeners are signalled inside reindexDocument and again here.
	 */
	public void removeDocumentLocally(DocumentID id) throws IOException {
		storage.removeDocument(id);
		reindexDocument(id);
		signalDocumentListChanged();
	}

	public void removeDocumentRemote(DocumentID id) throws IOException {
		conn.removeDocument(id);
	}

	/**
	 * Every revision is deleted before one reindex. That reindex finishes and reindexes what
	 * remains, or removes the document from the indexers if storage no longer returns it.
	 */
	public void removeRevisionsLocally(DocumentID id,
			Collection<BlobID> revs) throws IOException {
		for (BlobID rid : revs) {
			storage.deleteRevision(id, rid);
		}
		reindexDocument(id);
	}

	/**
	 * Throws IOException when no connection object exists; whether the connection is ready is left
	 * to conn.
	 */
	public void removeRevisionsRemote(DocumentID id,
			Collection<BlobID> revs) throws IOException {
		if (conn == null) {
			throw new IOException("Not connected to server");
		}
		conn.removeDocumentRevision(id, revs);		
	}

	/** Connect the client to a server. This is asynchronous.
	 * @param bookmark Server to connect to
	 */
	public void connect(final ServerBookmark bookmark) {
		// Connecting runs off the caller's thread with a timeout value of 10000. conn is assigned
		// before conn.connect() returns, so other threads can see a non-null conn that is not
		// ready yet, which is why connectionReady also checks isReady.
		Thread th = new Thread() {
			public void run() {
				int timeout = 10000;
				try {
					conn = new ClientToServerConnection(bookmark, new ClientServerConnectionListener(Client.this), clientName, timeout, true);
					conn.connect();
					signalConnectionChanged(null);
					signalDocumentListChanged();
				} catch (IOException e) {
					// On failure conn is cleared and listeners get the exception; notifications
					// and indexers are left alone.
					conn = null;
					signalConnectionChanged(e);
					System.err.println("Failed to connect "+e.getMessage());
					e.printStackTrace();
					return;
				}
				// We have just connected to server. Update notifications now, since some
				// of the other plugins will have new state as soon as they are notified about
				// the connection and it will request the notifications from the DB.
				try {
					conn.updateNotificationsRequest(Client.this);
					// Indexers are told only after the notification request is sent; an
					// IOException from that request skips every indexer.
					for (final DocumentIndexer ind : documentIndexers.values()) {
						ind.eventConnectedToServer();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		th.start();
	}
	
	/**
	 * Does nothing when there is no connection, so only the first call signals; e is handed to
	 * listeners as the cause and may be null.
	 */
	public void disconnect(IOException e) {
		if (conn != null) {
			conn.disconnect();
			conn = null;
			signalConnectionChanged(e);
		}
	}
	
	/**
	 * True as soon as a connection object exists, even while connecting is still in progress;
	 * connectionReady tells whether requests can be made.
	 */
	public boolean isConnected() {
		return conn != null;
	}
	
	public boolean connectionReady() {
		return conn != null && conn.isReady();
	}

	/**
	 * Local storage wins. The server is asked only when storage has no copy and the connection is
	 * ready; with neither, null is returned.
	 */
	public LabstoryDocument getDocument(DocumentID id, ClientTaskCallback callback) throws IOException {
		LabstoryDocument doc = storage.getDocument(id);
		if (doc == null && connectionReady()) {
			System.err.println("Fetching remote document");
			doc = conn.getDocument(this, id, callback);
		} else {
			System.err.println("Fetching local document");			
		}
		return doc;
	}
	
	/**
	 * Same lookup, with a callback that ignores progress.
	 */
	public LabstoryDocument getDocument(DocumentID id) throws IOException {
		return getDocument(id, new ClientTaskCallback() {
			public void setProgress(double x) {
			}
		});
	}

	/**
	 * Deleted IDs are removed before live notifications are stored, and one signal follows all the
	 * changes.
	 */
	public void updateNotifications(MessageNotificationUpdate msg) throws IOException {
		for (NotificationID id : msg.getDeletedNotifications()) {
			notificationStorage.deleteNotification(id);
		}
		Map<NotificationID, Notification> map = msg.getLiveNotifications();
		for (NotificationID id : map.keySet()) {
			Notification n = map.get(id);
			notificationStorage.storeNotification(n);
		}
		// send signal to all listening plugins
		signalNotificationsChanged();
	}

	public void backgroundError(String string, IOException e) {
		// TODO Distribute background error to background error task plugin
		System.out.println(string);
		e.printStackTrace();
	}

	/**
	 * When storage no longer has the document, it is dropped from every indexer. Otherwise storage
	 * finishes the document and it is read again, so the indexers get the state after
	 * finishDocument rather than the copy read above.
	 */
	public void reindexDocument(DocumentID documentID) throws IOException {
		LabstoryDocument doc = storage.getDocument(documentID);
		if (doc == null) {
			System.out.println("Reindex: Have removed document "+documentID);
			for (DocumentIndexer ind : documentIndexers.values()) {
				ind.removeDocument(documentID);
			}
			signalDocumentListChanged();
			return;
		}
		// An upload or download has just brought the revisions: index the one finishing picks
		storage.finishDocument(documentID);
		reindexDocument(storage.getDocument(documentID));
		signalDocumentListChanged();
	}

	/**
	 * Finishes the document in storage, then passes this same in-memory doc to every indexer;
	 * callers signal listeners themselves.
	 */
	private void reindexDocument(LabstoryDocument doc) throws IOException {
		storage.finishDocument(doc.info.documentID);
		for (DocumentIndexer ind : documentIndexers.values()) {
			ind.addDocument(doc);
		}
	}

	/**
	 * Store, then index, then signal, so listeners see a document that is both stored and indexed.
	 */
	public void storeDocumentLocally(LabstoryDocument doc) throws IOException {
		storage.storeDocumentLocally(doc);
		reindexDocument(doc);
		signalDocumentListChanged();
	}

	/**
	 * The stored profile becomes current when none is current or when it has the current author's
	 * ID, so editing the current profile replaces the in-memory copy. In that case
	 * setCurrentUserProfile signals and another signal follows, so listeners hear it twice.
	 */
	public void storeProfile(AuthorProfile p) throws IOException {
		authorStorage.storeProfile(p);
		if (currentUserProfile == null || (currentUserProfile != null && currentUserProfile.authorID.equals(p.authorID))) {
			setCurrentUserProfile(p);
		}
		signalProfilesChanged();
		System.out.println("Storing a profile, signaling");
	}

	/**
	 * Deleting the current author's profile leaves no current user, after which
	 * commitChangesLocally cannot run.
	 */
	public void deleteProfile(AuthorID id) throws IOException {
		authorStorage.deleteProfile(id);
		if (currentUserProfile != null && currentUserProfile.authorID.equals(id)) {
				setCurrentUserProfile(null);
		}
		signalProfilesChanged();
	}

	/**
	 * Every indexer is cleared before each stored document is reindexed by ID, which signals once
	 * per document; one more signal follows at the end.
	 */
	public void reindexAllDocuments() throws IOException {
		for (DocumentIndexer ind : documentIndexers.values()) {
			ind.clearIndex();
		}
		for (DocumentID id : storage.getDocumentIDs()) {
			reindexDocument(id);
		}
		signalDocumentListChanged();
	}

	/** Make a scored document into a document search result */
	private List<DocumentSearchResultEntry> getInfoForSearchResults(List<ScoredDocument> searchList) {
		// Hits that storage has no DocumentInfo for are dropped, so the result can be shorter than
		// the hit list; order and scores are kept.
		LinkedList<DocumentSearchResultEntry> outlist = new LinkedList<DocumentSearchResultEntry>();
		for (ScoredDocument hit : searchList) {
			DocumentSearchResultEntry res = new DocumentSearchResultEntry();
			DocumentInfo info = storage.getDocumentInfo(hit.id);
			if (info != null) {
				res.doc = info;
				res.score = hit.score;
				outlist.add(res);
			} else {
				System.out.println("Throwing out search result because it has no document info: "+hit.id);
			}
		}
		return outlist;
	}

	public List<DocumentSearchResultEntry> searchLocally(final DocumentQuery q)
			throws IOException {
		return searchLocally(-1, q);
	}
	
	/**
	 * With a null query every stored document is listed with score 0 and numResult is ignored.
	 * Otherwise textIndexer searches with numResult, where -1 is what the one-argument form
	 * passes, and textIndexer must be set before this runs.
	 */
	public List<DocumentSearchResultEntry> searchLocally(final int numResult, final DocumentQuery q) 
			throws IOException {
		List<ScoredDocument> listDocuments = new LinkedList<ScoredDocument>();
		if (q == null) {
			for (DocumentID id : storage.getDocumentIDs()) {
				ScoredDocument n = new ScoredDocument();
				n.id = id;
				n.score = 0;
				listDocuments.add(n);
			}
		} else {
			listDocuments = textIndexer.search(numResult, q);
		}
		return getInfoForSearchResults(listDocuments);
	}

	// Wrappers for functions in DocumentStorage
	
	/** returns true if document has been modified locally. Ie. this document
	 * has been changed since it was last committed. */

	public boolean isModified(DocumentID id) throws IOException {
		return storage.isModified(id);
	}

	/** Checks out a specific revision as a local version. */
	
	public void checkoutRevision(DocumentID id, BlobID rid) throws IOException {
		storage.checkoutRevision(id, rid);
		signalDocumentListChanged();
	}

	/** Undo any uncommited changes, and restore this document to its previous committed state.
	 * @return flag to the client if this is meaningful --- if there was something to revert.
	 * @throws IOException if there was an IO error during the process */

	public boolean revertLocalChanges(DocumentID id) throws IOException {
		boolean r = storage.revertChanges(id);
		signalDocumentListChanged();
		return r;
	}

	/**
	 * Needs a current user profile, since the commit is made under its author ID and this device
	 * name; with none set, the call throws NullPointerException.
	 */
	public boolean commitChangesLocally(DocumentID id) throws IOException {
		boolean r = storage.commitChanges(getCurrentUserProfile().authorID, this.deviceName, id);
		signalDocumentListChanged();
		return r;
	}

	/**
	 * Closes the database once and nulls the field, so later calls, including the one from
	 * finalize, do nothing more.
	 */
	public void shutdown() throws IOException {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		shutdown();
	};
	
	/**
	 * Lookup is by exact class; a missing indexer throws RuntimeException instead of returning
	 * null.
	 */
	public <T extends DocumentIndexer> T getDocumentIndexer(Class<T> cl) {
		DocumentIndexer ind = documentIndexers.get(cl);
		if (ind == null) {
			throw new RuntimeException("Did not find indexer "+cl);
		}
		return cl.cast(ind);
	}
	
	public void addDocumentIndexer(DocumentIndexer ind) {
		if (documentIndexers.get(ind.getClass()) != null) {
			throw new RuntimeException("Indexer already exists: "+ind.getClass());
		}
		documentIndexers.put(ind.getClass(), ind);
	}

	public void deleteNotification(NotificationID id) throws IOException {
		notificationStorage.deleteNotification(id);
		signalNotificationsChanged();
	}

	public AuthorProfile getCurrentUserProfile() {
		return currentUserProfile;
	}

	/**
	 * Every call signals listeners, even for null or an unchanged profile.
	 */
	public void setCurrentUserProfile(AuthorProfile currentUserProfile) {
		this.currentUserProfile = currentUserProfile;
		signalProfilesChanged();
	}
}
