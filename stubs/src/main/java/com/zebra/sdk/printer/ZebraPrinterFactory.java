// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.printer.ZebraPrinterFactory): the stand-in printer: each label is written as a PNG into the folder the system property zebra.labels names (default: the temp dir's zebra-labels).
package com.zebra.sdk.printer;


public class ZebraPrinterFactory {
	public static ZebraPrinter getInstance(final com.zebra.sdk.comm.Connection c) throws com.zebra.sdk.comm.ConnectionException, ZebraPrinterLanguageUnknownException {
		return (image, x, y, w, h, inside) -> {
			java.io.File dir = new java.io.File(System.getProperty("zebra.labels", new java.io.File(System.getProperty("java.io.tmpdir"), "zebra-labels").getPath()));
			java.awt.image.BufferedImage label = new java.awt.image.BufferedImage(x + w, y + h, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = label.createGraphics();
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, x + w, y + h);
			g.drawImage(image.getBufferedImage(), x, y, w, h, null);
			g.dispose();
			try {
				dir.mkdirs();
				// insideFormat is ignored; labels printed within one millisecond share a file
				// name.
				javax.imageio.ImageIO.write(label, "png", new java.io.File(dir, c.getSimpleConnectionName().replaceAll("[^A-Za-z0-9._-]", "_") + "-" + System.currentTimeMillis() + ".png"));
			} catch (java.io.IOException e) {
				throw new com.zebra.sdk.comm.ConnectionException(e.getMessage());
			}
		};
	}
}
