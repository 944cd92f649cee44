/*
 * Describes per-role permission changes for one document as bits to add and bits to remove.
 * setMessage derives these by comparing an old and a new DocumentPermission. apply replays them
 * onto a DocumentPermission, creating a role's set when it is missing and dropping the set when it
 * ends up empty. On the wire the message is the document ID, a role count, and for each role its
 * ID followed by its add and remove collections.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.PermissionSet;
import org.pelretra.labnote.client.permission.RoleID;

public class MessageSetDocumentPermissions extends Message {

/**
 * Bit changes for a single role; equality compares both sets, so the same bits in swapped sets are
 * not equal.
 */
public static class ChangesForRole {
public Set<PermissionBit> bitsAdd = new HashSet<PermissionBit>();
public Set<PermissionBit> bitsRemove = new HashSet<PermissionBit>();

@Override
public boolean equals(Object obj) {
	return obj instanceof ChangesForRole ?
	this.bitsAdd.equals(((ChangesForRole)obj).bitsAdd)&&
	this.bitsRemove.equals(((ChangesForRole)obj).bitsRemove)
	:false;
	}

/**
 * Removals run before additions, so a bit present in both sets ends up set.
 */
public void apply(PermissionSet pb) {
	for(PermissionBit s : this.bitsRemove)
		pb.remove(s);
	for(PermissionBit s : this.bitsAdd)
		pb.add(s);
	}
}

public DocumentID documentID;
//map between roles and the permission bits to add and remove for that role
public Map<RoleID,ChangesForRole> map = new HashMap<RoleID,ChangesForRole>();


//apply the changes to the given document permissions
public void apply(DocumentPermission dp) {
	for(RoleID rid : map.keySet()) {
		PermissionSet pb = dp.permissionsForRole.get(rid);
		// A role with no entry yet starts from an empty set, which lets pure additions work.
		if(pb==null) {
			dp.permissionsForRole.put(rid,pb = new PermissionSet());
			}
		this.map.get(rid).apply(pb);
		// Removing emptied sets keeps roles with no bits out of the permission map, so a role
		// whose bits were all removed disappears.
		if(pb.getAllBits().isEmpty())
			dp.permissionsForRole.remove(rid);
		}
	}

public void setMessage(DocumentID id,DocumentPermission oldPerm,DocumentPermission newPerm) {
	this.documentID = id;
	
	HashSet<RoleID> allroles = new HashSet<RoleID>(oldPerm.permissionsForRole.keySet());
	allroles.addAll(newPerm.permissionsForRole.keySet());
	
	// Each role on either side gets an entry even when its bits are unchanged; such an entry has
	// two empty sets.
	for(RoleID rid : allroles) {
		PermissionSet oldbits = oldPerm.permissionsForRole.get(rid);
		PermissionSet newbits = newPerm.permissionsForRole.get(rid);
		
		ChangesForRole fr = new ChangesForRole();
		this.map.put(rid, fr);
		
		// A role only in the new permissions adds all its bits, and a role only in the old
		// permissions removes all of its bits.
		if(oldbits==null)
			fr.bitsAdd.addAll(newbits.getAllBits());
		else if(newbits==null)
			fr.bitsRemove.addAll(oldbits.getAllBits());
		else {
			//ok both exists
			if(!oldbits.equals(newbits)) {
				fr.bitsAdd.addAll(newbits.getAllBits());
				fr.bitsAdd.removeAll(oldbits.getAllBits());
				fr.bitsRemove.addAll(oldbits.getAllBits());
				fr.bitsRemove.removeAll(newbits.getAllBits());
				}
			}
		}
	}
	

@Override
public void serializeMessage(DataOutputStream dos) 
	throws IOException {
	LabnoteUtil.writeString(dos, this.documentID.toString());
	dos.writeInt(this.map.size());
	// Each role's ID is written before its two bit collections; unserializeMessage reads them back
	// in that order.
	for(RoleID rid : this.map.keySet()) {
		ChangesForRole fr = map.get(rid);
		LabnoteUtil.writeString(dos, rid.toString());
		LabnoteUtil.writeCollection(dos, fr.bitsAdd);
		LabnoteUtil.writeCollection(dos, fr.bitsRemove);
		}
	}

@Override
public void unserializeMessage(DataInputStream is)
	throws IOException {
	this.documentID = new DocumentID(LabnoteUtil.readStringN(is, DocumentID.maxLength));
	int numrole = is.readInt();
	for(int i=0;i<numrole;i++) {
		RoleID rid = new RoleID(LabnoteUtil.readStringN(is, RoleID.maxLength));
		ChangesForRole fr = new ChangesForRole();
		// A role ID repeated on the wire replaces the earlier entry for that role.
		this.map.put(rid,fr);
		for(String s : LabnoteUtil.readCollection(is, 4))
			fr.bitsAdd.add(new PermissionBit(s));
		for(String s : LabnoteUtil.readCollection(is, 4))
			fr.bitsRemove.add(new PermissionBit(s));
		}
	}

@Override
public boolean equalContent(Message msg) 
	{
	MessageSetDocumentPermissions o = (MessageSetDocumentPermissions)msg;
	return this.documentID.equals(o.documentID)
	&& LabnoteUtil.deepMapEquals(this.map, o.map);
	}

public String getDocumentID() {
	return this.documentID.toString();
	}

@Override
public void randomContent() throws IOException {
	// Only the document ID is randomized, so the role map stays empty on both sides of a round
	// trip.
	this.documentID = DocumentID.randomInstance();
	}

}
