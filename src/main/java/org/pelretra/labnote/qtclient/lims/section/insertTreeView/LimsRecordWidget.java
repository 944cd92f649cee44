/*
 * Shows one LIMS table record as a bordered box with a label and editor row per attribute, a
 * selection checkbox and, unless read-only, a delete button and a menu for creating subrecords.
 * Editors write straight into the record's value table. Each edit is then pushed to the child
 * record widgets registered through addChildWidget. Each child copies its foreign-key values from
 * the parent record, hides those attributes, and passes any change further down. Deletion,
 * subrecord creation and edits are reported to the listener.
 */
package org.pelretra.labnote.qtclient.lims.section.insertTreeView;

import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;

import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsIdGenerator;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.lims.section.LimsValueWidget;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class LimsRecordWidget extends QGroupBox {
	private  final QIcon iconRemove = new QIcon(QtLabstoryResource.remove);
	private     LimsTableRecord            record       = new LimsTableRecord();
	private     DocumentObjectLimsTableDeclaration tableDecl = new DocumentObjectLimsTableDeclaration();
	/**
	 * Attributes of this record whose values are supplied by a parent record through a foreign
	 * key; they are kept out of the displayed rows.
	 */
	private     HashSet<LimsAttributeID> parentAttributes = new HashSet<LimsAttributeID>();
	/**
	 * Child widgets that are notified by pushChangesDown; filled only by addChildWidget.
	 */
	private     LinkedList<LimsRecordWidget> subRecordWidgets = new LinkedList<LimsRecordWidget>();
	
	/**
	 * One label and editor pair for a single attribute; if the table declaration lacks the
	 * attribute, a bare declaration is used whose long name is the short name.
	 */
	public class AttrRow {
		QLabel      	 lShortName;
		LimsValueWidget      editor;
		
		
		public AttrRow(LimsAttributeID shortName) {
			LimsAttributeDeclaration attrDecl = null;
			if (tableDecl != null)
				attrDecl = tableDecl.getAttribute(shortName);
			if (attrDecl == null) {
				attrDecl = new LimsAttributeDeclaration();
				attrDecl.longName = shortName.getShortName();
			}
			LimsAttributeValue thisValue = record.valueTable.get(shortName);
			lShortName = new QLabel(attrDecl.longName);
			lShortName.setToolTip(attrDecl.description);
			
			LimsForeignKey pickFk = null;
			if (tableDecl != null) {
				// If several foreign keys contain the attribute, the last one in the list is
				// passed to the editor.
				for (LimsForeignKey fk : tableDecl.foreignKeys) {
					if (fk.getFromKeys().contains(shortName)) {
						pickFk = fk;
					}
				}
			}
			
			// setValue stores the edited value in the record itself. editEvent pushes it to child
			// widgets before notifying the listener, so children are in sync when the listener
			// reacts.
			editor = new LimsValueWidget(limsManager, thisValue, attrDecl, readOnly, shortName, pickFk) {
				public void setValue(org.pelretra.labnote.client.lims.types.LimsAttributeValue value) {
					record.valueTable.put(shortName, value);
				};
				public void editEvent() {
					pushChangesDown();
					objectHasBeenEdited();
				};
				public void enterEvent() {
				};
			};
		}
		
		/**
		 * The widgets are hidden and taken out of the grid before disposal is scheduled, so the
		 * grid no longer lays them out while they wait to be deleted.
		 */
		public void removeLayout() {
			lShortName.setVisible(false);
			editor.setVisible(false);
			layoutRows.removeWidget(lShortName);
			layoutRows.removeWidget(editor);
			lShortName.disposeLater();
			editor.disposeLater();
		}
		
		public void addWidget(int curRow) {
			layoutRows.addWidget(lShortName, curRow, 0);
			layoutRows.addWidget(editor, curRow, 1);
		}
	}

	private LinkedList<AttrRow>    listRows     = new LinkedList<LimsRecordWidget.AttrRow>();
	private QGridLayout	            layoutRows   = new QGridLayout();
	private boolean                 isSelected   = false;

	public interface TableInsertWidgetListener {
		public void deleted();
		public void addedRecord();
		public void objectHasBeenEdited();
		public LabstoryDocument getDocument();
	}
	
	private TableInsertWidgetListener listener;
	private ForeignTableSource parent;
	
	private boolean readOnly;
	private LimsIdGenerator idGenerator;
	
	private QCheckBox  cbSelected;
	private QPushButton bDelete;
	private QPushButton bCreateChild;
	private LimsTableManager limsManager;
	
	public LimsRecordWidget(LimsTableManager limsManager, ForeignTableSource insertSection, LimsTableRecord record, 
			DocumentObjectLimsTableDeclaration tableDecl, 
			TableInsertWidgetListener listener, boolean readOnly, LimsIdGenerator idGenerator) {
		super();
		this.record = record;
		this.tableDecl = tableDecl;
		
		this.listener = listener;
		this.parent = insertSection;
		this.readOnly = readOnly;
		this.idGenerator = idGenerator;
		this.limsManager = limsManager;
		
		// Field initializers have already run, so listRows and layoutRows exist here; the rows are
		// built before layoutRows is placed in hlayout.
		updateSectionContent();
		
		setStyleSheet("QGroupBox { border-style: outset; border-width: 1px; border-color: gray;}");
		
		layoutRows.setSpacing(0);
		layoutRows.setMargin(3);

		QHBoxLayout hlayout = new QHBoxLayout();
		hlayout.addLayout(layoutRows);
		hlayout.setSpacing(0);
		hlayout.setMargin(3);
		
		cbSelected = new QCheckBox();
		cbSelected.clicked.connect(this, "actionSelect()");
		
		QVBoxLayout totlayout = new QVBoxLayout();
		// Only editable widgets get the header line with checkbox, record label and buttons; a
		// read-only widget puts the checkbox beside the attribute grid instead.
		if (!readOnly) {
			bDelete = new QPushButton(iconRemove, "");
			bDelete.clicked.connect(this, "actionDelete()");

			bCreateChild = new QPushButton(new QIcon(QtLabstoryResource.obLimsRecordInsert), tr("Create subrecord"));
			updateCreateChildMenu();
		
			QHBoxLayout ul = new QHBoxLayout();
			ul.addWidget(cbSelected);
			ul.addWidget(new QLabel(record.instanceForTable.toString()));
			ul.addStretch();
			ul.addWidget(bCreateChild);
			ul.addWidget(bDelete);
			ul.setSpacing(3);
			ul.setMargin(0);
			totlayout.addLayout(ul);
		}
		else {
			hlayout.addWidget(cbSelected);
		}
		totlayout.addLayout(hlayout);
		
		totlayout.setSpacing(0);
		totlayout.setMargin(0);
		setLayout(totlayout);
	}
	
	/**
	 * This constructor allows one to create a read only record box for tables /views for which no tableDeclaration is found.
	 */
	public LimsRecordWidget(LimsTableManager limsManager, LimsTableRecord record, DocumentObjectLimsTableDeclaration tableDecl) {
		// With readOnly true no header is built, so updateCreateChildMenu, which needs the null
		// parent, is never called.
		this(limsManager, null, record, tableDecl, null, true, null);
	}
	
	private void updateCreateChildMenu() {
		// Offers one menu entry per table that the source reports as referencing this record's
		// table, sorted; the button is hidden when there are none.
		LinkedList<LimsTableReference> childOptions = parent.getForeignTableRefs(record.instanceForTable);
		Collections.sort(childOptions);
		bCreateChild.setVisible(childOptions.isEmpty() == false);
		
		QMenu mCreateChild = new QMenu();
		for (final LimsTableReference e : childOptions) {
			String tableName = e.toString();
			
			QAction a = new QAction(tableName, mCreateChild) {
				// Creates the subrecord, appends it to this record and only tells the listener; no
				// widget is built for it here.
				public void add() {
					DocumentObjectLimsTableDeclaration newTableDecl = parent.getTableDeclarationFor(e);
					LimsTableRecord subrec = LimsTableRecord.createRecord(e, newTableDecl, idGenerator);
					record.subrecord.add(subrec);
					listener.addedRecord();
				}
			};
			mCreateChild.addAction(a);
			// The slot is looked up by name on the anonymous subclass, so add() must stay public
			// with exactly this signature.
			a.triggered.connect(a, "add()");
		}
		bCreateChild.setMenu(mCreateChild);		
	}

	public void actionDelete() {
		listener.deleted();
	}
	
	private void updateSectionContent() {
		
		for (AttrRow l : listRows) {
			l.removeLayout();
		}
		listRows.clear();
		
		LinkedList<LimsAttributeID> shortNames = new LinkedList<LimsAttributeID>();
		if (tableDecl != null) {
			// Declared attributes come first in declaration order, but only those the record
			// holds; undeclared record attributes follow. Example: declaration [a, b, c] and
			// record keys {c, a, x} give [a, c, x].
			shortNames.addAll(tableDecl.getAttributeList());
			shortNames.retainAll(record.valueTable.keySet());
			// add all entries to shortNames that are present in record.
			for (LimsAttributeID s : record.valueTable.keySet()) {
				if (!shortNames.contains(s)) {
					shortNames.add(s);
				}
			}
		}
		else {
			shortNames.addAll(record.valueTable.keySet());
		}
		// Parent-supplied attributes are removed last, whichever branch filled the list.
		shortNames.removeAll(parentAttributes);
		
		int curRow = 0;
		for (LimsAttributeID shortName : shortNames) {
			AttrRow row = new AttrRow(shortName);
			listRows.add(row);
			row.addWidget(curRow);
			curRow++;
		}
		
	}

	public void objectHasBeenEdited() {
		listener.objectHasBeenEdited();
	}

	public void pushChangesDown() {
		for (LimsRecordWidget sw : subRecordWidgets) {
			sw.parentRecordWidgetUpdated(this);
		}
	}

	/**
	 * This method is called by the parentRecordWidget to indicate that it has been updated.
	 * @return "true" if the subrecord actually was changed.
	 */
	public boolean parentRecordWidgetUpdated(LimsRecordWidget pw) {
		// For each foreign key of this table that references the parent's table, each
		// from-attribute here takes the value of its matching to-attribute in the parent record.
		LimsTableReference parentTableRef = pw.record.instanceForTable;
		boolean needUpdate = false;
		if (tableDecl != null) {
			for (LimsForeignKey fk : tableDecl.foreignKeys) {
				if (fk.getReferencedTable().equals(parentTableRef)) {
					for (LimsAttributeID fromAttr : fk.getFromKeys()) {
						LimsAttributeID toAttr = fk.getToKey(fromAttr);

						// check if the value changes in the parent object and then update.
						LimsAttributeValue oldValue = record.valueTable.get(fromAttr);
						LimsAttributeValue newValue = pw.record.valueTable.get(toAttr);
						
						// The first time an attribute becomes parent-supplied, a rebuild is needed
						// to hide its row even if its value is unchanged.
						if (parentAttributes.contains(fromAttr) == false) {
							needUpdate = true;
						}
						parentAttributes.add(fromAttr);
						
						// oldValue is dereferenced, so the record must already hold a value for
						// every from-attribute.
						if (oldValue.equals(newValue) == false) {
							needUpdate = true;
							record.valueTable.put(fromAttr, newValue);
						}
					}
				}
			}
		}
		
		// The rebuild and the cascade to grandchildren happen only on a change, so an unchanged
		// child ends the recursion for its branch.
		if (needUpdate) {
			updateSectionContent();
			pushChangesDown();
		}
		
		return needUpdate;
	}

	public void addChildWidget(LimsRecordWidget w) {
		subRecordWidgets.add(w);
		// Syncs the new child at once, so it fills and hides its foreign-key attributes before the
		// next edit.
		w.parentRecordWidgetUpdated(this);
	}

	public void actionSelect() {
		// The checkbox state is copied on each click, and isSelected returns that cached copy.
		isSelected = cbSelected.isChecked();
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public LimsTableRecord getRecord() {
		return record;
	}

}
