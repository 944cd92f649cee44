/*
 * Runs a `Server` with a built-in access policy and password authentication, both driven by the
 * live fields of `ServerLightSettings`. Logging in grants role `admin` for the full password or
 * `guest` for the read-only one. The policy lets only admins upload or delete, and only when write
 * access is enabled. Admin status and profile transfer require key access, while downloads and
 * visibility are open to everyone. Settings persist as a tuple string in the client's settings,
 * and `start` copies port and name into the server.
 */
package org.pelretra.labnote.serverlight;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordChallenge;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.accesspolicy.LabnoteAccessPolicy;
import org.pelretra.labnote.server.authservice.AuthenticationService;
import org.pelretra.labnote.server.loggers.LoggerTerminal;
import org.jdom2.Element;

public class ServerLight {
	/**
	 * The policy and the authentication service read these fields on every call, so changes affect
	 * later checks at once. Port and server name apply only at the next `start`.
	 */
	public ServerLightSettings settings = new ServerLightSettings();
	private LabnoteAccessPolicy accessPolicy = new LabnoteAccessPolicy() {
		@Override
		public void initAccessPolicy(Server server, LabnoteAccessPolicy subPolicy, Element configNode) {
		}

		@Override
		public boolean allowUpload(ServerToClientConnection conn, LabstoryDocument doc) {
			// Delegates to the ID overload, so both upload forms follow one rule.
			return allowUpload(conn, doc.info.documentID);
		}

		/** Writes need write access and the full password (role admin); the read-only one gives guest. */
		@Override
		public boolean allowUpload(ServerToClientConnection conn, DocumentID documentID) {
			return settings.allowWriteAccess && conn.roles.contains(new RoleID("admin"));
		}

		@Override
		public boolean allowDelete(ServerToClientConnection conn, DocumentID documentID) {
			// Deleting uses the upload rule: it needs write access enabled and the admin role.
			return allowUpload(conn, documentID);
		}

		@Override
		public boolean allowDownload(ServerToClientConnection conn, DocumentID id) {
			// Any connection may download any document, whatever its role.
			return true;
		}

		@Override
		public Collection<NotificationID> getNotificationsForConnection(ServerToClientConnection conn) {
			return new LinkedList<>();
		}

		@Override
		public boolean isAdmin(ServerToClientConnection conn) {
			// Both conditions are needed. With key access off, even a full-password connection is
			// refused admin-only requests such as the sessions info request.
			return settings.allowKeyAccess && conn.roles.contains(new RoleID("admin"));
		}

		@Override
		public boolean allowProfileDownload(ServerToClientConnection conn, MessageProfileDownloadRequest msg) {
			// Only the setting is checked, not the role, so a guest may download profiles when key
			// access is on.
			return settings.allowKeyAccess;
		}

		@Override
		public boolean allowProfileUpload(ServerToClientConnection conn, MessageProfileUpdate msg) {
			// Only the setting is checked, not the role, so a guest may upload profiles when key
			// access is on.
			return settings.allowKeyAccess;
		}

		@Override
		public boolean isDocumentVisible(ServerToClientConnection conn, DocumentID documentID) throws IOException {
			return true;
		}

		@Override
		public boolean allowDocumentPermissionChange(ServerToClientConnection conn, MessageSetDocumentPermissions msg) throws IOException {
			// Document and role permission changes are refused for every connection.
			return false;
		}

		@Override
		public boolean allowRolePermissionChange(ServerToClientConnection conn, MessageSetRolePermissions msg) throws IOException {
			return false;
		}

		@Override
		public MessageSetDocumentPermissions createDocumentPermissions(ServerToClientConnection serverToClientConnection, DocumentID documentID) throws IOException {
			return null;
		}
	};

	private AuthenticationService authService = new AuthenticationService() {
		@Override
		public Set<AuthMethod> getSupportedAuthmethods() {
			HashSet<AuthMethod> methods = new HashSet<>();
			methods.add(AuthMethod.CHALLENGEPASSWORD);
			return methods;
		}

		@Override
		public String tryAuthenticate(ServerToClientConnection conn, AuthData o) {
			// The method returns null when a password matched and `BADPASSWORD` otherwise.
			String s = null;
			if (!(o instanceof AuthDataUserPasswordChallenge)) {
				System.err.println("Warning: wrong type of authentication");
				s = "BADPASSWORD";
			} else {
				AuthDataUserPasswordChallenge data = (AuthDataUserPasswordChallenge) o;
				// The full password is tried first, so if both passwords are equal, the connection
				// gets `admin`.
				if (data.matchesPassword(settings.passFull)) {
					// The role is added to the connection's own set, which the policy later checks
					// with `contains`.
					conn.roles.add(new RoleID("admin"));
				} else if (data.matchesPassword(settings.passReadOnly)) {
					conn.roles.add(new RoleID("guest"));
				} else {
					s = "BADPASSWORD";
				}
			}

			return s;
		}

		@Override
		public void initAuthenticationService(Server server, Element e) {
		}

		@Override
		public Collection<RoleID> getRoles() {
			return new LinkedList<>();
		}
	};
	private Client client;

	public ServerLight(Client client) {
		this.client = client;

		// The server is created here, so `start`, `stop` and `isRunning` can use it from
		// construction on.
		server = new Server(client);

		server.accessPolicy = accessPolicy;
		server.authService = authService;

		server.loggers.add(new LoggerTerminal());
	}

	public void start() throws IOException {
		// Shutting down first lets `start` act as a restart, for example to listen on a changed
		// port.
		stop();

		server.serverName = settings.serverName;
		server.listenToPort(settings.port);
	}

	public void stop() {
		if (isRunning())
			server.shutdown();
	}

	public boolean isRunning() {
		// The server counts as running while its port listener has at least one open port.
		return !server.portListener.getOpenPorts().isEmpty();
	}

	public Server server;

	public void storeSettings() {
		// The stored tuple includes both passwords.
		client.setSetting("serverlightsetting", settings.toTuple().toString());
	}

	public void loadSettings() {
		String s = client.getSetting("serverlightsetting");
		// With nothing stored, the fields keep their defaults, including the randomly generated
		// passwords.
		if (s != null) {
			TupleFormat tf = TupleFormat.parseString(s);
			settings.fromTuple(tf);
		}
	}
}
