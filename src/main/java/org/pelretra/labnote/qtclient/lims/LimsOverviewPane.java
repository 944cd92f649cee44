/*
 * Builds a Qt panel with two framed lists: the LIMS tables known to the client's base table
 * manager, and the views kept as favourites in the user profile. Buttons and double clicks open
 * tables or views in new LimsContentWindow instances, download tables into the local cache or drop
 * them, and edit per-table short names and the continuous-copy flag through the manager's table
 * settings, which are then saved. Once fully built, the pane registers itself as a client listener
 * and refreshes the table list on document or connection changes and the view list on profile
 * changes. A QR scan resolves a record reference to a table and opens it in a matching favourite
 * view, or in a new view holding only that table.
 */
package org.pelretra.labnote.qtclient.lims;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.Collection;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.LimsTableSettings;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.lims.barcode.DialogScanQR;
import org.pelretra.labnote.qtclient.lims.contentView.LimsContentWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class LimsOverviewPane extends QWidget  implements ClientEventListener
	{
	/**
	 * Translated once and shared by both View buttons.
	 */
	private final String strView=this.tr("View");
	
	private final QPushButton bViewTable=new QPushButton(strView, this);
	private final QPushButton bCopyFromServer=new QPushButton(new QIcon(QtLabstoryResource.download), this.tr("Get cache from server"),this);
	private final QPushButton bEmptyCache=new QPushButton(new QIcon(QtLabstoryResource.remove), this.tr("Empty cache"),this);
	private final QPushButton bSetShortName=new QPushButton(this.tr("Set short name"),this);

	private final QPushButton bViewView=new QPushButton(strView, this);
	private final QPushButton bRemoveView=new QPushButton(new QIcon(QtLabstoryResource.remove), this.tr("Remove view"),this);
	private final QPushButton bScanQR=new QPushButton(new QIcon(QtLabstoryResource.imgQR), this.tr("Search by QR code"),this);

	/**
	 * Shows and sets continuousCopy for the selected tables; it is placed in the table button row
	 * below.
	 */
	private QCheckBox cbContinuousCopy=new QCheckBox(this.tr("Continuously copy"));
	private Client client;
	/**
	 * Base table manager for this client; every cache and settings call in the pane goes through
	 * it.
	 */
	private LimsTableManagerBase limsManager;
	private LimsTableListWidget listTables;
	private LimsViewListWidget listViews;



	
	public LimsOverviewPane(final Client client)
		{
		this.client=client;
		limsManager=LimsTableManagerBase.getBaseInstance(client);
		
		listTables=new LimsTableListWidget(client,limsManager);
		// Any change of table selection re-syncs the checkbox with the selected tables' settings.
		listTables.listTables.selectionModel().selectionChanged.connect(this, "actionListSelectionChanged()");
		// A double click acts like the View button and opens a table only when exactly one is
		// selected.
		listTables.listTables.doubleClicked.connect(this, "actionViewTable()");
		listViews=new LimsViewListWidget(client);
		listViews.listViews.doubleClicked.connect(this, "actionViewView()");
		
		
		
		bViewTable.clicked.connect(this, "actionViewTable()");
		bCopyFromServer.clicked.connect(this, "actionCopyFromServer()");
		bEmptyCache.clicked.connect(this, "actionEmptyCache()");
		bSetShortName.clicked.connect(this, "actionSetShortName()");
		cbContinuousCopy.clicked.connect(this, "actionCacheSettingChange()");

		bViewView.clicked.connect(this, "actionViewView()");
		bRemoveView.clicked.connect(this, "actionRemoveView()");
		bScanQR.clicked.connect(this, "actionScanQR()");

		
		QHBoxLayout layoutButtonsForTable=new QHBoxLayout();
		layoutButtonsForTable.addWidget(bViewTable);
		layoutButtonsForTable.addWidget(bSetShortName);
		layoutButtonsForTable.addWidget(bCopyFromServer);
		layoutButtonsForTable.addWidget(bEmptyCache);
		layoutButtonsForTable.addWidget(cbContinuousCopy);
		layoutButtonsForTable.addStretch();

		QHBoxLayout layoutButtonsForView=new QHBoxLayout();
		layoutButtonsForView.addWidget(bViewView);
		layoutButtonsForView.addWidget(bRemoveView);
		layoutButtonsForView.addStretch();
		layoutButtonsForView.addWidget(bScanQR);

		QVBoxLayout totalTableLayout=new QVBoxLayout();
		totalTableLayout.addWidget(listTables);
		totalTableLayout.addLayout(layoutButtonsForTable);
		totalTableLayout.setContentsMargins(5, 5, 5, 5);
		totalTableLayout.setSpacing(0);

		QVBoxLayout totalViewLayout=new QVBoxLayout();
		totalViewLayout.addWidget(listViews);
		totalViewLayout.addLayout(layoutButtonsForView);
		totalViewLayout.setContentsMargins(5, 5, 5, 5);
		totalViewLayout.setSpacing(0);
		
		QVBoxLayout totalLayout=new QVBoxLayout();
		totalLayout.addWidget(QTutil.withinTitledFrame(this.tr("Tables"),totalTableLayout));
		totalLayout.addWidget(QTutil.withinTitledFrame(this.tr("Views"),totalViewLayout));
		totalLayout.setContentsMargins(5, 5, 5, 5);
		totalLayout.setSpacing(0);

		
		this.setLayout(totalLayout);

		// Filled once here, because the listener only refreshes the list on later events.
		listTables.updateListOfTables();
		
		// Registered only after all lists and buttons exist, so clientEvent never runs against a
		// half-built pane.
		client.registerDocumentListListener(this);
		}
	
	

	
	
	
	//============View table
	
	
	public void actionViewTable()
		{
		//only open one.
		if(listTables.getCurrentlySelectedTables().size()==1)
			{
			// With zero or several tables selected, nothing opens.
			LimsTableReference ref=listTables.getCurrentlySelectedTables().iterator().next();
			openTable(ref);
			}
		}
	
	/**
	 * Open the given table in a separate content window
	 */
	public void openTable(LimsTableReference ref)
		{
		// Each call creates a new content window; the pane keeps no reference to it.
		LimsContentWindow w=new LimsContentWindow(client);
		w.addTable(ref);
		}

	
	
	//============Copy from server
	
	public void actionCopyFromServer()
		{
		// Nothing is downloaded unless QTutil.checkConnected approves the client.
		if(QTutil.checkConnected(client, this))
			{
			for(LimsTableReference ref:listTables.getCurrentlySelectedTables())
				{
				// The try sits inside the loop, so one failure is reported and the rest still
				// download; with three tables where the second fails, the first and third are
				// cached and one error is shown.
				try
					{
					limsManager.cacheTable(ref);
					}
				catch (IOException e)
					{
					e.printStackTrace();
					QTutil.printError(this, this.tr("Error downloading table")+": "+ref+" - "+e.getMessage());
					}
				}
			
			// Refreshed so the list shows the new cache state.
			listTables.updateListOfTables();
			}
		}
	
	
	//============Empty cache

	public void actionEmptyCache()
		{
		// A single try wraps the whole loop, so the first IOException stops the remaining uncache
		// calls and skips saveTableSettings.
		try
			{
			for(LimsTableReference ref:listTables.getCurrentlySelectedTables())
				{
				limsManager.uncacheTable(ref);
				}
			limsManager.saveTableSettings();
			}
		catch (IOException e)
			{
			e.printStackTrace();
			QTutil.printError(this, this.tr("Error clearing cache")+": "+e.getMessage());
			}
		// Runs whether or not an error occurred.
		listTables.updateListOfTables();
		}
	
	//============Shortname
	

	public void actionSetShortName()
		{
		if(listTables.getCurrentlySelectedTables().size()==1)
			{
			LimsTableReference ref=listTables.getCurrentlySelectedTables().iterator().next();
			// A null result leaves the settings untouched, though they are still saved below.
			String s=QInputDialog.getText(this, QtProgramInfo.programName, "Short name: ");
			if(s!=null)
				{
				// getCreateTableSettings makes a settings entry if the table has none; an empty
				// entry is stored as null, so typing nothing clears the short name.
				LimsTableSettings ts=limsManager.getCreateTableSettings(ref);
				if(s.equals(""))
					s=null;
				ts.shortName=s;
				}
				
			limsManager.saveTableSettings();
			}
		listTables.updateListOfTables();
		}

	
	//============Configure continuous copy
	

	public void actionListSelectionChanged()
		{
		// The checkbox is set once per selected table, so the last table in the iteration decides
		// what is shown; a table without settings shows the default of a new LimsTableSettings,
		// and an empty selection leaves the box unchanged.
		for(LimsTableReference ref:listTables.getCurrentlySelectedTables())
			{
			LimsTableSettings ts=limsManager.getTableSettings(ref);
			if(ts==null)
				ts=new LimsTableSettings();
			cbContinuousCopy.setChecked(ts.continuousCopy);
			}
		}

	public void actionCacheSettingChange()
		{
		// Applies the checkbox to every selected table, creating settings where none exist, and
		// then saves once; with nothing selected, only the save runs.
		for(LimsTableReference ref:listTables.getCurrentlySelectedTables())
			{
			LimsTableSettings ts=limsManager.getCreateTableSettings(ref);
			ts.continuousCopy=cbContinuousCopy.isChecked();
			}
		limsManager.saveTableSettings();
		}
	
	

	//============Views


	public void actionViewView()
		{
		//only open one
		if(listViews.getCurrentlySelectedViews().size()==1)
			{
			// Same single-selection rule as for tables.
			LimsView view=listViews.getCurrentlySelectedViews().iterator().next();
			openView(view);
			}
		}

	public void openView(LimsView view)
		{
		// A new window each time, showing the view's tables.
		LimsContentWindow w=new LimsContentWindow(client);
		w.setLimsView(view);
		}




	public void actionRemoveView()
		{
		try
			{
			// Runs only if QTutil.checkAuthorSelected approves; each selected view is removed from
			// the profile's favourites, and the profile is then stored once, with a storage
			// IOException shown as an error.
			if(QTutil.checkAuthorSelected(client, this))
				{
				for(LimsView view:listViews.getCurrentlySelectedViews())
					client.getCurrentUserProfile().removeFavourite(view);
				client.storeProfile(client.getCurrentUserProfile());
				}
			}
		catch (IOException e)
			{
			QTutil.printError(this, "Error saving profile", e);
			}
		}
	
	
	
	
	
	@Override
	public void clientEvent(ClientEvent event)
		{
		if(event instanceof ClientEventDocumentsChanged || event instanceof ClientEventConnectionChanged)
			{
			// The table refresh is deferred to the Qt event loop with invokeLater rather than run
			// inside the event call.
			QApplication.invokeLater(new Runnable(){public void run()
				{
				listTables.updateListOfTables();
				}});
			}
		else if(event instanceof ClientEventProfilesChanged)
			{
			// Unlike the table list, the view list is rebuilt right away, on the thread that
			// delivered the event.
			listViews.updateListOfViews();
			}
		}
	


	//============QR code

	public void actionScanQR()
		{
		String qr=DialogScanQR.runDia();
		
		// A null result means the scanned text could not be parsed as a record reference.
		RecordRefQR p=RecordRefQR.parseRecRef(qr);
		System.out.println(p);
		if(p==null)
			QTutil.printError(this, this.tr("Could not parse the QR code"));
		else
			{
			// The table is resolved from the record reference; null means no table was found for
			// the entry.
			p.tableRef=limsManager.getTableForInsert(p.recRef);
			if(p.tableRef==null)
				QTutil.printError(this, this.tr("Could not find table for entry"));
			else
				{
				//Find a favourite view containing the table
				if(client.getCurrentUserProfile()!=null)
					{
					// The first favourite view whose tables contain the resolved table is opened,
					// and the return ends the search.
					Collection<LimsView> views=client.getCurrentUserProfile().getFavourites(LimsView.class);
					for(LimsView view:views)
						if(view.tables.contains(p.tableRef))
							{
							openQR(view, p);
							return;
							}
					}
				
				//Did not find a view
				if(limsManager.getTableDeclarations().keySet().contains(p.tableRef))
					{
					LimsView view=new LimsView();
					view.tables.add(p.tableRef);
					openQR(view, p);
					}
				else
					QTutil.printError(this, this.tr("Cannot find referenced table")+": "+p.tableRef.toString());
				}
			}
		
		}
	
	/**
	 * Each call creates a new window and gives it the QR search before the view.
	 */
	private void openQR(LimsView view, RecordRefQR p)
		{
		LimsContentWindow w=new LimsContentWindow(client);
		w.setQRsearch(p);
		w.setLimsView(view);
		}

	}
