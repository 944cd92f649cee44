package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.document.DocumentID;

/**
 * Used by the client to get a list of the individual revisions of a document
 * from the server. The server answers with a MessageDocumentRevisionMapAnswer.
 */
public class MessageDocumentRevisionMapRequest extends Message {

	private DocumentID id;

	public void setQuery(DocumentID id) {
		this.id = id;
	}

	public DocumentID getDocumentID() {
		return id;
	}

	public void serializeMessage(DataOutputStream dos) throws IOException {
		// Uses toStream, which must pair with DocumentID.fromStream in unserializeMessage.
		this.id.toStream(dos);
	}

	public void unserializeMessage(DataInputStream is) throws IOException {
		id = DocumentID.fromStream(is);
	}

	public boolean equalContent(Message msg) {
		MessageDocumentRevisionMapRequest o = (MessageDocumentRevisionMapRequest) msg;
		return o.id.equals(this.id);
	}

	public void randomContent() throws IOException {
		id = DocumentID.randomInstance();
	}

}
