/*
 * Edits a list of LIMS records inside a document and shows them either as a tree or, when
 * getAllEqualTableRef finds one shared table, as a table. init creates the LimsManagerQt, both
 * views and the button row, and setObject attaches the document object together with an ID
 * generator built from the object's DocumentObjectID. Every change goes through
 * updateSectionContent, which reassigns record IDs, rebuilds the print-label and add/import menus
 * and chooses the view. Records are added one at a time from the Add record menu, or in bulk by
 * importing a table whose column names match attribute short names; both paths are skipped when
 * QTutil.checkIsSigned returns true.
 */
package org.pelretra.labnote.qtclient.lims.section;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsIdGenerator;
import org.pelretra.labnote.client.lims.objects.LimsLabelDatasource;
import org.pelretra.labnote.client.lims.objects.LimsLabelDesign;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.docsection.table.DialogTableImportExport;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.lims.LimsManagerQt;
import org.pelretra.labnote.qtclient.lims.barcode.PrintGenericLabelQt;
import org.pelretra.labnote.qtclient.lims.section.insertTableView.LimsInsertTableWidget;
import org.pelretra.labnote.qtclient.lims.section.insertTreeView.LimsInsertTree;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocSectionLimsInsertRecords extends DocSection {
	/**
	 * Built in setObject and handed to every record created here; it stays null until setObject
	 * runs.
	 */
	private LimsIdGenerator idGenerator;

	private LimsInsertTableWidget insTable;

	private LimsTableManager limsManager ;
	


	private DocumentObjectLimsInsertRecords dob=new DocumentObjectLimsInsertRecords();
	

	private final String strShowAsTable=tr("Show records as table");
	private final String strShowAsTree=tr("Show records as tree");
	
	private QVBoxLayout totRecLayout=new QVBoxLayout();
	
	private QPushButton bAddRecord=new QPushButton(new QIcon(QtLabstoryResource.obLimsRecordInsert),tr("Add record"));
	private QPushButton bImport=new QPushButton(new QIcon(QtLabstoryResource.obLimsRecordInsert),tr("Import"));
	private QPushButton bDeleteRecord=new QPushButton(new QIcon(QtLabstoryResource.imgTableRemove),tr("Delete"));
	private QPushButton bPrintAll=new QPushButton(new QIcon(QtLabstoryResource.print),tr("Print labels"));

	/**
	 * True while the table view is shown; actionShowAsTableTree toggles it, and
	 * updateSectionContent may also flip it on its own.
	 */
	private boolean isShowingTable=false;
	private QPushButton bShowAsTableTree=new QPushButton();
	
	private LimsInsertTree insTree=new LimsInsertTree();

	public DocSectionLimsInsertRecords() {

		setSectionTitle(tr("LIMS Insert records"));

	}

	/**
	 * Fills the table widget only when there are records and all of them share one table;
	 * otherwise the widget keeps whatever it showed before.
	 */
	private void updateTableView(LimsTableManager limsManager) {
		if (!dob.records.isEmpty()) {
			
			//Only possible if all records belong to the same table
			LimsTableReference tableChoice=dob.getAllEqualTableRef();

			if (tableChoice!=null) {
				DocumentObjectLimsTableDeclaration tableDecl=new DocumentObjectLimsTableDeclaration();

				tableDecl=limsManager.getTableDeclaration(tableChoice);

				insTable.init(tableChoice,tableDecl,dob);

			}
		}
	}

	public void init(DocumentWindow w) {
		// The manager needs the window, so it cannot be created before init; the menus, the tree
		// and getTableDeclarationFor all depend on it.
		limsManager=new LimsManagerQt(w);
		
		insTable=new LimsInsertTableWidget(w.getClient());
		
		insTree.init(new LimsInsertTree.InsertTreeListener() {
			public void edited() {
				objectHasBeenEdited();
			}
		} ,limsManager);

		updateCreateRecordMenu();

		bShowAsTableTree.clicked.connect(this, "actionShowAsTableTree()");
		bDeleteRecord.clicked.connect(this, "actionDeleteRecord()");
		
		updatePrintLabelMenu();
		
		// This must run after limsManager and insTable exist, because updateSectionContent uses
		// both of them.
		updateSectionContent();


		QHBoxLayout blayout=new QHBoxLayout();
		blayout.setSpacing(0);
		blayout.setMargin(0);
		blayout.addWidget(bShowAsTableTree);
		blayout.addWidget(bPrintAll);
		blayout.addStretch();
		blayout.addWidget(bDeleteRecord);
		blayout.addWidget(bImport);
		blayout.addWidget(bAddRecord);


		// Both views sit in the same layout, and updateSectionContent hides whichever one is not
		// in use.
		totRecLayout.addWidget(insTree);
		totRecLayout.addWidget(insTable);

		QVBoxLayout totlayout=new QVBoxLayout();
		totlayout.addLayout(totRecLayout);
		totlayout.addLayout(blayout);

		setLayoutSection(totlayout);
	}

	public void setObject(DocumentObject dob) {
		this.dob=(DocumentObjectLimsInsertRecords)dob;
		DocumentObjectID obid=document.getDocumentObjectID(dob);
		// Records created later take their IDs from this generator, which is built from this
		// object's ID in the document.
		this.idGenerator=new LimsIdGenerator(obid);
		
		updateSectionContent();
	}

	public DocumentObject getDocumentObject() {
		return dob;
	}


	public void saveToObject() {
	}


	/**
	 * One printable label design, made up of its table and its index in that table's labelDesigns
	 * list. Equality and hashCode use only the table and the index, so two entries with the same
	 * pair are equal whatever their design; toString returns the design name.
	 */
	private class TableLabel {
		LimsTableReference ref;
		int index;
		LimsLabelDesign design;
		public TableLabel(LimsTableReference ref, int index,
				LimsLabelDesign design) {
			super();
			this.ref = ref;
			this.index = index;
			this.design = design;
		}
		
		public boolean equals(Object obj) {
			if (obj instanceof TableLabel) {
				TableLabel o=(TableLabel)obj;
				return ref.equals(o.ref) && (index==o.index);
			}
			return false;
		}
		
		public String toString() {
			return design.name;
		}
		
		public int hashCode() {
			return ref.hashCode()+index;
		}
	}
	
	/** print all labels with this definition */
	public void actionPrintAll(TableLabel label){
		// With no selection, every record of the label's table is printed, nested records
		// included; with a selection, only the selected records of that table are printed.
		// Example: 3 records of table A and 2 of table B, with one A record selected, prints 1
		// label.
		HashSet<LimsTableRecord> selectedRecords=getSelectedRecords();

		LinkedList<LimsTableRecord> recs=new LinkedList<LimsTableRecord>();
		if (selectedRecords.isEmpty()) {
			for(LimsTableRecord rec:dob.getAllRecordsRecursive()) {
				if (rec.instanceForTable.equals(label.ref))
					recs.add(rec);
			}
		} else {
			for(LimsTableRecord rec:dob.getAllRecordsRecursive()) {
				if (rec.instanceForTable.equals(label.ref) && selectedRecords.contains(rec) )
					recs.add(rec);
			}

		}
		// An empty result, for example when the selection holds only records of other tables,
		// shows an error instead of starting a print job.
		if (recs.isEmpty()) {
			QTutil.printError(this,tr("No labels to print"));
		} else {

			//this updates the ID of the record
			LimsTableIndexer.assignRecordIDs(document);


			// The IDs have just been reassigned, so the datasource sees current record IDs.
			PrintGenericLabelQt.tryPrint(label.design,new LimsLabelDatasource(recs));
		}

	}
	/**
	 * Rebuilds the Print labels drop-down from the label designs of every table that appears
	 * anywhere among the records, nested ones included. Tables without a declaration are skipped,
	 * and the button is hidden when no design is found.
	 */
	private void updatePrintLabelMenu() {
		LimsTableIndexer.assignRecordIDs(document);
		
		HashSet<LimsTableReference> tableRefs=new HashSet<LimsTableReference>();
		for(LimsTableRecord rec:dob.getAllRecordsRecursive()) {
			tableRefs.add(rec.instanceForTable);
		}

		LinkedList<TableLabel> labels=new LinkedList<TableLabel>();
		
		for(LimsTableReference ref:tableRefs) {
			DocumentObjectLimsTableDeclaration decl=limsManager.getTableDeclaration(ref);
			if (decl!=null) {
				for(int i=0;i<decl.labelDesigns.size();i++) {
					labels.add(new TableLabel(ref,i,decl.labelDesigns.get(i)));
				}
			}
		}

		
		if (labels.isEmpty()) {
			bPrintAll.setVisible(false);
		} else {
			bPrintAll.setVisible(true);
		}
		
		
		// Removes every slot from the button's clicked signal, so the button offers only the menu
		// set next.
		bPrintAll.clicked.disconnect();

		QMenu menu=new QMenu();
		bPrintAll.setMenu(menu);

		// Add a menu entry for each label design
		for(final TableLabel des:labels) {
			// Each action captures its own TableLabel through the final loop variable, and its
			// string-named print() slot passes that label to actionPrintAll.
			QAction a=new QAction(des.design.name,menu) {
				public void print() {actionPrintAll(des);}
			};
			menu.addAction(a);
			a.triggered.connect(a,"print()");
		}
		
	}


	public LinkedList<LimsTableReference> getAvailableTableRefs() {
		return new LinkedList<LimsTableReference>(limsManager.getTableNames());
	}
	public LinkedList<LimsTableReference> getForeignTableRefs(LimsTableReference ref) {
		LinkedList<LimsTableReference> childOptions=new LinkedList<LimsTableReference>(limsManager.getReferencingTables(ref));
		return childOptions;
	}
	public DocumentObjectLimsTableDeclaration getTableDeclarationFor(LimsTableReference ref) {
		return limsManager.getTableDeclaration(ref);
	}

	/**
	 * Central refresh that runs after every change, in this order: IDs first, then the print menu,
	 * then the choice of view, and the add menu last because it depends on isShowingTable.
	 */
	private void updateSectionContent() {
		LimsTableIndexer.assignRecordIDs(document);

		updatePrintLabelMenu();

		
		// The table view switches off by itself when records of different tables are present, and
		// switches on by itself once there are more than 50 records all from one table. Example:
		// 51 records of one table in tree view move to the table view, and adding a record of
		// another table moves them back to the tree. A manual switch to the tree with more than 50
		// such records therefore lasts only until the next refresh.
		if (isShowingTable) {
			int size=dob.records.size();
			if (size>0) {
				if (dob.getAllEqualTableRef()==null)
					isShowingTable=false;
			}
		} else {
			if (dob.records.size()>50 && dob.getAllEqualTableRef()!=null)
				isShowingTable=true;
		}

		if (isShowingTable) {
			
			bShowAsTableTree.setText(strShowAsTree);
			
			updateTableView(limsManager);
			insTable.setVisible(true);
			insTree.setVisible(false);
			// Delete is offered only in table view, because actionDeleteRecord acts on the table's
			// selection.
			bDeleteRecord.setVisible(true);
		} else {
			bShowAsTableTree.setText(strShowAsTable);
			
			// The tree is reloaded from the object every time this branch runs.
			insTree.setObject(document,dob, idGenerator);
			insTable.setVisible(false);
			insTree.setVisible(true);
			bDeleteRecord.setVisible(false);
		}

		updateCreateRecordMenu();
	}

	/**
	 * Reads the selection from whichever view is currently visible.
	 */
	public HashSet<LimsTableRecord> getSelectedRecords() {
		return isShowingTable?insTable.getSelectedRecords():insTree.getSelectedRecords();
	}

	/**
	 * Switching to the table is allowed only when there are no records or all of them belong to
	 * one table; switching back to the tree is always allowed.
	 */
	public void actionShowAsTableTree() {
		//Check if result can be shown as table
		if (isShowingTable || dob.records.isEmpty() ||
				dob.getAllEqualTableRef()!=null) {
			isShowingTable=!isShowingTable;
			updateSectionContent();
		} else {
			QTutil.printError(this,tr("Mixed types of records - cannot show as table"));
		}
	}

	/**
	 * Update menu to create child record
	 */
	private void updateCreateRecordMenu() {
		//Add childs
		LinkedList<LimsTableReference> childOptions=getAvailableTableRefs();
		// In table view with records, the add and import menus offer only the table of the first
		// record, so that the table view keeps a single table; otherwise every known table is
		// listed, sorted.
		if (isShowingTable && !dob.records.isEmpty()) {
			//Get the addable childs
			LimsTableRecord onerec=dob.records.iterator().next();
			childOptions=new LinkedList<LimsTableReference>();
			childOptions.add(onerec.instanceForTable);
		}

		Collections.sort(childOptions);
		QMenu mCreateChild=new QMenu();

		for(final LimsTableReference e:childOptions) {
			String text=e.toString();
			QAction action=new QAction(text,null) {
				public void add() {
					// The new record is built from the table declaration and the shared ID
					// generator, appended at the top level, marked as an edit and followed by a
					// full refresh.
					if (!QTutil.checkIsSigned(dob,DocSectionLimsInsertRecords.this)) {
						DocumentObjectLimsTableDeclaration newTableDecl=getTableDeclarationFor(e);
						LimsTableRecord subrec=LimsTableRecord.createRecord(e, newTableDecl, idGenerator);
						dob.records.add(subrec);
						objectHasBeenEdited();
						updateSectionContent();
					}
				}
			};
			mCreateChild.addAction(action);
			action.triggered.connect(action, "add()");
		}
		bAddRecord.setMenu(mCreateChild);		
		
		QMenu mImport=new QMenu();

		// The import menu offers the same table choices as the add menu.
		for(final LimsTableReference e:childOptions) {
			String text=e.toString();
			QAction action=new QAction(text,null) {
				public void add() {
					importTable(e);
				}
			};
			mImport.addAction(action);
			action.triggered.connect(action, "add()");
		}			
		bImport.setMenu(mImport);		
	}

	

	public void actionDeleteRecord() {
		insTable.deleteSelected();
	}


	/**
	 * Loads a table through DialogTableImportExport and turns each row into a new record of table
	 * e, matching columns to attributes by short name.
	 */
	public void importTable(final LimsTableReference e) {
		if (!QTutil.checkIsSigned(dob,this)) {
			DocumentObjectLimsTableDeclaration newTableDecl=getTableDeclarationFor(e);
			
			DocumentObjectTable table=new DocumentObjectTable();
			if (DialogTableImportExport.importTable(this, table)) {
				//Create mapping to table
				HashMap<LimsAttributeID, Integer> mapIdCol=new HashMap<LimsAttributeID, Integer>();
				for(LimsAttributeID aid:newTableDecl.getAttributeList()) {
					System.out.println("table col "+table.getColNames()+"   "+table.getNumColumns()+"   -"+aid.getShortName()+"-");
					
					
					// A column is matched by exact short name; a missing column reports an error
					// but does not stop the import.
					int index=table.getIndexOfColumn(aid.getShortName());
					if (index==-1)
						QTutil.printError(this,QCoreApplication.translate("labstory", "Missing column")+": "+aid.getShortName());
					else
						mapIdCol.put(aid,index);
				}
				
				//Import the data
				for(int row=0;row<table.getNumRows();row++) {
					// Attributes whose column was not found are stored as null. Example: a
					// declaration with attributes a and b and a file with only column a gives
					// records whose b is null.
					LimsTableRecord subrec=LimsTableRecord.createRecord(e, newTableDecl, idGenerator);
					
					//Import each column
					for(LimsAttributeID aid:newTableDecl.getAttributeList()) {
						Integer index=mapIdCol.get(aid);
						if (index==null) {
							subrec.valueTable.put(aid, null);
						} else {
							LimsAttributeValue value=table.getData(row,index);
							subrec.valueTable.put(aid, value);
						}
					}

					// Rows are appended at the top level in file order.
					dob.records.add(subrec);
				}
				System.out.println("done");
				objectHasBeenEdited();
				updateSectionContent();
			}
		}
	}

	public void setSignedInternal(boolean b) {
	}

	public void ensureVisible() {
	}

	@Override
	public void openSectionHelp() {
		QtProgramInfo.openHelpURL("docsection-lims-insert");
	}
}
