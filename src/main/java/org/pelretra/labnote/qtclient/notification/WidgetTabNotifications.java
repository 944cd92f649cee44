/*
 * Shows the client's notifications as a sortable, read-only table with Open and Dismiss buttons.
 * The table is rebuilt from client.notificationStorage when the widget is built and again whenever
 * the client reports that notifications changed. Each row keeps its NotificationID in the first
 * cell, and the selection handlers read it back from there. Dismiss deletes the selected
 * notifications locally, then asks the server connection for an update if it is ready. Open passes
 * one selected notification to NotificationViewerRegistry.
 */
package org.pelretra.labnote.qtclient.notification;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventNotificationsChanged;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class WidgetTabNotifications extends QFrame implements ClientEventListener {
	private QTableWidget listNotifications;
	final private Client client;
	private QPushButton 
	bDelete=new QPushButton(new QIcon(QtLabstoryResource.remove), tr("Dismiss")),
	bOpen=new QPushButton(tr("Open"));
	
	public WidgetTabNotifications(Client client) {
		this.client = client;
		listNotifications = new QTableWidget();
		
		listNotifications.setColumnCount(4);
		listNotifications.setShowGrid(false);
		listNotifications.setHorizontalHeaderLabels(Arrays.asList(new String[] {
				tr("From"), tr("To"), tr("Date"), tr("Title")}));
		listNotifications.verticalHeader().hide();
		listNotifications.horizontalHeader().setStretchLastSection(true);
		listNotifications.setAlternatingRowColors(true);
		// Sorting is on for the user. updateListOfNotifications turns it off while it fills the
		// table and turns it back on afterwards.
		listNotifications.setSortingEnabled(true);
		listNotifications.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		// A double-click does the same as the Open button.
		listNotifications.doubleClicked.connect(this, "actionOpenMessage()");
		listNotifications.setDragDropMode(QAbstractItemView.DragDropMode.DragOnly);
		
		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addWidget(bOpen);
		blayout.addStretch();
		blayout.addWidget(bDelete);

		QVBoxLayout layout= new QVBoxLayout();
		layout.addWidget(listNotifications);
		layout.addLayout(blayout);
		setLayout(layout);
		
		bDelete.clicked.connect(this, "actionDeleteMessage()");
		bOpen.clicked.connect(this, "actionOpenMessage()");
		
		// The table is filled once before the listener is registered, so it shows stored
		// notifications before any change event arrives.
		updateListOfNotifications();
		
		client.registerDocumentListListener(this);
	}
	
	/**
	 * An IOException from one delete skips the rest of the selected ids and the update request,
	 * and is only printed.
	 */
	public void actionDeleteMessage() {
		try {
			for (NotificationID id : getCurrentlySelectedMessages() ) {
				client.deleteNotification(id);
			}
			if (client.connectionReady())
				client.conn.updateNotificationsRequest(client);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Clears and refills every row from storage, then re-enables sorting and resizes the columns.
	 */
	private void updateListOfNotifications() {
		listNotifications.setSortingEnabled(false);
		// Rows are removed one at a time from the top until none are left.
		while (listNotifications.rowCount()>0) {
			listNotifications.removeRow(0);
		}
			
		try {
			// make list with visible notifications
			LinkedList<NotificationID> ids = new LinkedList<NotificationID>(client.notificationStorage.getNotificationInfoMap().keySet());
			for (NotificationID id : ids) {
				// Notifications marked as deleted stay in storage but get no row.
				if (client.notificationStorage.isDeleted(id))
					continue;
				// Appends at the end; sorting is off while filling, so the row stays in place.
				int row = listNotifications.rowCount();
				listNotifications.insertRow(row);
				Notification notification = client.notificationStorage.getNotification(id);
				String title = NotificationViewerRegistry.getTitle(notification);
				// The kk pattern gives hours 1 to 24, so a time just after midnight shows as 24
				// rather than 00.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm");
				QTableWidgetItem itemFrom = new QTableWidgetItem(notification.getFrom().toString());
				QTableWidgetItem itemTo = new QTableWidgetItem(notification.getTo().getName());
				itemTo.setToolTip(notification.getTo().toString());
				
				listNotifications.setItem(row, 0, itemFrom);
				listNotifications.setItem(row, 1, itemTo);
				listNotifications.setItem(row, 2, new QTableWidgetItem(df.format(notification.getDate())));
				listNotifications.setItem(row, 3, new QTableWidgetItem(title));
				// the notification id is kept in the user data role of the first column
				listNotifications.item(row, 0).setData(32, id);
				
				// cells are selectable and draggable, but not editable
				for (int i=0; i<listNotifications.columnCount(); i++) {
					listNotifications.<QTableWidgetItem>item(row,i).setFlags(
							new Qt.ItemFlag[] { Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled, Qt.ItemFlag.ItemIsDragEnabled});
				}
			}
		} catch ( IOException e) { 
			// Rows added before the failure stay in the table, and sorting and resizing still run
			// afterwards.
			QTutil.printError(this, "Unable to update notification list", e);
		}
		// Turning sorting back on re-sorts the rows by the header's current sort column.
		listNotifications.setSortingEnabled(true);
		
		resizeTableColumns();
	}
	
	private void resizeTableColumns() {
		listNotifications.horizontalHeader().resizeSections(QHeaderView.ResizeMode.ResizeToContents);
		listNotifications.resizeColumnsToContents();
		listNotifications.resizeRowsToContents();
		// Resizing to contents can clear the stretch, so the last column is set to fill the
		// remaining width again.
		listNotifications.horizontalHeader().setStretchLastSection(true);
	}
	
	/**
	 * Because selection works on whole rows, each selected row returns one item per cell, four in
	 * all. The set collapses them into one id per row.
	 */
	private Collection<NotificationID> getCurrentlySelectedMessages() {
		Set<NotificationID> rows = new HashSet<NotificationID>();
		for (QTableWidgetItem i : listNotifications.selectedItems()) {
			QTableWidgetItem tablei = listNotifications.item(i.row(), 0);
			rows.add((NotificationID) tablei.data(32));
		}
		return rows;
	}
	
	public void actionOpenMessage() {
		Collection<NotificationID> sel = getCurrentlySelectedMessages();

		if ( ! sel.isEmpty() ) {
			try {
				// With several rows selected, only one id is opened. Which one is not defined,
				// because the ids come from a HashSet.
				NotificationID id = sel.iterator().next();
				Notification notification = client.notificationStorage.getNotification(id);
				NotificationViewerRegistry.open(client, notification);
			} catch (IOException e) {
				QTutil.printError(this, tr("Unable to load notification"), e);
			}
		}
	}
	

	@Override
	public void clientEvent(ClientEvent event) {
		// The rebuild is scheduled with invokeLater, so it runs later on the Qt GUI thread instead
		// of inside the event callback.
		if (event instanceof ClientEventNotificationsChanged) {
			QApplication.invokeLater(new Runnable() { public void run() { 
				updateListOfNotifications();
			} } );
		}
	}

}
