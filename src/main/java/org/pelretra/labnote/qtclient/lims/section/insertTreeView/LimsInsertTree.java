/*
 * Shows an insert-records object as a vertical tree of record widgets, one per record, with
 * subrecords nested behind branch-line widgets. init must run before setObject, because building
 * the tree uses the table manager and reports edits to the listener. Every structural change
 * rebuilds the whole view: updateContent disposes the previous layouts and widgets, assigns record
 * IDs when a document is set, and lays out every record again recursively. Each widget's delete
 * and add events modify the owning list, report an edit and trigger that rebuild.
 */
package org.pelretra.labnote.qtclient.lims.section.insertTreeView;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.HashSet;
import java.util.LinkedList;

import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsIdGenerator;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;

public class LimsInsertTree extends QWidget implements ForeignTableSource {
	private LabstoryDocument doc;
	private DocumentObjectLimsInsertRecords dob = new DocumentObjectLimsInsertRecords();
	private QVBoxLayout totRecLayout = new QVBoxLayout();
	/**
	 * Top-level record layouts and every created widget are kept so the next rebuild can remove
	 * and dispose of them.
	 */
	private LinkedList<QLayout> bottomsLayouts = new LinkedList<QLayout>();
	private LinkedList<QWidget> prevWidgets = new LinkedList<QWidget>();
	private LimsTableManager limsManager;
	public interface InsertTreeListener {
		public void edited();
	}
	InsertTreeListener editlistener;
	/**
	 * Read only when widgets are built, so setReadOnly takes effect at the next updateContent.
	 */
	private boolean readOnly = false;
	private LimsIdGenerator idGenerator;

	public void init(InsertTreeListener listener, LimsTableManager limsManager) {
		this.editlistener = listener;
		this.limsManager = limsManager;
		QVBoxLayout totlayout = new QVBoxLayout();
		totlayout.addLayout(totRecLayout);
		totlayout.setSpacing(0);
		totlayout.setContentsMargins(0, 0, 0, 0);
		this.setLayout(totlayout);
	}
	
	public void setObject(LabstoryDocument doc, DocumentObjectLimsInsertRecords dob, LimsIdGenerator idGenerator) {
		this.doc = doc;
		this.dob = dob;
		this.idGenerator = idGenerator;
		
		updateContent();
	}

	public LinkedList<LimsTableReference> getAvailableTableRefs() {
		LinkedList<LimsTableReference> childOptions = new LinkedList<LimsTableReference>();
		childOptions.addAll(limsManager.getTableNames());
		return childOptions;
	}

	public LinkedList<LimsTableReference> getForeignTableRefs(LimsTableReference ref) {
		// Copies the manager's list of tables that reference ref into a new list.
		LinkedList<LimsTableReference> childOptions = new LinkedList<LimsTableReference>(limsManager.getReferencingTables(ref));
		return childOptions;
	}
	
	public DocumentObjectLimsTableDeclaration getTableDeclarationFor(LimsTableReference ref) {
		return limsManager.getTableDeclaration(ref);
	}
	
	public void updateContent() {
		// Layouts are taken out of totRecLayout and widgets hidden at once, because disposeLater
		// frees them only later; this keeps the old tree from showing beside the new one.
		for (QLayout l : bottomsLayouts) {
			totRecLayout.removeItem(l);
			l.disposeLater();
		}
		for (QWidget l : prevWidgets) {
			l.setVisible(false);
			l.disposeLater();
		}
		bottomsLayouts.clear();
		prevWidgets.clear();
			
		// Record IDs are assigned across the document before widgets are built; with no document
		// set, this step is skipped.
		if (doc != null) LimsTableIndexer.assignRecordIDs(doc);
		
		// Clearing here limits getSelectedRecords to widgets of the current build.
		recordWidgets.clear();

		//Add record
		for (final LimsTableRecord r : dob.records) {
			QLayout childLayout = layoutRecursive(r, null, new LimsRecordWidget.TableInsertWidgetListener()
			{

				@Override
				public void deleted() {
					// Removing the record from the top-level list is the data change; the rebuild
					// then drops its widget and subtree.
					dob.records.remove(r);
					objectHasBeenEdited();
					updateContent();
				}

				@Override
				public void addedRecord() {
					objectHasBeenEdited();
					updateContent();
				}

				@Override
				public void objectHasBeenEdited() {
					LimsInsertTree.this.objectHasBeenEdited();
				}

				@Override
				public LabstoryDocument getDocument() {
					return doc;
				}
				
			});
			totRecLayout.addLayout(childLayout);
			bottomsLayouts.add(childLayout);
		}
	}

	private void objectHasBeenEdited() {
		editlistener.edited();
	}
	
	LinkedList<LimsRecordWidget> recordWidgets = new LinkedList<LimsRecordWidget>();
	
	/**
	 * @param record, Record to perform the operations for
	 * @param parentRecordWidget, parent record widget for current actual recursion level, null for top level
	 * @param listener, listener for events of the widget of this record
	 * @return Layout for the current table is returned
	 */
	private QLayout layoutRecursive(final LimsTableRecord record, LimsRecordWidget parentRecordWidget, LimsRecordWidget.TableInsertWidgetListener listener) {
		QVBoxLayout layout = new QVBoxLayout();
		layout.setSpacing(0);
		layout.setMargin(0);

		//Add record insertion here
		final LimsRecordWidget recordWidget = new LimsRecordWidget(limsManager, this, record, getTableDeclarationFor(record.instanceForTable), listener, readOnly, idGenerator);
		// Each widget is tracked in recordWidgets for selection and in prevWidgets for disposal on
		// the next rebuild; its declaration is looked up from the record's table.
		recordWidgets.add(recordWidget);
		layout.addWidget(recordWidget);
		prevWidgets.add(recordWidget);
		
		//Add parent reference
		if (parentRecordWidget != null) {
			// Links the child widget to its parent widget in addition to the layout nesting.
			parentRecordWidget.addChildWidget(recordWidget);
		}		

		// Leaf records get no sublayout.
		if (!record.subrecord.isEmpty())  {
			//Sublayout
			QVBoxLayout sublayout = new QVBoxLayout();
			sublayout.setSpacing(0);
			sublayout.setMargin(0);
			for (int i=0;i<record.subrecord.size();i++) {
				final LimsTableRecord subrec = record.subrecord.get(i);
				QLayout layChild = layoutRecursive(subrec, recordWidget, new LimsRecordWidget.TableInsertWidgetListener()
				{

					@Override
					public void deleted() {
						// Subrecord deletion also reports an edit, like top-level deletion,
						// before rebuilding.
						record.subrecord.remove(subrec);
						objectHasBeenEdited();
						updateContent();
					}

					@Override
					public void addedRecord() {
						objectHasBeenEdited();
						updateContent();
					}

					@Override
					public void objectHasBeenEdited() {
						LimsInsertTree.this.objectHasBeenEdited();
					}

					@Override
					public LabstoryDocument getDocument() {
						// Subrecord listeners return no document, unlike top-level ones, which
						// return the current document.
						return null;
					}
					
				});

				// The flag is true for every child except the last: with three subrecords it is
				// true, true, false.
				LimsTreeBranchLineWidget linew = new LimsTreeBranchLineWidget(i < record.subrecord.size()-1);
				prevWidgets.add(linew);
				// The branch line sits left of the child's layout, indenting its subtree one
				// level.
				QHBoxLayout onerow = new QHBoxLayout();
				onerow.addWidget(linew);
				onerow.addLayout(layChild);
				sublayout.addLayout(onerow);
			}
			layout.addLayout(sublayout);
		}
				
		return layout;
	}

	public void setReadOnly(boolean readOnlyValue) {
		this.readOnly = readOnlyValue;
	}

	public HashSet<LimsTableRecord> getSelectedRecords() {
		HashSet<LimsTableRecord> refs = new HashSet<LimsTableRecord>();
		for (LimsRecordWidget w : recordWidgets) {
			// Selection is read from the widgets themselves, so it covers records at every nesting
			// level.
			if (w.isSelected()) {
				refs.add(w.getRecord());
			}
		}
		return refs;
	}


}
