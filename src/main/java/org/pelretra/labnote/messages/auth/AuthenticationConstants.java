/*
 * Fixed reply strings for authentication outcomes: bad password, success and login error.
 */
package org.pelretra.labnote.messages.auth;

public class AuthenticationConstants {
	public final static String REPLY_BADPASSWORD = "BADPASSWORD";
	public final static String REPLY_OK = "OK";
	public final static String REPLY_LOGINERROR = "LOGINERROR";
}
