/*
 * Builds the panel where the user picks which LIMS tables to merge and in what order, adds
 * explicit cross-reference (foreign key) rows, and sets the two join options. Table rows and
 * foreign-key rows live in two lists that are mirrored into one vertical layout, with tables
 * first. Each change to those lists or to the check boxes emits queryChanged so that the owner can
 * rerun the query. getLimsView packs the current state into a LimsView, and setLimsView replays a
 * saved view through addTable and addForeignKey. The add-table menu is built from the manager's
 * table names at construction, and rebuilt whenever a documents-changed client event arrives.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.LinkedList;
import java.util.TreeMap;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsForeignKeyWithSource;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.qtclient.lims.section.decl.DialogCreateLimsForeignKey;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/** Contains the search query options for the LimsContentWidget.
 */
public class LimsContentWidgetSettings extends QWidget implements ClientEventListener {
	/**
	 * Icons shared by every RowTable of this panel, so each row does not load its own copy.
	 */
	private final QIcon iconRemoveTable = new QIcon(QtLabstoryResource.imgTableRemove);
    private final QIcon iconUp = new QIcon(QtLabstoryResource.moveUp);
    private final QIcon iconDown = new QIcon(QtLabstoryResource.moveDown);
	
    /**
     * The order of this list is both the order shown and the table order in the view that
     * getLimsView returns. RowTable.actionUp and actionDown reorder it.
     */
    private LinkedList<RowTable> rowTables = new LinkedList<RowTable>();
    
    /** Explicit defined foreign keys */
    private LinkedList<RowForeignKey> rowFK = new LinkedList<RowForeignKey>();
    
    /** Layout that contains all rows */
    private final QVBoxLayout layoutRows = new QVBoxLayout();
    
    /** add table button */
    private final QPushButton bAddTable = new QPushButton(new QIcon(QtLabstoryResource.imgTableAdd), tr("Add table"));
    
    /** For adding a foreign key relationship explicitly. */
    private final QPushButton bAddForeignKey = new QPushButton(new QIcon(QtLabstoryResource.imgTableCrossref), tr("Add cross-reference"));
    
    /** cross-reference ability */
    private final QCheckBox cbForeignKeys = new QCheckBox(tr("Use cross-references from table declarations automatically"));
    
    /** Whether to do a left outer join instead of an inner join. */
    private final QCheckBox cbOuterJoin = new QCheckBox(tr("Add N/A values if entry to merge is missing (left outer join)"));
    
    /** Emitted whenever the query settings change. */
    public final QSignalEmitter.Signal0 queryChanged = new QSignalEmitter.Signal0(this);
    
    /** Shown title of the view */
    public String viewName = "";
    
    /**
     * Resolved once from the client and used for table declarations, table names and the
     * foreign-key dialog.
     */
    private LimsTableManager limsManager;
    
    public LimsContentWidgetSettings(Client client) {
    	this.limsManager = LimsTableManagerBase.getBaseInstance(client);    	
    	// Must run after limsManager is set, because the menu is filled from
    	// limsManager.getTableNames().
    	buildAddTable();
    	
    	QHBoxLayout layoutButtons = new QHBoxLayout();
    	layoutButtons.addStretch();
    	layoutButtons.addWidget(bAddForeignKey);
    	layoutButtons.addWidget(bAddTable);
    	layoutButtons.addStretch();
    	layoutButtons.setSpacing(0);
    	layoutButtons.setMargin(0);
    	
        cbForeignKeys.setChecked(true);
        // Qt Jambi names the slot by string, so renaming actionSearch silently breaks this and the
        // other string connections.
        cbForeignKeys.stateChanged.connect(this, "actionSearch()");

        cbOuterJoin.setChecked(true);
        cbOuterJoin.stateChanged.connect(this, "actionSearch()");
        bAddForeignKey.clicked.connect(this, "actionAddForeignKey()");
        layoutRows.setSpacing(0);
        layoutRows.setMargin(0);
        
        QVBoxLayout layoutHow = new QVBoxLayout();
        layoutHow.addWidget(cbForeignKeys);
        layoutHow.addWidget(cbOuterJoin);
        layoutHow.setSpacing(0);
        layoutHow.setMargin(0);
        // layoutHow goes inside the "How to merge" frame; the widget's own layout is
        // settingsLayout.
    	
        QVBoxLayout settingsLayout = new QVBoxLayout();
        settingsLayout.addWidget(QTutil.withinTitledFrame(tr("Tables to merge"), layoutRows));
        settingsLayout.addLayout(layoutButtons);
        settingsLayout.addWidget(QTutil.withinTitledFrame(tr("How to merge"), layoutHow));
        settingsLayout.addStretch();
        settingsLayout.setSpacing(0);
        settingsLayout.setMargin(0);
        setLayout(settingsLayout);
        actionSearch();

        // Lets clientEvent rebuild the add-table menu when the document list changes.
        client.registerDocumentListListener(this);
    }
    
    /** Add explicit foreign key */
    public void addForeignKey(LimsForeignKeyWithSource fk) {
    	// Duplicates are not checked, so adding the same key twice gives two rows and two entries
    	// in the view. redoRowLayout keeps key rows below all table rows.
    	RowForeignKey row  = new RowForeignKey(fk);
    	rowFK.add(row);
    	redoRowLayout();
    	actionSearch();
    }
    
    /**
     * The same table can be added more than once, and each copy becomes its own row.
     */
    public void addTable(LimsTableReference ref) {
    	RowTable r = new RowTable(ref);
    	rowTables.add(r);
    	redoRowLayout();
    	actionSearch();
    }
    
    /** After a (scheme) change, redo the order of the rows, first the tables, then the cross-reference definitions */
    private void redoRowLayout() {
    	// A layout only appends, so all rows are taken out and put back in list order. For
    	// example, after actionUp turns [A,B,C] into [B,A,C], the layout then shows B above A.
    	for (RowTable r: rowTables)
    		layoutRows.removeWidget(r);
    	for (RowForeignKey r: rowFK)
    		layoutRows.removeWidget(r);
    	for (RowTable r: rowTables)
    		layoutRows.addWidget(r);
    	for (RowForeignKey r: rowFK)
    		layoutRows.addWidget(r);
    }

	/**
	 * Maps every column of every selected table to its declaration, keyed by (table reference,
	 * attribute id). Only table rows contribute; foreign-key rows add nothing. A table listed
	 * twice yields the same keys, so the later put overwrites the earlier one, with the same
	 * value.
	 */
	public TreeMap<LimsAttributeReference, LimsAttributeDeclaration> getAvailableColumns() {
		TreeMap<LimsAttributeReference, LimsAttributeDeclaration> mapColumns = new TreeMap<LimsAttributeReference, LimsAttributeDeclaration> ();
		// add all regular columns
		for (RowTable r: rowTables) {
			DocumentObjectLimsTableDeclaration tdecl = limsManager.getTableDeclaration(r.ref);
			for (LimsAttributeID shortName: tdecl.getAttributeList()) {
				LimsAttributeDeclaration adecl = tdecl.getAttribute(shortName);
				mapColumns.put(new LimsAttributeReference (r.ref, shortName), adecl);
			}
		}
		return mapColumns;
	}
	
	/**
	 * Opens the dialog and adds a row only if runDialog returns a key. A null result adds nothing
	 * and emits nothing. The source table is read from the dialog after it has closed.
	 */
	public void actionAddForeignKey() {
		DialogCreateLimsForeignKey dia = new DialogCreateLimsForeignKey(limsManager);
		LimsForeignKey fk = dia.runDialog();
		if (fk!=null) {
			addForeignKey(new LimsForeignKeyWithSource(dia.getFromTableRef(), fk));
		}
	}
	
    /** row for a foreign key relationship */
    public class RowForeignKey extends QWidget {
    	private QPushButton bDelete = new QPushButton(new QIcon(QtLabstoryResource.remove), "");
    	private LimsForeignKeyWithSource foreignkey;
    	
		public RowForeignKey(LimsForeignKeyWithSource fk) {
			this.foreignkey = fk;
			// The labels read, for example, "Foreign key: A (x, y)" and "-> B (z)".
			// commaSeparateOrNone formats the key lists, including empty ones.
			QLabel lLine1 = new QLabel(tr("Foreign key") + ": " + fk.getFromTable().toString() + " (" + LabnoteUtil.commaSeparateOrNone(fk.getFromKeys()) + ")");
			QLabel lLine2 = new QLabel("-> " + fk.getToTable().toString() + " (" + LabnoteUtil.commaSeparateOrNone(fk.getToKeys()) + ")");
			bDelete.clicked.connect(this, "actionDelete()");
			
			QVBoxLayout vlayout = new QVBoxLayout();
	    	vlayout.addWidget(lLine1);
	    	vlayout.addWidget(lLine2);
			
			QHBoxLayout layout = new QHBoxLayout();
			layout.addLayout(vlayout);
			layout.addStretch();
			layout.addWidget(bDelete);
			layout.setMargin(2);
			layout.setSpacing(2);
			setLayout(layout);
		}
		/**
		 * QLayout.removeWidget does not hide the widget, so it is hidden explicitly. The remaining
		 * rows are then relaid and the query rerun without this key.
		 */
		public void actionDelete() {
			layoutRows.removeWidget(this);
			rowFK.remove(this);
			setVisible(false);
			redoRowLayout();
			actionSearch();
		}
    }
    
    /** row for a table to use */
    public class RowTable extends QWidget {
    	private QPushButton bUp = new QPushButton(iconUp, "");
    	private QPushButton bDown = new QPushButton(iconDown, "");
    	/**
    	 * bRemove and ref are package-private. ref is read directly by the outer class in
    	 * getAvailableColumns and getLimsView.
    	 */
    	QPushButton bRemove = new QPushButton(iconRemoveTable, "");
    	LimsTableReference ref;
    	public RowTable(LimsTableReference ref) {
    		this.ref = ref;
    		// String concatenation calls ref.toString(), or gives "null" for a null ref.
    		QLabel ltitle = new QLabel("" + ref);		
        	QHBoxLayout layout = new QHBoxLayout();
        	layout.addWidget(ltitle);
        	layout.addStretch();
        	layout.addWidget(bUp);
        	layout.addWidget(bDown);
        	layout.addWidget(bRemove);
        	layout.setSpacing(0);
        	layout.setMargin(0);
        	bRemove.clicked.connect(this, "actionRemove()");
        	bUp.clicked.connect(this, "actionUp()");
        	bDown.clicked.connect(this, "actionDown()");
    		setLayout(layout);
    	}
    	
    	/**
    	 * The row is hidden because removeWidget leaves it visible, and the query then runs
    	 * without this table.
    	 */
    	public void actionRemove() {
    		layoutRows.removeWidget(this);
    		rowTables.remove(this);
    		setVisible(false);
    		actionSearch();
    	}
    	
		/**
		 * Moves this row one place earlier. For C at index 2 of [A,B,C], it removes index 2 and
		 * inserts at 1, giving [A,C,B]. The first row (i = 0) does nothing.
		 */
		public void actionUp() {
			int i = rowTables.indexOf(this);
			if (i>0) {
				rowTables.remove(i);
				rowTables.add(i-1, this);
				redoRowLayout();
				actionSearch();
			}
		}
		
		/**
		 * Moves this row down by moving the next row up. For B at index 1 of [A,B,C], it removes C
		 * from index 2 and inserts it at 1, giving [A,C,B]. The last row does nothing.
		 */
		public void actionDown() {
			int i = rowTables.indexOf(this);
			if (i< rowTables.size()-1) {
				RowTable other = rowTables.remove(i+1);
				rowTables.add(i, other);
				redoRowLayout();
				actionSearch();
			}
		}
    }

    /**
     * Creates a new menu on each call, with one action per table name. Each anonymous QAction
     * captures its own final reference e, so triggering it adds exactly that table. setMenu then
     * replaces the button's previous menu.
     */
    public void buildAddTable() {
        LinkedList<LimsTableReference> childOptions = new LinkedList<LimsTableReference>(limsManager.getTableNames());
        QMenu mCreateChild = new QMenu();
        for (final LimsTableReference e: childOptions) {
        	String tableName = e.toString();
        	
            QAction a = new QAction(tableName, mCreateChild) {
            	public void add() {
            		LimsContentWidgetSettings.this.addTable(e);
            	}
            };
            
            mCreateChild.addAction(a);
            // Connects to add() on the action itself by its string name, so that method must stay
            // public and keep this name.
            a.triggered.connect(a, "add()");
        }
        bAddTable.setMenu(mCreateChild);
    }
    
    /**
     * Each settings change ends here, and receivers of queryChanged rerun the search.
     */
    public  void actionSearch() {
    	queryChanged.emit();
    }
    
    public void printError(String text) {
        QTutil.printError(this, text);
    }
    
    public void printError(String text, Exception e) {
        QTutil.printError(this, text, e);
    }

	@Override
	public void clientEvent(ClientEvent event) {
		// Only document-list changes matter here, since they can add or remove table declarations;
		// all other events are ignored.
		if (event instanceof ClientEventDocumentsChanged) {
			buildAddTable();
		}
	}

	/**
	 * Tables and keys are copied in row order, together with the two check box states and the
	 * current name.
	 */
	public LimsView getLimsView() {
		LimsView view = new LimsView();
		for(RowTable r: rowTables)
			view.tables.add(r.ref);
		for(RowForeignKey r: rowFK)
			view.keys.add(r.foreignkey);
		view.implicitForeignKeys = cbForeignKeys.isChecked();
		view.outerJoin = cbOuterJoin.isChecked();
		view.name = viewName;
		return view;
	}
	
	/** Set current context (tables, columns,keys) according to a view. */
	public void setLimsView(LimsView view) {
		// Rows are added to any rows already present rather than replacing them. Each addTable and
		// addForeignKey call emits queryChanged, and these emissions happen before viewName is
		// set.
		for(LimsTableReference ref: view.tables)
			addTable(ref);
		for(LimsForeignKeyWithSource key: view.keys)
			addForeignKey(key);
		cbForeignKeys.setChecked(view.implicitForeignKeys);
		cbOuterJoin.setChecked(view.outerJoin);
		viewName = view.name;
	}
}
