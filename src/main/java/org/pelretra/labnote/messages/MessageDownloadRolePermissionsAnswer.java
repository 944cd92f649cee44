/*
 * An answer carrying every role's permissions as a map from role id to that role's inherited roles
 * and permission bits. The sender fills it from the client's permissions with setMessage.
 * serializeMessage writes the role count, then each role's id, inherited roles and bits.
 * unserializeMessage rebuilds the map from that same sequence.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;

public class MessageDownloadRolePermissionsAnswer extends Message {

	
	public Map<RoleID,RolePermission> map=new HashMap<RoleID,RolePermission>();	

	
	public void setMessage(Client client) {		
		// Copies the map from getAllRolePermissions into a new HashMap, so changing this message's
		// map leaves that map alone; the RolePermission values themselves are shared, not copied.
		map=new HashMap<RoleID, RolePermission>(client.permissions.getAllRolePermissions());
	}
		
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		
		dos.writeInt(map.size());
		
		// HashMap iteration order is unspecified, which does no harm because the reader puts each
		// role back by its key.
		for (RoleID id:map.keySet()) {
			RolePermission rp=map.get(id);
			LabnoteUtil.writeString(dos, id.toString());
			LabnoteUtil.writeCollection(dos, rp.inherits);
			LabnoteUtil.writeCollection(dos, rp.bits.getAllBits());
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		
		int numrole=is.readInt();
		for (int i=0; i<numrole; i++) {
			RoleID id=new RoleID(LabnoteUtil.readStringN(is,RoleID.maxLength));
			RolePermission rp=new RolePermission();
			// The entry is stored before its lists are read, and the lists are filled in place
			// through rp.
			map.put(id, rp);
		
			int numinh=is.readInt();
			for (int j=0; j<numinh; j++)
				rp.inherits.add(new RoleID(LabnoteUtil.readStringN(is,RoleID.maxLength)));
				
			int numbits=is.readInt();
			for (int j=0; j<numbits; j++)
				rp.bits.add(new PermissionBit(LabnoteUtil.readStringN(is,4)));
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageDownloadRolePermissionsAnswer o=(MessageDownloadRolePermissionsAnswer)msg;
		return LabnoteUtil.deepMapEquals(map,o.map);
	}

	public Map<RoleID,RolePermission> getPermissions() {
		return map;
	}
	
	@Override
	public void randomContent() throws IOException {
		
	}

}
