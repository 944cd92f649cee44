/*
 * Holds one client session with a server. connect() opens a plain or SSL socket, checks the
 * server's magic bytes, exchanges name and protocol version, verifies the server identity and
 * authenticates through the Listener, then starts this thread, whose run() loop reads every
 * incoming message. Requests leave through the synchronized sendToServer();
 * sendToServerAndReturn() also registers a ReplyWanted with its own semaphore, and run() hands
 * each reply to the waiter whose ID matches its replyTo, while other messages go to
 * Listener.incomingMessage(). The replyWanted set is shared by caller threads, the reader thread
 * and disconnect(), so every access locks on it. The document, blob, profile, notification and
 * permission methods are built on these two send paths, and sends need connect() to have set up
 * the streams first.
 */
package org.pelretra.labnote.client.connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.ClientInfo;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.Task;
import org.pelretra.labnote.client.Task.TaskListener;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.BlobDataSource;
import org.pelretra.labnote.client.document.BlobDataSourceFactory;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentIO;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.RevisionStatus;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.exception.BadPasswordException;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.exception.ServerErrorException;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;
import org.pelretra.labnote.client.revfile.revgraph.CompressedRevisionGraph;
import org.pelretra.labnote.messages.Message;
import org.pelretra.labnote.messages.MessageDocumentDeleteRequest;
import org.pelretra.labnote.messages.MessageDocumentInfoAnswer;
import org.pelretra.labnote.messages.MessageDocumentInfoRequest;
import org.pelretra.labnote.messages.MessageDocumentRevisionDeleteRequest;
import org.pelretra.labnote.messages.MessageDocumentRevisionMapAnswer;
import org.pelretra.labnote.messages.MessageDocumentRevisionMapRequest;
import org.pelretra.labnote.messages.MessageDownloadBlobAnswer;
import org.pelretra.labnote.messages.MessageDownloadBlobRequest;
import org.pelretra.labnote.messages.MessageDownloadDocumentPermissionsAnswer;
import org.pelretra.labnote.messages.MessageDownloadDocumentPermissionsRequest;
import org.pelretra.labnote.messages.MessageDownloadRolePermissionsAnswer;
import org.pelretra.labnote.messages.MessageDownloadRolePermissionsRequest;
import org.pelretra.labnote.messages.MessageDownloadRolesAnswer;
import org.pelretra.labnote.messages.MessageDownloadRolesRequest;
import org.pelretra.labnote.messages.MessageErrorBrokenStream;
import org.pelretra.labnote.messages.MessageErrorInternal;
import org.pelretra.labnote.messages.MessageErrorPermission;
import org.pelretra.labnote.messages.MessageErrorUnsupportedMessage;
import org.pelretra.labnote.messages.MessageNotificationUpdate;
import org.pelretra.labnote.messages.MessageNotificationUpdateRequest;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileListAnswer;
import org.pelretra.labnote.messages.MessageProfileListRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSessionsInfoAnswer;
import org.pelretra.labnote.messages.MessageSessionsInfoRequest;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.messages.MessageUploadBlobAnswer;
import org.pelretra.labnote.messages.MessageUploadBlobRequest;
import org.pelretra.labnote.messages.MessageUploadDocumentAnswer;
import org.pelretra.labnote.messages.MessageUploadDocumentRequest;
import org.pelretra.labnote.messages.ProfileUploadSettings;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.server.SessionInfo;

public class ClientToServerConnection extends Thread {
	/**
	 * Outstanding requests waiting for a reply, matched by message ID; run() fills and releases
	 * them, disconnect() releases any left, and each access is synchronized on the set itself.
	 */
	private Set<ReplyWanted> replyWanted = new HashSet<ReplyWanted>();
	private DataInputStream is;
	private DataOutputStream os;
	public int serverVersionMajor;
	public int serverVersionMinor;
	public int serverVersionRelease;
	private Socket socket;
	/**
	 * Set by disconnect(); run() checks it between messages, and uses it to tell a deliberate
	 * close from a real failure when a read throws.
	 */
	private boolean shutDown = false;
	/**
	 * Volatile because other threads poll it through isReady(); it becomes true only after the
	 * server answers "OK" to authentication.
	 */
	private volatile boolean ready = false;
	private final Listener cb;
	/**
	 * Supplies host and port to connect(), which also writes the server's announced name into it.
	 */
	public ServerBookmark bookmark;
	private final String clientName;
	private boolean useSSL;

	/**
	 * Store the connection settings; call connect() to actually connect.
	 */
	public ClientToServerConnection(ServerBookmark b, Listener cb, String clientName,
			int timeout, boolean useSSL) {
		this.cb = cb;
		this.bookmark = b;
		this.clientName = clientName;
		this.useSSL = useSSL;
	}
	
	private void debugLog(String s) {
	}

	/**
	 * Connect (can only be once) and start main loop
	 * @throws IOException
	 */
	public void connect() throws IOException {
		// The SSL socket is created unconnected so its enabled cipher suites can be restricted to
		// the single listed suite before the connect call below.
		if (useSSL) {
			SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			SSLSocket sslsocket = (SSLSocket) sslsocketfactory.createSocket();
			String[] enabledCipherSuites = { "SSL_DH_anon_WITH_RC4_128_MD5" };
			sslsocket.setEnabledCipherSuites(enabledCipherSuites);
			this.socket = sslsocket;
			sslsocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
				@Override
				public void handshakeCompleted(HandshakeCompletedEvent arg0) {
					debugLog("SSL handshake complete, using cipher " + arg0.getCipherSuite());
				}
			});
		} else {
			this.socket = new Socket();
		}

		debugLog("Socket created");

		// establish
		socket.connect(new InetSocketAddress(bookmark.host, bookmark.port));
		debugLog("Connected");
		
		// Both directions are buffered, so every write sequence must end with flush() or the bytes
		// stay in the buffer and the server never answers.
		InputStream bis = new BufferedInputStream(socket.getInputStream());
		OutputStream bos = new BufferedOutputStream(socket.getOutputStream());
		
		debugLog("Got IO socket 2");
		
		is = new DataInputStream(bis);
		os = new DataOutputStream(bos);
		
		// read magic header
		for (byte b : ClientInfo.connectionMagicID) {
			// Each byte of ClientInfo.connectionMagicID must arrive in order; the first byte that
			// differs aborts with an IOException before the client sends anything.
			int r = is.read();
			if (r != b) {
				throw new IOException("This is not a connection to "+QtProgramInfo.programName+" server");
			}
		}
		
		debugLog("Got magic");

		// send magic info block
		LabnoteUtil.writeString(os, clientName);
		// After the client name come the major and minor protocol versions as two 4-byte ints; the
		// flush below pushes this whole block out so the server can reply with its name.
		os.writeInt(ClientInfo.protocolVersionMajor);
		os.writeInt(ClientInfo.protocolVersionMinor);
		os.flush();
		
		debugLog("Client info sent");

		// VERSION AND NAME OF SERVER
		bookmark.servername = LabnoteUtil.readString(is);
		
		debugLog("Got server name");

		// version ok?
		int verok = is.readByte();
		// The server answers with one byte: 0 means it rejected the client's protocol version and
		// the socket is closed; any other value continues the handshake.
		if (verok == 0) {
			// version mismatch
			socket.close();
			throw new IOException("Version mismatch");
		} else {
			// verify the server identity
			ServerIdentity.sendIdentityChallenge(is, os, bookmark);
			
 			// AUTHENTICATION
			Set<AuthMethod> amethods = AuthMethod.decodeFromInt(is.readInt());
			// After the identity check the server sends an int bitmask of accepted auth methods,
			// decoded into a set, followed by a long challenge; both go to the Listener.
			long challenge = is.readLong();
			
			debugLog("got auth challenge int");
			
			AuthData adata = cb.fillPassword(this, amethods, challenge);
			
			// A null answer from fillPassword abandons the login: the connection is closed and
			// connect() returns normally with ready still false and no reader thread, so callers
			// must check isReady().
			if (adata==null) {
				disconnect();
				debugLog("No adata");
			} else {
				adata.writeNetworkStream(os);
				os.flush();
				
				debugLog("sent auth");

				// The server replies with a string: "BADPASSWORD" raises BadPasswordException, and
				// anything other than "OK" raises an IOException carrying the server's text.
				String authResponse = LabnoteUtil.readString(is);
				
				if (authResponse.equals("BADPASSWORD")) {
					throw new BadPasswordException();
				} else if (!authResponse.equals("OK")) {
					throw new IOException("Auth error: "+authResponse);
				}
				
				debugLog("is in!");
				// ready is set before start() so isReady() is already true when the reader thread
				// begins; since this object is that thread, a second connect() would reach start()
				// again and throw IllegalThreadStateException.
				ready = true;

				// spawn listener
				start();
			}
		}
		
	}

	/**
	 * fillPassword runs on the thread calling connect(); incomingMessage and connectionFailed run
	 * on the reader thread started by connect().
	 */
	public static interface Listener {
		public AuthData fillPassword(ClientToServerConnection conn, Set<AuthMethod> methods,
				long challenge);

		/** Receives the incoming messages that are not replies;
		 * replies go to the sender waiting for them.
		 */
		public void incomingMessage(ClientToServerConnection conn, Message in);

		/**
		 * Called only when the reader loop ends with an IOException that disconnect() did not
		 * cause.
		 */
		public void connectionFailed();
	}

	/**
	 * Synchronized on this so the header and content of two concurrent sends cannot interleave on
	 * the stream; in debug mode a message that fails its own serialization test is refused before
	 * anything is written.
	 */
	public synchronized void sendToServer(Message m) throws IOException {
		if (ClientInfo.debugMode && !m.testSerialization()) {
			throw new IOException("This message fails to serialize properly: " + m);
		}
		if (os != null) {
			m.writeMessageHeader(os);
			m.writeMessageContent(os);
			os.flush();
		} else {
			throw new IOException("Socket not ready for writing");
		}
	}

	/**
	 * Blocks the calling thread, without a timeout, until run() delivers the reply or disconnect()
	 * releases it; known error replies become exceptions, so a disconnect during the wait surfaces
	 * as ServerErrorException.
	 */
	public Message sendToServerAndReturn(Message m) throws IOException {
		// The waiter is registered before sending, so even a reply that arrives immediately finds
		// it; the server echoes this request's messageID in the reply's replyTo field.
		ReplyWanted w = new ReplyWanted(m.messageID);
		synchronized (replyWanted) {
			replyWanted.add(w);
		}

		sendToServer(m);
		try {
			w.sem.acquire();

			synchronized (replyWanted) {
				replyWanted.remove(w);
			}

			Message reply = w.replyMessage;
			if (reply instanceof MessageErrorPermission) {
				throw new PermissionDeniedException();
			} else if (reply instanceof MessageErrorInternal) {
				throw new ServerErrorException();
			} else if (reply instanceof MessageErrorBrokenStream) {
				throw new ServerErrorException();
			} else if (reply instanceof MessageErrorUnsupportedMessage) {
				throw new ServerErrorException();
			}
			return reply;
		} catch (InterruptedException e) {
			synchronized (replyWanted) {
				replyWanted.remove(w);
			}
			e.printStackTrace();
			throw new IOException("Semaphore error in reply");
		}

	}

	@Override
	public void run() {
		try {
			// Each pass reads one complete message: type, own ID, replyTo ID, then the
			// type-specific content.
			while (!shutDown) {
				// read header
				String type = Message.readType(is);
				String messageID = Message.readMessageID(is);
				String replyTo = Message.readMessageID(is);
				
				Message m = Message.readHeaderContentFromStream(is, type, messageID, replyTo);
				
				System.out.println("Got message " + m);
				// A non-empty replyTo marks a reply; the first waiter with the matching ID gets it
				// and its semaphore is released, while a reply nobody waits for is dropped with a
				// warning.
				if (m.replyTo.equals("") == false) {
					synchronized (replyWanted) {
						boolean found = false;
						for (ReplyWanted q : replyWanted) {
							if (q.messageID.equals(m.replyTo)) {
								q.replyMessage = m;
								q.sem.release();
								found = true;
								break;
							}
						}
						if (found == false) {
							System.out.println("Warning: no listener for a reply was found");
						}
					}
				} else {
					// Unsolicited messages are handled on this reader thread, so a slow
					// incomingMessage delays every pending reply behind it.
					cb.incomingMessage(this, m);
				}
			}
		} catch (IOException e) {
			// disconnect() closes the stream under the blocked read, which throws here; because
			// shutDown is already true, that expected failure is not reported.
			if (!shutDown) {
				e.printStackTrace();
				cb.connectionFailed();
			}
		}
	}

	/**
	 * Results are keyed by each entry's document ID; if two entries shared an ID, the later one
	 * would replace the earlier.
	 */
	public Map<DocumentID, DocumentSearchResultEntry> searchDocuments(DocumentQuery dq) throws IOException {
		Map<DocumentID, DocumentSearchResultEntry> map = new HashMap<DocumentID, DocumentSearchResultEntry>();
		MessageDocumentInfoRequest msg = new MessageDocumentInfoRequest();
		msg.setMessage(dq);
		MessageDocumentInfoAnswer reply = (MessageDocumentInfoAnswer) sendToServerAndReturn(msg);
		
		for (DocumentSearchResultEntry i : reply.infoList) {
			map.put(i.doc.documentID, i);
		}
		
		return map;
	}
	
	public List<SessionInfo> getSessionsInfo() throws IOException {
		MessageSessionsInfoRequest msg = new MessageSessionsInfoRequest();
		MessageSessionsInfoAnswer reply = (MessageSessionsInfoAnswer) sendToServerAndReturn(msg);
		// The server's list is copied into a new LinkedList, so callers can change the result
		// without touching the reply object.
		List<SessionInfo> list = new LinkedList<SessionInfo>();
		list.addAll(reply.sessionsList);
		return list;
	}

	/**
	 * shutDown is set first so the reader's resulting read failure is treated as deliberate;
	 * closing the streams unblocks that read, and every waiter is then woken with a
	 * MessageErrorBrokenStream so sendToServerAndReturn throws instead of hanging.
	 */
	public void disconnect() {
		shutDown = true;
		try {
			// Before connect() has created the streams there is nothing to close, but pending
			// waiters are still released below.
			if (is != null & os != null) {
				is.close();
				os.close();
			}
			synchronized (replyWanted) {
				// Interrupt all ongoing waitings so they don't hang forever
				for (ReplyWanted q : replyWanted) {
					q.replyMessage = new MessageErrorBrokenStream();
					q.sem.release();
				}
				// Waiters also remove themselves after waking; clearing here leaves the set empty
				// right away.
				replyWanted.clear();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetch this document, in RAM structure form (no need to save to system)
	 */
	public LabstoryDocument getDocument(final Client client, DocumentID id, ClientTaskCallback cb) throws IOException {
		Map<BlobID, Revision> revmap = downloadIdRevisionMap(id);
		
		// A head is a revision that no other revision lists in getDerives(). With A, B deriving
		// from A, and C deriving from B, removing each derives set leaves {C}; two revisions both
		// deriving from A leave two heads and the method refuses.
		Set<BlobID> heads = new HashSet<BlobID>(revmap.keySet());
		
		for (BlobID headid : revmap.keySet()) {
			heads.removeAll(revmap.get(headid).getDerives());
		}
		
		if (heads.size() != 1) {
			throw new IOException("Multiple heads or no heads, download and choose one explicitly");
		}
		
		Revision headRevision = revmap.get(heads.iterator().next());
		// The first file of the head revision is used as the document body.
		BlobID bodyID = headRevision.getFiles().get(0);
		
		// The semaphore waits for the listener's taskFinished; downloadOneDocumentBlob calls it
		// before returning, so the acquire below already finds its permit.
		final Semaphore sem = new Semaphore(0);
		
		TaskListener listener = new TaskListener() {
			@Override
			public void taskUpdate(Task d) {
			}

			@Override
			public void taskFinished(Task d) {
				sem.release();
			}
		};

		// downloadOneDocumentBlob streams the body blob into this temporary file, which is decoded
		// and then deleted.
		File tempfile = File.createTempFile("temp", "docbody");
		Download task = downloadOneDocumentBlob(listener, client, id, bodyID, tempfile);
		try {
			sem.acquire();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		FileInputStream is = new FileInputStream(task.getFile());
		LabstoryDocument doc = decodeDocument(client, is);
		
		// The decoded document gets a revision status naming only the head revision, with an empty
		// graph and an empty list.
		doc.info.revstatus = new RevisionStatus(headRevision,
				new CompressedRevisionGraph(), new LinkedList<>());
		
		is.close();
		task.getFile().delete();
		return doc;
	}

	/**
	 * Blobs referenced by the document are not fetched here; each gets a
	 * BlobDataSourceImplementation that downloads it only when its stream is first requested.
	 */
	public LabstoryDocument decodeDocument(final Client client, InputStream is) throws IOException {
		LabstoryDocument doc = DocumentIO.readDocument(is, new BlobDataSourceFactory() {
			@Override
			public BlobDataSource getSource(DocumentID id, BlobID blobID) {
				return new BlobDataSourceImplementation(client, blobID, id);
			}
		});
		return doc;
	}

	/**
	 * Downloads lazily: tempfile stays null until the first getInputStream(), later calls reuse
	 * that file, and cleanup() deletes it so the next access downloads again; fetching goes
	 * through client.conn.
	 */
	private final class BlobDataSourceImplementation implements BlobDataSource {
		private File tempfile;
		private final Client client;
		private final BlobID blobID;
		private final DocumentID doc;

		private BlobDataSourceImplementation(final Client client, BlobID blobID, DocumentID doc) {
			super();
			this.client = client;
			this.blobID = blobID;
			this.doc = doc;
		}
		
		public void download() throws IOException {
			final Semaphore sem = new Semaphore(0);
			TaskListener listener = new TaskListener() {
				@Override
				public void taskUpdate(Task d) {
				}

				@Override
				public void taskFinished(Task d) {
					sem.release();
				}
			};


			// Each download gets a fresh temporary file, and the call below blocks until the
			// listener releases the semaphore.
			tempfile = DocumentIO.createTempFile("download");
			client.conn.downloadOneDocumentBlob(listener, client, doc, blobID, tempfile);
			try {
				sem.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public InputStream getInputStream() throws IOException {
			if (tempfile == null) {
				download();
			}
			return new FileInputStream(tempfile);
		}

		@Override
		public void cleanup() throws IOException {
			if (tempfile != null) {
				tempfile.delete();
				tempfile = null;
			}
		}
	}

	/**
	 * Upload all locally stored revisions of the document to the server.
	 */
	public void uploadDocument(Client client, TaskListener listener, DocumentID id) throws IOException {
		// Every locally stored revision is sent in map order; an entry equal to BlobID.ZERO would
		// make uploadDocumentRevision throw and stop the loop there, and the document-list signal
		// is sent only when all uploads succeed.
		Map<BlobID, Revision> idrevisionmap = client.storage.getIdRevisionMap(id);

		for (BlobID onerid : idrevisionmap.keySet()) {
			uploadDocumentRevision(client, listener, id, onerid);
		}
		client.signalDocumentListChanged();
	}

	/**
	 * Upload one committed revision, along with the blobs the server asks for.
	 */
	public void uploadDocumentRevision(Client client, TaskListener listener, DocumentID id, BlobID rid) throws IOException {
		// BlobID.ZERO marks the uncommitted working copy, which cannot be uploaded.
		if (rid.equals(BlobID.ZERO)) {
			throw new IOException("Cannot upload working copy, only commits");
		}
		MessageUploadDocumentRequest msgSendDoc = new MessageUploadDocumentRequest();
		msgSendDoc.setMessage(client, id, rid);
		System.out.println("sending");
		MessageUploadDocumentAnswer reply = (MessageUploadDocumentAnswer)sendToServerAndReturn(msgSendDoc);
		System.out.println("reply");
		// The server's answer lists the blobs it lacks; each is uploaded in turn, waiting for its
		// reply before the next. If the upload is not allowed, the method returns without error.
		if (reply.isAllowed) {
			for (int i = 0; i < reply.getNumWantBlobs(); i++) {
				BlobID bid = reply.getWantBlobID(i);
				MessageUploadBlobRequest msgSendBlob = new MessageUploadBlobRequest();
				msgSendBlob.setMessage(client, id, bid);
				MessageUploadBlobAnswer replyBlob = (MessageUploadBlobAnswer) sendToServerAndReturn(msgSendBlob);
				if (!replyBlob.isOK) {
					throw new IOException("Could not upload blob");
				}
			}
		}
	}

	/**
	 * Fetch the document from server, storing it in the client's local storage
	 * @param client
	 * @param listener
	 * @param id
	 * @throws IOException 
	 */
	public Task downloadDocument(Client client, TaskListener listener, DocumentID id) throws IOException {
		// Wanted blobs are every revision ID plus every file of every revision, minus what is
		// stored locally. With revisions r1 and r2, files f1 and f2, and r1 and f1 stored locally,
		// the wanted set is {r2, f2}.
		HashSet<BlobID> wantids = new HashSet<BlobID>();
		Map<BlobID, Revision> idmap = downloadIdRevisionMap(id);
		
		wantids.addAll(idmap.keySet()); // download all revisions
		
		// Find all files needed
		for (Revision rev : idmap.values()) {
			wantids.addAll(rev.getFiles());
		}

		// Check what we already have
		wantids.removeAll(client.storage.getBlobIDs(id));
		
		System.out.println("Needed blobs: "+wantids);
		
		return downloadDocumentBlobs(listener, client, id, wantids);
	}
	
	/**
	 * Fetch one revision of the document from server, storing it in the client's local storage
	 * @param client
	 * @param listener
	 * @param id
	 * @param rid
	 * @throws IOException 
	 */
	public Task downloadDocumentRevision(Client client, TaskListener listener, DocumentID id, BlobID rid) throws IOException {
		// The revision is looked up in local storage, not on the server, so rid must already be
		// stored locally; otherwise rev is null and getFiles() throws a NullPointerException.
		Revision rev = client.storage.getIdRevisionMap(id).get(rid);
		
		HashSet<BlobID> wantids = new HashSet<BlobID>();
		wantids.add(rid);
		wantids.addAll(rev.getFiles());

		// Check what we already have
		wantids.removeAll(client.storage.getBlobIDs(id));
		
		return downloadDocumentBlobs(listener, client, id, wantids);
	}

	/**
	 * Runs on a new Task thread and returns at once; blobs are fetched one at a time, each into a
	 * temporary file that is copied into local storage and deleted. The document is reindexed
	 * after the last blob; the first IOException calls taskFailed and stops without reindexing.
	 */
	public Task downloadDocumentBlobs(final TaskListener listener, final Client client,
			final DocumentID documentID, final Collection<BlobID> rid) throws IOException {
		Task task = new Task(listener) {
			@Override
			public double getPercentage() {
				// Progress is always reported as 0.
				return 0;
			}

			@Override
			public void run() {
				for (final BlobID onerid : rid) {
					final Semaphore sem = new Semaphore(0);
					TaskListener listener = new TaskListener() {
						@Override
						public void taskUpdate(Task d) {
						}

						@Override
						public void taskFinished(Task d) {
							sem.release();
						}
					};

					try {
						File file = DocumentIO.createTempFile("download");
						Download d = client.conn.downloadOneDocumentBlob(listener, client, documentID, onerid, file);
						try {
							sem.acquire();
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
						
						// create if not existing
						if (!client.storage.documentExists(documentID)) {
							client.storage.createDocument(documentID);
						}
						FileInputStream fis = new FileInputStream(d.getFile());
						client.storage.storeBlob(documentID, onerid, d.getFile().length(), fis);
						fis.close();
						d.getFile().delete();
					} catch (IOException e1) {
						taskFailed(e1);
						return;
					}
				}
				try {
					// If reindexing fails, taskFailed is called and taskFinished still follows.
					client.reindexDocument(documentID);
				} catch (IOException e1) {
					taskFailed(e1);
				}
				taskFinished();
			}
		};
		// The task is already running when returned, and its listener is called from the task's
		// thread.
		task.start();
		return task;
	}

	
	/**
	 * Fetch the map of all revisions from server, but not the files.
	 */
	public Map<BlobID,Revision> downloadIdRevisionMap(DocumentID id) throws IOException {
		// Only the revision metadata travels here; revision and file blobs are fetched separately.
		MessageDocumentRevisionMapRequest msgSendDoc = new MessageDocumentRevisionMapRequest();
		msgSendDoc.setQuery(id);
		MessageDocumentRevisionMapAnswer reply = (MessageDocumentRevisionMapAnswer) sendToServerAndReturn(msgSendDoc);
		
		return reply.getMap();
	}

	/**
	 * Download a single blob into the given file.
	 */
	public Download downloadOneDocumentBlob(TaskListener downloadListener,
			Client client, DocumentID id, BlobID rid, File file) throws IOException {
		// Works synchronously through client.conn: it blocks for the server's reply, streams the
		// blob into the file, and calls the listener's taskFinished on the caller's thread before
		// returning.
		MessageDownloadBlobRequest msg = new MessageDownloadBlobRequest();
		msg.setMessage(id, rid);
		
		MessageDownloadBlobAnswer reply = (MessageDownloadBlobAnswer)client.conn.sendToServerAndReturn(msg);
		Download download = new Download(downloadListener, 0, file);
		LabnoteUtil.streamToFile(reply.getBlob(), download.getFile());
		download.downloadComplete();
		downloadListener.taskFinished(download);
		return download;
	}

	/**
	 * The reply is discarded, but waiting for it still turns server error replies into exceptions.
	 */
	public void removeDocument(DocumentID id) throws IOException {
		MessageDocumentDeleteRequest msg = new MessageDocumentDeleteRequest();
		msg.setID(id);
		sendToServerAndReturn(msg);
	}
	
	public void removeDocumentRevision(DocumentID id, Collection<BlobID> revs) throws IOException {
		MessageDocumentRevisionDeleteRequest msg = new MessageDocumentRevisionDeleteRequest();
		msg.setID(id);
		msg.addRevs(revs);
		sendToServerAndReturn(msg);
	}

	/**
	 * Sent without waiting for a reply, so a server-side failure is not reported to the caller.
	 */
	public void uploadProfile(AuthorProfile prof, ProfileUploadSettings s) throws IOException {
		MessageProfileUpdate msgProfile = new MessageProfileUpdate();
		msgProfile.setMessage(prof, s);
		sendToServer(msgProfile);
	}
	
	/**
	 * The server answers a profile download request with a MessageProfileUpdate carrying the
	 * profile.
	 */
	public AuthorProfile downloadProfile(AuthorID id) throws IOException {
		MessageProfileDownloadRequest msgProfile = new MessageProfileDownloadRequest();
		msgProfile.setMessage(id, true, true);
		MessageProfileUpdate reply = (MessageProfileUpdate) sendToServerAndReturn(msgProfile);
		return reply.getProfile();
	}

	public Collection<AuthorID> getProfileList() throws IOException  {
		MessageProfileListRequest msgSendDoc = new MessageProfileListRequest();
		MessageProfileListAnswer reply = (MessageProfileListAnswer) sendToServerAndReturn(msgSendDoc);
		return reply.getIDs();
	}

	/**
	 * Sent without waiting for a reply, like uploadProfile.
	 */
	public void uploadNotification(NotificationID id, Notification n) throws IOException {
		MessageNotificationUpdate msg = new MessageNotificationUpdate();
		msg.addNotificationContent(id, n);
		sendToServer(msg);
	}
	
	/**
	 * Send locally deleted notifications, then tell the server which notifications are present
	 * @param client 
	 */
	public void updateNotificationsRequest(Client client) throws IOException {
		// First send deleted notifications
		MessageNotificationUpdate msgDeleted = new MessageNotificationUpdate();
		// The deletion message is sent even when no notification is marked deleted; both messages
		// go out without awaiting replies, deletions first.
		for (NotificationID id : client.notificationStorage.getAllIDs()) {
			if (client.notificationStorage.isDeleted(id)) {
				msgDeleted.addDeletedNotification(id);
			}
		}
		sendToServer(msgDeleted);
		System.out.println("---- del " + msgDeleted.getDeletedNotifications());
		
		// Then make request for all present notifications.
		MessageNotificationUpdateRequest msg = new MessageNotificationUpdateRequest();
		for (NotificationID id : client.notificationStorage.getAllIDs()) {
			msg.hasNotification(id);
		}
		sendToServer(msg);
	}
	
	/**
	 * One per outstanding request; the semaphore starts with no permits, so acquire blocks until
	 * run() or disconnect() releases it, and replyMessage is written before that release so the
	 * waiter sees it after acquiring.
	 */
	static private class ReplyWanted {
		public ReplyWanted(String messageID) {
			this.messageID = messageID;
		}
		public Message replyMessage;
		public Semaphore sem = new Semaphore(0);
		public String messageID;
	}

	public Map<RoleID, RolePermission> getRolePermissions() throws IOException {
		MessageDownloadRolePermissionsRequest msgProfile = new MessageDownloadRolePermissionsRequest();
		MessageDownloadRolePermissionsAnswer reply =
				(MessageDownloadRolePermissionsAnswer) sendToServerAndReturn(msgProfile);
		
		return reply.getPermissions();
	}

	public Collection<RoleID> getRoles() throws IOException {
		MessageDownloadRolesRequest msgProfile = new MessageDownloadRolesRequest();
		MessageDownloadRolesAnswer reply =
				(MessageDownloadRolesAnswer) sendToServerAndReturn(msgProfile);
		
		return reply.getIDs();
	}

	public DocumentPermission getDocumentPermissions(DocumentID id) throws IOException {
		MessageDownloadDocumentPermissionsRequest msgProfile =
				new MessageDownloadDocumentPermissionsRequest();
		msgProfile.setMessage(id);
		MessageDownloadDocumentPermissionsAnswer reply =
				(MessageDownloadDocumentPermissionsAnswer) sendToServerAndReturn(msgProfile);
		
		return reply.getPermissions();
	}

	/**
	 * Both the old and the new permission are sent; the reply is awaited only so that error
	 * replies become exceptions.
	 */
	public void setPermissionsForDocument(
			DocumentID id, DocumentPermission oldPerm, DocumentPermission newPerm) throws IOException {
		
		MessageSetDocumentPermissions msgProfile = new MessageSetDocumentPermissions();
		msgProfile.setMessage(id, oldPerm, newPerm);
		
		sendToServerAndReturn(msgProfile);
	}

	/**
	 * Sends one request per changed role. With old {a:P1, b:P2} and new {b:P3, c:P4}, role a goes
	 * from P1 to an empty permission, b from P2 to P3, and c from empty to P4; roles whose
	 * permissions are equal are skipped. A failure midway leaves earlier requests already applied.
	 */
	public void setPermissionsForRole(Client client,
			Map<RoleID, RolePermission> oldPerm, Map<RoleID, RolePermission> newPerm) throws IOException {
		
		Set<RoleID> allids = new HashSet<RoleID>(oldPerm.keySet());
		allids.addAll(newPerm.keySet());
		
		for (RoleID id : allids) {
			RolePermission oldb = oldPerm.get(id);
			RolePermission newb = newPerm.get(id);
			
			// Old missing? set entirely new
			if (oldb == null) {
				MessageSetRolePermissions msgProfile = new MessageSetRolePermissions();
				msgProfile.setMessage(id, new RolePermission(), newb);
				sendToServerAndReturn(msgProfile);

			// New missing? Remove all permissions!
			} else if (newb == null) {
				MessageSetRolePermissions msgProfile = new MessageSetRolePermissions();
				msgProfile.setMessage(id, oldb, new RolePermission());
				sendToServerAndReturn(msgProfile);

			// Both present? send the change, if they are different.
			} else if (!oldb.equals(newb)) {
				MessageSetRolePermissions msgProfile = new MessageSetRolePermissions();
				msgProfile.setMessage(id, oldb, newb);
				sendToServerAndReturn(msgProfile);
			}
		}
	}

	/**
	 * True only after a successful authentication; it is never set back to false by disconnect().
	 */
	public boolean isReady() {
		return ready;
	}
}
