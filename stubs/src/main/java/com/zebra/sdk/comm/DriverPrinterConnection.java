// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.comm.DriverPrinterConnection): a printer behind an OS driver.
package com.zebra.sdk.comm;


public class DriverPrinterConnection implements Connection {
	private final String name;

	public DriverPrinterConnection(String name) { this.name = name; }
	public void open() throws ConnectionException {}
	public void close() throws ConnectionException {}
	public String getSimpleConnectionName() { return name; }
}
