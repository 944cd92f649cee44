/*
 * Shows the revision graph of one document in a window and lets the user act on the selected
 * revisions: commit, check out, three-way merge, delete locally or remotely, upload and download.
 * Each action reads the selection from the tree view and calls the Client with the document id.
 * Failures are reported in a message box, and the view is then rebuilt from the client's current
 * state. The window registers itself as a client event listener when it is built and unregisters
 * when it is closed. Connection or document-list events also trigger a refresh.
 */
package org.pelretra.labnote.qtclient.revisions;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.Task;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Implements ClientEventListener so that the tree is rebuilt when the connection or the document
 * list changes (see clientEvent).
 */
public class WindowRevisionsEditor extends QWidget implements ClientEventListener {
	
	/**
	 * Holds the document's revisions; its current selection is the input to each action button,
	 * and updateViewNodes rebuilds it.
	 */
	private RevisionTreeView view = new RevisionTreeView(this);

	/**
	 * Error texts shared by several actions, translated once when the window is created.
	 */
	private final String strNoRevisionsSelected = tr("No revisions selected");
	private final String strSelectOneOnly = tr("Select exactly one revision");

	private final QPushButton bMakeCurrent = new QPushButton(tr("Make current"));
	private final QPushButton bMergeSelected = new QPushButton(new QIcon(QtLabstoryResource.vcsMerge), "Merge");
	private final QPushButton bRemoveSelectedLocally = new QPushButton(tr("Delete locally"));
	private final QPushButton bRemoveSelectedRemote = new QPushButton(tr("Delete remote"));
	private final QPushButton bUploadSelected = new QPushButton(new QIcon(QtLabstoryResource.upload), tr("Upload"));
	private final QPushButton bDownloadSelected = new QPushButton(new QIcon(QtLabstoryResource.download), tr("Download"));
	private final QPushButton bClose = new QPushButton(tr("Close"));
	private final QPushButton bCommit = new QPushButton(tr("Commit"));

	private final Client client;
	
	public WindowRevisionsEditor(Client client, DocumentID id) {
		this.client = client;
		this.id = id;

		setWindowTitle(QtProgramInfo.programName + " - "+tr("Show revisions"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumSize(100, 100);
		resize(600, 500);

		// legend for the colours used in the revision tree
		QVBoxLayout expLayout = new QVBoxLayout();
		expLayout.addWidget(new QLabel("Red: "+tr("Stored locally")));
		expLayout.addWidget(new QLabel("Blue: "+tr("Stored remote")));
		expLayout.addWidget(new QLabel("Gray: "+tr("Working copy")));
		expLayout.addWidget(new QLabel("Green: "+tr("Current revision")));
		expLayout.setMargin(1);
		expLayout.setSpacing(1);
		
		QVBoxLayout layoutLeft = new QVBoxLayout();
		layoutLeft.addWidget(view);
		layoutLeft.addLayout(expLayout);
		
		QVBoxLayout layoutRight = new QVBoxLayout();
		layoutRight.addWidget(bCommit);
		layoutRight.addWidget(bMakeCurrent);
		layoutRight.addWidget(bMergeSelected);
		layoutRight.addWidget(bRemoveSelectedLocally);
		layoutRight.addWidget(bRemoveSelectedRemote);
		layoutRight.addWidget(bUploadSelected);
		layoutRight.addWidget(bDownloadSelected);
		layoutRight.addStretch();
		layoutRight.addWidget(bClose);
		
		QHBoxLayout totalTotal = new QHBoxLayout();
		totalTotal.addLayout(layoutLeft);
		totalTotal.addLayout(layoutRight);

		setLayout(totalTotal);

		bMakeCurrent.clicked.connect(this, "actionCheckout()");
		bMergeSelected.clicked.connect(this, "actionMergeSelected()");
		bRemoveSelectedLocally.clicked.connect(this, "actionDeleteSelectedLocalRevisions()");
		bRemoveSelectedRemote.clicked.connect(this, "actionDeleteSelectedRemoteRevisions()");
		bUploadSelected.clicked.connect(this, "actionUploadSelectedRevisions()");
		bDownloadSelected.clicked.connect(this, "actionDownloadSelectedRevisions()");
		bCommit.clicked.connect(this, "actionCommit()");
		bClose.clicked.connect(this, "actionClose()");
		
		
		// The listener is added before the first fill, so a change reported in between still
		// triggers a refresh. It must be removed again in closeEvent.
		client.registerDocumentListListener(this);
		updateViewNodes();
		
		show();
		// Runs after the first fill and after show(), so there are nodes to center on.
		view.centerOnAllObjects();
	}

	/**
	 * Every action calls this afterwards, even when the action failed, so the tree always matches
	 * what the client currently holds for this document.
	 */
	private void updateViewNodes() {
		view.updateViewNodes(client, id);
	}
	/**
	 * The document whose revisions are shown. It is set once by the constructor and passed to
	 * every client call.
	 */
	private final DocumentID id;

	/**
	 * Makes the single selected revision the current one. If the document has modifications, the
	 * user must answer Yes because checking out replaces them; No returns with nothing changed.
	 * Any other selection size, including zero, only shows an error.
	 */
	public void actionCheckout() {
		Set<BlobID> revs = view.getSelectedRevisions();
		if (revs.size() == 1) {
			try { 
				if (client.isModified(id)) { //ask user whether he really wants to discard it. 
			        QMessageBox.StandardButton ret = QMessageBox.information(this, QtProgramInfo.programName,
			        		tr("This document has already been modified. Do you wish to overwrite the changes?"),
			                QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No);
			        if (ret == QMessageBox.StandardButton.No)
			        	return;
				}
				// The set holds exactly one element here, so its first element is the selected
				// revision.
				client.checkoutRevision(id, revs.iterator().next());
				updateViewNodes();
			} catch (IOException e) {
				QMessageBox.critical(this, QtProgramInfo.programName, tr("Error in checkout: ")+e.getMessage()); 
				e.printStackTrace();
			} 
		} else {
			QMessageBox.critical(this, QtProgramInfo.programName, strSelectOneOnly);			
		}
	} 

	
	/**
	 * Needs exactly two selected revisions and looks up one common ancestor in the graph to serve
	 * as the base of a three-way merge. Which revision becomes ra and which becomes rb follows the
	 * set's iteration order. Without an ancestor the merge is refused; otherwise MergeDialog runs,
	 * and the view is refreshed even if it threw.
	 */
	public void actionMergeSelected() {
		Set<BlobID> revs = view.getSelectedRevisions();
		if (revs.size() == 2) {
			Iterator<BlobID> it = revs.iterator();
			BlobID ra = it.next();
			BlobID rb = it.next();
			BlobID rroot = view.getGraph().getOneCommonAncestor(ra, rb);
			if (rroot == null) {
				QMessageBox.critical(this, QtProgramInfo.programName, tr("No common ancestor, cannot do 3-way merge"));
			} else {
				try { 
					MergeDialog.run(client, id, ra, rb, rroot);
				} catch (Exception e) {
					QMessageBox.critical(this, QtProgramInfo.programName, tr("Error merging: ")+e.getMessage()); 
					e.printStackTrace();
				} 
				
				updateViewNodes();
			}
		} else {
			QMessageBox.critical(this, QtProgramInfo.programName, tr("Select exactly two revisions"));			
		}
	}

	/**
	 * Removes all selected revisions in one client call. An empty selection only shows an error,
	 * and the view is refreshed even when the call fails.
	 */
	public void actionDeleteSelectedLocalRevisions() {
		Set<BlobID> revs = view.getSelectedRevisions();
		if (!revs.isEmpty()) {
			try { 
				client.removeRevisionsLocally(id, revs);
			} catch (IOException e) {
				QMessageBox.critical(this, QtProgramInfo.programName, e.getMessage());
				e.printStackTrace();
			}
			updateViewNodes();
		} else {
			QMessageBox.critical(this, QtProgramInfo.programName, strNoRevisionsSelected);
		}
	}
	
	public void actionDeleteSelectedRemoteRevisions() {
		Set<BlobID> revs = view.getSelectedRevisions();
		// The connection check comes first. When it fails, nothing else happens, not even the
		// empty-selection message.
		if (QTutil.checkConnected(client, this)) {
			if (!revs.isEmpty()) {
				try { 
					client.removeRevisionsRemote(id, revs);
				} catch (IOException e) {
					QMessageBox.critical(this, QtProgramInfo.programName, e.getMessage());
					e.printStackTrace();
				}
				updateViewNodes();
			} else {
				QMessageBox.critical(this, QtProgramInfo.programName, strNoRevisionsSelected);
			}
		}
	}
	
	/**
	 * Requests one download per selected revision through the client's connection, with a listener
	 * that only prints progress to standard output. The first IOException ends the loop, so later
	 * revisions are not requested, and a generic error is shown.
	 */
	public void actionDownloadSelectedRevisions() {
		Set<BlobID> revs = view.getSelectedRevisions();
		if (!revs.isEmpty()) {
			Task.TaskListener listener = new Task.TaskListener() {
				public void taskUpdate(Task d) {System.out.println("upd");}
				public void taskFinished(Task d) {System.out.println("finished");}
			};
			try { 
				for (BlobID rid:revs)
					client.conn.downloadDocumentRevision(client, listener, id, rid);
			} catch (IOException e) {
				e.printStackTrace();
				QMessageBox.critical(this, QtProgramInfo.programName, tr("Error downloading revisions"));
			}
			updateViewNodes();
		} else {
			QMessageBox.critical(this, QtProgramInfo.programName, strNoRevisionsSelected);
		}
		updateViewNodes();
	}

	/**
	 * Mirrors the download action: one upload request per revision, and the loop stops at the
	 * first IOException.
	 */
	public void actionUploadSelectedRevisions() {
		Set<BlobID> revs = view.getSelectedRevisions();
		if (!revs.isEmpty()) {
			Task.TaskListener listener = new Task.TaskListener() {
				public void taskUpdate(Task d) {System.out.println("upd");}
				public void taskFinished(Task d) {System.out.println("finished");}
			};
			try { 
				for (BlobID rid:revs)
					client.conn.uploadDocumentRevision(client, listener, id, rid);
			} catch (IOException e) {
				e.printStackTrace();
				QMessageBox.critical(this, QtProgramInfo.programName, tr("Error uploading revisions"));
			}
			updateViewNodes();
		} else {
			QMessageBox.critical(this, QtProgramInfo.programName, strNoRevisionsSelected);
		}
		updateViewNodes();
	}

	/**
	 * Commits the document's changes locally through the client. An error goes to
	 * QTutil.printError with the exception, and the view is refreshed either way.
	 */
	public void actionCommit() {
		try {
			client.commitChangesLocally(id);
		} catch (IOException e) {
			QTutil.printError(this, tr("Error committing"), e);
		}
		updateViewNodes();
	}

	public void actionClose() {
		// close() leads to closeEvent, which unregisters the listener.
		close();
	}
	
	@Override
	public void clientEvent(final ClientEvent event) {
		// invokeLater runs the refresh on the Qt GUI thread, whichever thread delivered the event.
		QApplication.invokeLater(new Runnable() {public void run() {
			// Other event types are ignored.
			if (event instanceof ClientEventConnectionChanged || event instanceof ClientEventDocumentsChanged) {
				updateViewNodes(); // refreshes regardless of which document the event concerns
			}
		}});
	}
	
	@Override
	public void closeEvent(QCloseEvent e) {
		// Stops the client from calling into this window once it is closed; the close itself
		// proceeds.
		client.unregisterDocumentListListener(this);
	}
}
