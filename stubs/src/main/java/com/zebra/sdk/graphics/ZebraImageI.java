// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.graphics.ZebraImageI): an image to print.
package com.zebra.sdk.graphics;


public interface ZebraImageI {
	java.awt.image.BufferedImage getBufferedImage();
}
