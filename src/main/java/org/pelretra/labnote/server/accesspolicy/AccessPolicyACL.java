/*
 * Decides per connection what it may do by asking the server's permission store which bits the
 * connection's roles hold, either globally or on one document. Every check also counts the GUEST
 * role, so a connection with no roles gets exactly guest rights. Admin status, the ADMIN role bit,
 * overrides each document check. initAccessPolicy must run first, because every check reaches
 * permissions, storage and author profiles through the stored server. Permission changes are
 * limited to bits the caller already holds on that document.
 */
package org.pelretra.labnote.server.accesspolicy;

import java.io.IOException;
import java.util.Collection;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.PermissionSet;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSetDocumentPermissions;
import org.pelretra.labnote.messages.MessageSetRolePermissions;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

public class AccessPolicyACL implements LabnoteAccessPolicy {
    /**
     * Set by initAccessPolicy; the sub policy and config element passed there are ignored.
     */
    private Server server;

    @Override
    public void initAccessPolicy(Server server, LabnoteAccessPolicy subPolicy, Element configNode) {
        this.server=server;
    }

    /**
     * Accumulates the role-level bits of every connection role plus GUEST; for example, roles
     * {alice}, where alice holds CREATEDOCUMENT and GUEST holds nothing, yield {CREATEDOCUMENT}.
     */
    public PermissionSet getPermissionsForRole(ServerToClientConnection conn) {
        PermissionSet bits = new PermissionSet();
        for (RoleID r : conn.roles) {
            bits.add(server.client.permissions.collectBitsForRole(r));
        }
        bits.add(server.client.permissions.collectBitsForRole(RoleID.GUEST));
        return bits;
    }

    /**
     * Same accumulation for one document; allowDocumentPermissionChange uses this set both to test
     * SHAREPERMISSION and as the limit on which bits may be granted or revoked.
     */
    public PermissionSet getPermissionsForDocument(ServerToClientConnection conn, DocumentID did) {
        PermissionSet bits = new PermissionSet();
        for (RoleID r : conn.roles) {
            bits.add(server.client.permissions.collectBitsForDocument(did, r));
        }
        bits.add(server.client.permissions.collectBitsForDocument(did, RoleID.GUEST));
        return bits;
    }

    @Override
    public boolean isAdmin(ServerToClientConnection conn) {
        return checkRoleBit(conn, RolePermission.ADMIN);
    }

    /**
     * Returns true at the first connection role that roleHasBitRecursive reports as having the
     * bit; if none does, the answer is whatever GUEST has, so an empty role set is judged by GUEST
     * alone.
     */
    private boolean checkRoleBit(ServerToClientConnection conn, PermissionBit bit) {
        boolean allowed=true;
        for (RoleID r : conn.roles) {
            if (server.client.permissions.roleHasBitRecursive(r, bit)) return allowed;
        }
        if ( !server.client.permissions.roleHasBitRecursive(RoleID.GUEST, bit))
            allowed=false;
        return allowed;
    }


    /**
     * Document counterpart of checkRoleBit, in the same order: the connection's roles first, then
     * GUEST as the fallback.
     */
    private boolean checkDocumentBit(ServerToClientConnection conn, DocumentID id, PermissionBit bit) {
        boolean allowed=true;
        for (RoleID r : conn.roles) {
                if (server.client.permissions.documentHasBitRecursive(id, r, bit))
                    return allowed;
        }

        if ( !server.client.permissions.documentHasBitRecursive(id, RoleID.GUEST, bit))
            allowed=false;
        return allowed;
    }

    @Override
    public boolean allowUpload(ServerToClientConnection conn, LabstoryDocument doc) throws IOException {
        return allowUpload(conn, doc.info.documentID);
    }

    @Override
    public boolean allowUpload(ServerToClientConnection conn, DocumentID documentID) throws IOException {
        boolean b;
        // The existence check decides which rule applies and can throw IOException from storage; a
        // document not yet stored is judged by the CREATEDOCUMENT role bit instead of document
        // bits.
        if ( ! server.client.storage.documentExists(documentID)) {
            b = checkRoleBit(conn, RolePermission.CREATEDOCUMENT);
        }
        else {
            // Either edit level is enough to overwrite an existing document.
            b = checkDocumentBit(conn, documentID, DocumentPermission.FULLEDIT) ||
                    checkDocumentBit(conn, documentID, DocumentPermission.RESTRICTEDEDIT);
        }
        // The admin check comes last, so it only matters when the bit checks failed.
        return b || isAdmin(conn);
    }

    @Override
    public boolean allowDelete(ServerToClientConnection conn, DocumentID documentID) {
        // Deletion needs the DELETE document bit, which createDocumentPermissions does not include
        // in its initial grant.
        boolean b =checkDocumentBit(conn, documentID, DocumentPermission.DELETE);
        return b || isAdmin(conn);

    }

    @Override
    public boolean allowDownload(ServerToClientConnection conn, DocumentID documentID) {
        boolean b ;
        // Any of the three levels permits download; VISIBLE alone does not.
        b =checkDocumentBit(conn, documentID, DocumentPermission.FULLEDIT)   ||
                checkDocumentBit(conn, documentID, DocumentPermission.RESTRICTEDEDIT)   ||
                checkDocumentBit(conn, documentID, DocumentPermission.READ) ;

        return b || isAdmin(conn);
    }



    @Override
    public Collection<NotificationID> getNotificationsForConnection(ServerToClientConnection conn) {
        // Every stored notification is returned, whatever roles the connection has.
        return server.client.notificationStorage.getAllIDs();
    }

    @Override
    public boolean allowProfileDownload(ServerToClientConnection conn, MessageProfileDownloadRequest msg) {
        // Any connection may download any profile.
        return true;
    }


    @Override
    public boolean allowProfileUpload(ServerToClientConnection conn, MessageProfileUpdate msg) throws IOException {
        AuthorProfile prof = msg.getProfile();
        // The stored profile is looked up by the author ID inside the uploaded profile, not by the
        // connection's identity.
        AuthorProfile prevProf = server.client.authorStorage.getProfile(prof.authorID);
        boolean b;
        // With no stored profile, whoever uploads first for that author ID is accepted.
        if ( prevProf == null) {
            //Everybody is allowed to upload the first time
            b = true;
        }
        else if ( conn.roles.contains(new RoleID( prof.authorID))) {
            //Profile is for the author itself
            b = true;
        }
        else {
            // Otherwise only an admin may overwrite another author's profile.
            if ( isAdmin(conn)) {
                b = true;
            }
            else {
                b = false;
            }
        }


        return b;
    }

    @Override
    public boolean isDocumentVisible(ServerToClientConnection conn, DocumentID documentID) throws IOException {
        // Visibility uses only the VISIBLE bit, independent of the read and edit bits that
        // allowDownload accepts.
        boolean b = checkDocumentBit(conn, documentID, DocumentPermission.VISIBLE);
        return b || isAdmin(conn);
    }

    @Override
    public boolean allowDocumentPermissionChange(ServerToClientConnection conn, MessageSetDocumentPermissions msg) throws IOException {
        boolean ok = true;
        // Example: the caller holds {SHAREPERMISSION, READ} on the document and asks to add
        // FULLEDIT for another role; FULLEDIT is not among the caller's bits, so ok becomes false
        // and the change is refused unless the caller is admin.
        PermissionSet myperm = getPermissionsForDocument(conn, msg.documentID);
        if (myperm.isSet(DocumentPermission.SHAREPERMISSION)) {
            for ( RoleID rid : msg.map.keySet()) {
                MessageSetDocumentPermissions.ChangesForRole rp = msg.map.get(rid);
                // Both added and removed bits must be subsets of the caller's own, so nobody
                // grants or revokes a bit they lack; the first offending role ends the loop, and
                // an empty map leaves ok true.
                if (! myperm.getAllBits().containsAll(rp.bitsAdd) || ! myperm.getAllBits().containsAll(rp.bitsRemove)) {
                    ok = false;
                    break;
                }
            }
        }
        else {
            //Without share permission only an admin may change permissions
            ok = false;
        }
        // Admin overrides both the share requirement and the subset rule.
        return isAdmin(conn) || ok;
    }

    @Override
    public boolean allowRolePermissionChange(ServerToClientConnection conn, MessageSetRolePermissions msg) throws IOException {
        // Role-level permissions can only be changed by admins.
        return isAdmin(conn);
    }

    @Override
    public MessageSetDocumentPermissions createDocumentPermissions(ServerToClientConnection conn, DocumentID documentID) throws IOException {
        // Builds, without applying it, the initial grant for a new document: each connection role
        // gets SHAREPERMISSION, VISIBLE, FULLEDIT, RESTRICTEDEDIT and READ, but not DELETE; with
        // no roles the map stays empty.
        MessageSetDocumentPermissions msg = new MessageSetDocumentPermissions();
        msg.documentID = documentID;
        for (RoleID role: conn.roles) {
            MessageSetDocumentPermissions.ChangesForRole ch = new MessageSetDocumentPermissions.ChangesForRole();
            ch.bitsAdd.add(DocumentPermission.SHAREPERMISSION);
            ch.bitsAdd.add(DocumentPermission.VISIBLE);
            ch.bitsAdd.add(DocumentPermission.FULLEDIT);
            ch.bitsAdd.add(DocumentPermission.RESTRICTEDEDIT);
            ch.bitsAdd.add(DocumentPermission.READ);
            msg.map.put(role, ch);
        }
        return msg;
    }

}
