/*
 * Prints a test label. test asks the user for a connection through the chooser dialog, renders a
 * pixmap into a temporary PNG and sends it to the printer. sendImageToPrint opens the connection,
 * prints the image and closes the connection in a finally block. Printer SDK errors are wrapped as
 * IOException, which test reports to the user.
 */
package org.pelretra.labnote.qtclient.lims.barcode;

import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QWidget;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageFactory;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.io.File;
import java.io.IOException;

import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class ZebraLabelPrinter {

	public static void test(QWidget parent) {
		Connection con = ZebraChooseLabelPrinterDialog.runDialog();
		// A null connection means the dialog was cancelled, so nothing is printed.
		if (con != null) {
			try {
				sendImageToPrint(makeLabel(), con);
			} catch (IOException e) {
				QTutil.printError(parent,"Error printing");
			}
		}
	}

	public static void sendImageToPrint(File imgfile, Connection printerConnection) throws IOException {

		// A missing path or a directory returns silently, without opening the connection or
		// raising an error.
		if (!imgfile.exists() || !imgfile.isFile()) return;

		try {

			printerConnection.open();
			ZebraImageI image = ZebraImageFactory.getImage(imgfile.getAbsolutePath());
			// The image is placed at 0,0 with width 550 and height 412, not the pixmap's 500 by
			// 300.
			ZebraPrinterFactory.getInstance(printerConnection).printImage(image, 0, 0, 550, 412, false);

		} catch (ConnectionException e) {
			throw new IOException(e);
		} catch (ZebraPrinterLanguageUnknownException e) {
			throw new IOException(e);
		} finally {
			if(printerConnection != null) {
				try {
					// Runs even when open failed. Close errors are swallowed so they do not
					// replace an exception already being thrown.
					printerConnection.close();
				} catch (ConnectionException c) {
					// Do nothing, it is being disposed of anyway
				}
			}
		}
	}


	public static File makeLabel() throws IOException {
		File f=File.createTempFile("label", ".png");
		// The temporary file is removed when the JVM exits.
		f.deleteOnExit();
		genpic().save(f.getAbsolutePath(),"PNG");
		return f;
	}
	public static QPixmap genpic() {
		// The background is opaque white. The 300 by 300 circle drawn at 1,1 reaches row 301, so
		// its bottom edge falls just outside the 300-pixel height.
		QPixmap pm=new QPixmap(500, 300);
		pm.fill(new QColor(255,255,255,255));
		QPainter p=new QPainter(pm);
		QPen pen=new QPen(QColor.fromRgb(255, 0, 0));
		pen.setWidth(2);
		p.setPen(pen);
		p.drawEllipse(1,1,300,300);
		// Ends painting so the pixmap is complete before makeLabel saves it.
		p.end();
		return pm;
	}
}
