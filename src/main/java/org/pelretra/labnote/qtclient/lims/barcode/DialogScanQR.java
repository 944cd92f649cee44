/*
 * Modal one-line input dialog. OK stores the typed text and closes; Cancel or closing the window
 * leaves the result null.
 */
package org.pelretra.labnote.qtclient.lims.barcode;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DialogScanQR extends QDialog
	{
	private QLineEdit tfLine=new QLineEdit();
	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	/**
	 * Set only by actionOK, so it stays null when the dialog is cancelled or closed.
	 */
	private String retCode;

	public DialogScanQR()
		{
		bOK.clicked.connect(this,"actionOK()");
		bCancel.clicked.connect(this,"close()");
		// As the default button, OK fires when Enter is pressed in the text field.
		bOK.setDefault(true);
		
		QHBoxLayout hl = new QHBoxLayout();
		hl.addStretch();
		hl.addWidget(bOK);
		hl.addWidget(bCancel);
		hl.setMargin(0);

		QVBoxLayout tot = new QVBoxLayout();
		tot.addWidget(tfLine);
		tot.addLayout(hl);
		setLayout(tot);

		setWindowTitle(QtProgramInfo.programName+" - "+tr("Scan QR code"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumWidth(200);
		show();		
		}
	
	public void actionOK()
		{
		retCode=tfLine.text();
		close();
		}
	
	/**
	 * Run dialog. Return null if cancel
	 */
	public static String runDia()
		{
		DialogScanQR dia=new DialogScanQR();
		dia.exec();
		return dia.retCode;
		}
	
	}
