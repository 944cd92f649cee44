/*
 * Modal dialog that asks for a host and a port, with the port prefilled as 28100. On OK it creates
 * a new ServerBookmark and appends it to the client's bookmarks, then persists the config and
 * starts a connection with it before closing.
 */
package org.pelretra.labnote.qtclient.connection;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.connection.ServerBookmark;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DialogConnectToServer extends QDialog {
	private QLineEdit fHostname = new QLineEdit("");
	private QLineEdit fPort = new QLineEdit("28100");
	private QPushButton bOk = new QPushButton(tr("OK"));
	private QPushButton bCancel = new QPushButton(tr("Cancel"));

	private final Client client;

	public DialogConnectToServer(Client client) {
		this.client = client;
		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addStretch();
		blayout.addWidget(bCancel);
		blayout.addWidget(bOk);

		QVBoxLayout vlayout = new QVBoxLayout();
		vlayout.addLayout(QTutil.withLabel(tr("Hostname") + ": ", fHostname));
		vlayout.addLayout(QTutil.withLabel(tr("Port") + ": ", fPort));
		vlayout.addLayout(blayout);

		setLayout(vlayout);

		bOk.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		bOk.setDefault(true);

		setMinimumWidth(300);

		setModal(true);
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Connect to server"));
		QtLabstoryResource.setWindowIcon(this);
	}

	public void actionOK() {
		ServerBookmark bookmark = new ServerBookmark();
		bookmark.host = this.fHostname.text();
		// A non-numeric port makes Integer.parseInt throw NumberFormatException here, before
		// anything is added or stored.
		bookmark.port = Integer.parseInt(this.fPort.text());

		// The bookmark is added and saved before connect is called, so it is persisted whatever
		// connect does.
		client.serverBookmarks.add(bookmark);
		client.storeClientConfig();

		client.connect(bookmark);

		close();
	}

	public void actionCancel() {
		this.close();
	}
}
