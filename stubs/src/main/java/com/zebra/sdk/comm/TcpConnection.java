// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm.TcpConnection): a network printer; the stand-in opens no socket.
package com.zebra.sdk.comm;


public class TcpConnection implements Connection {
	private final String address;
	private final int port;

	public TcpConnection(String address, int port) { this.address = address; this.port = port; }
	public void open() throws ConnectionException {}
	public void close() throws ConnectionException {}
	public String getSimpleConnectionName() { return address + "_" + port; }
}
