/*
 * Common form for authentication data: each kind writes itself to a stream and reports its
 * AuthMethod.
 */
package org.pelretra.labnote.messages.auth;

import java.io.DataOutputStream;
import java.io.IOException;

public interface AuthData {
	public void writeNetworkStream(DataOutputStream dos) throws IOException;
	public AuthMethod getMethod();
}
