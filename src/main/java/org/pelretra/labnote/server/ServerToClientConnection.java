package org.pelretra.labnote.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.ClientInfo;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.messages.Message;
import org.pelretra.labnote.messages.MessageDocumentInfoAnswer;
import org.pelretra.labnote.messages.MessageDocumentInfoRequest;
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
import org.pelretra.labnote.messages.MessageErrorInternal;
import org.pelretra.labnote.messages.MessageErrorPermission;
import org.pelretra.labnote.messages.MessageOK;
import org.pelretra.labnote.messages.MessageQuit;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.messages.MessageUploadBlobAnswer;
import org.pelretra.labnote.messages.MessageUploadBlobRequest;
import org.pelretra.labnote.messages.MessageUploadDocumentAnswer;
import org.pelretra.labnote.messages.MessageUploadDocumentRequest;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.authservice.AuthenticationService;
import org.pelretra.labnote.server.loggers.LabnoteLogger;
import org.pelretra.labnote.server.msghandler.MessageHandlerRegistry;
import org.pelretra.labnote.testing.SlowInputStream;
import org.pelretra.labnote.testing.SlowOutputStream;
import org.pelretra.labnote.util.LoggingInputStream;
import org.pelretra.labnote.util.LoggingOutputStream;

/**
 * One thread per accepted socket. It runs the handshake and then reads and answers messages until
 * shutdown is set or the stream ends.
 */
public class ServerToClientConnection extends Thread {
	private final Socket clientSocket;
	private final DataInputStream is;
	private final DataOutputStream os;

	private int clientProtocolMajor;
	private int clientProtocolMinor;
	private String clientName;

	private boolean shutdown = false;

	private boolean isAuthenticated = false;
	public Set<RoleID> roles = new HashSet<RoleID>();

	private boolean debug = false;

	private void debugLog(String s) {
	}

	public SessionInfo getSessionInfo() {
		SessionInfo info = new SessionInfo();
		info.address = clientSocket.getInetAddress().toString();
		info.auth = "auth";
		info.clientName = this.clientName;
		return info;
	}

	public String getClientVersionString() {
		return clientName;
	}

	private final Server server;

	public ServerToClientConnection(Server server, Socket clientSocket) throws IOException {
		this.server = server;
		this.clientSocket = clientSocket;
		InputStream bis = new BufferedInputStream(clientSocket.getInputStream());
		OutputStream bos = new BufferedOutputStream(clientSocket.getOutputStream());
		// Logging wrappers are added only when debug is set. The slow-connection wrappers go
		// outside them.
		if (debug) {
			bis = new LoggingInputStream(bis);
			bos = new LoggingOutputStream(bos);
		}
		debugLog("IO setup buffered");

		if (server.client.emulateSlowConnection) {
			System.err.println("Warning: emulating slow connection");
			bis = new SlowInputStream(bis);
			bos = new SlowOutputStream(bos);
		}

		is = new DataInputStream(bis);
		os = new DataOutputStream(bos);
		debugLog("IO setup 2");
	}

	/**
	 * Performs the handshake with the connected client: exchanges names and
	 * protocol versions, and authenticates the client. Will throw an
	 * IOException if the protocol version of the client does not match ours.
	 */
	public void handshake() throws IOException {
		debugLog("handshake start");

		// Send identification message
		os.write(ClientInfo.connectionMagicID);
		os.flush();
		debugLog("Sent magic");

		// Send server properties
		LabnoteUtil.writeString(os, server.serverName);
		os.flush();
		debugLog("server info sent");

		// Read client properties
		clientName = LabnoteUtil.readStringN(is, 1000);
		clientProtocolMajor = is.readInt();
		clientProtocolMinor = is.readInt();

		// Check if client is of same version or not...
		if (clientProtocolMajor != ClientInfo.protocolVersionMajor
				|| clientProtocolMinor != ClientInfo.protocolVersionMinor) {
			// Byte 0 tells the client its version was refused. Byte 1 lets it go on.
			os.writeByte(0);
			os.close();
			clientSocket.close();
			throw new IOException("Client version mismatch");
		} else {
			os.writeByte(1);
			os.flush();
		}

		// It's fine, we have the same client version.
		// Now let's ask for authentication
		Random rand = new SecureRandom();
		server.client.identity.answerIdentityChallenge(is, os);
		// now see in which authentication methods we support
		AuthenticationService authhandler = server.getAuthenticationService();
		int authmethods = AuthMethod.encodeAsInt(authhandler.getSupportedAuthmethods());

		// now ask the client to log in
		long challenge = rand.nextLong();
		os.writeInt(authmethods);
		os.writeLong(challenge);
		os.flush();

		// first get the answer, and then check it
		AuthData authdata = AuthMethod.parseNetworkStream(is,challenge);
		String authResponse =  authhandler.tryAuthenticate(this, authdata);
		if (authResponse == null) {
			// Client logged in.
			for (LabnoteLogger logger: server.loggers)
				logger.clientHandshaked(this);

			// do cost analysis
			server.servercost.log(this);

			LabnoteUtil.writeString(os, "OK");
			os.flush();
			// Set only after "OK" is flushed, so sendToClient can never put a message ahead of the
			// "OK".
			isAuthenticated = true;
		}  else {
			// On refusal the reason is sent and the socket is closed, but no exception is thrown.
			// isAuthenticated stays false, so sendToClient refuses every later send.
			LabnoteUtil.writeString(os, authResponse);
			os.flush();
			this.clientSocket.close();
		}
	}

	/**
	 * Send this message to the client
	 */
	public synchronized void sendToClient(Message msg) throws IOException {
		debugLog("Sending msg " + msg);
		if (ClientInfo.debugMode && !msg.testSerialization()) {
			throw new IOException("This message fails to serialize properly: " + msg);
		}
		if (!isAuthenticated) {
			throw new IOException("Connection not ready yet");
		}
		msg.writeMessageHeader(os);
		msg.writeMessageContent(os);
		os.flush();
	}

	// Handle incoming commands, if any
	@Override
	public void run() {
		// Tell the server about our newly open connection
		server.registerConnection(this);
		try {
			handshake();

			// We're ready for the main loop:
			// Wait for incoming messages.
			while (!shutdown) {
				Message msg = null;
				// Stays null if reading fails before the ID is parsed. The error reply then has no
				// response reference.
				String messageID = null;
				try {
					// Parse message
					String type= Message.readType(is);
					messageID = Message.readMessageID(is);
					String replyTo = Message.readMessageID(is);
					msg = Message.readHeaderContentFromStream(is, type, messageID, replyTo);
					System.out.println("server got: " + msg);

					// Handle the message
					incomingMessage(msg);
				} catch (PermissionDeniedException e) {
					// This happens when we throw out a permission denied while processing the message.
					// TODO: maybe we want to avoid catching 2 exceptions for the same exception type.
					System.out.println("Got permission denied"); 
					MessageErrorPermission newmsg = new MessageErrorPermission();
					newmsg.setIsResponseTo(msg);
					sendToClient(newmsg);
				} catch (EOFException e) {
					if (!shutdown) System.out.println("Client disconnected abruptly");
					// Setting shutdown here ends the loop and keeps the outer catch from logging a
					// second time.
					shutdown = true;
					if (debug) e.printStackTrace();
				}
				catch (Throwable e) {
					// Handle errors in individual messages gracefully
					System.out.println("Internal error: " + e.getMessage());
					e.printStackTrace();
					// An IOException thrown by this send leaves the loop and ends the connection.
					MessageErrorInternal newmsg = new MessageErrorInternal();
					if (messageID != null) {
						newmsg.setIsResponseTo(messageID);
					}
					sendToClient(newmsg);
				}
			}

			// Let's leave this job behind. We've quitted.
			is.close();
			os.close();
			clientSocket.close();
		} catch (IOException e) {
			if (!shutdown) {
				// Unhandled error.
				System.out.println("2nd level internal error: " + e.getMessage());
				e.printStackTrace();
			}
		} catch (Exception e) {
			// Any other unexpected error
			e.printStackTrace();
		} finally {
			try {
				clientSocket.close();
			} catch (IOException e) {
				// nothing more to do here
			}
		}

		// tell the server that we're gone
		server.unregisterConnection(this);
	}

	/**
	 * Tell this client that it needs to shut down.
	 */
	public void closeConnection() {
		// Only a flag. The loop checks it before each read, so a connection blocked in a read
		// stays open until one more message or EOF arrives.
		shutdown = true;
	}

	/**
	 * Uploads in progress, keyed by document. A new upload for the same document replaces the
	 * earlier entry.
	 */
	private Map<DocumentID, DocumentUpload> documentUploads = new HashMap<DocumentID, DocumentUpload>();

	/**
	 * Tracks the blobs still missing for one document upload. The upload is finished and reindexed
	 * once needBlobs is empty.
	 */
	public class DocumentUpload {
		public DocumentID documentID;
		public Set<BlobID> needBlobs = new HashSet<BlobID>(4);

		public void handleIncomingBlob(MessageUploadBlobRequest msg) throws IOException {
			Client client = server.client;
			
			// A blob must belong to the document this upload was looked up for.
			if (!msg.getDocumentID().equals(this.documentID)) throw new IOException("ID mismatch in blob upload");

			// Tell our loggers about it
			for (LabnoteLogger logger: server.loggers) logger.clientUploadBlob(ServerToClientConnection.this, msg.getDocumentID(), msg.getBlobID());

			// now store it in the client
			client.storage.storeBlob(documentID, msg.getBlobID(), msg.content.length, new ByteArrayInputStream(msg.content));

			// A blob that was not requested is still stored. Removing it here changes nothing.
			needBlobs.remove(msg.getBlobID());
			// Runs before the answer, so the client gets its reply only after the document is
			// stored and reindexed.
			tryFinish(client);

			// Send new message back to client, once the document is stored and indexed
			MessageUploadBlobAnswer newmsg = new MessageUploadBlobAnswer();
			newmsg.setIsResponseTo(msg);
			newmsg.setMessage(true);
			sendToClient(newmsg);
		}

		public void handleNewUpload(MessageUploadDocumentRequest msg) throws IOException {
			Client client = server.client;
			documentID = msg.getDocumentID();
			System.out.println("--handle upload");
			
			// For a new document, default permissions from the access policy are applied before
			// the document is created.
			if (!client.storage.documentExists(documentID)) {
				// Set standard permissions for the new document
				MessageSetDocumentPermissions msgPerm = server.accessPolicy.createDocumentPermissions(ServerToClientConnection.this, documentID);
				applyPermissions(msgPerm);

				client.storage.createDocument(documentID);
			}

			// Wanted blobs are the announced ones minus those already in storage.
			needBlobs.addAll(msg.getBlobIDs());

			// Don't need blobs we already have.
			needBlobs.removeAll(client.storage.getBlobIDs(documentID));

			// Registered before the answer is sent, so blob messages that follow the answer find
			// this upload.
			synchronized(documentUploads) {
				documentUploads.put(msg.getDocumentID(), this);
			}

			// Send new message back to client
			MessageUploadDocumentAnswer newmsg = new MessageUploadDocumentAnswer();
			newmsg.setIsResponseTo(msg);
			newmsg.setMessage(true);
			for (BlobID blobID: needBlobs) {
				newmsg.wantBlob(blobID);
			}
			// If nothing is missing, the upload finishes here and the answer lists no wanted
			// blobs. It is sent after reindexing.
			tryFinish(client);
			sendToClient(newmsg);
		}

		/**
		 * Once finished, the upload leaves the map. Later blobs for the same document fail with
		 * "No such document currently uploading".
		 */
		public void tryFinish(Client client) throws IOException {
			// Are we done?
			if (needBlobs.isEmpty()) {
				System.out.println("Document has finished uploading. Storing " + documentID);
				// Yes.
				synchronized(ServerToClientConnection.this.documentUploads) {
					ServerToClientConnection.this.documentUploads.remove(documentID);
				}

				client.reindexDocument(documentID);
			} else {
				System.out.println("download still need " + needBlobs);
			}
		}

	}
	
	public void handleDocumentUpload(MessageUploadDocumentRequest msg) throws IOException {
		// TODO: Shouldnt better check at the very end of the upload if he can also really view 
		// the document? What if he only shares nothing. Or another analog example in the db context: 
		// this might be called a write-blind attack: if somebody can write stuff to an index, but overwriting
		// and checking of duplicates is not possible, then he can learn stuff about the index content, even if he
		// cannot read the index itself.
		System.out.println("should upload");
		// The policy check comes before any storage change or permission default.
		if (!server.accessPolicy.allowUpload(this, msg.getDocumentID())) {
			System.out.println("upload not allowed");
			throw new PermissionDeniedException();
		}
		
		System.out.println("do upload");
		DocumentUpload upl = new DocumentUpload();
		upl.handleNewUpload(msg);
	}
	
	public void handleIncomingBlob(MessageUploadBlobRequest msg) throws IOException {
		// Find associated upload object
		DocumentUpload upl;
		synchronized(documentUploads) {
			upl = this.documentUploads.get(msg.getDocumentID());
		}

		// A blob is accepted only between the upload request and the upload's completion.
		if (upl == null) throw new IOException("No such document currently uploading");

		upl.handleIncomingBlob(msg);
	}

	public void handleIdRevisionRequest(MessageDocumentRevisionMapRequest msg) throws IOException {
		Client client = server.client;

		if (!server.accessPolicy.allowDownload(this, msg.getDocumentID())) 
			throw new PermissionDeniedException();
		
		MessageDocumentRevisionMapAnswer newmsg = new MessageDocumentRevisionMapAnswer();
		newmsg.add(client.storage.getIdRevisionMap(msg.getDocumentID()));
		newmsg.setIsResponseTo(msg);
		sendToClient(newmsg);
	}

	public void handleDocumentInfoRequest(MessageDocumentInfoRequest msg) throws IOException {
		Client client = server.client;

		MessageDocumentInfoAnswer newmsg = new MessageDocumentInfoAnswer();
		newmsg.setIsResponseTo(msg);

		// Loggers see the query before it runs, even when no result is visible.
		for (LabnoteLogger logger: server.loggers) logger.clientQuery(this, msg.getQuery());

		for (DocumentSearchResultEntry e : client.searchLocally(msg.getQuery())) {
			// Results are filtered per document, so the answer holds only documents this session
			// may see.
			if (server.accessPolicy.isDocumentVisible(this, e.doc.documentID)) {
				System.out.println("title: " + e.doc.title);
				newmsg.infoList.add(e);
			}
		}
		sendToClient(newmsg);
	}

	public void handleDownloadBlobRequest(MessageDownloadBlobRequest msg) throws IOException {
		Client client = server.client;

		if (!server.accessPolicy.allowDownload(this, msg.getDocumentID())) 
			throw new PermissionDeniedException();

		// Tell our loggers about it
		for (LabnoteLogger logger: server.loggers) logger.clientDownloadBlob(this, msg.getDocumentID(), msg.getBlobID());

		MessageDownloadBlobAnswer newmsg = new MessageDownloadBlobAnswer();
		newmsg.setIsResponseTo(msg);
		newmsg.setMessage(client, msg.getDocumentID(), msg.getBlobID());

		sendToClient(newmsg);
	}
	
	private void handleDownloadRolesRequest(MessageDownloadRolesRequest msg) throws IOException {
		MessageDownloadRolesAnswer newmsg = new MessageDownloadRolesAnswer();
		newmsg.setMessage(server.authService.getRoles());
		newmsg.setIsResponseTo(msg);
		sendToClient(newmsg);
	}
	
	public void handleDownloadRolePermissionsRequest(MessageDownloadRolePermissionsRequest msg) throws IOException {
		Client client = server.client;
		
		MessageDownloadRolePermissionsAnswer newmsg = new MessageDownloadRolePermissionsAnswer();
		newmsg.setMessage(client);
		newmsg.setIsResponseTo(msg);
		sendToClient(newmsg);
	}

	public void handleDownloadDocumentPermissionsRequest(MessageDownloadDocumentPermissionsRequest msg) throws IOException {
		Client client = server.client;
		
		MessageDownloadDocumentPermissionsAnswer newmsg = new MessageDownloadDocumentPermissionsAnswer();
		newmsg.setMessage(client, msg.getDocumentID());
		newmsg.setIsResponseTo(msg);
		sendToClient(newmsg);
	}
	
	// applies the permissions to the document
	private void applyPermissions(MessageSetDocumentPermissions msg) throws IOException {
		if (msg != null) {
			Client client = server.client;
			DocumentPermission dp = client.permissions.getPermissionsForDocument(msg.documentID).clone();
			msg.apply(dp);
			client.permissions.setPermissionsForDocument(msg.documentID, dp);
		}
	}
	
	public void handleSetDocumentPermissions(MessageSetDocumentPermissions msg) throws IOException {
		// Loggers and storage see the change only after the policy allows it.
		if (!server.accessPolicy.allowDocumentPermissionChange(this, msg)) 
			throw new PermissionDeniedException();
		
		// Tell our loggers about it
		for (LabnoteLogger logger: server.loggers) logger.clientSetDocumentPermission(this, msg);

		// a) Update the local copy of this servers permissions
		applyPermissions(msg);
		
		// b) Finally tell the user that we change the document's permissions :)
		MessageOK newmsg = new MessageOK();
		newmsg.setIsResponseTo(msg);
		sendToClient(newmsg);
	}

	
	public void handleSetRolePermissions(MessageSetRolePermissions msg) throws IOException {
		Client client = server.client;
		
		if (!server.accessPolicy.allowRolePermissionChange(this, msg)) 
			throw new PermissionDeniedException();
				
		// Tell our loggers about it
		for (LabnoteLogger logger: server.loggers) logger.clientSetRolePermission(this, msg);

		// a) Update the local copy of this servers permissions
		RolePermission rp = client.permissions.getPermissionsForRole(msg.roleID).clone();
		msg.apply(rp);
		client.permissions.setPermissionsForRole(msg.roleID, rp);

		// b) Finally tell the user that we change the role's permissions :)
		MessageOK newmsg = new MessageOK();
		newmsg.setIsResponseTo(msg);
		sendToClient(newmsg);
	}
	
	
	

	/**
	 * Process this incoming message
	 * @throws IOException
	 */
	public void incomingMessage(Message msg) throws IOException {
		System.out.println("server got " + msg);
		if (msg instanceof MessageQuit) {
			// Only sets the flag. The loop ends before the next read, and no reply is sent.
			closeConnection();
		} else if (msg instanceof MessageDocumentInfoRequest) {
			handleDocumentInfoRequest((MessageDocumentInfoRequest) msg);
		} else if (msg instanceof MessageUploadDocumentRequest) {
			handleDocumentUpload((MessageUploadDocumentRequest) msg);
		} else if (msg instanceof MessageUploadBlobRequest) {
			handleIncomingBlob((MessageUploadBlobRequest) msg);
		} else if (msg instanceof MessageDocumentRevisionMapRequest) {
			handleIdRevisionRequest((MessageDocumentRevisionMapRequest) msg);
		} else if (msg instanceof MessageDownloadBlobRequest) {
			handleDownloadBlobRequest((MessageDownloadBlobRequest) msg);
		} else if (msg instanceof MessageDownloadRolePermissionsRequest) {
			handleDownloadRolePermissionsRequest((MessageDownloadRolePermissionsRequest) msg);
		} else if (msg instanceof MessageDownloadRolesRequest) {
			handleDownloadRolesRequest((MessageDownloadRolesRequest) msg);
		} else if (msg instanceof MessageDownloadDocumentPermissionsRequest) {
			handleDownloadDocumentPermissionsRequest((MessageDownloadDocumentPermissionsRequest) msg);
		} else if (msg instanceof MessageSetDocumentPermissions) {
			handleSetDocumentPermissions((MessageSetDocumentPermissions) msg);
		} else if (msg instanceof MessageSetRolePermissions) {
			handleSetRolePermissions((MessageSetRolePermissions) msg);
		} else {
			// Default case. Let the site-specific handlers take care of it.
			MessageHandlerRegistry.handle(server.client, server, this, msg);
		}
	}
}
