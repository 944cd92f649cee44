package org.pelretra.labnote.messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;

/** Messages are exchanged between Client and Server as well as between Client and Client */
public abstract class Message {
	/**
	 * Guards idCount so that concurrent constructors never hand out the same message ID.
	 */
	private static Object idLock = new Object();
	private static long idCount = 0;
	
	/**
	 * IDs are a per-process counter starting at "1"; they are unique only within one running
	 * program.
	 */
	private String getUniqueId() {
		synchronized (idLock) {
			idCount++;
			return "" + idCount;
		}
	}
	
	
	public Message() {
		messageID = getUniqueId();
	}
	
	/** Used for testing to see if writing and reading to/from a stream works */
	public boolean testSerialization() {
		try {
			// The content is written to memory and then read back, so no socket or file is
			// involved.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			writeMessageContent(dos);
			dos.flush();
			
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			DataInputStream dis = new DataInputStream(bis);

			// The header is not written to the stream; the type, ID and replyTo are passed in
			// directly, so only the length-prefixed content round-trips.
			Message output = Message.readHeaderContentFromStream(dis, MessageRegistry.getTypeForClass(this), messageID, replyTo);
			
			return (messageID.equals(output.messageID)) &&
				   (replyTo.equals(output.replyTo)) &&
				   (equalContent(output));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Header order is type, messageID, replyTo, and the reading side must consume the fields in
	 * that order.
	 */
	public void writeMessageHeader(DataOutputStream os) throws IOException {
		String type = MessageRegistry.getTypeForClass(this);
		if (type == null) throw new IOException("Type not known, " + this.getClass());

		LabnoteUtil.writeString(os, type);
		LabnoteUtil.writeString(os, messageID);
		LabnoteUtil.writeString(os, replyTo);
	}

	/**
	 * The body is serialized to a buffer first so that its byte length can precede it; a reader
	 * can then take exactly that many bytes even if the subclass format changes.
	 */
	public void writeMessageContent(DataOutputStream os) throws IOException {
		ByteArrayOutputStream os2 = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os2);
		this.serializeMessage(dos);
		dos.flush();
		byte[] content = os2.toByteArray();
		os.writeInt(content.length);
		os.write(content);
	}
	
	/** Reads the next bytes and returns a Message object. */
	public static Message readHeaderContentFromStream(DataInputStream is, String type, String messageID, String replyTo) throws IOException {
		Message msg = MessageRegistry.getMessageInstanceForType(type);
		msg.messageID = messageID;
		msg.replyTo = replyTo;
		// The length comes from the peer, and readBytes rejects a negative value before anything
		// is allocated.
		int length = is.readInt();
		byte[] arr = readBytes(is, length);
		msg.unserializeMessage(new DataInputStream(new ByteArrayInputStream(arr)));
		return msg;
	}

	/** Reads exactly length bytes, growing the buffer only as data arrives. */
	private static byte[] readBytes(DataInputStream is, int length) throws IOException {
		if (length < 0) throw new IOException("Invalid content length: " + length);
		// The initial capacity is capped at 8192 so that a huge claimed length does not allocate
		// memory up front; the buffer grows only as bytes actually arrive.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			// A stream that ends before length bytes have arrived throws EOFException rather than
			// returning a short array.
			if (n < 0) throw new EOFException();
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	/** Put a message ID, e.g. from a MessageRequest, into this message, so that
	 * the receiving party can identify a MessageAnswer with the corresponding
	 * MessageRequest. */
	public void setIsResponseTo(Message orig) {
		setIsResponseTo(orig.messageID);
	}
	
	public void setIsResponseTo(String id) {
		this.replyTo = id;
	}
	
	public static String readType(DataInputStream is) throws IOException {
		// Type and message ID are each read with a 100-character cap.
		return LabnoteUtil.readStringN(is, 100);
	}
	
	public static String readMessageID(DataInputStream is) throws IOException {
		return LabnoteUtil.readStringN(is, 100);
	}
		
	/** Write content to stream */
	protected abstract void serializeMessage(DataOutputStream os) throws IOException;
	
	/** Read the content of this message from the stream. */
	protected abstract void unserializeMessage(DataInputStream is) throws IOException;

	/** Only used in test, returns true if the content of this message and
	 * another message of the same type are bitwise identical */ 
	public abstract boolean equalContent(Message msg);
	
	/** Used for testing. If this function creates a pseudo-random content for the message and
	 * then serializes / unserializes, and if this results in an identical object, the program is assumed 
	 * to be correct. */
	public abstract void randomContent() throws IOException;
	
	
	/**
	 * Equality needs matching ID, replyTo and content, so two messages with the same content but
	 * different IDs are not equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Message) {
			Message o = (Message)obj;
			return (this.messageID.equals(o.messageID)) &&
			       (this.replyTo.equals(o.replyTo)) &&
			       (this.equalContent(o));
		} else {
			return false;
		}
	}
	
	public String messageID;
	/**
	 * Starts as an empty string instead of null, so writeMessageHeader and equals work for
	 * messages that reply to nothing.
	 */
	public String replyTo = "";
	
}
