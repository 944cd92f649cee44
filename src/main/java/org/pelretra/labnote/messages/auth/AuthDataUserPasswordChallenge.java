/*
 * Builds user-and-password authentication data in which the password is replaced by a PBKDF2 hash
 * salted with the user name and a per-session challenge. A sender calls setChallenge, then
 * setUserPass, then writeNetworkStream. A receiver calls parseStream with its own challenge, then
 * matchesPassword, which hashes a candidate password the same way and compares the results.
 */
package org.pelretra.labnote.messages.auth;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.pelretra.labnote.client.LabnoteUtil;

public class AuthDataUserPasswordChallenge implements AuthData, Serializable {
	private String user;
	private String passwordWithChallenge;

	/**
	 * Mixed into the salt; it stays 0 unless setChallenge runs before setUserPass.
	 */
	private long challenge;

	public void setChallenge(long challenge) {
		this.challenge = challenge;
	}

	public void writeNetworkStream(DataOutputStream os) throws IOException {
		os.writeInt(AuthMethod.USERCHALLENGEPASSWORD.getInt());
		LabnoteUtil.writeStringN(os, this.user, 100);
		// Fields go out in the same order parseStream reads them back.
		LabnoteUtil.writeStringN(os, this.passwordWithChallenge, 100);
	}

	public void setUserPass(String user, String password) {
		// The user must be assigned first, because withChallenge builds the salt from this.user.
		this.user = user;
		this.passwordWithChallenge = withChallenge(password);
	}

	/**
	 * Hex of a slow PBKDF2 hash of the password, salted with the user and the challenge.
	 */
	private String withChallenge(String pass) {
		String defaultHashMethod = "PBKDF2WithHmacSHA1";
		try {
			byte[] salt = (this.user + this.challenge).getBytes("UTF-8");
			SecretKeyFactory factory = SecretKeyFactory.getInstance(defaultHashMethod);
			// Runs 100000 iterations and yields a 160-bit key of 20 bytes.
			byte[] hash = factory.generateSecret(new PBEKeySpec(pass.toCharArray(), salt, 100000, 160)).getEncoded();
			BigInteger bigInt = new BigInteger(1, hash);
			// Leading zero digits are dropped, so the text is at most 40 characters.
			String result = bigInt.toString(16);
			return result;
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			throw new RuntimeException("The hash method " + defaultHashMethod
					+ " could not be instanciated");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	public String getUser() {
		return this.user;
	}

	public boolean matchesPassword(String pass) {
		// Needs the hash already set by setUserPass or parseStream, otherwise equals throws.
		return passwordWithChallenge.equals(withChallenge(pass));
	}

	public static AuthData parseStream(DataInputStream is, long challenge)
			throws IOException {
		AuthDataUserPasswordChallenge data = new AuthDataUserPasswordChallenge();
		data.user = LabnoteUtil.readStringN(is, 100);
		data.passwordWithChallenge = LabnoteUtil.readStringN(is, 100);
		// The challenge comes from the caller, not from the stream.
		data.challenge = challenge;

		return data;
	}
	
	
	public AuthMethod getMethod() {
		return AuthMethod.USERCHALLENGEPASSWORD;
	}

}
