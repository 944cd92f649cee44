// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QPainter): a painter on Java2D: draws into the BufferedImage of a QPixmap, QImage or the current QPrinter page (a widget gets a scratch image: nothing is shown). Fonts are sized by the device resolution.
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;


public class QPainter {
	private QPaintDeviceInterface device;
	java.awt.Graphics2D g;
	private int dpi;
	private final Deque<java.awt.Graphics2D> saved = new ArrayDeque<java.awt.Graphics2D>();
	private QBrush brush = new QBrush();

	public QPainter() {}
	public QPainter(QPaintDeviceInterface d) { begin(d); }

	public enum RenderHint { Antialiasing, TextAntialiasing, SmoothPixmapTransform, HighQualityAntialiasing }

	public boolean begin(QPaintDeviceInterface d) {
		device = d;
		java.awt.image.BufferedImage im;
		dpi = 96;
		if (d instanceof QPixmap && ((QPixmap) d).image != null) im = ((QPixmap) d).image;
		else if (d instanceof QImage && ((QImage) d).image != null) {
			im = ((QImage) d).image;
			dpi = (int) Math.round(((QImage) d).dotsPerMeter * 0.0254);
		} else if (d instanceof QPrinter) {
			((QPrinter) d).painter = this;
			im = ((QPrinter) d).page();
			dpi = ((QPrinter) d).resolution();
		} else im = new java.awt.image.BufferedImage(Math.max(1, d.width()), Math.max(1, d.height()), java.awt.image.BufferedImage.TYPE_INT_ARGB);
		g = im.createGraphics();
		// Antialiasing is always on here, while Qt starts a painter without the Antialiasing hint.
		g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(java.awt.Color.BLACK);
		setFont(new QFont("Sans", 10));
		return true;
	}

	public boolean end() {
		if (device instanceof QPrinter) ((QPrinter) device).finish();
		device = null;
		return true;
	}

	/** The printer moved to a new page: go on drawing there. */
	void switchTo(java.awt.image.BufferedImage im) {
		java.awt.Graphics2D n = im.createGraphics();
		n.setRenderingHints(g.getRenderingHints());
		n.setTransform(g.getTransform());
		n.setFont(g.getFont());
		n.setColor(g.getColor());
		n.setStroke(g.getStroke());
		g.dispose();
		g = n;
	}

	public QPaintDeviceInterface device() { return device; }
	public void drawEllipse(int x, int y, int w, int h) { fill(new java.awt.geom.Ellipse2D.Double(x, y, w, h)); }
	public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
	public void drawPixmap(int x, int y, QPixmap p) { if (p != null && !p.isNull()) g.drawImage(p.image, x, y, null); }
	public void drawPoint(int x, int y) { g.fillRect(x, y, 1, 1); }

	public void drawText(int x, int y, String s) {
		g.drawString(s, x, y);
		if (device instanceof QPrinter) ((QPrinter) device).text(g.getTransform(), x, y, g.getFont().getSize2D(), s);
	}

	public void fillRect(int x, int y, int w, int h, QColor c) {
		java.awt.Color old = g.getColor();
		g.setColor(awt(c));
		g.fillRect(x, y, w, h);
		g.setColor(old);
	}

	private void fill(java.awt.Shape s) {
		if (brush.style() != Qt.BrushStyle.NoBrush) {
			java.awt.Color old = g.getColor();
			g.setColor(awt(brush.color()));
			g.fill(s);
			g.setColor(old);
		}
		g.draw(s);
	}

	/**
	 * Keeps only the Graphics2D state, so a brush set by setBrush is not undone by restore, as
	 * Qt's save/restore would undo it.
	 */
	public void save() {
		saved.push(g);
		g = (java.awt.Graphics2D) g.create();
	}

	public void restore() {
		g.dispose();
		// Without a matching save, pop throws NoSuchElementException here, where Qt only warns.
		g = saved.pop();
	}

	public void rotate(double a) { g.rotate(Math.toRadians(a)); }
	public void translate(double dx, double dy) { g.translate(dx, dy); }
	public void setBrush(QColor c) { brush = new QBrush(c); }
	public void setFont(QFont f) { g.setFont(awt(f, dpi)); }
	public void setPen(QColor c) { setPen(new QPen(c)); }
	public void setPen(QPen p) { stroke(g, p); }

	static java.awt.Color awt(QColor c) { return new java.awt.Color(c.red(), c.green(), c.blue(), c.alpha()); }

	/** The font at its point size on a device of dpi dots per inch. */
	static java.awt.Font awt(QFont f, int dpi) {
		return new java.awt.Font(f.family(), (f.bold() ? java.awt.Font.BOLD : 0) | (f.italic() ? java.awt.Font.ITALIC : 0), 1).deriveFont(f.pointSize() * dpi / 72f);
	}

	private static final java.awt.Graphics2D scratch = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB).createGraphics();

	static synchronized java.awt.FontMetrics metrics(java.awt.Font f) { return scratch.getFontMetrics(f); }

	/** Colour and stroke of the pen; width 0 is one pixel. */
	static void stroke(java.awt.Graphics2D g, QPen p) {
		g.setColor(awt(p.color()));
		float w = (float) Math.max(p.widthF(), 0);
		// Only DashLine gets a pattern; every other style, NoPen included, strokes solid, though
		// Qt draws nothing for NoPen.
		g.setStroke(p.style() == Qt.PenStyle.DashLine ? new java.awt.BasicStroke(w, java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_BEVEL, 10, new float[] { 4 * Math.max(w, 1), 2 * Math.max(w, 1) }, 0)
				: new java.awt.BasicStroke(w));
	}
}
