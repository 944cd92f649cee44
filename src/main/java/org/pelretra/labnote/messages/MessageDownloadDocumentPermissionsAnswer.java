/*
 * Carries the role-to-permission map of one document. setMessage fetches it from the client's
 * permissions, serializeMessage writes the document ID and then, for each role, its ID and its
 * permission bits, and unserializeMessage rebuilds a new DocumentPermission in the same order.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.PermissionSet;
import org.pelretra.labnote.client.permission.RoleID;

/** 
 * The permissions of a particular Labnote Document. 
 * Contains one DocumentPermission information, which contains PermissionSet's for 
 * all roles (with permissions for this document).
 */
public class MessageDownloadDocumentPermissionsAnswer extends Message {
	public DocumentID documentID;
	
	/* The permissions are stored here as objects, not only as plain text. */ 
	public DocumentPermission p;

	public void setMessage(Client client, DocumentID id) {
		this.documentID = id;
		p = client.permissions.getPermissionsForDocument(id);
	}

	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, documentID.toString());
		Map<RoleID, PermissionSet> map = p.permissionsForRole;
		dos.writeInt(map.size());
		for (RoleID id : map.keySet()) {
			PermissionSet bits = map.get(id);
			
			LabnoteUtil.writeString(dos, id.toString());
			// The reader expects an int count followed by that many strings, read with a limit of
			// 4 each.
			LabnoteUtil.writeCollection(dos, bits.getAllBits());
		}
	}

	public void unserializeMessage(DataInputStream is) throws IOException {
		p = new DocumentPermission();
		documentID = new DocumentID(LabnoteUtil.readStringN(is, DocumentID.maxLength));
		int numrole = is.readInt();
		for (int i=0;i<numrole;i++) {
			RoleID id = new RoleID(LabnoteUtil.readStringN(is, RoleID.maxLength));
			PermissionSet bits = new PermissionSet();
			// The set is put into the map before it is filled, so the bits added below land in
			// that same object.
			p.permissionsForRole.put(id, bits);
			int numbits = is.readInt();
			for (int j=0;j<numbits;j++) {
				bits.add(new PermissionBit(LabnoteUtil.readStringN(is, 4)));
			}
		}
	}

	public boolean equalContent(Message msg) {
		MessageDownloadDocumentPermissionsAnswer o = (MessageDownloadDocumentPermissionsAnswer)msg;
		// Permissions are compared first, and the document ID only if they match.
		if (!p.equals(o.p)) return false; else
		return documentID.equals(o.documentID); 
	}


	public DocumentPermission getPermissions() {
		return this.p;
	}

	public void randomContent() throws IOException {
		this.documentID = DocumentID.randomInstance();
		// Leaves the permission map empty, so a round trip here covers zero roles.
		this.p = new DocumentPermission();
	
	}
	
}
