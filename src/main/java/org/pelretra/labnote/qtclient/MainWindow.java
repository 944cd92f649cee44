/*
 * Builds the program's top-level window: a tab widget holding the documents, database,
 * notifications, sharing and profile panes, plus a menu bar whose actions are wired to slots on
 * this class or on the documents pane. The window is also the client's event listener and
 * connection callback. Client events may arrive on any thread, so they are replayed on the Qt GUI
 * thread, where they refresh the connect menu item, the authors menu, the notification count or
 * the document list. Password requests from a connection are answered by running a modal dialog on
 * the GUI thread while the calling thread blocks until it returns. The constructor must build the
 * panes before the menu bar, and the menu bar before the first connection-state update.
 */
package org.pelretra.labnote.qtclient;

import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QActionGroup;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QDesktopServices;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QKeySequence;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMenuBar;
import com.trolltech.qt.gui.QResizeEvent;
import com.trolltech.qt.gui.QTabWidget;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.connection.ClientConnectionCallback;
import org.pelretra.labnote.client.connection.ClientToServerConnection;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventNotificationsChanged;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.exception.BadPasswordException;
import org.pelretra.labnote.client.exception.ServerConnectionFailedException;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.qtclient.connection.DialogAuthenticate;
import org.pelretra.labnote.qtclient.connection.ServerBookmarkWindow;
import org.pelretra.labnote.qtclient.docsection.chem.SearchChemWindow;
import org.pelretra.labnote.qtclient.document.DocumentOverviewPane;
import org.pelretra.labnote.qtclient.document.search.SearchParametersListener;
import org.pelretra.labnote.qtclient.giftfile.GiftFileWindow;
import org.pelretra.labnote.qtclient.lims.LimsOverviewPane;
import org.pelretra.labnote.qtclient.lims.barcode.ZebraLabelPrinter;
import org.pelretra.labnote.qtclient.notification.WidgetTabNotifications;
import org.pelretra.labnote.qtclient.permissions.RolePermissionsDialog;
import org.pelretra.labnote.qtclient.profiles.UserAttributesWindow;
import org.pelretra.labnote.qtclient.profiles.UserProfilesPane;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;
import org.pelretra.labnote.qtclient.smallutil.QDilutionDialog;
import org.pelretra.labnote.qtclient.smallutil.QDurationDialog;
import org.pelretra.labnote.qtclient.smallutil.QManualCountDialog;
import org.pelretra.labnote.qtclient.wizard.FirstTimeWizard;
import org.pelretra.labnote.util.Mutable;

/**
 * Main application window. It takes client events through clientEvent, serves password prompts
 * through fillPassword, and passes search queries to the documents pane.
 */
public class MainWindow extends QWidget implements ClientEventListener, ClientConnectionCallback, SearchParametersListener {

	/**
	 * Set by each constructor call, so it holds the most recently built window and stays null
	 * until one exists.
	 */
	private static MainWindow instance;
	
	/**
	 * Widgets whose enabled state eventConnectionChanged ties to whether client.conn is non-null,
	 * together with actionsForServer.
	 */
	private HashSet<QWidget> widgetsForServer=new HashSet<QWidget>();
	/**
	 * Menu actions that only make sense with a server connection. buildMenuBar fills this set
	 * once, and eventConnectionChanged enables or disables every entry on each connection change.
	 */
	private HashSet<QAction> actionsForServer=new HashSet<QAction>();

	private final QIcon iconPrint = new QIcon(QtLabstoryResource.print);
	private final QIcon iconRefresh = new QIcon(QtLabstoryResource.refresh);
	private final QIcon iconRemoveDocument = new QIcon(QtLabstoryResource.remove);
	private final QIcon iconConnect = new QIcon(QtLabstoryResource.serverConnect);
	private final QIcon iconDisconnect = new QIcon(QtLabstoryResource.serverDisconnect);
	private final QIcon iconSendNotification = new QIcon(QtLabstoryResource.notificationSend);
	
	//Texts
	private final String strNotifications=tr("Notifications");
	private final String strDocumentPermissions=tr("Document permissions");
	private final String strRolePerimissions=tr("Role permissions");
	private final String strNewDocument=tr("New document");
	private final String strNewDocumentFromTemplate=tr("New from template");
	private final String strSignDocument=tr("Sign");
	private final String strAskSignDocument=tr("Ask for signature");
	private final String strAskAttentionDocument=tr("Ask for attention");
	private final String strUploadSelected=tr("Upload");
	private final String strDownloadSelected=tr("Download");
	private final String strDeleteDocument=tr("Delete locally");
	private final String strDeleteRemoteDocument=tr("Delete remote document");
	private final String strRefresh=tr("Refresh");
	private final String strExportPDF=tr("Export PDF");
	private final String strPrint=tr("Print");
	private final String strSynchronizeAll=tr("Synchronize all");
	private final String strServerAdmin=tr("Admin");
	private final String strManageSessions=tr("Manage sessions");
	private final String strErrorFetchingPermissions=tr("Error retrieving permissions");
	private final String strServer=tr("Server");
	
	/**
	 * Top-level tab container. The notifications tab's index is kept in paneIDnotifications so its
	 * label can be rewritten later.
	 */
	private QTabWidget upperTabs=new QTabWidget();
	
	private final QMenuBar menuBar=new QMenuBar();
	private final QMenu mAuthor=new QMenu(tr("Author"));
	private final QMenu mServer=new QMenu(strServer);
	/**
	 * Created with empty text because eventConnectionChanged sets its text and icon from the
	 * current connection state. The same action either connects or disconnects, as actionConnect
	 * decides.
	 */
	private final QAction miConnectToServer=new QAction("",this);
	/**
	 * Holds one checkable action per selectable author. QActionGroup is exclusive by default, so
	 * at most one is checked, and actionSetAuthor reads the checked one.
	 */
	private QActionGroup authorsGroup=new QActionGroup(this);

	private Client client;

	private DocumentOverviewPane paneDocuments;
	private LimsOverviewPane paneLims;
	/**
	 * Tab index returned by addTab for the notifications pane. clientEvent uses it to put the live
	 * notification count in the tab label.
	 */
	private int paneIDnotifications;

	/**
	 * Constructor for the main window
	 * @param client The program state
	 */
	public MainWindow(Client client) {
		this.client=client;
		// Publishes this window through getInstance before any pane or menu exists, so callers
		// reached during construction see a partly built window.
		instance=this;
		
		// The documents pane must exist before buildMenuBar, because many menu actions connect
		// straight to its slots.
		paneDocuments = new DocumentOverviewPane(client);
		paneLims=new LimsOverviewPane(client);
		WidgetTabNotifications paneNotifications=new WidgetTabNotifications(client);
		LocalServerSettingsPane paneServer=new LocalServerSettingsPane(client);
		UserProfilesPane paneProfiles=new UserProfilesPane(client);
		
		upperTabs.addTab(paneDocuments, new QIcon(QtLabstoryResource.paneDocuments), tr("Documents"));
		upperTabs.addTab(paneLims, new QIcon(QtLabstoryResource.paneDatabase), tr("Database"));
		// Tabs are indexed from zero in insertion order, so this third tab gets index 2, and that
		// value is kept for relabelling.
		paneIDnotifications=upperTabs.addTab(paneNotifications, new QIcon(QtLabstoryResource.paneNotifications), strNotifications);
		upperTabs.addTab(paneServer, new QIcon(QtLabstoryResource.paneServer), tr("Share"));
		upperTabs.addTab(paneProfiles, new QIcon(QtLabstoryResource.paneProfiles), tr("Profiles"));
		
		// Routed through clientEvent, which defers the work with invokeLater. The tab text is
		// therefore set on the next event-loop pass, not inside the constructor.
		clientEvent(new ClientEventNotificationsChanged()); //Refresh notification text
		
		//Create layout
		QHBoxLayout totalLayout=new QHBoxLayout();
		setLayout(totalLayout);
		totalLayout.setContentsMargins(5, 5, 5, 5);
		totalLayout.addWidget(upperTabs);
		// Places the menu bar at the top of this widget's layout, since a plain QWidget has no
		// built-in menu bar.
		totalLayout.setMenuBar(menuBar);
		// Must run after the panes exist (slots connect to paneDocuments) and before
		// eventConnectionChanged (which walks actionsForServer).
		buildMenuBar();
		
		// A null state means no error dialog. This call only sets the initial connect text, icon
		// and enabled states.
		eventConnectionChanged(null);
		
		// From here on, client events reach clientEvent.
		client.registerDocumentListListener(this);
		// Lets the client ask this window for credentials via fillPassword.
		client.clientCallback=this;
		
		setWindowTitle(QtProgramInfo.programName);
		
		QtLabstoryResource.setWindowIcon(this);
		
		try {
			//Set stylesheet
			InputStream styleStream=getClass().getResourceAsStream("main.css");
			String stylesheet=LabnoteUtil.readStreamToString(styleStream);
			styleStream.close();
			
			setStyleSheet(stylesheet);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the window set by the last constructor call, or null if none was built yet.
	 */
	public static MainWindow getInstance() {
		return instance;
	}
	
	/**
	 * Creates every menu and connects each action's triggered signal to a slot named by string. Qt
	 * Jambi looks these names up on the target object, so renaming a target method also means
	 * changing its string here.
	 */
	public void buildMenuBar() {
		QMenu mClient=menuBar.addMenu(tr("&Client"));
		QAction miOpenExport=mClient.addAction(new QIcon(QtLabstoryResource.giftFile), tr("Open export file"));
		QAction miCreateExport=mClient.addAction(new QIcon(QtLabstoryResource.giftExport), tr("Create export file"));
		// The author submenu is attached here but filled by updateAuthorsMenu at the end of this
		// method.
		mClient.addMenu(mAuthor);
		QAction miClientSettings=mClient.addAction(tr("Client settings..."));
		QAction miExit=mClient.addAction(tr("E&xit"));
		
		miOpenExport.triggered.connect(this, "actionOpenGift()");
		miCreateExport.triggered.connect(this, "actionCreateNewGift()");
		
		QAction miNewDocument=new QAction(new QIcon(QtLabstoryResource.imgNewDocument),strNewDocument,this);
		QAction miNewDocumentFromTemplate=new QAction(new QIcon(QtLabstoryResource.imgNewDocumentFromTemplate),strNewDocumentFromTemplate,this);
		QAction miSign=new QAction(new QIcon(QtLabstoryResource.obSignature), strSignDocument, this);
		QAction miAskSign=new QAction(iconSendNotification, strAskSignDocument, this);
		QAction miAskAttention=new QAction(iconSendNotification, strAskAttentionDocument, this);
		QAction miDeleteDoc=new QAction(strDeleteDocument, this);
		QAction miExportPDF=new QAction(strExportPDF, this);
		QAction miPrint=new QAction(iconPrint, strPrint, this);
		// Binds the platform's standard "new" key sequence, and the next line the standard delete
		// key, so shortcuts follow platform conventions.
		miNewDocument.setShortcuts(QKeySequence.StandardKey.New);
		miDeleteDoc.setShortcuts(QKeySequence.StandardKey.Delete);
		
		QMenu mDocument=menuBar.addMenu(tr("&Document"));
		mDocument.addAction(miNewDocument);
		mDocument.addAction(miNewDocumentFromTemplate);
		mDocument.addAction(miSign);
		mDocument.addAction(miAskSign);
		mDocument.addAction(miAskAttention);
		mDocument.addAction(miDeleteDoc);
		mDocument.addAction(miExportPDF);
		mDocument.addAction(miPrint);
		
		// mServer is a field and not a local, because miConnectToServer, also a field, must be
		// added to it and later relabelled.
		menuBar.addMenu(mServer);
		mServer.addAction(miConnectToServer);
		QAction miRefresh=mServer.addAction(strRefresh);
		QAction miUploadSelected=mServer.addAction(new QIcon(QtLabstoryResource.upload), strUploadSelected);
		QAction miDownloadSelected=mServer.addAction(new QIcon(QtLabstoryResource.download), strDownloadSelected);
		QAction miSynchronizeAll=mServer.addAction(new QIcon(QtLabstoryResource.updownload), strSynchronizeAll);
		QAction miDocPermissions=mServer.addAction(new QIcon(QtLabstoryResource.permissions), strDocumentPermissions);
		QAction miRolePermissions=mServer.addAction(new QIcon(QtLabstoryResource.permissions), strRolePerimissions);
		QMenu mServerAdminMenu=mServer.addMenu(strServerAdmin);
		QAction miDeleteRemoteDocument=mServerAdminMenu.addAction(strDeleteRemoteDocument);
		QAction miManageSessions=mServerAdminMenu.addAction(strManageSessions);
		
		QMenu mVersionControl=menuBar.addMenu(tr("Version control"));
		QAction miVersionGraph=mVersionControl.addAction(tr("Version graph")+"...");
		QAction miCommit=mVersionControl.addAction(new QIcon(QtLabstoryResource.vcsCommit), "Commit");
		QAction miRevertChanges=mVersionControl.addAction(new QIcon(QtLabstoryResource.vcsRevert), tr("Revert changes"));
		
		
		QMenu mUtilities=menuBar.addMenu("Utilities");
		QAction miCounter=mUtilities.addAction(tr("Manual counter"));
		QAction miDuration=mUtilities.addAction(tr("Timer"));
		QAction miDilution=mUtilities.addAction(tr("Dilution calculator"));
		QAction miChemicalSearch=mUtilities.addAction(tr("Look up chemical compound"));
		
		QMenu mHelp=menuBar.addMenu(tr("&Help"));
		QAction miAbout=mHelp.addAction(tr("About"));
		QAction miOpenWebsite=mHelp.addAction(tr("Go to website"));
		QAction miReportBug=mHelp.addAction(tr("Report bug"));
		QMenu mAdvanced=mHelp.addMenu(tr("Advanced"));
		QAction mReindex=mAdvanced.addAction(tr("Reindex all documents"));
		QAction mRunWiz=mAdvanced.addAction(tr("Run first time wizard"));
		QAction mWriteToLog=mAdvanced.addAction("Write document to log");
		QAction mOpenLog=mAdvanced.addAction("Open log file");
		QAction mTestZebra=mAdvanced.addAction("Test zebra");

		mRunWiz.triggered.connect(this, "actionRunFirstTimeWizard()");
		// Many document actions target paneDocuments directly, so the selection they act on lives
		// in that pane, not in this window.
		mWriteToLog.triggered.connect(paneDocuments, "actionWriteDocumentToLog()");
		mOpenLog.triggered.connect(this, "actionOpenLog()");
		mTestZebra.triggered.connect(this, "actionPrintLabel()");

		miCounter.triggered.connect(this, "actionUtilCounter()");
		miDuration.triggered.connect(this, "actionUtilDuration()");
		miDilution.triggered.connect(this, "actionUtilDilution()");
		miChemicalSearch.triggered.connect(this, "actionUtilChemSearch()");

		mReindex.triggered.connect(this, "actionReindexDocuments()");

		miVersionGraph.triggered.connect(paneDocuments, "actionVersionGraph()");
		miCommit.triggered.connect(paneDocuments, "actionCommit()");
		miUploadSelected.triggered.connect(paneDocuments, "actionUploadSelected()");
		miDownloadSelected.triggered.connect(paneDocuments, "actionDownloadSelected()");
		miSynchronizeAll.triggered.connect(paneDocuments, "actionSynchronizeAll()");
		miRevertChanges.triggered.connect(paneDocuments, "actionRevertChanges()");
		miExit.triggered.connect(this, "actionExit()");
		miRolePermissions.triggered.connect(this, "actionManageRoles()");
		miClientSettings.triggered.connect(this, "actionClientSettings()");
		miAbout.triggered.connect(this, "actionAbout()");
		miOpenWebsite.triggered.connect(this, "actionOpenWebsite()");
		miReportBug.triggered.connect(this, "actionReportBug()");
		miNewDocument.triggered.connect(paneDocuments, "actionNewDocument()");
		miConnectToServer.triggered.connect(this, "actionConnect()");
		miNewDocumentFromTemplate.triggered.connect(paneDocuments, "actionNewFromTemplate()");
		miSign.triggered.connect(paneDocuments, "actionSign()");
		miAskSign.triggered.connect(paneDocuments,"actionAskSign()");
		miAskAttention.triggered.connect(paneDocuments,"actionAskAttention()");
		miDeleteDoc.triggered.connect(paneDocuments,"actionDeleteDocument()");
		miRefresh.triggered.connect(paneDocuments,"actionRefresh()");
		miExportPDF.triggered.connect(paneDocuments,"actionExportPDF()");
		miPrint.triggered.connect(paneDocuments,"actionPrint()");
		miDocPermissions.triggered.connect(paneDocuments,"actionDocumentPermissions()");
		miDeleteRemoteDocument.triggered.connect(paneDocuments, "actionDeleteRemoteDocument()");
		miManageSessions.triggered.connect(this, "actionManageSessions()");
		
		miRefresh.setIcon(iconRefresh);
		miDeleteDoc.setIcon(iconRemoveDocument);
		miDeleteRemoteDocument.setIcon(iconRemoveDocument);
		
		
		// Only these server actions are disabled while disconnected. Permission and local document
		// actions stay enabled and check the connection themselves where needed.
		actionsForServer.add(miRefresh);
		actionsForServer.add(miDownloadSelected);
		actionsForServer.add(miUploadSelected);
		actionsForServer.add(miSynchronizeAll);
		actionsForServer.add(miManageSessions);
		actionsForServer.add(miDeleteRemoteDocument);
		actionsForServer.add(miAskSign);
		actionsForServer.add(miAskAttention);

		// Fills the author submenu now that mAuthor is on the menu bar.
		updateAuthorsMenu();
	}
	
	public void actionRunFirstTimeWizard() {
		FirstTimeWizard.runWizard(client);
	}
	
	/**
	 * Rebuilds the author submenu from scratch. It runs once from buildMenuBar and again on every
	 * profiles-changed event, so old actions are removed from both the menu and the exclusive
	 * group first.
	 */
	public void updateAuthorsMenu() {
		for(QAction a : mAuthor.actions()) {
			mAuthor.removeAction(a);
		}
		//Generate list of authors and check the current one
		QAction miProfAttr=mAuthor.addAction(tr("My attributes..."));
		miProfAttr.triggered.connect(this, "actionProfileAttributes()");
		
		// Stale actions must also leave the group, or its exclusivity would still cover removed
		// entries.
		for(QAction a : authorsGroup.actions()) {
			authorsGroup.removeAction(a);
		}
		for(AuthorProfile ai : client.authorStorage.getAllAuthorProfiles()) {
			//Do not allow the selection of keys without secret part
			if(ai.key!=null && ai.key.hasSecretKey()) {
				// The action text is the author ID's string form, which actionSetAuthor turns back
				// into an ID with AuthorID.parseID. The two must round-trip.
				QAction mi=new QAction(ai.authorID.toString(), this);
				mAuthor.addAction(mi);
				mi.setCheckable(true);
				mi.setActionGroup(authorsGroup);
				// Pre-checks the entry matching the current profile. If none is selected, every
				// entry starts unchecked.
				if(client.getCurrentUserProfile()!=null && ai.authorID.equals(client.getCurrentUserProfile().authorID)) mi.setChecked(true);
				// All author actions share one slot, which finds the choice through the group's
				// checked action, not through the sender.
				mi.triggered.connect(this, "actionSetAuthor()");
			}
		}
	}

	public void actionProfileAttributes() {
		// QTutil.checkAuthorSelected guards the getCurrentUserProfile().authorID dereference on
		// the next line.
		if(QTutil.checkAuthorSelected(client,this)) {
			UserAttributesWindow w=new UserAttributesWindow(client,client.getCurrentUserProfile().authorID,null);
			w.show();
		}
	}
	
	public void printError(String text) {
		QTutil.printError(this, text);
	}
	
	public void printError(String text, Exception e) {
		QTutil.printError(this, text, e);
	}
	
	/**
	 * Unregisters the listener and then ends the whole JVM with status 0, so any other open
	 * windows close too.
	 */
	public void actionExit(){
		System.out.println("Exiting...");
		client.unregisterDocumentListListener(this);
		System.exit(0);
	}
	
	public void actionAbout() {
		new DialogAbout();
	}
	
	public void actionOpenWebsite() {
		// Null asks QtProgramInfo for its default help location, while actionReportBug passes a
		// relative path.
		QtProgramInfo.openHelpURL(null);
	}
	
	public void actionReportBug() {
		QtProgramInfo.openHelpURL("mantis/login_page.php");
	}
	public void actionManageProfiles() {
		UserProfilesPane w=new UserProfilesPane(client);
		w.show();
	}
	public void actionManageSessions() {
		// Returns false after showing an error when there is no connection, so the sessions window
		// only opens while connected.
		if(checkConnected()) {
			ServerSessionsWindow w=new ServerSessionsWindow(client);
			w.show();
		}
	}
	
	public void actionClientSettings() {
		ClientSettingsWindow w=new ClientSettingsWindow(client);
		w.show();
	}
	
	/**
	 * Fetches the current role permissions, lets the user edit them in a dialog, and sends the
	 * result back. A fetch failure shows an error and returns before the dialog appears.
	 */
	public void actionManageRoles() {
		if(checkConnected()) {
			Map<RoleID,RolePermission> map;
			try {
				map = client.conn.getRolePermissions();
			} catch (IOException e) {
				printError(strErrorFetchingPermissions,e);
				return;
			}
			try {
				Map<RoleID,RolePermission> newmap=RolePermissionsDialog.run(client, map);
				// A null result from the dialog means nothing is sent. Otherwise both the fetched
				// map and the edited one go to setPermissionsForRole.
				if(newmap!=null) {
					client.conn.setPermissionsForRole(client, map, newmap);
				}
			} catch (IOException e) {
				printError(tr("Error setting permissions"), e);
			}
		}
	}
	
	/**
	 * Reads the author from the exclusive group's checked action text, loads that profile from
	 * storage, and tells the documents pane the author changed.
	 */
	public void actionSetAuthor() {
		AuthorID ai=AuthorID.parseID(authorsGroup.checkedAction().text());
		client.setCurrentUserProfile(client.authorStorage.getProfile(ai));
		
		paneDocuments.authorChanged();
	}

	@Override
	public void closeEvent(QCloseEvent e) {
		// Closing the window exits the program through actionExit, not just this widget.
		actionExit();
	}

	/**
	 * client.conn decides the direction: with no connection a server bookmark window opens to
	 * choose one, otherwise the current connection is dropped.
	 */
	public void actionConnect() {
		if(client.conn==null) {
			new ServerBookmarkWindow(client).show();
		} else {
			client.disconnect(null);
		}
	}

	public void actionServerSetup() {
		LocalServerSettingsPane w=new LocalServerSettingsPane(client);
		w.show();
	}
	
	@Override
	public void searchParametersChanged(DocumentQuery q) {
		paneDocuments.searchParametersChanged(q);
	}

	@Override
	public void clientEvent(final ClientEvent event) {
		QApplication.invokeLater(new Runnable() {
			@Override
			public void run() {
				if(event instanceof ClientEventConnectionChanged) {
					eventConnectionChanged(((ClientEventConnectionChanged)event).getException());
				} else if(event instanceof ClientEventProfilesChanged) {
					updateAuthorsMenu();
					// A profile change can also change the current author, so the documents pane
					// is refreshed as for an author switch.
					paneDocuments.authorChanged(); //Also author has changed
				} else if(event instanceof ClientEventNotificationsChanged) {
					// With 3 live notification IDs the tab reads "Notifications (3)". The count is
					// recomputed on every notifications event.
					upperTabs.setTabText(paneIDnotifications,strNotifications+" ("+client.notificationStorage.getLiveIDs().size()+")");
				} else if(event instanceof ClientEventDocumentsChanged) {
					paneDocuments.updateListOfDocuments();
				}
			}
		});
	}

	/**
	 * Called when connection to server has changed
	 */
	private void eventConnectionChanged(IOException state) {
		String text;
		// The menu text follows client.isConnected(), while the enabled flags below follow
		// client.conn being non-null.
		if(client.isConnected()) {
			text=tr("Disconnect");
			miConnectToServer.setIcon(iconDisconnect);
		} else {
			text=tr("Connect to server");
			miConnectToServer.setIcon(iconConnect);
		}
		miConnectToServer.setText(text);

		paneDocuments.eventConnectionChanged(state);

		boolean enable;
		if(client.conn!=null) enable=true;
		else enable=false;
		for(QWidget w : widgetsForServer) w.setEnabled(enable);
		for(QAction w : actionsForServer) w.setEnabled(enable);
		
		//Write error messages
		if(state!=null) {
			if(state instanceof BadPasswordException) {
				printError(tr("Bad password"));
			} else if(state instanceof ServerConnectionFailedException) {
				printError(tr("Server connection interrupted"));
			} else {
				printError(tr("Failed to connect to server"));
			}
		}
	}

	@Override
	public AuthData fillPassword(final ClientToServerConnection conn, final Set<AuthMethod> methods, final long challenge) {
		// Released once the dialog has closed and its result is stored in adata, so acquire below
		// returns only after adata.value is set.
		final Semaphore sem=new Semaphore(0);
		final Mutable<AuthData> adata=new Mutable<AuthData>();
		QApplication.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				DialogAuthenticate dia=new DialogAuthenticate(client, conn, methods, challenge);
				// exec() is modal and returns only when the dialog closes.
				dia.exec();
				adata.value=dia.getAuthData();
				sem.release();
			}
		});
		try {
			sem.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return adata.value;
	}

	@Override
	public DocumentQuery getCurrentQuery() {
		return paneDocuments.getCurrentQuery();
	}
	
	/**
	 * Guard used by server-only actions. It shows a "not connected" error and returns false when
	 * client.conn is null.
	 */
	public boolean checkConnected() {
		if(client.conn==null) {
			printError(tr("Not connected to server"));
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	@QtBlockedSlot
	protected void resizeEvent(QResizeEvent e){
		super.resizeEvent(e);
		// Column widths are recomputed after the base resize so they fit the new table size.
		paneDocuments.resizeTableColumns();
	}
	
	public void actionOpenGift() {
		QFileDialog.Filter filter=new QFileDialog.Filter(tr("Labstory export files")+" (*.labgift)");
		// Qt returns an empty string when the dialog is cancelled, which the check below treats as
		// "do nothing".
		String filename=QFileDialog.getOpenFileName(this, tr("Import data"), null, filter);
		if(!filename.equals("")) {
			openGift(new File(filename));
		}
	}
	
	public void openGift(File f) {
		try {
			GiftFile gift=new GiftFile();
			// The file is read with the current user profile, and the export window opens only
			// after a successful read. IOExceptions are shown with their message.
			gift.readFile(f, client.getCurrentUserProfile());
			new GiftFileWindow(client, gift).show();
		} catch (IOException e) {
			QTutil.printError(this, tr("Error saving file")+": "+e.getMessage(), e);
		}
	}
	
	public void actionCreateNewGift() {
		new GiftFileWindow(client).show();
	}
	
	public void actionReindexDocuments() {
		try {
			// Reindexes every document in one call. An IOException stops it and shows its message.
			client.reindexAllDocuments();
		} catch (IOException e) {
			QTutil.printError(this, tr("Error indexing documents")+": "+e.getMessage(), e);
		}
	}

	public void actionUtilCounter() {
		QManualCountDialog.runDialog();
	}

	public void actionUtilDuration() {
		QDurationDialog.runDialog();
	}

	public void actionUtilDilution() {
		QDilutionDialog.runDialog();
	}

	public void actionUtilChemSearch() {
		new SearchChemWindow();
	}

	public void actionPrintLabel() {
		// Runs the label printer's test routine with this window as parent.
		ZebraLabelPrinter.test(this);
	}

	public void actionOpenLog() {
		// Opens the client's log file with the desktop's default handler for its type, using its
		// absolute local path.
		String s=ClientMain.qtlog.getAbsolutePath();
		QDesktopServices.openUrl(QUrl.fromLocalFile(s));
	}
}
