// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QImage): an image held in a java.awt BufferedImage.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QImage extends QPaintDevice {
	public enum Format { Format_ARGB32 }

	java.awt.image.BufferedImage image;

	public QImage(int w, int h, Format f) { image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB); }

	public QImage(String file) {
		try {
			image = javax.imageio.ImageIO.read(new java.io.File(file));
		} catch (java.io.IOException e) {}
	}

	QImage(java.awt.image.BufferedImage i) { image = i; }

	public static QImage fromData(QByteArray d) {
		try {
			return new QImage(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(d.toByteArray())));
		} catch (java.io.IOException e) {
			return new QImage((java.awt.image.BufferedImage) null);
		}
	}

	public boolean isNull() { return image == null; }
	public int width() { return image == null ? 0 : image.getWidth(); }
	public int height() { return image == null ? 0 : image.getHeight(); }
	int dotsPerMeter = 3780;

	public void setDotsPerMeterX(int d) { dotsPerMeter = d; }
	/**
	 * Ignores the value; Qt stores it as the vertical resolution.
	 */
	public void setDotsPerMeterY(int d) {}
}
