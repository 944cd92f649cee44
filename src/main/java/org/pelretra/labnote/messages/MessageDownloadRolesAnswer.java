/*
 * An answer listing role ids, sent as a count followed by each id's text and read back in the same
 * order into a list.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.permission.RoleID;

public class MessageDownloadRolesAnswer extends Message {

	private LinkedList<RoleID> roles=new LinkedList<RoleID>();
	
	public void setMessage(Collection<RoleID> list) {
		// Appends to the existing list rather than replacing it, so calling this twice sends both
		// collections.
		roles.addAll(list);
	}
	
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		
		dos.writeInt(roles.size());
		for (RoleID id:roles)
			LabnoteUtil.writeString(dos, id.toString());
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		
		int num=is.readInt();
		for (int i=0; i<num; i++) {
			roles.add(new RoleID(LabnoteUtil.readStringN(is,1000)));
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageDownloadRolesAnswer o=(MessageDownloadRolesAnswer)msg;
		// LinkedList.equals compares element by element, so the same roles in a different order
		// are not equal.
		return roles.equals(o.roles);	
	}

	public Collection<RoleID> getIDs() {
		// A read-only view of the live list, so later additions through setMessage or
		// unserializeMessage show through it.
		return Collections.unmodifiableList(roles);
	}
	
	@Override
	public void randomContent() throws IOException {

	}

}
