/*
 * A request naming one LIMS table, streamed through LimsTableReference.toStream and read back with
 * fromStream.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.lims.objects.LimsTableReference;

public class MessageLimsCacheRequest extends Message {

	private LimsTableReference ref;
	
	public void setMessage(LimsTableReference ref) {
		this.ref=ref;
	}
	
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		// setMessage or randomContent must set ref first; otherwise this call throws
		// NullPointerException.
		ref.toStream(dos);
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		ref=LimsTableReference.fromStream(is);
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageLimsCacheRequest o=(MessageLimsCacheRequest)msg;
		return ref.equals(o.ref);
	}

	public LimsTableReference getTable() {
		return ref;
	}
	
	@Override
	public void randomContent() throws IOException {
		// Fills ref so that a random instance can be serialized and compared.
		ref=LimsTableReference.randomInstance();
	}

}
