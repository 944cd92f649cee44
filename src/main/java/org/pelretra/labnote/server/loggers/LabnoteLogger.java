/*
 * Defines the callbacks a server logger receives about client activity. initLogger takes the
 * server and a configuration element. The message handlers shown call the matching method on every
 * logger in the server's list only after their access-policy check passes, so a refused request
 * reaches no logger.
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
 * Logs events from clients.*/
public interface LabnoteLogger {
	public void initLogger(Server server, Element e);

	public void clientConnected(ServerToClientConnection conn);

	public void clientDisconnected(ServerToClientConnection conn);

	public void clientHandshaked(ServerToClientConnection conn);

	/**
	 * doc names the document and rid the blob being transferred.
	 */
	public void clientDownloadBlob(ServerToClientConnection conn,
			DocumentID doc, BlobID rid);

	public void clientUploadBlob(ServerToClientConnection conn,
			DocumentID doc, BlobID rid);

	public void clientQuery(ServerToClientConnection conn,
			DocumentQuery q);

	public void clientUploadProfile(ServerToClientConnection conn,
			MessageProfileUpdate msg);

	public void clientDownloadProfile(ServerToClientConnection conn,
			MessageProfileDownloadRequest msg);

	/**
	 * The delete handler calls this before removing the document, so the ID still refers to a
	 * stored document.
	 */
	public void clientDeleteDocument(ServerToClientConnection conn,
			DocumentID id);

	public void clientSetDocumentPermission(ServerToClientConnection conn,
			MessageSetDocumentPermissions msg);

	public void clientSetRolePermission(ServerToClientConnection conn,
			MessageSetRolePermissions msg) ;

	
	
}
