/*
 * A request naming one document. The id is sent as its text form and rebuilt through the
 * DocumentID constructor when received.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;

public class MessageDownloadDocumentPermissionsRequest extends Message {

	private DocumentID id;
	
	public void setMessage(DocumentID id) {
		this.id=id;
	}
	
	public DocumentID getDocumentID() {
		return id;
	}

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, id.toString());
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		// The length cap passed to readStringN is DocumentID.maxLength. setMessage or
		// randomContent must have set id before serializeMessage or equalContent runs.
		id=new DocumentID(LabnoteUtil.readStringN(is,DocumentID.maxLength));
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageDownloadDocumentPermissionsRequest o = (MessageDownloadDocumentPermissionsRequest) msg;
		return id.equals(o.id);
	}

	@Override
	public void randomContent() throws IOException {
		id=DocumentID.randomInstance();
	}

}
