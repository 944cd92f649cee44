// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm.ConnectionException): a failed printer connection.
package com.zebra.sdk.comm;


public class ConnectionException extends Exception {
	public ConnectionException(String m) { super(m); }
}
