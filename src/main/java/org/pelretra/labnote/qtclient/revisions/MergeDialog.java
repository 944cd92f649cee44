/*
 * Runs a three-way merge of two revisions of a document against their common ancestor, then either
 * stores the result locally or asks the user about it. The static run calls merge, which loads the
 * three revisions from client storage and passes them with a fresh MergeReport to
 * DocumentMerging3way. If the report says the merge is OK, the result is stored at once; otherwise
 * a modal MergeDialog opens. The dialog lists the three revision IDs and the report's log. OK
 * stores the current merged document, Cancel discards it, and swap exchanges ra and rb, reruns the
 * merge and refreshes the table.
 */
package org.pelretra.labnote.qtclient.revisions;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.merging.DocumentMerging3way;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class MergeDialog extends QDialog {
	private Client client;
	/**
	 * Replaced by redoMerge on each swap; updateStatus reads its log.
	 */
	private MergeReport report;
	/**
	 * The document that actionOK stores; it is replaced only when a redo succeeds.
	 */
	private LabstoryDocument mergedDoc;
	private DocumentID documentID; // required to redo merge
	/**
	 * The revision shown as given precedence; actionSwap exchanges it with rb.
	 */
	private BlobID ra; // required to redo merge
	private BlobID rb; // required to redo merge
	private BlobID rroot; // required to redo merge

	private final String strOK    = tr("OK");
	private final String strCancel = tr("Cancel");
	private final String strSwap   = tr("Swap document order");
	private final QPushButton bOK = new QPushButton(strOK, this);
	private final QPushButton bCancel = new QPushButton(strCancel, this);
	private final QPushButton bSwap = new QPushButton(strSwap, this);
	private final QTableWidget tableMergeStatus;

	/**
	 * Modal dialog showing the merge report and letting the user accept or cancel the merged document.
	 */
	public MergeDialog(Client client, MergeReport report, LabstoryDocument mergedDoc, DocumentID documentID, BlobID ra, BlobID rb, BlobID rroot) {
		this.client = client;
		this.report = report;
		this.mergedDoc = mergedDoc;
		this.documentID = documentID;
		this.ra = ra;
		this.rb = rb;
		this.rroot = rroot;
		
		LinkedList<String> header = new LinkedList<String>();
		header.add(this.tr("Message"));

		tableMergeStatus = new QTableWidget();
		tableMergeStatus.setColumnCount(header.size());
		tableMergeStatus.setShowGrid(true);
		tableMergeStatus.setHorizontalHeaderLabels(header);
		tableMergeStatus.verticalHeader().hide();
		tableMergeStatus.horizontalHeader().setStretchLastSection(true);
		tableMergeStatus.setAlternatingRowColors(true);
		tableMergeStatus.setSortingEnabled(true);
		tableMergeStatus.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		tableMergeStatus.horizontalHeader().setResizeMode(QHeaderView.ResizeMode.ResizeToContents);

		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addStretch();
		layoutButtons.addWidget(bOK);
		layoutButtons.addWidget(bCancel);

		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		bSwap.clicked.connect(this, "actionSwap()");

		QVBoxLayout totalLayout = new QVBoxLayout();
		totalLayout.addWidget(tableMergeStatus);
		totalLayout.addLayout(layoutButtons);
		setLayout(totalLayout);

		updateStatus();
		
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Merge"));
		QtLabstoryResource.setWindowIcon(this);
		this.setMinimumWidth(600);
		this.setModal(true);
	}
	
	private void redoMerge() {
		// A new report keeps the new merge's log from being mixed with the previous one.
		report = new MergeReport();
		try {
			mergedDoc = MergeDialog.merge(client, report, documentID, ra, rb, rroot);
		} catch (Exception e) {
			// On failure mergedDoc keeps its earlier value, and the dialog closes after the error
			// box.
			QMessageBox.critical(this, QtProgramInfo.programName, tr("Error merging: ") + e.getMessage());
			e.printStackTrace();
			this.close();
		}
	}

	private void updateStatus() {

		// Removes all rows, so the refresh after a swap rebuilds the table from scratch.
		while (tableMergeStatus.rowCount()>0) {
			tableMergeStatus.removeRow(0);
		}
		
		// Sorting is off while inserting, so each row index stays valid until all rows are in.
		tableMergeStatus.setSortingEnabled(false);
		int row = tableMergeStatus.rowCount();
		tableMergeStatus.insertRow(row);
		// The rows go in this order: A, B, ancestor, then one row per log line. After a swap the
		// labels show the swapped ra and rb.
		tableMergeStatus.setItem(row, 0, new QTableWidgetItem("Document A: " + ra + "(given precedence)"));
		tableMergeStatus.item(row, 0).setFlags(new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled));
		
		row = tableMergeStatus.rowCount();
		tableMergeStatus.insertRow(row);
		tableMergeStatus.setItem(row, 0, new QTableWidgetItem("Document B: " + rb));
		tableMergeStatus.item(row, 0).setFlags(new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled));
		
		row = tableMergeStatus.rowCount();
		tableMergeStatus.insertRow(row);
		tableMergeStatus.setItem(row, 0, new QTableWidgetItem("Common ancestor: " + rroot));
		tableMergeStatus.item(row, 0).setFlags(new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled));
		
		// One read-only row per log entry, in the report's order.
		for (String s : report.getLog()) {
			int row1 = tableMergeStatus.rowCount();
			tableMergeStatus.insertRow(row1);
			tableMergeStatus.setItem(row1, 0, new QTableWidgetItem(s));
			tableMergeStatus.item(row1, 0).setFlags(new Qt.ItemFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled));
		}
		tableMergeStatus.setSortingEnabled(true);

		tableMergeStatus.resizeColumnsToContents();
	}

	@SuppressWarnings("unused")
	public void actionOK() {
		try {
			// Stores whatever mergedDoc holds now, which is the result of the latest successful
			// merge or swap.
			client.storeDocumentLocally(mergedDoc);
		}catch(IOException e) {
			// A storage error is shown, but the dialog still closes afterwards.
			QMessageBox.critical(this, QtProgramInfo.programName, tr("Error storing: ") + e.getMessage());
			e.printStackTrace();
		}
		close();
	}

	@SuppressWarnings("unused")
	public void actionCancel() {
		close();
	}

	/**
	 * Gives precedence to the other document and merges again.
	 */
	@SuppressWarnings("unused")
	public void actionSwap() {
		// Example: A=r1 and B=r2 become A=r2 and B=r1, with the same rroot as ancestor.
		BlobID temp = ra;
		ra = rb;
		rb = temp;
		// The merge must be redone before updateStatus, because updateStatus reads the new
		// report's log.
		redoMerge();
		updateStatus();
	}

	/**
	 * Three-way merge of revisions ra and rb with common ancestor rroot. Report will contain info.
	 */
	public static LabstoryDocument merge(Client client, MergeReport report, DocumentID id, BlobID ra, BlobID rb, BlobID rroot) throws Exception {

		// get documents
		LabstoryDocument da = client.storage.getDocument(id, ra);
		// merge declares Exception, so a failure while loading or merging goes to the caller, and
		// nothing is stored here.
		LabstoryDocument db = client.storage.getDocument(id, rb);
		LabstoryDocument droot = client.storage.getDocument(id, rroot);

		// try to merge
		LabstoryDocument mergedDoc = DocumentMerging3way.merge(report, da, db, droot);
		return mergedDoc;
	}

	/**
	 * Merge the two given revisions.
	 * 
	 * Store merged doc in local storage if merging was possible automatically,
	 * otherwise run the modal dialog so the user can accept or cancel the result.
	 */
	public static void run(Client client, DocumentID id, BlobID ra, BlobID rb, BlobID rroot) throws Exception {

		// Each run starts a new report, so mergeOK and the log describe only this merge.
		MergeReport report = new MergeReport();
		// If this throws, run throws too, before anything is stored or shown.
		LabstoryDocument mergedDoc = merge(client, report, id, ra, rb, rroot);

		if(report.mergeOK()) {
			// A clean merge is stored without asking the user.
			client.storeDocumentLocally(mergedDoc);
		}else {
			// The dialog gets the revision IDs so that swap can redo the merge on its own.
			MergeDialog w = new MergeDialog(client, report, mergedDoc, id, ra, rb, rroot);
			w.exec();
			
		}
		// This runs in both branches, after the dialog closes. It prints the first merge's log; a
		// swap in the dialog uses its own report, so those lines are not printed here.
		System.out.println("Merge info: " + report.getLog());
	}
}
