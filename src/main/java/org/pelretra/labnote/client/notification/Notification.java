/*
 * Abstract base for notifications from one author to another, serialized as TupleFormat trees. A
 * static registry maps type strings to subclasses. fromTuple uses it to instantiate by the stored
 * type, and writeHeader uses it to look up the string for the running class. Subclasses only
 * supply their content through writeNotificationContent and readNotificationContent. sign and
 * verifySignature work on the serialized form without the signature, while calculateID hashes the
 * full form, so signing changes the ID.
 */
package org.pelretra.labnote.client.notification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.Signature;
import org.pelretra.labnote.util.Base64;

public abstract class Notification {
	/**
	 * Filled by the static block below; registering an existing key again replaces the earlier
	 * class.
	 */
	private static Map< String, Class<? extends Notification> > mapTypeNotification
			= new HashMap<>();
	static {
		registerNotificationType("reqsign", NotificationRequestSignature.class);
		registerNotificationType("reqattn", NotificationRequestAttention.class);
		registerNotificationType("message", NotificationMessage.class);
		registerNotificationType("suggestfavourites", NotificationSuggestFavourites.class);
	}
	public static void registerNotificationType(String type, Class<? extends Notification> cl) {
		mapTypeNotification.put(type, cl);
	}
	/**
	 * For an unregistered type, get returns null, and the resulting NullPointerException is turned
	 * into the RuntimeException below. The class needs a public no-argument constructor for
	 * newInstance.
	 */
	public static Notification createNotificationInstance(String type) {
		try {
			return mapTypeNotification.get(type).newInstance();
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException("No such key type: "+type);
		}
	}
	/**
	 * Linear search for the key whose class equals the object's exact class; a subclass of a
	 * registered class is not found.
	 */
	private static String getTypeForNotification(Notification k) {
		for(String type:mapTypeNotification.keySet()) {
			if(mapTypeNotification
					.get(type)
					.equals( k.getClass()) )
				{
				return type;
			}
		}
		throw new RuntimeException("Unknown key type: "+k.getClass());
	}
	protected AuthorID from;
	protected AuthorID to;
	protected long timestamp;
	protected Signature signature;
	/**
	 * Stores a signature over getSignatureStream, made with the sender's key, and returns false if
	 * signData gave null. Call it after all fields are set, since any later change alters the
	 * signed bytes.
	 */
	public boolean sign(Client client, String password) throws IOException {
		AuthorProfile ai=client.authorStorage.getProfile(from);
		if(ai==null) {
			throw new IOException("Author information could not be obtained");
		}
		if(ai.key==null) {
			throw new IOException("Author exists in system, but no key is assigned");
		}
		
		InputStream is=getSignatureStream();
		signature=ai.key.signData(is, password);
		is.close();
		
		return signature!=null;
	}
	/**
	 * Needs a signature set by sign or fromTuple, and checks it against the sender's current key
	 * over the same bytes that sign used.
	 */
	public boolean verifySignature(Client client) throws IOException {
		AuthorProfile ai=client.authorStorage.getProfile(from);
		if(ai==null) {
			throw new IOException("Author information could not be obtained");
		}
		if(ai.key==null) {
			throw new IOException("Author exists in system, but no key is assigned");
		}
		
		InputStream is=getSignatureStream();
		boolean b=signature.verifyData(ai.key, is);
		is.close();
		return b;
	}

	private void writeHeader(TupleFormat tf) {
		tf.addElement(new TupleFormat("type",getTypeForNotification(this)));
		tf.addElement(new TupleFormat("from",from.toString()));
		tf.addElement(new TupleFormat("to",to.toString()));
		tf.addElement(new TupleFormat("date",timestamp));
	}
	/**
	 * Builds the same tree as toTuple minus the signature element, so the signature never covers
	 * itself.
	 */
	private InputStream getSignatureStream() {
		TupleFormat tf=new TupleFormat("notification",
				new TupleFormat("content", writeNotificationContent()));
		writeHeader(tf);
		
		// UTF-8 is used here, as in getInputStream, so signing and verifying give the same
		// bytes under any default charset.
		byte[] arr=tf.toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayInputStream is=new ByteArrayInputStream(arr);
		return is;
	}

	
	/**
	 * Element order: content, then the signature if present, then the header fields.
	 */
	public TupleFormat toTuple() {
		TupleFormat tf=new TupleFormat("notification",new TupleFormat("content",
				writeNotificationContent()
			));
		if(signature!=null) {
			tf.addElement( signature.getSignatureContent() );
		}
		writeHeader(tf);

		return tf;
	}
	/**
	 * Reads the type first to pick the subclass, then the content and header fields; a missing
	 * signature element leaves signature null.
	 */
	public static Notification fromTuple(TupleFormat tf) {
		String type=tf.findTuple("type").getString(1);
		Notification n=createNotificationInstance(type);

		n.readNotificationContent(tf.findTuple("content").getTuple(1));
		
		n.from=AuthorID.parseID(
				tf.findTuple("from").getString(1));
		n.to=AuthorID.parseID(
				tf.findTuple("to").getString(1));
		n.timestamp=tf.findTuple("date").getLong(1);
		TupleFormat eSignature=tf.findTuple("signature");
		if(eSignature!=null)
			n.signature=Signature.fromTuple(eSignature);
		
		return n;
	}
	
	public AuthorID getFrom() {
		return from;
	}
	public AuthorID getTo() {
		return to;
	}
	public long getDate() {
		return timestamp;
	}
	
	public InputStream getInputStream() {
		try {
			TupleFormat tf=toTuple();
			byte[] tfb=tf.toString().getBytes("UTF-8");
			ByteArrayInputStream is=new ByteArrayInputStream(tfb);
			return is;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Internal error: "+e.getMessage());
		}
	}
	
	/**
	 * Calculate the ID using SHA-512 and Base64 encoding
	 */
	public NotificationID calculateID() {
		try {
			// Reads the serialized stream in 1024-byte chunks until read returns no more data, and
			// wraps any failure in a RuntimeException.
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			
			InputStream is=getInputStream();
			byte[] buffer=new byte[1024];
			while(true) {
				int len=is.read(buffer);
				if(len<=0)
					break;
				digest.update(buffer,0,len);
			}
			is.close();
			
			byte[] hash=digest.digest();
			return new NotificationID(new String(Base64.encodeToChar(hash, false)));
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	
	protected abstract void readNotificationContent(TupleFormat tf);
	protected abstract TupleFormat writeNotificationContent();
}
