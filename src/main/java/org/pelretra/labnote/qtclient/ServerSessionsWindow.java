/*
 * Shows the sessions the connected server reports, one row per session with address, client name
 * and auth columns. updateListOfSessions fetches them through the client's connection into
 * listSessions and then rebuilds the table from that list. It runs once on construction, on each
 * Refresh click, and, queued onto the GUI thread, whenever the client signals a profiles change.
 * When there is no ready connection or the fetch throws, a single placeholder row carries the
 * message in the address column.
 */
package org.pelretra.labnote.qtclient;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;
import org.pelretra.labnote.server.SessionInfo;

public class ServerSessionsWindow extends QWidget implements ClientEventListener{
	private final String strRefresh = tr("Refresh");

	/**
	 * Rebuilt from scratch by each refresh, and the table is filled from it in order.
	 */
	private ArrayList<SessionInfo> listSessions = new ArrayList<SessionInfo>();

	private QPushButton bRefresh=new QPushButton(strRefresh);

	private Client client;
	private QTableWidget listProfiles;


	public ServerSessionsWindow(Client client) {

		this.client = client;
		listProfiles = new QTableWidget();
		listProfiles.setColumnCount(3);
		listProfiles.setShowGrid(false);
		listProfiles.setHorizontalHeaderLabels(Arrays.asList(tr("Address"), tr("Client"), tr("Auth")));
		listProfiles.verticalHeader().hide();
		listProfiles.horizontalHeader().setStretchLastSection(true);
		listProfiles.setAlternatingRowColors(true);
		listProfiles.setSortingEnabled(true);
		listProfiles.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);

		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addWidget(bRefresh);
		layoutButtons.addStretch();

		QVBoxLayout totalLayout = new QVBoxLayout();
		totalLayout.addWidget(listProfiles);
		totalLayout.addLayout(layoutButtons);
		setLayout(totalLayout);

		// The slot is named by a string that is looked up at run time, so it must match this
		// private method's signature.
		bRefresh.clicked.connect(this, "updateListOfSessions()");
		updateListOfSessions();
		// The table is filled before the listener is registered, so the first display does not
		// wait for an event.
		client.registerDocumentListListener(this);

		setWindowTitle(QtProgramInfo.programName+" - "+tr("Manage sessions"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumWidth(600);
	}



	private void updateListOfSessions() {
		// Cleared first so that a failed fetch leaves only the placeholder row and no stale
		// sessions.
		listSessions.clear();
		if(client.connectionReady()){
			try {
				listSessions.addAll(client.conn.getSessionsInfo());
			} catch (IOException e) {
				e.printStackTrace();
				SessionInfo info=new SessionInfo();
				info.address=tr("I/O error");
				listSessions.add(info);
			}
		}else{
			SessionInfo info=new SessionInfo();
			info.address="Not connected";
			listSessions.add(info);
		}

		// Sorting is off while rows are filled because, with it on, the table can re-sort after
		// each setItem and move the row, so later columns of the same session would land in a
		// different row; turning it back on re-sorts once.
		listProfiles.setSortingEnabled(false);
		while(listProfiles.rowCount()>0){
			listProfiles.removeRow(0);
		}
		for(SessionInfo info:listSessions){
			int row = listProfiles.rowCount();
			listProfiles.insertRow(row);

			listProfiles.setItem(row, 0, new QTableWidgetItem(info.getAddress()));
			listProfiles.setItem(row, 1, new QTableWidgetItem(info.getClientName()));
			listProfiles.setItem(row, 2, new QTableWidgetItem(info.getAuth()));
			listProfiles.item(row, 0).setData(Qt.ItemDataRole.UserRole, row);

			// These flags leave out ItemIsEditable, so cells can be selected but not edited.
			listProfiles.item(row, 0).setFlags(new Qt.ItemFlag[]{Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled});
			listProfiles.item(row, 1).setFlags(new Qt.ItemFlag[]{Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled});
			listProfiles.item(row, 2).setFlags(new Qt.ItemFlag[]{Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled});
		}
		listProfiles.setSortingEnabled(true);
		listProfiles.resizeColumnsToContents();
	}

	@Override
	public void clientEvent(ClientEvent event) {
		// Other event kinds are ignored, and the rebuild is queued with invokeLater so the widgets
		// are changed only from the GUI event loop.
		if(event instanceof ClientEventProfilesChanged){
			QApplication.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateListOfSessions();
				}
			});
		}
	}
}
