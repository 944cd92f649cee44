/*
 * Shows the documents found by the current search query in a sortable nine-column table and runs
 * document actions on the selected rows, from buttons, a context menu and a double-click. The
 * search panel reports query changes through searchParametersChanged, which stores the query in
 * lastQuery; updateListOfDocuments then runs the search through the asynchronous updater and
 * rebuilds the table on the GUI thread. Each row stores its DocumentID in column 0 under UserRole,
 * and every action reads the selection back through getSelectedDocuments. Buttons that need a
 * server are collected in widgetsForServer and enabled or disabled by eventConnectionChanged.
 * Document loads go through QDownloadProgressDialog with a QBackgroundTask, and results reach the
 * GUI through QApplication.invokeLater or invokeAndWait.
 */
package org.pelretra.labnote.qtclient.document;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.core.Qt.ContextMenuPolicy;
import com.trolltech.qt.core.Qt.ItemFlag;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPrinter;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSplitter;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.Task;
import org.pelretra.labnote.client.Task.TaskListener;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentIO;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry.Exists;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.SignedState;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.exception.BadPasswordException;
import org.pelretra.labnote.client.notification.Notification;
import org.pelretra.labnote.client.notification.NotificationRequestAttention;
import org.pelretra.labnote.client.notification.NotificationRequestSignature;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.docsection.signature.DialogSignMultiple;
import org.pelretra.labnote.qtclient.document.search.SearchParametersListener;
import org.pelretra.labnote.qtclient.document.search.WidgetPaneDocumentSearch;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.permissions.DocumentPermissionsDialog;
import org.pelretra.labnote.qtclient.profiles.DialogSelectRecipients;
import org.pelretra.labnote.qtclient.qtutil.QBackgroundTask;
import org.pelretra.labnote.qtclient.qtutil.QDownloadProgressDialog;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.qtutil.QtAsynchUpdater;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;
import org.pelretra.labnote.qtclient.revisions.WindowRevisionsEditor;

/**
 * Registered as the search panel's listener in the constructor, so query edits there come back
 * through searchParametersChanged.
 */
public class DocumentOverviewPane extends QWidget implements SearchParametersListener {
	/**
	 * One icon per storage or revision state, placed on the icon-only cells in columns 4 to 7.
	 */
	private final QIcon 
		iconDocModified=new QIcon(QtLabstoryResource.docModified),
		iconDocConflict=new QIcon(QtLabstoryResource.docConflict),
		iconDocStoredCompleteRemote=new QIcon(QtLabstoryResource.docStoredCompleteRemote),
		iconDocStoredPartialRemote=new QIcon(QtLabstoryResource.docStoredPartialRemote),
		iconDocStoredCompleteLocal=new QIcon(QtLabstoryResource.docStoredCompleteLocal),
		iconDocStoredPartialLocal=new QIcon(QtLabstoryResource.docStoredPartialLocal);

	/**
	 * Static and translated through QCoreApplication with the "qtutil" context, because the static
	 * displayDocument reports load errors with it and has no instance tr().
	 */
	static final String strErrorLoadingDocument=QCoreApplication.translate("qtutil", "An error occured while trying to load the document");
	private final String strSignDocument = tr("Sign");
	private final String strCommit = tr("Commit");
	private final String strNewDocument = tr("New document");
	private final String strNewDocumentFromTemplate = tr("New from template");
	private final String strUploadSelected = tr("Upload");
	private final String strDownloadSelected = tr("Download");
	private final String strSynchronizeAll = tr("Synchronize all");
	private final String strRefresh = tr("Refresh");

	private final String strErrorSendingNotification = tr("Error sending notification");
	private final String strErrorDeletingDocument = tr("An error occured while trying to delete the document");
	private final String strErrorNoCurAuthor = tr("There is no current author selected");
	private final String strErrorSelectOneDocument = tr("Select one document");
	private final String strErrorFetchingPermissions = tr("Error retrieving permissions");
	private final String strErrorNoDocumentSelected = tr("No document selected");
	private final String strErrorSelectADocument=tr("Select one or more documents first");
	private final String strConfirmRevert=tr("Are you sure you wish to revert changes for selected documents?");


	/**
	 * Buttons that need a server connection; eventConnectionChanged enables them exactly when
	 * client.conn is non-null. Refresh is not added, so it stays usable offline.
	 */
	private HashSet<QWidget> widgetsForServer=new HashSet<QWidget>();

	private final QIcon iconRefresh=new QIcon(QtLabstoryResource.refresh);

	private final QPushButton 
	bSign = new QPushButton(new QIcon(QtLabstoryResource.obSignature), tr(strSignDocument)),
	bCommit = new QPushButton(new QIcon(QtLabstoryResource.vcsCommit), strCommit),
	bNewDocument=new QPushButton(new QIcon(QtLabstoryResource.imgNewDocument),strNewDocument),
	bNewDocumentFromTemplate=new QPushButton(new QIcon(QtLabstoryResource.imgNewDocumentFromTemplate),strNewDocumentFromTemplate),
	bUploadSelected = new QPushButton(new QIcon(QtLabstoryResource.upload), tr(strUploadSelected)),
	bDownloadSelected = new QPushButton(new QIcon(QtLabstoryResource.download), strDownloadSelected),
	bSynchronizeAll = new QPushButton(new QIcon(QtLabstoryResource.updownload), strSynchronizeAll),
	bRefresh=new QPushButton(iconRefresh, strRefresh);

	/**
	 * Runs the search Runnable in updateListOfDocuments(); the table rebuild inside it is
	 * marshalled back to the GUI thread.
	 */
	private QtAsynchUpdater updater=new QtAsynchUpdater();

	/**
	 * Query used by every refresh. Set from the search panel in the constructor and authorChanged,
	 * and replaced in searchParametersChanged.
	 */
	private DocumentQuery lastQuery=null;

	/**
	 * Codes passed to askAttention to pick between a signature request and an attention request.
	 */
	private final int ATTN_SIGN=1, ATTN_ATTN=2;

	private Client client;
	private WidgetPaneDocumentSearch searchPanel;
	/**
	 * Columns by index: 0 author, 1 date, 2 score, 3 signed state, 4 local, 5 remote, 6 modified,
	 * 7 conflict, 8 title.
	 */
	private final QTableWidget listDocuments;
		
	
	public DocumentOverviewPane(Client client) {
		super();
		this.client=client;
		
		// The panel's query is read right after construction, so the first listing already uses
		// it.
		searchPanel=new WidgetPaneDocumentSearch(client, this);
		lastQuery=searchPanel.getQuery();
		
		bNewDocument.clicked.connect(this, "actionNewDocument()");
		bNewDocumentFromTemplate.clicked.connect(this, "actionNewFromTemplate()");
		bSign.clicked.connect(this, "actionSign()");
		bCommit.clicked.connect(this, "actionCommit()");

		listDocuments = new QTableWidget();

		// The count must match the nine header labels below and the column indexes 0 to 8 filled
		// in updateListOfDocuments.
		listDocuments.setColumnCount(9);
		listDocuments.setShowGrid(false);
		listDocuments.setHorizontalHeaderLabels(Arrays.asList(tr("Author"), tr("Date"), tr("S"), tr("State"), tr("L"), tr("R"), tr("M"), "C", tr("Title")));
		listDocuments.horizontalHeaderItem(2).setToolTip(tr("Search score"));
		listDocuments.horizontalHeaderItem(4).setToolTip(tr("Stored on local computer"));
		listDocuments.horizontalHeaderItem(5).setToolTip(tr("Stored on remote server"));
		listDocuments.horizontalHeaderItem(6).setToolTip(tr("Has uncommitted modifications"));
		listDocuments.horizontalHeaderItem(7).setToolTip(tr("There are conflicts"));
		
		listDocuments.verticalHeader().hide();
		listDocuments.horizontalHeader().setStretchLastSection(true);
		listDocuments.setAlternatingRowColors(true);
		listDocuments.setSortingEnabled(true);
		
		// With whole-row selection, selectedItems returns every cell of a selected row;
		// getSelectedDocuments collapses these into one ID per row.
		listDocuments.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		
		listDocuments.doubleClicked.connect(this, "actionOpenDocument()");
		
		// Works together with the ItemIsDragEnabled flag set on each cell when rows are built;
		// rows can be dragged out but nothing can be dropped in.
		listDocuments.setDragDropMode(QAbstractItemView.DragDropMode.DragOnly);
		// With this policy, a right-click emits customContextMenuRequested with the click position
		// instead of showing a default menu.
		listDocuments.setContextMenuPolicy(ContextMenuPolicy.CustomContextMenu);
		listDocuments.customContextMenuRequested.connect(this, "listContextMenu(QPoint)");
		
		bUploadSelected.clicked.connect(this, "actionUploadSelected()");
		bDownloadSelected.clicked.connect(this, "actionDownloadSelected()");
		bSynchronizeAll.clicked.connect(this, "actionSynchronizeAll()");
		bRefresh.clicked.connect(this, "actionRefresh()");
		widgetsForServer.add(bUploadSelected);
		widgetsForServer.add(bDownloadSelected);
		widgetsForServer.add(bSynchronizeAll);
		
		QHBoxLayout buttonsLayout1=new QHBoxLayout();
		buttonsLayout1.addWidget(bNewDocument);
		buttonsLayout1.addWidget(bNewDocumentFromTemplate);
		buttonsLayout1.addWidget(bSign);
		buttonsLayout1.addWidget(bCommit);
		buttonsLayout1.setSpacing(0);

		QHBoxLayout serverButtonsLayout=new QHBoxLayout();
		serverButtonsLayout.addWidget(bUploadSelected);
		serverButtonsLayout.addWidget(bDownloadSelected);
		serverButtonsLayout.addWidget(bSynchronizeAll);
		serverButtonsLayout.addWidget(bRefresh);
		serverButtonsLayout.setSpacing(0);

		QVBoxLayout upperLayout=new QVBoxLayout();
		upperLayout.addWidget(listDocuments);
		upperLayout.addLayout(buttonsLayout1);
		upperLayout.addLayout(serverButtonsLayout);
		
		upperLayout.setSpacing(0);
		upperLayout.setContentsMargins(0, 0, 0, 0);
		
		QWidget upperPanel=new QWidget();
		upperPanel.setLayout(upperLayout);
		
		QSplitter splitVertical = new QSplitter();
		splitVertical.setOrientation(Qt.Orientation.Vertical);
		splitVertical.addWidget(upperPanel);
		splitVertical.addWidget(searchPanel);
		// Stretch factors 100 to 1 give the document table nearly all extra height when the window
		// grows.
		splitVertical.setStretchFactor(0, 100);
		splitVertical.setStretchFactor(1, 1);

		QVBoxLayout totlayout=new QVBoxLayout();
		totlayout.addWidget(splitVertical);
		
		
		setLayout(totlayout);
		
		this.setWindowTitle(QtProgramInfo.programName);
		QtLabstoryResource.setWindowIcon(this);
		
		// Fills the table once at construction using the query read from the search panel.
		updateListOfDocuments();
	}
	
	/**
	 * Builds a new menu on each request, wiring its actions to the same slots as the buttons, plus
	 * the version graph.
	 */
	@SuppressWarnings("unused")
	public void listContextMenu(QPoint point) {
		QMenu menu=new QMenu();
		QAction 
		aSign=menu.addAction(strSignDocument),
		aCommit=menu.addAction(strCommit),
		aUpload=menu.addAction(strUploadSelected),
		aDownload=menu.addAction(strDownloadSelected),
		aVCgraph=menu.addAction(tr("Version graph"));
		
		aSign.triggered.connect(this, "actionSign()");
		aCommit.triggered.connect(this, "actionCommit()");
		aUpload.triggered.connect(this, "actionUploadSelected()");
		aDownload.triggered.connect(this, "actionDownloadSelected()");
		aVCgraph.triggered.connect(this, "actionVersionGraph()");
		
		// exec blocks until the menu closes; the point is mapped to screen coordinates because
		// exec expects a global position.
		menu.exec(listDocuments.mapToGlobal(point));
	}
	
	/**
	 * Fits every column to its contents first, then overrides: the score column is hidden and
	 * columns 4 to 7, which hold only icons, are fixed at 20 pixels. The overrides must come after
	 * the fit or they would be replaced.
	 */
	public void resizeTableColumns() {
		listDocuments.horizontalHeader().resizeSections(QHeaderView.ResizeMode.ResizeToContents);
		listDocuments.resizeColumnsToContents();
		listDocuments.resizeRowsToContents();
		
		listDocuments.horizontalHeader().hideSection(2);
		listDocuments.horizontalHeader().resizeSection(4, 20);
		listDocuments.horizontalHeader().resizeSection(5, 20);
		listDocuments.horizontalHeader().resizeSection(6, 20);
		listDocuments.horizontalHeader().resizeSection(7, 20);
	}
	
	/**
	 * Runs the rebuild on the GUI thread through invokeAndWait, so a caller on the updater's
	 * thread waits until the table is refilled.
	 */
	private void updateListOfDocuments(final Collection<DocumentSearchResultEntry> infos) {
		QApplication.invokeAndWait(new Runnable(){
			public void run() {
				System.out.println("---- updating document list, count: "+infos.size());
				// With sorting on, Qt may move a row as soon as an item is set, so the following
				// setItem(row, ...) calls could land in the wrong row; sorting stays off until
				// every row is filled.
				listDocuments.setSortingEnabled(false);
				// Removes rows one at a time from the top until none remain.
				while(listDocuments.rowCount()>0)
					listDocuments.removeRow(0);
				
				for(DocumentSearchResultEntry e : infos) {
					DocumentInfo di=e.doc;
					int row=listDocuments.rowCount();
					listDocuments.insertRow(row);
					
					// Sortable items carry an integer level, so sorting columns 4 to 7 orders by
					// storage state rather than by the empty cell text.
					QTableWidgetItem 
					itemExistLocal=new SortableQTableWidgetItem(sortableLevelExist(e.existLocal));
					setIconExistLocal(itemExistLocal, e.existLocal);
					
					QTableWidgetItem itemExistRemote=new SortableQTableWidgetItem(sortableLevelExist(e.existRemote));
					setIconExistRemote(itemExistRemote, e.existRemote);
					
					// Level 1 for modified and 0 otherwise, so sorting groups modified documents
					// together; only modified rows get the icon.
					QTableWidgetItem itemModified=new SortableQTableWidgetItem(di.revstatus.isModified()?1:0);
					if(di.revstatus.isModified())
						itemModified.setIcon(iconDocModified);
					
					QTableWidgetItem itemConflict=new SortableQTableWidgetItem(e.isConflict()?1:0);
					if(e.isConflict())
						itemConflict.setIcon(iconDocConflict);
					
					QTableWidgetItem itemAuthor=new QTableWidgetItem(di.author.getName());
					itemAuthor.setToolTip(di.author.toString());
					
					listDocuments.setItem(row,0,itemAuthor);
					listDocuments.setItem(row,1,new QTableWidgetItem(QTutil.formatDateTime(di.dateCreate)));
					listDocuments.setItem(row,2,new QTableWidgetItem(""+e.score));
					listDocuments.setItem(row,3,new QTableWidgetItem(signedStateString(di.revstatus.getSignedState())));
					listDocuments.setItem(row,4,itemExistLocal);
					listDocuments.setItem(row,5,itemExistRemote);
					listDocuments.setItem(row,6,itemModified);
					listDocuments.setItem(row,7,itemConflict);
					listDocuments.setItem(row,8,new QTableWidgetItem(di.title));
					// The row's DocumentID lives only here; every selection lookup reads it back
					// from column 0.
					listDocuments.item(row,0).setData(Qt.ItemDataRole.UserRole, di.documentID);
					// setFlags replaces all flags, so cells are selectable, enabled and draggable
					// but, without ItemIsEditable, never editable in place.
					for(int i=0;i<listDocuments.columnCount();i++)
						listDocuments.item(row, i).setFlags(
								ItemFlag.ItemIsSelectable, ItemFlag.ItemIsEnabled, ItemFlag.ItemIsDragEnabled);
				}
				
				// Turning sorting back on re-sorts the filled rows by the current sort column,
				// then widths are recomputed for the new contents.
				listDocuments.setSortingEnabled(true);
				resizeTableColumns();
			}
		});
	}
	
	/**
	 * If the search throws, the error is shown and the empty collection is still passed on, so the
	 * table ends up cleared rather than showing stale rows.
	 */
	public void updateListOfDocuments() {
		updater.update(new Runnable(){
			public void run() {
				Collection<DocumentSearchResultEntry> infos=new LinkedList<DocumentSearchResultEntry>();
				try {
					infos.addAll(client.searchDocuments(lastQuery));
				} catch (IOException e1) {
					printError("An error occured when trying to refresh the document list", e1);
				}
				updateListOfDocuments(infos);
			}
		});
	}
	
	/**
	 * Maps the three known signed states to translated labels; any other value throws, which stops
	 * a table rebuild at that row.
	 */
	public String signedStateString(SignedState s) {
		String s1;
		if(s==SignedState.Signed)
			s1=tr("Signed");
		else if(s==SignedState.Unsigned)
			s1=tr("Unsigned");
		else if(s==SignedState.Witnessed)
			s1=tr("Witnessed");
		else 
			throw new RuntimeException("Unhandled signed state");
		return s1;
	}
	
	/**
	 * Exists.NO leaves the cell without an icon; only its sort level tells it apart.
	 */
	private void setIconExistRemote(QTableWidgetItem item, Exists e) {
		if(e==Exists.YES)
			item.setIcon(iconDocStoredCompleteRemote);
		else if(e==Exists.PARTIAL)
			item.setIcon(iconDocStoredPartialRemote);
	}
	
	private void setIconExistLocal(QTableWidgetItem item, Exists e) {
		if(e==Exists.YES)
			item.setIcon(iconDocStoredCompleteLocal);
		else if(e==Exists.PARTIAL)
			item.setIcon(iconDocStoredPartialLocal);
	}
	
	/**
	 * Set up sort priorities
	 */
	private int sortableLevelExist(Exists e) {
		// YES gives 0, PARTIAL gives 1, NO gives 2, so an ascending sort lists complete copies
		// first and missing ones last.
		return e==Exists.YES?0:(e==Exists.PARTIAL?1:2);
	}
	
	/**
	 * Builds a fresh DocumentInfo from the current author profile and opens it in a window;
	 * nothing is stored here. Without an author only an error is shown.
	 */
	@SuppressWarnings("unused")
	public void actionNewDocument() {
		AuthorProfile ai=client.getCurrentUserProfile();
		if(ai==null) {
			printError(strErrorNoCurAuthor);
		} else {
			DocumentInfo info=ai.createNewDocumentInfo();
			LabstoryDocument doc=new LabstoryDocument(info);
			displayDocument(client, doc);
		}
	}
	
	/**
	 * Requires exactly one selected document; it is loaded in a background task and turned into a
	 * new document by newFromTemplate.
	 */
	@SuppressWarnings("unused")
	public void actionNewFromTemplate() {
		Set<DocumentID> ids=getSelectedDocuments();
		if(ids.size()!=1) {
			printError(strErrorSelectOneDocument);
		} else {
			// The ID is read from the current row's column 0 rather than from the selection set.
			final DocumentID id=(DocumentID)listDocuments.item(listDocuments.currentRow(),0).data(Qt.ItemDataRole.UserRole);
			QDownloadProgressDialog.runDialog(new QBackgroundTask(){public void run(){
				try {
					// The task itself is passed to getDocument along with the ID.
					LabstoryDocument doc=client.getDocument(id, this);
					newFromTemplate(client, DocumentOverviewPane.this, doc);
				} catch (IOException e) {
					printError(strErrorLoadingDocument, e);
				}
			}});
			
		}
	}
	
	
	/**
	 * Runs on the GUI thread through invokeAndWait, so background tasks can call it. If an author
	 * is selected, replaces doc.info with a new info derived from the template's info and the
	 * current author, then opens the document; otherwise it does nothing after the check's own
	 * message.
	 */
	static void newFromTemplate(final Client client, final QWidget source, final LabstoryDocument doc) {
		QApplication.invokeAndWait(new Runnable(){public void run(){
			if(QTutil.checkAuthorSelected(client,source)) {
				AuthorProfile ai=client.getCurrentUserProfile();
				doc.info=DocumentInfo.newFromTemplate(ai, doc.info);
				displayDocument(client, doc);
			}
		}});
	}
	
	
	
	@SuppressWarnings("unused")
	public void actionAskSign() {
		askAttention(ATTN_SIGN);
	}

	@SuppressWarnings("unused")
	public void actionAskAttention() {
		askAttention(ATTN_ATTN);
	}
	
	/**request someone to sign a document or have a look at it*/
	private void askAttention(int type) {
		// Stops early, each time with a message, when offline or when no author is selected, and
		// with an error when nothing is selected.
		if(!checkConnected()) return;
		if(!checkAuthorSelected()) return;
		AuthorID from=client.getCurrentUserProfile().authorID;
		Set<DocumentID> docs=getSelectedDocuments();
		if(docs.isEmpty()) {
			printError(strErrorNoDocumentSelected);
			return;
		}
		
		try {
			Collection<AuthorID> authors=DialogSelectRecipients.openDialog(client);
			// A null result means the recipient dialog was cancelled; nothing is sent.
			if(authors==null) return;
			// One notification per document and recipient: two documents and three recipients send
			// six. The first IOException stops all remaining uploads.
			for(DocumentID did : docs)
				for(AuthorID to : authors) {
					Notification n;
					if(type==ATTN_SIGN)
						n=new NotificationRequestSignature(from, to, did);
					else
						n=new NotificationRequestAttention(from, to, did);
					// The notification is uploaded under the ID it calculates for itself.
					client.conn.uploadNotification(n.calculateID(), n);
				}
		} catch (IOException e) {
			printError(strErrorSendingNotification, e);
		}
	}
	
	/**
	 * Each selected cell is mapped to its row's column-0 ID; the set turns the nine cells of a
	 * selected row into one entry. Returns an empty set when nothing is selected.
	 */
	public Set<DocumentID> getSelectedDocuments() {
		Set<DocumentID> rows=new HashSet<DocumentID>();
		for(QTableWidgetItem i: listDocuments.selectedItems())
			rows.add((DocumentID)listDocuments.item(i.row(),0).data(Qt.ItemDataRole.UserRole));
		return rows;
	}

	/**
	 * Deletes the selected documents on the server after a Yes; the first IOException stops the
	 * remaining deletions. The list is refreshed in every case, including when No is chosen.
	 */
	@SuppressWarnings("unused")
	public void actionDeleteRemoteDocument() {
		if(!checkConnected()) return;


		Set<DocumentID> rows=getSelectedDocuments();
		if(!rows.isEmpty()) {

			QMessageBox.StandardButton ret=QMessageBox.information(this, QtProgramInfo.programName, 
					tr("Do you really want to delete selected documents at the server?"),
					QMessageBox.StandardButton.Yes,QMessageBox.StandardButton.No);

			if(ret==QMessageBox.StandardButton.Yes) {

				try {
					for(DocumentID id : rows) {
						client.conn.removeDocument(id);
					}
				} catch (IOException e) {
					printError(strErrorDeletingDocument, e);
				}
			}
		}
		updateListOfDocuments();
	}
	
	/**
	 * Same flow as the server deletion, but removes the documents from local storage and needs no
	 * connection.
	 */
	@SuppressWarnings("unused")
	public void actionDeleteDocument() {
		Set<DocumentID> rows=getSelectedDocuments();
		if(!rows.isEmpty()) {
			
			QMessageBox.StandardButton ret=QMessageBox.information(this, QtProgramInfo.programName, 
					tr("Do you really want to delete selected documents?"),
					QMessageBox.StandardButton.Yes,QMessageBox.StandardButton.No);
			
			if(ret==QMessageBox.StandardButton.Yes) {
				
				try {
					for(DocumentID id : rows) 
						client.removeDocumentLocally(id);
				} catch (IOException e) {
					printError(strErrorDeletingDocument, e);
				}
			}
		}
		updateListOfDocuments();
	}
	
	/**
	 * One selected document asks for a file name; several ask for a directory, and each document
	 * is written there under its suggested PDF name. Cancelling a dialog does nothing, and one
	 * IOException stops the remaining exports.
	 */
	@SuppressWarnings("unused")
	public void actionExportPDF() {
		final Set<DocumentID> rows=getSelectedDocuments();
		if(!rows.isEmpty()) {
			if(rows.size()==1) {
				final DocumentID did=rows.iterator().next();
				final File f=QTutil.saveFileDialog(this, tr("Name of exported document"), QTutil.suggestedPDFname(did), "pdf", 
						QTutil.buildFileDialogSupportedFormatsFilter("Portable Document Format", Arrays.asList("pdf")));
				if(f!=null) {
					QDownloadProgressDialog.runDialog(new QBackgroundTask(){public void run(){
						try {
							LabstoryDocument doc=client.getDocument(did, this);
							LabstoryQtPDF.outputPDF(DocumentOverviewPane.this, client, doc, f);
						} catch (IOException e) {
							printError(tr("Error writing PDF"), e);
						}
					}});
				}
			} else {
				final File fDirectory=QTutil.openExistingDirectoryDialog(this, tr("Location of all exported documents"), tr("Save"));
				if(fDirectory!=null) {
					QDownloadProgressDialog.runDialog(new QBackgroundTask(){public void run(){
						try {
							for(DocumentID did : rows) {
								LabstoryDocument doc=client.getDocument(did, this);
								LabstoryQtPDF.outputPDF(DocumentOverviewPane.this, client, doc, new File(fDirectory, QTutil.suggestedPDFname(did)));
							}
						} catch (IOException e) {
							printError(tr("Error writing PDF"), e);
						}
					}});
				}
			}
		}
	}
	
	/**
	 * One printer dialog serves all selected documents; each is then loaded and printed in turn in
	 * a single background task, and a load failure stops the rest.
	 */
	@SuppressWarnings("unused")
	public void actionPrint() {
		final Set<DocumentID> rows=getSelectedDocuments();
		if(!rows.isEmpty()) {
			final QPrinter printer=LabstoryQtPDF.openPrintDialog(this);
			if(printer!=null) {
				QDownloadProgressDialog.runDialog(new QBackgroundTask(){public void run(){
					try {
						for(DocumentID did : rows) {
							LabstoryDocument doc=client.getDocument(did, this);
							LabstoryQtPDF pdf=new LabstoryQtPDF(client,doc);
							pdf.print(printer);
						}
					} catch (IOException e) {
						printError(tr("Error writing PDF"), e);
					}
				}});
			}
		}
	}

	
	/**
	 * Needs exactly one selected document. The current permissions are fetched, edited in the
	 * dialog (null means cancelled), and both the old and new permissions are passed to the
	 * server.
	 */
	@SuppressWarnings("unused")
	public void actionDocumentPermissions() {
		Set<DocumentID> rows=getSelectedDocuments();
		if(rows.size()==1) {
			DocumentID id=rows.iterator().next();
			DocumentPermission dp;
			try {
				dp = client.conn.getDocumentPermissions(id);
			} catch (IOException e) {
				printError(strErrorFetchingPermissions, e);
				return;
			}
			DocumentPermission newdp = DocumentPermissionsDialog.run(client, dp);
			if(newdp!=null) {
				try {
					client.conn.setPermissionsForDocument(id, dp, newdp);
				} catch (IOException e) {
					printError(tr("Error storing permissions"), e);
				}
			}
		} else 
			printError(strErrorSelectOneDocument);
	}
	
	/**
	 * Bound to double-click; opens the document of the current row.
	 */
	@SuppressWarnings("unused")
	public void actionOpenDocument() {
		DocumentID id=(DocumentID)listDocuments.item(listDocuments.currentRow(),0).data(Qt.ItemDataRole.UserRole);
		displayDocument(this,client, id);
	}

	/**
	 * Reads from local storage and prints each of the document's objects, in index order, to
	 * standard error.
	 */
	@SuppressWarnings("unused")
	public void actionWriteDocumentToLog() {
		try {
			DocumentID id=(DocumentID)listDocuments.item(listDocuments.currentRow(),0).data(Qt.ItemDataRole.UserRole);
			if(id!=null) {
				LabstoryDocument doc=client.storage.getDocument(id);
				for(int i=0;i<doc.getObjectCount();i++) {
					DocumentObject ob=doc.getObjectByIndex(i);
					System.err.println(DocumentIO.tfForObject(ob));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads all selected documents in one background task and opens a single DialogSignMultiple
	 * for them on the GUI thread. If any load fails, no dialog opens.
	 */
	@SuppressWarnings("unused")
	public void actionSign() {
		final Set<DocumentID> docs=getSelectedDocuments();
		if(!docs.isEmpty()) {
			QDownloadProgressDialog.runDialog(new QBackgroundTask(){public void run(){
				try {
					final List<LabstoryDocument> d=new LinkedList<LabstoryDocument>();
					for(DocumentID id : docs) { 
						LabstoryDocument doc=client.getDocument(id, this);
						d.add(doc);
					}
					QApplication.invokeLater(new Runnable() {
						public void run() {
							new DialogSignMultiple(client, d);
						}
					});
				} catch (IOException e) {
					printError(strErrorLoadingDocument, e);
				}
			}});
		}
	}
	

	/**
	 * Loads the document in the background, then decides on the GUI thread: null shows not found,
	 * a template asks whether to create a new document from it, and anything else opens it
	 * directly.
	 */
	public static void displayDocument(final QWidget source,final Client client,final DocumentID id) {
		// Translated before the task starts so the inner classes can capture it as a final local.
		final String strDocumentNotFound=QCoreApplication.translate("qtutil", "Document not found");
		QDownloadProgressDialog.runDialog(new QBackgroundTask() {
			public void run() {
				try {
					final LabstoryDocument doc=client.getDocument(id, this);
					QApplication.invokeLater(new Runnable(){public void run(){
						if(doc==null) 
							QTutil.printError(source, strDocumentNotFound, null);
						else if(doc.info.isTemplate) {
							QMessageBox.StandardButton ret=QMessageBox.information(source, QtProgramInfo.programName, 
									QCoreApplication.translate("labstory", "You are about to open a template. Would you prefer to create a new document from it?"),
									new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No), 
									QMessageBox.StandardButton.Yes);
							if(ret==QMessageBox.StandardButton.Yes) 
								newFromTemplate(client, source,doc);
							else
								displayDocument(client, doc);
						} else
							displayDocument(client, doc);
					}});
				} catch (IOException e) {
					QTutil.printError(source, strErrorLoadingDocument, e);
				}
			}
		});
	}
	
	/**
	 * Opens a DocumentWindow of 600 by 500 pixels; invokeAndWait makes a caller on a background
	 * thread wait until the window is shown.
	 */
	static void displayDocument(final Client client, final LabstoryDocument doc) {
		QApplication.invokeAndWait(new Runnable(){public void run() {
			DocumentWindow dview=new DocumentWindow(client, doc);
			dview.resize(600,500);
			dview.show();
		}});
	}
	
	/**
	 * Commits local changes for each selected document; a document with nothing to commit shows
	 * its own message, while an IOException stops the loop. The list is refreshed afterwards so
	 * the modified column updates.
	 */
	@SuppressWarnings("unused")
	public void actionCommit() {
		if(!checkAuthorSelected()) return;
		
		Set<DocumentID> selectedDocuments=getSelectedDocuments();
		try {
			for(DocumentID id : selectedDocuments)
				if(!client.commitChangesLocally(id))
					printError(tr("The document contains no changes to commit"));
		} catch (IOException e) {
			printError(tr("Error committing document"), e);
		}
		updateListOfDocuments();
	}
 
	/**
	 * Both overloads show the error with this pane as parent.
	 */
	public void printError(String text) {
		QTutil.printError(this, text);
	}
	public void printError(String text, Exception e) {
		QTutil.printError(this, text, e);
	}
	/**
	 * Display error if there is no author and return whether there is one selected or not
	 */
	private boolean checkAuthorSelected() {
		// Reports the missing author and returns false; callers return or fail on false.
		if(client.getCurrentUserProfile()==null) {
			printError(strErrorNoCurAuthor);
			return false;
		}
		return true;
	}

	/**
	 * A null connection means offline; reports it and returns false.
	 */
	private boolean checkConnected() {
		if(client.conn==null) {
			printError(tr("Not connected to server"));
			return false;
		}
		return true;
	}

	@SuppressWarnings("unused")
	public void actionRefresh() {
		updateListOfDocuments();
	}

	/**
	 * Documents with uncommitted changes are committed before upload, which needs a selected
	 * author. Both failures are raised as IOException, so the loop stops and the message includes
	 * the reason. The listener only prints progress.
	 */
	@SuppressWarnings("unused")
	public void actionUploadSelected() {
		if(checkConnected()) {
			TaskListener listener=new TaskListener(){
				public void taskUpdate(Task d) {System.out.println("upd");}
				public void taskFinished(Task d) {System.out.println("finished");}};
			Set<DocumentID> selectedDocuments=getSelectedDocuments();
			try {
				for(DocumentID id : selectedDocuments) {
					// Only modified documents are committed; unmodified ones are uploaded as they
					// are.
					if(client.storage.getRevisionStatus(id).isModified()) {
						if(!checkAuthorSelected()) throw new IOException(tr("No author selected"));
						if(!client.commitChangesLocally(id)) throw new IOException(tr("Error committing changes"));
					}
					client.conn.uploadDocument(client, listener, id);
				}
			} catch (IOException e) {
				printError(tr("Error uploading documents")+": "+e.getMessage(), e);
			}
		}
		updateListOfDocuments();
	}

	/**
	 * Requests a download for each selected document; the first IOException stops the rest.
	 */
	@SuppressWarnings("unused")
	public void actionDownloadSelected() {
		if(!checkConnected()) return;

		Set<DocumentID> ids = getSelectedDocuments();
		try {
			TaskListener listener=new TaskListener(){
				public void taskUpdate(Task d) {System.out.println("upd");}
				public void taskFinished(Task d) {System.out.println("finished downloading");}};
			for(DocumentID id : ids) {				
				client.conn.downloadDocument(client, listener, id);
			}
		} catch (IOException e) {
			printError(tr("Error downloading documents"), e);
		}
	}


	/**
	 * Collects every document from a search with a null query that is partial or missing on either
	 * side or modified locally. Example: local YES, remote NO, unmodified is uploaded only; local
	 * NO, remote YES is downloaded only; complete on both sides and modified is committed,
	 * downloaded, then uploaded.
	 */
	@SuppressWarnings("unused")
	public void actionSynchronizeAll() {
		TaskListener listener=new TaskListener(){
			public void taskUpdate(Task d) {System.out.println("upd");}
			public void taskFinished(Task d) {System.out.println("finished");}};

		try {
			LinkedList<DocumentID> documentsToSynch=new LinkedList<DocumentID>();
			// A document on one side only is only sent to the other side.
			Set<DocumentID> onlyLocal=new HashSet<DocumentID>(), onlyRemote=new HashSet<DocumentID>();
			boolean needCommit=false;
			Collection<DocumentSearchResultEntry> col = client.searchDocuments(null);
			for(DocumentSearchResultEntry e : col) {
				// Documents stored partially on either side or on one side only, and documents
				// changed locally, are synchronized. Documents complete on both sides and unchanged
				// are skipped.
				DocumentID id=e.doc.documentID;
				// The && skips reading revision status for documents with no local copy.
				boolean modified=e.existLocal!=Exists.NO && client.storage.getRevisionStatus(id).isModified();
				if(e.existLocal!=Exists.YES || e.existRemote!=Exists.YES || modified) {
					documentsToSynch.add(id);
					if(modified)
						needCommit=true;
					// A document can be missing on at most one side; a document only on one side
					// is transferred in one direction.
					if(e.existRemote==Exists.NO)
						onlyLocal.add(id);
					if(e.existLocal==Exists.NO)
						onlyRemote.add(id);
				}
			}
			
			System.out.println("To commit: "+documentsToSynch);

			boolean autoCommit=true;
			// The question is asked only when some candidate has uncommitted changes; otherwise
			// autoCommit stays true.
			if(needCommit) {
				QMessageBox.StandardButton ret=QMessageBox.information(this, QtProgramInfo.programName, 
						tr("There are uncommitted documents. Do you wish to commit and upload these as well?"),
						QMessageBox.StandardButton.Yes,QMessageBox.StandardButton.No);
				if(ret==QMessageBox.StandardButton.Yes)
					autoCommit=true;
				else
					autoCommit=false;
			}

			// Reached after the commit question, so a user may be asked about commits even when
			// the list is empty.
			if(documentsToSynch.isEmpty()) {
				printError(tr("All documents already synchronized"));
				return;
			} else {
				for(DocumentID id : documentsToSynch) {
					boolean doSynch=true;
					// A modified local document is committed first if the user agreed; if not,
					// doSynch is cleared and it is neither downloaded nor uploaded.
					if(!onlyRemote.contains(id) && client.storage.getRevisionStatus(id).isModified()) {
						if(autoCommit) {
							if(!checkAuthorSelected()) 
								throw new IOException(tr("No author selected"));
							if(!client.commitChangesLocally(id)) 
								throw new IOException(tr("Error committing changes"));
						} else 
							doSynch=false;
					} 
					if(doSynch) {
						// Download runs before upload; a document present on both sides gets both.
						if(!onlyLocal.contains(id))
							client.conn.downloadDocument(client, listener, id);
						if(!onlyRemote.contains(id))
							client.conn.uploadDocument(client, listener, id);
					}
				}
			}
		} catch (IOException e) {
			printError(tr("Error synchronizing"), e);
		}
	}

	
	/**
	 * Asks for confirmation, then reverts each selected document; the first document with nothing
	 * to revert shows a message and stops the loop. The list is refreshed after a Yes even if the
	 * loop stopped early.
	 */
	@SuppressWarnings("unused")
	public void actionRevertChanges() {
		Set<DocumentID> ids=getSelectedDocuments();
		if(ids.isEmpty()) 
			printError(tr(strErrorSelectADocument));
		else {
			QMessageBox.StandardButton ret=QMessageBox.information(this, QtProgramInfo.programName, 
					strConfirmRevert,
					QMessageBox.StandardButton.Yes,QMessageBox.StandardButton.No);
			
			if(ret==QMessageBox.StandardButton.Yes) {
				try {
					for(DocumentID id : ids) 
						if(!client.revertLocalChanges(id)) {
							printError(tr("There are no changes since last commit to revert"));
							break;
						}
				} catch (IOException e) {
					printError(tr("Error reverting document"), e);
				}
				updateListOfDocuments();
			}
		}
	}
	
	/**
	 * Opens a 600 by 500 revision editor only when exactly one document is selected.
	 */
	@SuppressWarnings("unused")
	public void actionVersionGraph() {
		Set<DocumentID> ids=getSelectedDocuments();
		if(ids.size()==1) {
			WindowRevisionsEditor w=new WindowRevisionsEditor(client, ids.iterator().next());
			w.resize(600, 500);
			w.show();
		} else
			printError(tr(strErrorSelectOneDocument));
	}
	
	/**
	 * Table item that sorts by an integer level instead of its text. operator_less is Qt Jambi's
	 * override of the item's less-than used by sorting, and it casts the other item, so it relies
	 * on every cell in its column being of this type, as in columns 4 to 7.
	 */
	private class SortableQTableWidgetItem extends QTableWidgetItem {
		public int map;
		public SortableQTableWidgetItem(int level) {map=level;}
		public boolean operator_less(QTableWidgetItem other) {
			SortableQTableWidgetItem o=(SortableQTableWidgetItem)other;
			return map<o.map;
		}
	}

	 /** Implementation of {@link SearchParametersListener#searchParametersChanged(DocumentQuery)}*/
	public void searchParametersChanged(DocumentQuery q) {
		// Stores the new query and refreshes right away, so the table always reflects the latest
		// search parameters.
		lastQuery=q;
		updateListOfDocuments();
	}
	/**
	 * Returns the query last used for a refresh, or null if none has been stored.
	 */
	public DocumentQuery getCurrentQuery() {
		return lastQuery;
	}

	/**
	 * Runs through invokeLater, so it may be called from any thread. Refreshes the list, toggles
	 * the server buttons by whether a connection exists, and shows a message when state holds an
	 * error: a specific one for a bad password, a general one otherwise.
	 */
	public void eventConnectionChanged(final IOException state) {
		QApplication.invokeLater(new Runnable() {
			public void run() {
				updateListOfDocuments();
				boolean enable;
				if(client.conn!=null)
					enable=true;
				else
					enable=false;
				for(QWidget w : widgetsForServer) 
					w.setEnabled(enable);
		
				if(state!=null && state instanceof BadPasswordException)
					printError(tr("Bad password"));
				else if(state!=null)
					printError(tr("Failed to connect to server"));
			}
		});
	}

	public void authorChanged() {
		// Rereads the query from the search panel instead of keeping lastQuery, then refreshes.
		lastQuery=searchPanel.getQuery();
		updateListOfDocuments();
	}
}
