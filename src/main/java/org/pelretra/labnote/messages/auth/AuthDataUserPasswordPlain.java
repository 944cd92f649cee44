package org.pelretra.labnote.messages.auth;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.LabnoteUtil;

/** User name and password sent in plain text (for services like LDAP that need the password itself). */
public class AuthDataUserPasswordPlain implements AuthData, Serializable {
	private String user;
	private String password;

	public void writeNetworkStream(DataOutputStream os) throws IOException {
		// The method id goes first. parseStream does not read it, so the caller must read it
		// before calling.
		os.writeInt(AuthMethod.USERPLAINPASSWORD.getInt());
		// The 100-character limits must match those in parseStream.
		LabnoteUtil.writeStringN(os, user, 100);
		LabnoteUtil.writeStringN(os, password, 100);
	}

	public void setUserPass(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/** The challenge is not used: the password travels as it is. */
	public static AuthData parseStream(DataInputStream is, long challenge) throws IOException {
		AuthDataUserPasswordPlain data = new AuthDataUserPasswordPlain();
		// Same order and limits as writeNetworkStream.
		data.user = LabnoteUtil.readStringN(is, 100);
		data.password = LabnoteUtil.readStringN(is, 100);
		return data;
	}

	public AuthMethod getMethod() {
		return AuthMethod.USERPLAINPASSWORD;
	}
}
