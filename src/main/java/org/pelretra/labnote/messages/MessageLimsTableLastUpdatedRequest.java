/*
 * A request with no payload for the tables' last-updated values: nothing is written or read, and
 * equalContent returns true for any argument.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageLimsTableLastUpdatedRequest extends Message {

	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
	}

	@Override
	public boolean equalContent(Message msg) {
		return true;
	}

	@Override
	public void randomContent() throws IOException {
	}

}
