/*
 * Carries one role's permission edit as a change set rather than a full state. setMessage compares
 * an old and a new RolePermission and fills four add/remove sets. serializeMessage and
 * unserializeMessage move the role ID and those sets over a stream. apply replays the sets on a
 * receiver's RolePermission. The write order in serializeMessage and the read order in
 * unserializeMessage must stay matched.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.PermissionSet;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;

/**
 * Change the inherited roles and permission bits of a role.
 */
public class MessageSetRolePermissions extends Message {
	
	public RoleID roleID;
	public Set<RoleID> inheritAdd = new HashSet<RoleID>();
	public Set<RoleID> inheritRemove = new HashSet<RoleID>();
	

	public Set<PermissionBit> bitsAdd = new HashSet<PermissionBit>();
	public Set<PermissionBit> bitsRemove = new HashSet<PermissionBit>();
	
	/**
	 * Each set is a set difference. For example, old inherits {A,B} and new inherits {B,C} give
	 * inheritAdd {C} and inheritRemove {A}. Entries left over from an earlier call remain unless
	 * this diff removes them, so calling twice on one message accumulates.
	 */
	public void setMessage(RoleID id,RolePermission oldPerm,RolePermission newPerm) {
		this.roleID = id;
		this.inheritAdd.addAll(newPerm.inherits);
		this.inheritAdd.removeAll(oldPerm.inherits);
		this.inheritRemove.addAll(oldPerm.inherits);
		this.inheritRemove.removeAll(newPerm.inherits);
		this.bitsAdd.addAll(newPerm.bits.getAllBits());
		this.bitsAdd.removeAll(oldPerm.bits.getAllBits());
		this.bitsRemove.addAll(oldPerm.bits.getAllBits());
		this.bitsRemove.removeAll(newPerm.bits.getAllBits());		
	}
	

	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos,this.roleID.toString());
		LabnoteUtil.writeCollection(dos,this.inheritAdd);
		LabnoteUtil.writeCollection(dos,this.inheritRemove);
		LabnoteUtil.writeCollection(dos,this.bitsAdd);
		LabnoteUtil.writeCollection(dos,this.bitsRemove);
	}

	
	/**
	 * Reads fields in the same order serializeMessage writes them. Role IDs are read with
	 * RoleID.maxLength as the length limit.
	 */
	public void unserializeMessage(DataInputStream is) throws IOException {
		this.roleID = new RoleID(LabnoteUtil.readStringN(is, RoleID.maxLength));
        for (String s : LabnoteUtil.readCollection(is, RoleID.maxLength)) {
            this.inheritAdd.add(new RoleID(s));
        }
        for (String s : LabnoteUtil.readCollection(is, RoleID.maxLength)) {
            this.inheritRemove.add(new RoleID(s));
        }
        for (String s : LabnoteUtil.readCollection(is, 4)) {// 4 limite on bits
            this.bitsAdd.add(new PermissionBit(s));
        }
        for (String s : LabnoteUtil.readCollection(is, 4)) {// 4 limite on bits 
            this.bitsRemove.add(new PermissionBit(s));
        }
    }
	
	
	/**
	 * Compares only the four change sets. Passing a message of another class fails the cast with a
	 * ClassCastException.
	 */
	public boolean equalContent(Message msg) {
		MessageSetRolePermissions o = (MessageSetRolePermissions) msg;
		return 
			this.inheritAdd.equals(o.inheritAdd)
			&& this.inheritRemove.equals(o.inheritRemove)
			&& this.bitsAdd.equals(o.bitsAdd)
			&& this.bitsRemove.equals(o.bitsRemove);
	}

	
	/**
	 * Apply the changes to the given permission. Returns true if it ends up empty.
	 */
	public boolean apply(RolePermission rp) {
		PermissionSet pb = rp.bits;
		// Removals run before additions, so a bit in both bitsRemove and bitsAdd ends up present;
		// inherits at the next step follow the same rule.
		for (PermissionBit s : bitsRemove) {
			pb.remove(s);
		}
		for (PermissionBit s : bitsAdd) {
			pb.add(s);
		}
		
		rp.inherits.removeAll(inheritRemove);
		rp.inherits.addAll(inheritAdd);
		
		// True only when no permission bits and no inherited roles remain after the change.
		return  pb.getAllBits().isEmpty() && rp.inherits.isEmpty();
	}
	
	
	public void randomContent() throws IOException {
		roleID = RoleID.randomInstance();
	}
	
	
	
}
