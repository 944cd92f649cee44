/*
 * Answer carrying a list of author IDs, sent as a count followed by each ID string. Reading parses
 * each string back into an AuthorID and appends them in wire order, and equalContent compares the
 * lists in order.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;

public class MessageProfileListAnswer extends Message {
	private LinkedList<AuthorID> authors;
	
	public MessageProfileListAnswer() {
		this.authors = new LinkedList<AuthorID>();
		}
	
	/**
	 * Appends rather than replaces, so calling it twice concatenates both lists.
	 */
	public void setMessage(Collection<AuthorID> list) {
		this.authors.addAll(list);
		}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		dos.writeInt(this.authors.size());
		for(AuthorID id : this.authors)
			LabnoteUtil.writeString(dos, id.toString());
		}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		int num = is.readInt();
		for(int i=0;i<num;i++) {
			this.authors.add(AuthorID.parseID( LabnoteUtil.readStringN(is, 1000)));
			}
		}

	@Override
	public boolean equalContent(Message msg) {
		MessageProfileListAnswer o = (MessageProfileListAnswer) msg;
		return this.authors.equals(o.authors);
		}
	
	public Collection<AuthorID> getIDs() {
		return Collections.unmodifiableList(this.authors);
		}

	/**
	 * Leaves the list empty, so a round trip compares two empty lists.
	 */
	@Override
	public void randomContent() throws IOException {}
}
