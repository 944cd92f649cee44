/*
 * Shows a modal dialog with one table row per DocumentTransmissionStatus, giving the document ID
 * and a readable text for its outcome. Callers use the static run, which builds the dialog and
 * then blocks in exec until the user presses OK. The constructor copies the statuses into
 * listStatus, configures the table and fills it through updateTableOfPermissions. Cells can be
 * selected but not edited, and rows can be re-sorted by clicking a header.
 */
package org.pelretra.labnote.qtclient.revisions;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocumentTransmissionStatusDialog extends QDialog {
	
	private final String strOK    = tr("OK");
	private final QPushButton bOK = new QPushButton(strOK, this);
	/**
	 * The table is rebuilt from this list in list order; any re-sorting happens only in the view.
	 */
	private List<DocumentTransmissionStatus> listStatus = new LinkedList<DocumentTransmissionStatus>();
	private final QTableWidget tableDocStatus;
	/**
	 * Modal dialog listing the transmission status of each document.
	 */
	private DocumentTransmissionStatusDialog(Client client, Collection<DocumentTransmissionStatus> status) {
		// Copies the caller's collection, so adding or removing elements there later does not
		// change the rows.
		listStatus.addAll(status);
		LinkedList<String> header = new LinkedList<String>();
		header.add(this.tr("Document"));
		header.add(this.tr("Status"));

		tableDocStatus = new QTableWidget();
		// The column count comes from the header list, so adding a label here adds a column.
		tableDocStatus.setColumnCount(header.size());
		tableDocStatus.setShowGrid(true);
		tableDocStatus.setHorizontalHeaderLabels(header);
		tableDocStatus.verticalHeader().hide();
		tableDocStatus.horizontalHeader().setStretchLastSection(true);
		tableDocStatus.setAlternatingRowColors(true);
		tableDocStatus.setSortingEnabled(true);
		tableDocStatus.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		tableDocStatus.horizontalHeader().setResizeMode(QHeaderView.ResizeMode.ResizeToContents);

		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addStretch();
		layoutButtons.addWidget(bOK);

		bOK.clicked.connect(this, "actionOK()");
		
		QVBoxLayout totalLayout = new QVBoxLayout();
		totalLayout.addWidget(tableDocStatus);
		totalLayout.addLayout(layoutButtons);
		setLayout(totalLayout);

		// Must run after the table is configured, because it fills rows into that two-column
		// table.
		updateTableOfPermissions();
		
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Transmission status"));
		QtLabstoryResource.setWindowIcon(this);
		this.setMinimumWidth(600);
		this.setModal(true);
	}
	
	/**
	 * Maps each enum value to a fixed English label. Any other value, including a null message,
	 * reaches the else branch and throws, which aborts building the dialog.
	 */
	private String getMessageString(DocumentTransmissionStatus.Message message) {
		final String strMessage;
		if (message == DocumentTransmissionStatus.Message.OK) {
			strMessage = "Ok";
		} else if (message == DocumentTransmissionStatus.Message.LOCALCONFLICT) {
			strMessage = "Local conflict";
		} else if (message == DocumentTransmissionStatus.Message.REMOTECONFLICT) {
			strMessage = "Remote conflict: first download and merge";
		} else if (message == DocumentTransmissionStatus.Message.UPLOADNOPERMISSION) {
			strMessage = "No permission to upload";
		} else {
			throw new RuntimeException("internal error");
		}
		return strMessage;
	}

	private void updateTableOfPermissions() {
		// Clears existing rows first, so a repeated call does not append duplicates.
		while (tableDocStatus.rowCount()>0) {
			tableDocStatus.removeRow(0);
		}
		// Sorting is off while filling, because with sorting on Qt may move a row after setItem
		// and the row index would no longer point at the new row.
		tableDocStatus.setSortingEnabled(false);
		for(DocumentTransmissionStatus status : listStatus) {
			int row = tableDocStatus.rowCount();
			tableDocStatus.insertRow(row);
			tableDocStatus.setItem(row, 0, new QTableWidgetItem(status.did.toString()));
			// The flags leave out ItemIsEditable, so the cell is selectable but read-only.
			tableDocStatus.item(row, 0).setFlags(new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled));
			// The ID text is also kept under UserRole, separate from the displayed text.
			tableDocStatus.item(row, 0).setData(Qt.ItemDataRole.UserRole, status.did.toString());

			tableDocStatus.setItem(row, 1, new QTableWidgetItem(getMessageString(status.message)));
			tableDocStatus.item(row, 1).setFlags(new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled));
		}

		tableDocStatus.setSortingEnabled(true);
		tableDocStatus.resizeColumnsToContents();
	}

	@SuppressWarnings("unused")
	public void actionOK() {
		close();
	}

	/**
	 * The statuses are read once, at construction, and exec returns when OK closes the dialog.
	 */
	public static void run(Client client, List<DocumentTransmissionStatus> status) {
		DocumentTransmissionStatusDialog w = new DocumentTransmissionStatusDialog(client, status);
		w.exec();
	}
}
