// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm.Connection): a connection to a label printer.
package com.zebra.sdk.comm;


public interface Connection {
	void open() throws ConnectionException;
	void close() throws ConnectionException;
	/** The stand-in's own: the name its labels are filed under. */
	String getSimpleConnectionName();
}
