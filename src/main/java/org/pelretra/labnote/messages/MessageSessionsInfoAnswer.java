/*
 * Answer listing session records. Each record goes on the wire as three strings in order: address,
 * client name and auth. Reading builds a SessionInfo for each record and sets its fields directly,
 * and equalContent compares the lists element by element with SessionInfo.equals.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.server.SessionInfo;

public class MessageSessionsInfoAnswer extends Message {
public List<SessionInfo> sessionsList = new LinkedList<SessionInfo>();

public MessageSessionsInfoAnswer() {}

public void setMessage(LinkedList<SessionInfo> list) {
	// Appends to the existing list instead of replacing it.
	this.sessionsList.addAll(list);
	}

@Override
public void serializeMessage(DataOutputStream os) throws IOException {
	os.writeInt(sessionsList.size());
	for(SessionInfo info : sessionsList) {
		LabnoteUtil.writeString(os, info.getAddress());
		LabnoteUtil.writeString(os, info.getClientName());
		LabnoteUtil.writeString(os, info.getAuth());
		}
	}

@Override
public void unserializeMessage(DataInputStream is) throws IOException {
	// Each string read is capped at 1000 by readStringN.
	int count = is.readInt();
	for(int i=0;i<count;i++) {
		SessionInfo info = new SessionInfo();
		String address = LabnoteUtil.readStringN(is,1000);
		String clientName = LabnoteUtil.readStringN(is,1000);
		String auth = LabnoteUtil.readStringN(is, 1000);
		info.address = address;
		info.clientName = clientName;
		info.auth = auth;
		sessionsList.add(info);
		}
	}

@Override
public boolean equalContent(Message msg) {
	boolean equal = false;
	MessageSessionsInfoAnswer o = (MessageSessionsInfoAnswer) msg;
	// Lists of different sizes give false at once; otherwise the first unequal pair returns false,
	// and true needs every pair to match. Two empty lists are equal.
	if(this.sessionsList.size() == o.sessionsList.size()) {
		for(int i=0;i<this.sessionsList.size();i++) {
			SessionInfo infoA = this.sessionsList.get(i);
			SessionInfo infoB = o.sessionsList.get(i);
			if(!infoA.equals(infoB))
				return equal;
			}
		equal = true;
		}
	return equal;

	}

@Override
public void randomContent() throws IOException {
	// Ten random sessions give a round trip test real data to compare.
	for(int i=0;i<10;i++)
		this.sessionsList.add(SessionInfo.randomInstance());
	}

}
