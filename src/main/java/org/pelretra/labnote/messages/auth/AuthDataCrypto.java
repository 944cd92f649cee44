/*
 * Public-key authentication. The client signs its author ID joined with a challenge, and the
 * server checks the signature against that author's stored key. Only the method code, the user ID
 * and the signature go on the stream. The challenge is not written: parseStream takes it as an
 * argument. Both sides must use the same challenge value for verification to pass.
 */
package org.pelretra.labnote.messages.auth;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.Signature;

public class AuthDataCrypto implements AuthData, Serializable {
	public AuthorID user;
	public Signature sig;
	public Long challenge;

	/**
	 * Create the network stream but not including the challenge token.
	 */
	public void writeNetworkStream(DataOutputStream os) throws IOException {
		// The method code comes first so AuthMethod.parseNetworkStream can choose the parser. The
		// remaining fields must match parseStream's reads, with the same 300 and 10000 limits.
		os.writeInt(AuthMethod.CRYPTOKEY.getInt());
		LabnoteUtil.writeStringN(os, user.toString(), 300);
		LabnoteUtil.writeStringN(os, sig.toTuple().toString(), 10000);
	}

	/**
	 * The challenge must be set before signing, since getIS includes it; a null Long is
	 * concatenated as the text "null". Returns false when signData returns null.
	 */
	public boolean sign(AuthorProfile ai, String password) throws IOException {
		this.user = ai.authorID;
		if (ai.key == null)
			throw new IOException("User has no key");
		this.sig = ai.key.signData(getIS(), password);

		return this.sig != null;
	}

	/**
	 * Throws IOException if the author is unknown or has no key; otherwise returns the result of
	 * checking the signature.
	 */
	public boolean verifySignature(Client client) throws IOException {
		AuthorProfile ai = client.authorStorage.getProfile(this.user);
		if (ai == null)
			throw new IOException("User does not exist");
		if (ai.key == null)
			throw new IOException("User does not have a key");

		return sig.verifyData(ai.key, getIS());
	}

	/**
	 * The signed data: user and challenge joined by an underscore.
	 */
	private InputStream getIS() {
		try {
			// For example, user "u1" with challenge 42 gives the bytes of "u1_42".
			String s = this.user.toString() + "_" + this.challenge;
			return new ByteArrayInputStream(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	public static AuthData parseStream(DataInputStream is, long challenge)
			throws IOException {
		AuthDataCrypto data = new AuthDataCrypto();
		data.user = AuthorID.parseID(LabnoteUtil.readStringN(is, 300));
		data.sig = Signature.fromTuple(TupleFormat.parseString(LabnoteUtil
				.readStringN(is, 10000)));
		data.challenge = challenge;

		return data;
	}
	
	
	public AuthMethod getMethod() {
		return AuthMethod.CRYPTOKEY;
	}
}
