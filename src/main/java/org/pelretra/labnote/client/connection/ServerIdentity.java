/*
 * Keeps this side's key and runs a challenge-response exchange that proves ownership of it. On
 * first use the key is loaded from clientkey.dat in the local config directory, or generated and
 * written there, and then cached. answerIdentityChallenge and sendIdentityChallenge are the two
 * ends of one exchange: the prover writes its key type and encoded key, the verifier replies with
 * a length-prefixed random challenge, and the prover returns a signature tuple string. Each side's
 * reads must line up with the other side's writes in this order.
 */
package org.pelretra.labnote.client.connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.crypto.Signature;

public class ServerIdentity {
	private Key key = null;
	private String password = "";

	public void setPassword(String p) {
		password = p;
	}

	/**
	 * Loads or creates the key only once. It is synchronized so concurrent first calls cannot both
	 * read or create the file. The file holds the key type string followed by the key's own stream
	 * form.
	 */
	public synchronized void getIdentity() throws IOException {
		if (key == null) {
			File configdir = LocalConfigDir.getConfigDir();
			File keyfile = new File(configdir, "clientkey.dat");
			if (keyfile.exists()) {
				DataInputStream is = new DataInputStream(new FileInputStream(keyfile));

				String type = LabnoteUtil.readString(is);
				key = KeyTypeRegistry.createKeyInstance(type);
				key.fromStream(is);
				is.close();
			} else {
				key = KeyTypeRegistry.createKeyInstance(KeyTypeRegistry.getDefaultType());
				// The password is passed here and again to signData when answering, so setPassword
				// should be called before the first identity use.
				key.generateKeyPair(new AuthorID("root", "root@localhost.localdomain"), password);

				FileOutputStream fos = new FileOutputStream(keyfile);
				DataOutputStream dos = new DataOutputStream(fos);
				LabnoteUtil.writeString(dos, key.getType());
				key.toStream(dos, true);
				dos.flush();
				fos.close();
			}
		}
	}

	public void answerIdentityChallenge(DataInputStream is, DataOutputStream os) throws IOException {
		// Ensure an identity exists
		getIdentity();
		// Send ID prefix
		LabnoteUtil.writeString(os, key.getType());
		LabnoteUtil.writeString(os, key.encodeString(false));
		// Receive challenge
		os.flush();
		// A negative length is rejected before anything is read.
		int challengeLength = is.readInt();
		if (challengeLength < 0) {
			throw new IOException("Invalid challenge length");
		}
		ByteArrayOutputStream challengeBuffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int remaining = challengeLength;
		// read may return fewer bytes than asked, so the loop repeats until exactly
		// challengeLength bytes arrive, at most 4096 per call: 10000 bytes take at least three
		// reads. End of stream before that throws EOFException.
		while (remaining > 0) {
			int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException("Challenge ended prematurely");
			}
			challengeBuffer.write(chunk, 0, n);
			remaining -= n;
		}
		byte[] serverChallenge = challengeBuffer.toByteArray();
		// Sign challenge
		Signature sig = key.signData(new ByteArrayInputStream(serverChallenge), password);
		// Send challege signature
		LabnoteUtil.writeString(os, sig.toTuple().toString());
		os.flush();
	}

	/**
	 * Verifier end of the exchange answered by answerIdentityChallenge. It reads the peer's key
	 * type and encoded key, and rejects them if the bookmark already holds a different key. It
	 * then sends a 20-byte random challenge prefixed by its length and checks the returned
	 * signature against the received key. Any mismatch ends in an IOException.
	 */
	public static void sendIdentityChallenge(DataInputStream is, DataOutputStream os, ServerBookmark bookmark) throws IOException {
		// Get key type from stream
		String keyType = LabnoteUtil.readStringN(is, 100);
		// Get new key instance
		Key keyForServer = KeyTypeRegistry.createKeyInstance(keyType);
		// Load key from stream
		keyForServer.decodeString(LabnoteUtil.readStringN(is, 10000));
		// Compare to already known keys, if an identifying key is assigned
		if (bookmark.identifyingKey != null) {
			// When the bookmark holds no key, any key whose signature verifies is accepted.
			if (!bookmark.identifyingKey.equals(keyForServer)) {
				throw new IOException("Server key does not match with previous key");
			}
		}
		// Send challenge
		SecureRandom random = new SecureRandom();
		byte[] serverChallenge = new byte[20];
		random.nextBytes(serverChallenge);
		os.writeInt(serverChallenge.length);
		os.write(serverChallenge);
		os.flush();
		// Get challenge signature
		TupleFormat tf = TupleFormat.parseString(LabnoteUtil.readString(is));
		Signature sig = Signature.fromTuple(tf);
		// Check signature
		if (!sig.verifyData(keyForServer, new ByteArrayInputStream(serverChallenge))) {
			throw new IOException("Signature did not match provided key");
		}
	}

}
