// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.printer.ZebraPrinter): a label printer.
package com.zebra.sdk.printer;


public interface ZebraPrinter {
	void printImage(com.zebra.sdk.graphics.ZebraImageI image, int x, int y, int width, int height, boolean insideFormat) throws com.zebra.sdk.comm.ConnectionException;
}
