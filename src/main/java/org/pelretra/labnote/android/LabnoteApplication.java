/*
 * Sets up the app-wide Client on start: points local config at the app's files directory, opens
 * the database connection, runs the postloader, then registers which section class edits each
 * document object type. Activities exchange open documents as integer handles kept in a
 * synchronized map, with a separate set of handles marked as edited. Gift listeners are told of
 * changes through signalGiftChanged. When the client needs a password, fillPassword starts
 * AuthenticateActivity and blocks its calling thread on a semaphore until setAuthData supplies the
 * answer; the activity reads the methods and challenge through the getters meanwhile.
 */
package org.pelretra.labnote.android;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang.SerializationUtils;
import org.pelretra.labnote.android.docsection.DocSectionRegistry;
import org.pelretra.labnote.android.docsection.DocSectionUnknown;
import org.pelretra.labnote.android.docsection.script.DocSectionScript;
import org.pelretra.labnote.android.docsection.signature.DocSectionSignature;
import org.pelretra.labnote.android.docsection.sound.DocSectionSound;
import org.pelretra.labnote.android.docsection.table.DocSectionTable;
import org.pelretra.labnote.android.docsection.text.DocSectionText;
import org.pelretra.labnote.android.docsection.video.DocSectionVideo;
import org.pelretra.labnote.android.gift.GiftListener;
import org.pelretra.labnote.android.lims.DocSectionRegistryLIMS;
import org.pelretra.labnote.android.serverconn.AuthenticateActivity;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.connection.ClientConnectionCallback;
import org.pelretra.labnote.client.connection.ClientToServerConnection;
import org.pelretra.labnote.client.connection.ServerBookmark;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.docobject.DocumentObjectSound;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.DocumentObjectUnknown;
import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.docobject.script.LabstoryRinterface;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnotePostload.LabstoryR;
import org.pelretra.labnotePostload.LabstorySqlHsql;
import org.pelretra.labnotePostload.PostloaderQT;

/**
 * The application: holds the Client (kept in the app's files dir), the documents open in editors,
 * the gift file, and answers the client's password requests through AuthenticateActivity.
 */
public class LabnoteApplication extends Application implements ClientConnectionCallback {

	/** Guards debug code that reads local files; stays false. */
	public static boolean insideEclipse = false;

	/** What the postloaded tree (002) provides. */
	public static class Postload {
		public LabstoryRinterface r = new LabstoryR();
	}

	public Client client;
	public Postload postload = new Postload();
	public GiftFile gift = new GiftFile();

	/**
	 * A copy-on-write list lets signalGiftChanged iterate while listeners add or remove
	 * themselves, without a ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<GiftListener> giftListeners = new CopyOnWriteArrayList<GiftListener>();

	private final Map<Integer, LabstoryDocument> openDocuments = new HashMap<Integer, LabstoryDocument>();
	private final Set<Integer> editedDocuments = new HashSet<Integer>();
	/**
	 * Handles count up from 0, so until the counter overflows an unregistered handle is not handed
	 * out again and a stale one finds no document.
	 */
	private int nextOpenDocumentID = 0;

	private Set<AuthMethod> authMethods;
	private long authChallenge;
	private AuthData authData;
	/**
	 * Starts with no permits, so acquire in fillPassword blocks until setAuthData releases one.
	 */
	private final Semaphore authDone = new Semaphore(0);

	@Override
	public void onCreate() {
		super.onCreate();
		LocalConfigDir.setConfigDir(getFilesDir());
		try {
			client = new Client(new LabstorySqlHsql().connect());
			PostloaderQT.run(client);
		} catch (IOException e) {
			// Nothing works without a client, so an I/O failure here aborts the application's
			// creation.
			throw new RuntimeException(e);
		}
		// getVersionName gives "" when the package lookup fails, leaving just "Android client ".
		client.clientName = "Android client " + getVersionName();
		client.clientCallback = this;

		// Registration order fixes the order getCreatableTypes returns; the true flag lets the
		// user add these kinds.
		DocSectionRegistry.register(true, DocumentObjectText.class, DocSectionText.class, getString(R.string.obtype_text));
		DocSectionRegistry.register(true, DocumentObjectTable.class, DocSectionTable.class, getString(R.string.obtype_table));
		DocSectionRegistry.register(true, DocumentObjectSound.class, DocSectionSound.class, getString(R.string.obtype_sound));
		DocSectionRegistry.register(true, DocumentObjectVideo.class, DocSectionVideo.class, getString(R.string.obtype_video));
		DocSectionRegistry.register(true, DocumentObjectScript.class, DocSectionScript.class, getString(R.string.obtype_script));
		DocSectionRegistry.register(true, DocumentObjectSignature.class, DocSectionSignature.class, getString(R.string.obtype_signature));
		// Images (made by scripts) and unknown content have no editor here
		DocSectionRegistry.register(false, DocumentObjectImage.class, DocSectionUnknown.class, "Image");
		DocSectionRegistry.register(false, DocumentObjectUnknown.class, DocSectionUnknown.class, "Unhandled data");
		// Runs after the built-in types, so any object class it registers again replaces the entry
		// made above.
		DocSectionRegistryLIMS.registerTypes(this);
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/* Open documents: passed between activities as int handles */

	public synchronized int registerOpenDocument(LabstoryDocument doc) {
		int id = nextOpenDocumentID++;
		openDocuments.put(id, doc);
		return id;
	}

	public synchronized LabstoryDocument getOpenDocument(int id) {
		return openDocuments.get(id);
	}

	/** The handle of a registered document (the same object), or -1. */
	public synchronized int getOpenDocumentID(LabstoryDocument doc) {
		// Compares by identity, not equals, so a separate but equal document gives -1; the scan is
		// linear in the number of open documents.
		for (Map.Entry<Integer, LabstoryDocument> e : openDocuments.entrySet())
			if (e.getValue() == doc)
				return e.getKey();
		return -1;
	}

	public synchronized void unregisterOpenDocument(int id) {
		openDocuments.remove(id);
		// Dropping the edited mark together with the handle means a closed document leaves no mark
		// behind.
		editedDocuments.remove(id);
	}

	public synchronized Collection<LabstoryDocument> getOpenDocuments() {
		// The values view is backed by the map, so it changes as documents are registered or
		// removed later.
		return openDocuments.values();
	}

	public synchronized void setEditedDocument(int id, boolean edited) {
		if (edited)
			editedDocuments.add(id);
		else
			editedDocuments.remove(id);
	}

	public synchronized boolean getEditedDocument(int id) {
		return editedDocuments.contains(id);
	}

	/* Gift file */

	public void addGiftListener(GiftListener l) {
		giftListeners.add(l);
	}

	public void removeGiftListener(GiftListener l) {
		giftListeners.remove(l);
	}

	public void signalGiftChanged() {
		for (GiftListener l : giftListeners)
			l.giftModified();
	}

	/* Authentication: the connect thread waits here until AuthenticateActivity has finished */

	@Override
	public AuthData fillPassword(ClientToServerConnection conn, Set<AuthMethod> methods, long challenge) {
		authMethods = methods;
		authChallenge = challenge;
		authData = null;
		// Clears any permit left over from an earlier request, so acquire waits for this request's
		// answer.
		authDone.drainPermits();
		Intent intent = new Intent(this, AuthenticateActivity.class);
		// NEW_TASK is needed because an Application context has no activity task to start into.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// a copy, as a device's intent carries: the activity edits it apart from the stored bookmark
		intent.putExtra("BOOKMARK", (ServerBookmark) SerializationUtils.clone(conn.bookmark));
		// Blocking below must happen off the UI thread, since AuthenticateActivity needs that
		// thread to run and call setAuthData.
		startActivity(intent);
		try {
			authDone.acquire();
		} catch (InterruptedException e) {
			// If interrupted, the method returns whatever authData holds, which is null unless an
			// answer had already arrived.
			e.printStackTrace();
		}
		return authData;
	}

	public Set<AuthMethod> getAuthMethods() {
		return authMethods;
	}

	public long getAuthChallenge() {
		return authChallenge;
	}

	/** Called when AuthenticateActivity closes; null means cancelled. */
	public void setAuthData(AuthData data) {
		authData = data;
		// The release wakes the thread waiting in fillPassword, which then returns the value just
		// stored.
		authDone.release();
	}
}
