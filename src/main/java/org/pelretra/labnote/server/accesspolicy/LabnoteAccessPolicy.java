package org.pelretra.labnote.server.accesspolicy;

import java.io.IOException;
import java.util.Collection;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

/**
 * The access policy decides what a specific user is allowed to do (upload a certain document,
 * download a certain document).
 * Classes implementing this can also be nested. A plugin can do initial checks and pass the task to the next one
 * Also used for regulating information to be synced with the client.
 */
public interface LabnoteAccessPolicy {
    /**
     * Init the module. plugIn can be null
     */
    public void initAccessPolicy(Server server, LabnoteAccessPolicy plugIn, Element primaryClassNode);


    /**
     * Checks whether the current user is allowed to upload a document
     */
    public boolean allowUpload(ServerToClientConnection conn, LabstoryDocument doc) throws IOException;

    /**
     * Checks whether the current user is allowed to upload a document
     */
    public boolean allowUpload(ServerToClientConnection conn, DocumentID documentID) throws IOException;


    /**
     * Checks whether the current user is allowed to delete a document
     */
    public boolean allowDelete(ServerToClientConnection conn, DocumentID documentID) throws IOException;

    /**
     * Checks whether user can download a document
     */
    public boolean allowDownload(ServerToClientConnection conn, DocumentID documentID) throws IOException;

    /**
     * Returns a list of notifications that should be synced with the client
     */
    public Collection<NotificationID> getNotificationsForConnection(ServerToClientConnection conn) throws IOException;

    /**
     * Checks whether this user has administrative permission
     */
    public boolean isAdmin(ServerToClientConnection conn) throws IOException;


    /**
     * Can the client download the Author profile?
     */
    public boolean allowProfileDownload(ServerToClientConnection conn, MessageProfileDownloadRequest msg) throws IOException;

    /**
     * Can the client upload an author profile?
     */
    public boolean allowProfileUpload(ServerToClientConnection conn, MessageProfileUpdate msg) throws IOException;


    /**
     * Whether the document may be shown to and synced with this connection at all.
     */
    public boolean isDocumentVisible(ServerToClientConnection conn, DocumentID documentID) throws IOException;
    /**
     * Whether the connection may apply the per-role add and remove sets in msg to a document's
     * permission bits.
     */
    public boolean allowDocumentPermissionChange(ServerToClientConnection conn, MessageSetDocumentPermissions msg) throws IOException;
    /**
     * Whether the connection may change role-level permissions.
     */
    public boolean allowRolePermissionChange(ServerToClientConnection conn, MessageSetRolePermissions msg) throws IOException;
    /**
     * Initial permission changes for a document this connection creates. May be null, as
     * AccessPolicyFull returns.
     */
    public MessageSetDocumentPermissions createDocumentPermissions(ServerToClientConnection conn, DocumentID documentID) throws IOException;


}
