/*
 * Message with no payload: both serialize methods leave the stream untouched, equalContent always
 * answers true, and random content changes nothing.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageNotificationShouldUpdate extends Message {

@Override
public void serializeMessage(DataOutputStream os) throws IOException {}

@Override
public void unserializeMessage(DataInputStream is) throws IOException {}

@Override
public boolean equalContent(Message msg) {
	return true;
	}

@Override
public void randomContent() throws IOException {}

}
