/*
 * Grants every operation to every connection without looking at roles, so it behaves as if there
 * were no user management. The only state is the server kept by initAccessPolicy, which is read
 * solely to list notifications. createDocumentPermissions returns null, so no initial document
 * permissions are produced.
 */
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
 * This policy grants full access to all operations.
 * User identity is not used, so effectively there is no user management.
 */
public class AccessPolicyFull implements LabnoteAccessPolicy {
    /**
     * Must be set by initAccessPolicy before getNotificationsForConnection is called; the sub
     * policy and config element are ignored.
     */
    Server server;

    @Override
    public void initAccessPolicy(Server server, LabnoteAccessPolicy subPolicy, Element configNode) {
        this.server=server;
    }

    /**
     * Allow upload, no restrictions
     */
    @Override
    public boolean allowUpload(ServerToClientConnection conn, LabstoryDocument doc) {
        return true;
    }

    /**
     * Allow upload, no restrictions
     */
    @Override
    public boolean allowUpload(ServerToClientConnection conn, DocumentID documentID) {
        return true;
    }

    /**
     * Allow delete, no restrictions
     */
    @Override
    public boolean allowDelete(ServerToClientConnection conn, DocumentID documentID) {
        return true;
    }

    @Override
    public boolean allowDownload(ServerToClientConnection conn, DocumentID id) {
        // Every document can be downloaded by every connection.
        return true;
    }

    @Override
    public Collection<NotificationID> getNotificationsForConnection(ServerToClientConnection conn) {
        // Every stored notification goes to every connection.
        return server.client.notificationStorage.getAllIDs();
    }

    /**
     * Everybody is admin in this module
     */
    @Override
    public boolean isAdmin(ServerToClientConnection conn) {
        return true;
    }


    @Override
    public boolean allowProfileDownload(ServerToClientConnection conn, MessageProfileDownloadRequest msg) {
        // Any profile can be downloaded.
        return true;
    }


    @Override
    public boolean allowProfileUpload(ServerToClientConnection conn, MessageProfileUpdate msg) {
        // Any connection may overwrite any author's profile, including one already stored.
        return true;
    }

    @Override
    public boolean isDocumentVisible(ServerToClientConnection conn, DocumentID documentID) throws IOException {
        // Every document counts as visible.
        return true;
    }

    @Override
    public boolean allowDocumentPermissionChange(ServerToClientConnection conn, MessageSetDocumentPermissions msg) throws IOException {
        // Document permission changes are accepted from anyone, for any bits.
        return true;
    }

    @Override
    public boolean allowRolePermissionChange(ServerToClientConnection conn, MessageSetRolePermissions msg) throws IOException {
        // Role permission changes are accepted from anyone as well.
        return true;
    }

    @Override
    public MessageSetDocumentPermissions createDocumentPermissions(ServerToClientConnection conn, DocumentID documentID) throws IOException {
        // No permission grant is built for new documents; callers receive null.
        return null;
    }



}
