package org.pelretra.labnote.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.util.Base64;

/** A general key abstraction. Handles asymmetric keys pairs.
 *
 * @see Signature
 */
public abstract class Key implements Serializable {
	/** Return data of the key encoded as a BASE64 Java String. */
	public String encodeString(boolean includeSecretKey) throws IOException {
		// The result is the same toStream bytes that fromStream reads back, so decodeString on
		// this output restores the key; without the secret key only the public part survives.
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(bos);
		toStream(dos,includeSecretKey);
		dos.flush();
		dos.close();
		return Base64.encodeToString(bos.toByteArray(),false);
	}

	/** Read data from a Base64-encoded string */
	public void decodeString(String s) throws IOException {
		// Fields absent from the encoded data keep whatever value this instance already had, since
		// fromStream only assigns what it finds.
		fromStream(new DataInputStream(new ByteArrayInputStream(Base64.decode(s))));
	}
	
	public abstract void encrypt(InputStream is, DataOutputStream dos) throws IOException;

	/** Read the key-file stored in the directory. Returns true if the file was read, 
	 * or false if the key-pair does not exist yet.
	 * The file names and formats are implementation dependent.
	 */
	public abstract boolean readKeys(File f) throws IOException;
	
	public abstract boolean hasSecretKey();
	
	/** Generate a key pair. 
	 * @param userid The author
	 * @param passphrase Password to protect the secret key
	 */
	public abstract void generateKeyPair(final AuthorID userid, final String passphrase) throws IOException ;

	/** Store key files */
	public abstract void store(File dir) throws IOException;

	/** Read data from a stream */
	public abstract void fromStream(DataInputStream is) throws IOException;

	/** Write data to a stream */
	public abstract void toStream(DataOutputStream os, boolean includeSecretKey) throws IOException;
	
	/** Sign data.
	 * @param is The data to sign.
	 * @param secretPassphrase Passphrase for the secret key.
	 * @return The signature.
	 */
	public abstract Signature signData(InputStream is,String secretPassphrase) throws IOException;
	
	/**
	 * Throws a RuntimeException if this key's class was never registered in KeyTypeRegistry.
	 */
	public String getType() {return KeyTypeRegistry.getTypeForKey(this);}

	/**
	 * The tuple holds "key", the registered type name and the Base64 of toStream, which is the
	 * layout KeyTypeRegistry.fromTuple expects at positions 1 and 2.
	 */
	public TupleFormat toTuple(boolean secretKey) {
		try {
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(bos);
			toStream(dos,secretKey);
			dos.flush();
			String skey=new String(Base64.encodeToChar(bos.toByteArray(),false));
			return new TupleFormat("key",KeyTypeRegistry.getTypeForKey(this),skey);
		} catch (IOException e) {
			// IOException is wrapped so callers need no checked handling; writing into an
			// in-memory buffer is the only IO here.
			throw new RuntimeException(e);
		}
	}
}
