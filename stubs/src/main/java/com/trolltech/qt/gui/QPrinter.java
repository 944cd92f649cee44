// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QPrinter): a printer that writes PDF through Apache PDFBox: each page is painted as an image, with the drawn text laid over it (invisible) so the PDF holds it. Without an output file (a native printer) it writes print-N.pdf into the folder the system property qt.printouts names (default: qt-printouts in the temp dir).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;


public class QPrinter extends QPaintDevice {
	public enum OutputFormat { NativeFormat, PdfFormat }
	public enum Unit { Millimeter, Point }

	private String outputFileName;
	private double paperW = 210, paperH = 297;
	private int dpi = 72;
	private final List<java.awt.image.BufferedImage> pages = new ArrayList<java.awt.image.BufferedImage>();
	private final List<List<Object[]>> texts = new ArrayList<List<Object[]>>();
	QPainter painter;

	public void setOutputFileName(String f) { outputFileName = f; }
	/**
	 * Ignored: output is always PDF, even for Qt's NativeFormat.
	 */
	public void setOutputFormat(OutputFormat f) {}
	/**
	 * Ignored here, so width() and height() span the whole paper, whereas Qt shrinks the page area
	 * by the margins.
	 */
	public void setPageMargins(double l, double t, double r, double b, Unit u) {}

	public void setPaperSize(QSizeF s, Unit u) {
		double k = u == Unit.Point ? 25.4 / 72 : 1;
		paperW = s.width() * k;
		paperH = s.height() * k;
	}

	public void setResolution(int dpi) { this.dpi = dpi; }
	public int resolution() { return dpi; }
	public int width() { return (int) Math.round(paperW / 25.4 * dpi); }
	public int height() { return (int) Math.round(paperH / 25.4 * dpi); }

	public boolean newPage() {
		java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(width(), height(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = im.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, width(), height());
		g.dispose();
		pages.add(im);
		texts.add(new ArrayList<Object[]>());
		if (painter != null && painter.g != null) painter.switchTo(im);
		return true;
	}

	java.awt.image.BufferedImage page() {
		if (pages.isEmpty()) newPage();
		return pages.get(pages.size() - 1);
	}

	void text(java.awt.geom.AffineTransform t, double x, double y, float size, String s) {
		java.awt.geom.Point2D p = t.transform(new java.awt.geom.Point2D.Double(x, y), null);
		texts.get(texts.size() - 1).add(new Object[] { p, (float) (size * Math.sqrt(Math.abs(t.getDeterminant()))), s });
	}

	private static int printouts;

	/** Writes the pages painted so far. */
	void finish() {
		painter = null;
		String file = outputFileName;
		if (file == null || file.isEmpty()) {
			java.io.File dir = new java.io.File(System.getProperty("qt.printouts", new java.io.File(System.getProperty("java.io.tmpdir"), "qt-printouts").getPath()));
			dir.mkdirs();
			file = new java.io.File(dir, "print-" + (++printouts) + ".pdf").getPath();
		}
		float k = 72f / dpi;
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			org.apache.pdfbox.pdmodel.font.PDFont font = new org.apache.pdfbox.pdmodel.font.PDType1Font(org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName.HELVETICA);
			for (int i = 0; i < pages.size(); i++) {
				float w = width() * k, h = height() * k;
				org.apache.pdfbox.pdmodel.PDPage pg = new org.apache.pdfbox.pdmodel.PDPage(new org.apache.pdfbox.pdmodel.common.PDRectangle(w, h));
				doc.addPage(pg);
				try (org.apache.pdfbox.pdmodel.PDPageContentStream cs = new org.apache.pdfbox.pdmodel.PDPageContentStream(doc, pg)) {
					cs.drawImage(org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory.createFromImage(doc, pages.get(i)), 0, 0, w, h);
					for (Object[] t : texts.get(i)) {
						java.awt.geom.Point2D p = (java.awt.geom.Point2D) t[0];
						cs.beginText();
						cs.setRenderingMode(org.apache.pdfbox.pdmodel.graphics.state.RenderingMode.NEITHER);
						cs.setFont(font, Math.max(1, (Float) t[1] * k));
						cs.newLineAtOffset((float) p.getX() * k, h - (float) p.getY() * k);
						// Text outside printable Latin-1 becomes ? because only built-in Helvetica
						// is used, unlike Qt's embedded fonts.
						cs.showText(((String) t[2]).replaceAll("[^\\x20-\\x7e\\xa0-\\xff]", "?"));
						cs.endText();
					}
				}
			}
			doc.save(file);
			System.out.println("[Qt stand-in] printed " + pages.size() + " page(s) to " + file);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		pages.clear();
		texts.clear();
	}

	/** QTextDocument.print: its plain text in lines on pages with 2 cm margins, custom objects (U+FFFC, in handler order) drawn by their handlers. */
	void printText(String text, List<QTextObjectInterface> objects, QTextDocument d) {
		QPainter p = new QPainter(this);
		p.setFont(new QFont("Helvetica", 10));
		int margin = dpi * 2 * 100 / 254, y = margin, maxW = width() - 2 * margin;
		java.awt.FontMetrics fm = p.g.getFontMetrics();
		Iterator<QTextObjectInterface> obj = objects.iterator();
		for (String para : text.split("\n")) {
			for (String part : para.split("(?=\ufffc)|(?<=\ufffc)")) {
				if (part.equals("\ufffc") && obj.hasNext()) {
					QTextObjectInterface o = obj.next();
					QSizeF s = o.intrinsicSize(d, 0, null);
					double k = Math.min(dpi / 72.0, maxW / Math.max(1, s.width()));
					if (y + s.height() * k > height() - margin) {
						newPage();
						y = margin;
					}
					p.save();
					p.translate(margin, y);
					p.g.scale(k, k);
					o.drawObject(p, new QRectF(0, 0, s.width(), s.height()), d, 0, null);
					p.restore();
					y += (int) (s.height() * k);
					continue;
				}
				StringBuilder line = new StringBuilder();
				for (String word : (part + " ").split(" ")) {
					if (line.length() > 0 && fm.stringWidth(line + word) > maxW) {
						y = printLine(p, line.toString(), margin, y, fm);
						line.setLength(0);
					}
					line.append(word).append(" ");
				}
				y = printLine(p, line.toString().trim(), margin, y, fm);
			}
		}
		p.end();
	}

	private int printLine(QPainter p, String s, int x, int y, java.awt.FontMetrics fm) {
		if (y + fm.getHeight() > height() - x) {
			newPage();
			y = x;
		}
		if (!s.isEmpty()) p.drawText(x, y + fm.getAscent(), s);
		return y + fm.getHeight();
	}
}
