/*
 * Carries the ID of one document to be deleted, sent as a single string and rebuilt on the
 * receiving side from that string.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;

/** 
 * Asks the server to delete a document.
 */
public class MessageDocumentDeleteRequest extends Message {
	
	private DocumentID id;

	public void setID(DocumentID id) {
		this.id = id;
	}
	
	public DocumentID getDocumentID() {
		return id;
	}

	/**
	 * setID must be called before serializing, since id starts out null and is turned into text
	 * here.
	 */
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, id.toString());
	}

	public void unserializeMessage(DataInputStream is) throws IOException {
		id = new DocumentID(LabnoteUtil.readStringN(is, 10000));
	}

	/**
	 * Casts without a type check, so it expects a message of the same class.
	 */
	public boolean equalContent(Message msg) {
		MessageDocumentDeleteRequest o = (MessageDocumentDeleteRequest)msg;
		return id.equals(o.id);
	}

	public void randomContent() throws IOException {
		id = DocumentID.randomInstance();
	}

	
}
