/*
 * Lists authentication methods, each with a distinct power-of-two code. A set of methods can
 * therefore pack into one int as a bitmask and unpack again. parseNetworkStream reads a single
 * code and hands the rest of the stream to the matching AuthData parser.
 */
package org.pelretra.labnote.messages.auth;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public enum AuthMethod {
	/**
	 * Specification of user with challenge-password
	 */
	USERCHALLENGEPASSWORD(1),

	/**
	 * Specification of user with plain password
	 */
	USERPLAINPASSWORD(2),
	
	/**
	 * Specification of user with public-private key pair with signed challenge.
	 */
	CRYPTOKEY(4),
	
	/**
	 * Password with challenge. User give any password
	 */
	CHALLENGEPASSWORD(8);
	
	
	private final int val; 
	private AuthMethod(int v) {
		val = v;
	}
	
	/**
	 * ORs the codes together. For example, {USERPLAINPASSWORD, CRYPTOKEY} gives 2|4 = 6, and an
	 * empty set gives 0.
	 */
	public static int encodeAsInt(Set<AuthMethod> ids) {
		int tot = 0; 
		for (AuthMethod m : ids) {
			tot = tot | m.val;
		}
		return tot;
	}
	
	/**
	 * Tests each known bit, so 6 decodes to USERPLAINPASSWORD and CRYPTOKEY; bits other than 1, 2,
	 * 4 and 8 are ignored.
	 */
	public static Set<AuthMethod> decodeFromInt(int val)
	{
		HashSet<AuthMethod> set = new HashSet<>();

		if ((USERCHALLENGEPASSWORD.val & val) != 0) {
			set.add(USERCHALLENGEPASSWORD);
		}

		if ((USERPLAINPASSWORD.val & val) != 0) {
			set.add(USERPLAINPASSWORD);
		}

		if ((CRYPTOKEY.val & val) != 0) {
			set.add(CRYPTOKEY);
		}
		
		if ((CHALLENGEPASSWORD.val & val) != 0) {
			set.add(CHALLENGEPASSWORD);
		}
		return set; 
	}

	/**
	 * Parse stream into object
	 */
	public static AuthData parseNetworkStream(DataInputStream is,long challenge)
			throws IOException {
		// Here the int must equal exactly one code, so a combined value such as 6 throws. Codes 1
		// and 8 share the challenge-password parser.
		int type = is.readInt();
		AuthData data = null;
		if (type == USERCHALLENGEPASSWORD.val || type == CHALLENGEPASSWORD.val) {
			data = AuthDataUserPasswordChallenge.parseStream(is, challenge);
		} else if (type == USERPLAINPASSWORD.val) {
			data = AuthDataUserPasswordPlain.parseStream(is, challenge);
		} else if (type == CRYPTOKEY.val) {
			data = AuthDataCrypto.parseStream(is, challenge);
		} else {
			throw new IOException("Failure parsing auth information");
		}

		return data;
	}
	
	public int getInt() {
		return val;
	}
}
