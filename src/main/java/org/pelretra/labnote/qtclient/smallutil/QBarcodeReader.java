/*
 * Dialog that yields a barcode string, either typed into a text field or decoded with ZXing from a
 * chosen image file into that same field. runDialog shows it modally and reads the field only when
 * OK was pressed. Cancel or closing the window leaves wasOK false.
 */
package org.pelretra.labnote.qtclient.smallutil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;

import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * A dialog for reading a barcode, either typed in or decoded from an image file.
 * 
 */
@SuppressWarnings("unused")
public class QBarcodeReader extends QDialog {
	private QLineEdit tfCode = new QLineEdit();
	private QPushButton bOK = new QPushButton(tr("OK"));
	private QPushButton bFromFile = new QPushButton(tr("Read image file"));
	private QPushButton bCancel = new QPushButton(tr("Cancel"));
	/**
	 * Set only by actionOK; runDialog uses it to tell OK apart from Cancel or closing the window.
	 */
	private boolean wasOK = false;

	public QBarcodeReader() {
		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addWidget(bOK);
		blayout.addWidget(bFromFile);
		blayout.addStretch();
		blayout.addWidget(bCancel);
		bOK.setDefault(true);
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(tfCode);
		layout.addLayout(blayout);
		bFromFile.clicked.connect(this, "actionFromFile()");
		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		setLayout(layout);
		setWindowTitle(tr("Read barcode"));
	}

	/**
	 * Offers common image formats. An empty file name means the file dialog was cancelled, and
	 * nothing happens. A read failure shows an error and leaves the field unchanged.
	 */
	public void actionFromFile() {
		List<String> formats = new LinkedList<String>();
		formats.add("jpeg");
		formats.add("jpg");
		formats.add("png");
		formats.add("bmp");

		String dir = "";
		String fileName = QFileDialog.getOpenFileName(this, tr("Select file to upload"), dir,
				QTutil.buildFileDialogSupportedFormatsFilter(tr("Images"), formats));

		if (!fileName.equals("")) {
			try {
				getDecodeText(new File(fileName));
			} catch (IOException e) {
				QTutil.printError(this, tr("Error reading file"));
				e.printStackTrace();
			}
		}

	}

	public static String runDialog() {
		QBarcodeReader r = new QBarcodeReader();
		r.exec();
		// Returns null on Cancel, on closing the window, or when OK is pressed with an empty
		// field. Otherwise it returns the text, whether typed or decoded.
		return !r.wasOK || r.tfCode.text().equals("") ? null : r.tfCode.text();
	}

	/**
	 * The image is binarized with HybridBinarizer, then MultiFormatReader tries the barcode
	 * formats it supports. On success the decoded text replaces the field's content. If no code is
	 * found, the field keeps its old text and an error is shown.
	 */
	public void getDecodeText(BufferedImage image) {
		LuminanceSource source = new BufferedImageLuminanceSource(image);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			MultiFormatReader m = new MultiFormatReader();
			Result result = m.decode(bitmap);
			tfCode.setText(String.valueOf(result.getText()));
		} catch (ReaderException e) {
			QTutil.printError(this, tr("Could not decode image"));
		}
	}

	public void getDecodeText(File file) throws IOException {
		// Lets ImageIO pick the decoder from the file's contents.
		getDecodeText(ImageIO.read(file));
	}

	public void actionOK() {
		wasOK = true;
		close();
	}

	public void actionCancel() {
		close();
	}

	/**
	 * Standalone launcher that prints the returned code, or null.
	 */
	public static void main(String[] args) {
		QApplication.initialize(args);
		System.out.println(runDialog());
	}

}
