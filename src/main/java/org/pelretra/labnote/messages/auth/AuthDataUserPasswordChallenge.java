package org.pelretra.labnote.messages.auth;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.pelretra.labnote.client.LabnoteUtil;

public class AuthDataUserPasswordChallenge implements AuthData, Serializable {
	private String user;
	private String passwordWithChallenge;

	/**
	 * Not sent on the wire. Set it before setUserPass, since the hash depends on it.
	 */
	private long challenge;

	public void setChallenge(long challenge) {
		this.challenge = challenge;
	}

	public void writeNetworkStream(DataOutputStream os) throws IOException {
		os.writeInt(AuthMethod.USERCHALLENGEPASSWORD.getInt());
		LabnoteUtil.writeStringN(os, this.user, 100);
		LabnoteUtil.writeStringN(os, this.passwordWithChallenge, 100);
	}

	public void setUserPass(String user, String password) {
		this.user = user;
		// Hashes with the challenge held at this call, so setChallenge must come first.
		this.passwordWithChallenge = withChallenge(password);
	}

	/**
	 * Hex digest of the password followed by the challenge.
	 */
	private String withChallenge(String pass) {
		String defaultHashMethod = "MD5";
		try {
			pass += this.challenge;
			MessageDigest digest = MessageDigest.getInstance(defaultHashMethod);
			byte arr[] = pass.getBytes("UTF-8");
			digest.update(arr, 0, arr.length);
			byte[] hash = digest.digest();
			// Signum 1 reads the digest as non-negative. toString(16) drops leading zeros, so the
			// hex may be shorter than 32 characters; matchesPassword uses the same method, so both
			// sides agree.
			BigInteger bigInt = new BigInteger(1, hash);
			String result = bigInt.toString(16);
			return result;
		} catch (NoSuchAlgorithmException e) {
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

	/**
	 * Recomputes with this object's challenge, which parseStream sets from the receiver's value.
	 */
	public boolean matchesPassword(String pass) {
		return passwordWithChallenge.equals(withChallenge(pass));
	}

	/**
	 * Used for both USERCHALLENGEPASSWORD and CHALLENGEPASSWORD codes.
	 */
	public static AuthData parseStream(DataInputStream is, long challenge)
			throws IOException {
		AuthDataUserPasswordChallenge data = new AuthDataUserPasswordChallenge();
		data.user = LabnoteUtil.readStringN(is, 100);
		data.passwordWithChallenge = LabnoteUtil.readStringN(is, 100);
		data.challenge = challenge;

		return data;
	}
	
	
	public AuthMethod getMethod() {
		return AuthMethod.USERCHALLENGEPASSWORD;
	}

}
