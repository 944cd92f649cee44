// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.printer.discovery.DiscoveredPrinterDriver): a printer found by discovery.
package com.zebra.sdk.printer.discovery;


public class DiscoveredPrinterDriver {
	public final String printerName;

	public DiscoveredPrinterDriver(String name) { printerName = name; }
	@Override public String toString() { return printerName; }
}
