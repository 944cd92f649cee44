// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.printer.discovery.UsbDiscoverer): finds the one stand-in printer.
package com.zebra.sdk.printer.discovery;


public class UsbDiscoverer {
	public static DiscoveredPrinterDriver[] getZebraDriverPrinters() throws com.zebra.sdk.comm.ConnectionException {
		return new DiscoveredPrinterDriver[] { new DiscoveredPrinterDriver("Zebra stand-in") };
	}
}
