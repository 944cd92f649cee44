/*
 * Modal dialog where the user picks a Zebra printer, either by IP address and port or from the USB
 * driver printers found when the dialog is built, and gets back a Connection object that has not
 * been opened yet. runDialog builds the dialog, runs it modally and returns ret. actionOK sets ret
 * only when getConnection succeeds, so Cancel or closing the window leaves it null. Type index 0
 * means network and any other index means USB. usbprinters is kept parallel to the items of
 * comboUsbPrinter so that a combo index selects the matching driver.
 */
package org.pelretra.labnote.qtclient.lims.barcode;

import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.DriverPrinterConnection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterDriver;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;

import java.util.ArrayList;

import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class ZebraChooseLabelPrinterDialog extends QDialog {
	public QComboBox comboType;
	public QComboBox comboUsbPrinter;
	public ArrayList<DiscoveredPrinterDriver> usbprinters;


	public QLineEdit ipAddressTextField;
	public QLineEdit portNumTextField;
	
	private Connection ret;

	private QPushButton bOk;
	private QPushButton bCancel;
	
	public ZebraChooseLabelPrinterDialog() {
		comboType=new QComboBox();
		comboType.addItem(tr("Network"));
		comboType.addItem(tr("USB"));
		
		comboUsbPrinter = new QComboBox();
		usbprinters = new ArrayList<DiscoveredPrinterDriver>();
		bOk = new QPushButton(tr("OK"));
		bCancel = new QPushButton(tr("Cancel"));
		// Discovery runs only after comboUsbPrinter and usbprinters exist, because it fills both
		// of them.
		getUsbPrintersAndAddToComboList();
		
		ipAddressTextField = new QLineEdit();
		portNumTextField = new QLineEdit();
		
		QVBoxLayout lay=new QVBoxLayout();
		
		lay.addWidget(comboType);
		lay.addLayout(QTutil.withLabel(tr("IP:"), ipAddressTextField));
		lay.addLayout(QTutil.withLabel(tr("Port:"), portNumTextField));
		lay.addLayout(QTutil.withLabel(tr("USB:"), comboUsbPrinter));
		
		lay.addWidget(bOk);
		lay.addWidget(bCancel);
		setLayout(lay);

		bOk.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "close()");
	}
	public Connection getConnection() throws ConnectionException {
		Connection c;
		// Index 0 is the "Network" item, since it was added first.
		if (comboType.currentIndex() == 0) {
			try {
				c = new TcpConnection(ipAddressTextField.text(),
						   Integer.parseInt(portNumTextField.text()));
			}catch(NumberFormatException e) {
				// An empty or non-numeric port makes parseInt throw. Rethrowing it as
				// ConnectionException lets actionOK show the message and keep the dialog open.
				throw new ConnectionException(e.getMessage());
			}
		}else {
			// The list is empty when discovery found nothing or failed. The combo then holds no
			// item or only the "OS not supported" placeholder.
			if (usbprinters.isEmpty()) {
				throw new ConnectionException("No USB printer selected");
			}
			// Relies on the list and the combo having the same order, so the combo's current index
			// picks the printer shown.
			DiscoveredPrinterDriver printer = usbprinters.get(comboUsbPrinter.currentIndex());
			c = new DriverPrinterConnection(printer.printerName);
		}

		return c;
	}

	private void getUsbPrintersAndAddToComboList() {
		try {
		    DiscoveredPrinterDriver[] discoPrinters = UsbDiscoverer.getZebraDriverPrinters();
		    for (DiscoveredPrinterDriver printer : discoPrinters) {
		    	comboUsbPrinter.addItem(printer.toString());
		    	usbprinters.add(printer);
		    }
		} catch (ConnectionException e) {
			// Entries added before the failure are removed from both the list and the combo. The
			// placeholder goes only into the combo, so the list stays empty and USB selection is
			// rejected.
			usbprinters.clear();
			while (comboUsbPrinter.count()>0) comboUsbPrinter.removeItem(0);
			comboUsbPrinter.addItem("OS not supported");
		}
	}

	public void actionOK() {
		try {
			ret=getConnection();
			// The dialog closes only after a connection was built. On error ret keeps its earlier
			// value.
			close();
		} catch (ConnectionException e) {
			QTutil.printError(this, e.getMessage());
		}
	}

	public static Connection runDialog() {
		ZebraChooseLabelPrinterDialog p=new ZebraChooseLabelPrinterDialog();
		p.setModal(true);
		p.exec();
		// Null if the user cancelled or closed the window without a successful OK.
		return p.ret;
	}

}
