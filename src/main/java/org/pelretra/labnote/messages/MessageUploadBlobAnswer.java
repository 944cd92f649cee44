/*
 * Reports whether a blob upload succeeded as one boolean, written with writeBoolean and read with
 * readBoolean, so it takes a single byte on the stream; randomContent sets a random value.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.testing.LabstoryTestUtil;

/**
 * Answer to a blob upload.
 */
public class MessageUploadBlobAnswer extends Message {
	public boolean isOK;

	public void setMessage(boolean isOK) {
		this.isOK = isOK;
	}
	
	public void serializeMessage(DataOutputStream dos) throws IOException {
		dos.writeBoolean(isOK);
	}
	
	public void unserializeMessage(DataInputStream is) throws IOException {
		isOK = is.readBoolean();
	}
	
	public boolean equalContent(Message msg) {
		MessageUploadBlobAnswer o = (MessageUploadBlobAnswer) msg;
		return this.isOK == o.isOK;
	}
	
	
	public void randomContent() throws IOException {
		this.isOK = LabstoryTestUtil.randomBoolean();
	}
	
	
}
