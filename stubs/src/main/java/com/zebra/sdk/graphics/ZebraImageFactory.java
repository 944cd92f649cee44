// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.graphics.ZebraImageFactory): reads an image file.
package com.zebra.sdk.graphics;


public class ZebraImageFactory {
	public static ZebraImageI getImage(String file) throws java.io.IOException {
		final java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.File(file));
		if (img == null) throw new java.io.IOException("Not an image: " + file);
		return () -> img;
	}
}
