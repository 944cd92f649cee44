/*
 * Holds the address, authentication label and client name of one session, compares and hashes by
 * all three together, and can build a random filled instance.
 */
package org.pelretra.labnote.server;

import org.pelretra.labnote.testing.LabstoryTestUtil;

// A simple container class that stores
// information about a user's session
public class SessionInfo {
	public String address;
	public String auth;
	public String clientName;

	@Override
	public int hashCode() {
		// All three fields must be non-null here and in equals, or a NullPointerException follows;
		// summing the hashes keeps equal sessions hashing alike, and any int overflow simply
		// wraps.
		return clientName.hashCode() + address.hashCode() + auth.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof SessionInfo) {
			SessionInfo other = (SessionInfo) obj;
			if (this.clientName.equals(other.clientName) &&
					this.address.equals(other.address) &&
					this.auth.equals(other.auth)
				)
				result = true;
		}
		return result;
	}

	public String getClientName() {
		return clientName;
	}

	public String getAddress() {
		return address;
	}

	public String getAuth() {
		return auth;
	}

	@Override
	public String toString() {
		return "{" + address + ", " + clientName + ", " + auth + "}";
	}

	/**
	 * Sets every field, so the result is safe to hash or compare.
	 */
	public static SessionInfo randomInstance() {
		SessionInfo info = new SessionInfo();
		info.clientName = LabstoryTestUtil.randomString(30);
		info.address = LabstoryTestUtil.randomString(30);
		info.auth = LabstoryTestUtil.randomString(30);
		return info;
	}

}
