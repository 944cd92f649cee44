// Stand-in for Qt Jambi 4 (com.trolltech.qt.gui.QPrinter): printer settings (printing to PDF comes with the PDF export).
package com.trolltech.qt.gui;

import java.util.*;
import com.trolltech.qt.*;
import com.trolltech.qt.core.*;

public class QPrinter extends QPaintDevice {
	public enum OutputFormat { NativeFormat, PdfFormat }
	public enum Unit { Millimeter, Point }

	private String outputFileName;
	private OutputFormat format = OutputFormat.NativeFormat;

	public String outputFileName() { return outputFileName; }
	public void setOutputFileName(String f) { outputFileName = f; }
	public OutputFormat outputFormat() { return format; }
	public void setOutputFormat(OutputFormat f) { format = f; }
	public void setPageMargins(double l, double t, double r, double b, Unit u) {}
	public void setPaperSize(QSizeF s, Unit u) {}
	public void setResolution(int dpi) {}
	public boolean newPage() { return true; }
	public int width() { return 595; }
	public int height() { return 842; }
}
