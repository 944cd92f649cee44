// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QPixmap): a picture held in a java.awt BufferedImage: loads and saves image files.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QPixmap extends QPaintDevice {
	java.awt.image.BufferedImage image;

	public QPixmap() {}
	/**
	 * Sizes below 1 give a 1x1 image, where Qt gives a null pixmap.
	 */
	public QPixmap(int w, int h) { image = new java.awt.image.BufferedImage(Math.max(1, w), Math.max(1, h), java.awt.image.BufferedImage.TYPE_INT_ARGB); }

	public static QPixmap fromImage(QImage i) {
		QPixmap p = new QPixmap();
		// Shares pixels with the QImage, unlike Qt's independent copy.
		p.image = i.image;
		return p;
	}

	public boolean loadFromData(byte[] d) {
		try {
			image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(d));
		} catch (java.io.IOException e) {
			image = null;
		}
		return image != null;
	}

	public boolean isNull() { return image == null; }
	public int width() { return image == null ? 0 : image.getWidth(); }
	public int height() { return image == null ? 0 : image.getHeight(); }
	public java.awt.image.BufferedImage toBufferedImage() { return image; }

	public void fill(QColor c) {
		if (image == null) return;
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new java.awt.Color(c.red(), c.green(), c.blue(), c.alpha()));
		g.fillRect(0, 0, width(), height());
		g.dispose();
	}

	public boolean save(String file) { return save(file, file.substring(file.lastIndexOf('.') + 1)); }

	public boolean save(String file, String format) {
		try {
			return image != null && javax.imageio.ImageIO.write(image, format, new java.io.File(file));
		} catch (java.io.IOException e) {
			return false;
		}
	}
}
