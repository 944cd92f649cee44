/*
 * Turns every LabnoteLogger callback into one short line of text about the event and hands it,
 * with the connection, to the abstract println. Subclasses decide where the line goes and how the
 * connection is shown. initLogger does nothing here, so an override can call super without effect.
 */
package org.pelretra.labnote.server.loggers;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

/**
 * Base class for loggers that write a single formatted line of text
 * for each client event.
 * Basically they only need to override println()
 *
 */
public abstract class LoggerFormattedText implements LabnoteLogger {
	

	@Override
	public void initLogger(Server server, Element e) {
	}

	@Override
	public void clientConnected(ServerToClientConnection conn) {
		println(conn, "Connected");
	}
	
	@Override
	public void clientDisconnected(ServerToClientConnection conn) {
		println(conn, "Disconnected");
	}
	
	@Override
	public void clientHandshaked(ServerToClientConnection conn) {
		// Reads conn.roles at the moment of the call. It therefore shows whatever roles
		// authentication has granted by then, such as "u:" plus the user name after a password
		// login.
		println(conn, "Handshaked, client:"+conn.getClientVersionString()+", roles: "+conn.roles);
	}
	
	@Override
	public void clientDownloadBlob(ServerToClientConnection conn, DocumentID doc, BlobID rid) {
		// doc and rid appear in their toString forms.
		println(conn, "Downloading blob "+doc+" : "+rid);
	}
	
	@Override
	public void clientUploadBlob(ServerToClientConnection conn, DocumentID doc, BlobID rid) {
		println(conn, "Uploading blob "+doc+" : "+rid);
	}


	
	@Override
	public void clientQuery(ServerToClientConnection conn, DocumentQuery q) {
		println(conn, "Querying for documents: "+q);
	}

	@Override
	public void clientUploadProfile(ServerToClientConnection conn, MessageProfileUpdate msg) {
		// The author ID comes from the uploaded profile, not from the connection.
		println(conn, "Uploading profile "+msg.getProfile().authorID);
	}
	
	@Override
	public void clientDownloadProfile(ServerToClientConnection conn, MessageProfileDownloadRequest msg) {
		println(conn, "Download profile "+msg.getAuthorID());
	}

	@Override
	public void clientDeleteDocument(ServerToClientConnection conn, DocumentID id){
		println(conn,"Delete document "+id);
	}
	
	@Override
	public void clientSetDocumentPermission(ServerToClientConnection conn, MessageSetDocumentPermissions msg){
		// Only the target document is logged, not the permissions being set.
		println(conn,"Set document permission for "+msg.getDocumentID());
	}
	
	@Override
	public void clientSetRolePermission(ServerToClientConnection conn, MessageSetRolePermissions msg){
		// Only the role is logged, not the permissions given to it.
		println(conn,"Set role permission for "+msg.roleID);
	}


	/** Prints a line of output to some medium */
	abstract protected void println(ServerToClientConnection conn, String s);
	
	
}
