/*
 * Modal window that lists the client's server bookmarks in a sortable two-column table and lets
 * the user connect to one, delete some or add a new one. Each row's name cell stores that
 * bookmark's index in client.serverBookmarks. updateListOfBookmarks writes the index and
 * getSelectedBookmarks reads it, so selected rows map back to bookmarks. Deleting removes the
 * bookmarks, persists the config and rebuilds the table, while adding closes this window and opens
 * DialogConnectToServer. The window registers as a client listener and rebuilds the table on
 * profile-change events.
 */
package org.pelretra.labnote.qtclient.connection;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.connection.ServerBookmark;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class ServerBookmarkWindow extends QDialog implements ClientEventListener {
	private final String strNewProfile = tr("New server");
	private final String strDeleteProfile = tr("Delete bookmark");
	private final String strClose = tr("Close");
	private final String strConnect = tr("Connect");

	private final QPushButton bNewBookmark = new QPushButton(strNewProfile, this);
	private final QPushButton bDeleteBookmark = new QPushButton(strDeleteProfile, this);
	private final QPushButton bClose = new QPushButton(strClose, this);
	private final QPushButton bConnect = new QPushButton(strConnect, this);

	private Client client;
	private QTableWidget listBookmarks;

	public ServerBookmarkWindow(Client client) {
		this.client = client;

		// create widgets
		listBookmarks = new QTableWidget();
		listBookmarks.setColumnCount(2);
		listBookmarks.setShowGrid(false);
		listBookmarks.setHorizontalHeaderLabels(Arrays.asList(new String[] { tr("Name"), tr("Host") }));
		listBookmarks.verticalHeader().hide();
		listBookmarks.horizontalHeader().setStretchLastSection(true);
		listBookmarks.setAlternatingRowColors(true);
		// Sorting is on; each row keeps its list index in the name cell, so getSelectedBookmarks
		// does not depend on the view order.
		listBookmarks.setSortingEnabled(true);
		listBookmarks.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		listBookmarks.doubleClicked.connect(this, "actionConnect()");

		// layout
		QVBoxLayout layoutButtons = new QVBoxLayout();
		layoutButtons.addWidget(bConnect);
		layoutButtons.addWidget(bNewBookmark);
		layoutButtons.addWidget(bDeleteBookmark);
		layoutButtons.addSpacing(10);
		layoutButtons.addWidget(bClose);
		layoutButtons.addStretch();
		layoutButtons.setSpacing(0);

		// signals
		bNewBookmark.clicked.connect(this, "actionNewBookmark()");
		bDeleteBookmark.clicked.connect(this, "actionDeleteBookmark()");
		bConnect.clicked.connect(this, "actionConnect()");
		bClose.clicked.connect(this, "actionClose()");
		bConnect.setDefault(true);

		// main layout
		QHBoxLayout totalLayout = new QHBoxLayout();
		totalLayout.addWidget(this.listBookmarks);
		totalLayout.addLayout(layoutButtons);
		setLayout(totalLayout);

		updateListOfBookmarks();
		if (listBookmarks.rowCount() > 0) {
			listBookmarks.selectRow(0);
		}

		// Registration lets clientEvent refresh the table when the client reports changes.
		client.registerDocumentListListener(this);

		setWindowTitle(QtProgramInfo.programName + " - " + tr("Server bookmarks"));
		QtLabstoryResource.setWindowIcon(this);

		setMinimumWidth(600);

		setModal(true);
	}

	private void updateListOfBookmarks() {
		// Rows are removed from the top until the table is empty, and then it is refilled from the
		// client's list.
		while (listBookmarks.rowCount() > 0) {
			listBookmarks.removeRow(0);
		}
		// Sorting is off while filling so each inserted row stays where it was added, which keeps
		// row equal to the bookmark's list index stored below.
		listBookmarks.setSortingEnabled(false);
		for (ServerBookmark b : this.client.serverBookmarks) {
			int row = listBookmarks.rowCount();
			listBookmarks.insertRow(row);
			listBookmarks.setItem(row, 0, new QTableWidgetItem(b.servername));
			// Example: the third bookmark lands in row 2 and stores 2 here; after sorting by host
			// that row may be shown first, yet it still maps to serverBookmarks.get(2).
			listBookmarks.item(row, 0).setData(Qt.ItemDataRole.UserRole, row);
			listBookmarks.setItem(row, 1, new QTableWidgetItem(b.host + ":" + b.port));

			// The flags leave out ItemIsEditable, so cells can be selected but not edited.
			listBookmarks.item(row, 0).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled); // we can only select, not change stuff
			listBookmarks.item(row, 1).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled); // we can only select, not change stuff
		}

		// Turning sorting back on re-sorts the fresh rows by the current sort column.
		listBookmarks.setSortingEnabled(true);
		listBookmarks.resizeColumnsToContents();
	}

	private List<ServerBookmark> getSelectedBookmarks() {
		// Each selected row yields one item per column, so the set collapses the duplicates; the
		// returned order follows the HashSet, not the view.
		HashSet<ServerBookmark> rows = new HashSet<ServerBookmark>();
		for (QTableWidgetItem i : listBookmarks.selectedItems()) {
			// The index is always read from column 0 of the item's row, whichever cell of that row
			// was selected.
			rows.add(client.serverBookmarks.get((Integer) listBookmarks.item(i.row(), 0).data(Qt.ItemDataRole.UserRole)));
		}
		return new LinkedList<ServerBookmark>(rows);
	}

	public void actionNewBookmark() {
		// This window closes before the new dialog opens, so the two dialogs are never shown
		// together.
		this.close();
		new DialogConnectToServer(client).show();
	}

	public void actionDeleteBookmark() {
		Collection<ServerBookmark> bookmarks = getSelectedBookmarks();
		// An empty selection returns without asking.
		if (bookmarks.isEmpty()) {
			return;
		}

		QMessageBox.StandardButton ret = QMessageBox.information(this, QtProgramInfo.programName, tr("Do you really want to delete selected bookmarks?"),
				QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No);
		if (ret != QMessageBox.StandardButton.Yes) {
			return;
		}

		// Removal happens only after a Yes answer; the table is then rebuilt so the stored indices
		// match the shortened list.
		for (ServerBookmark b : bookmarks) {
			client.serverBookmarks.remove(b);
		}
		client.storeClientConfig();

		updateListOfBookmarks();
	}

	public void actionConnect() {
		List<ServerBookmark> bookmarks = getSelectedBookmarks();
		// With zero or several bookmarks selected, the error message is shown and the window stays
		// open.
		if (bookmarks.size() == 1) {
			// 1 selected -> connect
			client.connect(bookmarks.get(0));
			this.close();
		} else {
			QMessageBox.critical(this, QtProgramInfo.programName, "Select one bookmark");
		}
	}

	public void actionClose() {
		this.close();
	}

	@Override
	public void clientEvent(ClientEvent event) {
		if (event instanceof ClientEventProfilesChanged) {
			// invokeLater runs the rebuild later on the Qt GUI thread instead of inside the event
			// callback.
			QApplication.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateListOfBookmarks();
				}
			});
		}
	}
}
