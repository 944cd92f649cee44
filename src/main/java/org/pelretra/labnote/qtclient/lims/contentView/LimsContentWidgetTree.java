/*
 * Shows a query result as a tree built by ResultSetTree, with a details panel for one selected
 * record below it. setResult rebuilds the tree model from the result's declarations, view and
 * result set, and reconnects selection changes to updateRecordWidget. It then refreshes the panel.
 * updateRecordWidget drops any old panel and, if anything is selected, shows a LimsRecordWidget
 * for one record from the selection. Both getters read the ResultSetTreeItem stored under UserRole
 * on each selected index.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QTreeView;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.ResultSetTree;
import org.pelretra.labnote.client.lims.resultset.ResultSetTreeItem;
import org.pelretra.labnote.qtclient.lims.section.insertTreeView.LimsRecordWidget;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/** used by LimsContentWidget to view results as a tree
 */
public class LimsContentWidgetTree extends QWidget {
	/**
	 * Public, and replaced with each result's query in updateTableContent.
	 */
	public LimsQuery query;
	private QWidget recw;
	private QTreeView treeView = new QTreeView();
	private QVBoxLayout totalLayout = new QVBoxLayout();
	private LimsView view = new LimsView();
	private LimsTableManager limsManager;
	
	public LimsContentWidgetTree(Client client, LimsTableManager limsManager) {
		this.limsManager = limsManager;
		treeView.header().hide();
		// Starts with an empty tree so the view has a model and selection model before any result
		// arrives.
		treeView.setModel(new QResultSetTreeModel(new ResultSetTree()));
		totalLayout.addWidget(treeView);
		setLayout(totalLayout);
        totalLayout.setContentsMargins(0,0,0,0);
        totalLayout.setSpacing(0);
	}

	/**
	 * A null recw means no panel is shown. The old panel is hidden as well as removed, because
	 * removeWidget alone leaves it on screen.
	 */
	public void updateRecordWidget() {
		if (recw!=null) {
			recw.setVisible(false);
			totalLayout.removeWidget(recw);
			recw = null;
		}
		System.err.println("update rec widget " + getSelectedRecords());
		Set<LimsTableRecord> set = getSelectedRecords();
		if (!set.isEmpty()) {
			// The set is a HashSet, so with several records selected, the one shown is whichever
			// the iterator returns first.
			LimsTableRecord record = set.iterator().next();
			DocumentObjectLimsTableDeclaration tableDecl = limsManager.getTableDeclaration(record.instanceForTable);
			recw = QTutil.withinTitledFrame(tr("Record data"), new LimsRecordWidget(limsManager, record, tableDecl));
			totalLayout.addWidget(recw);
		}
	}

	public void updateTableContent(LimsContentQueryResult result) {
		view = result.view;
		query = result.query;
		try {		
			ResultSetTree tree = new ResultSetTree();
			// If updateContent throws IOException, the old model and its connection stay, and the
			// trace goes to standard error.
			tree.updateContent(result.tableDeclarations, view, result.rs);
			treeView.setModel(new QResultSetTreeModel(tree));
			// Each new model brings a new selection model, so the connection must be made again
			// for every result.
			treeView.selectionModel().selectionChanged.connect(this, "updateRecordWidget()");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void printError(String text) {
		QTutil.printError(this, text);
	}
	
    public void printError(String text, Exception e) {
        QTutil.printError(this, text, e);
    }

	/**
	 * @return set of references to the selected cells. The references might be to the same
	 * cell, if a cell contains more than one reference.
	 */
	public Set<LimsRecordReference> getSelectedRecordReferences() {
		HashSet<LimsRecordReference> refs = new HashSet<LimsRecordReference>();
		for (QModelIndex i: treeView.selectionModel().selectedIndexes())  {
			// Items without a reference are skipped, and equal references collapse into one entry.
			ResultSetTreeItem item = (ResultSetTreeItem)((QResultSetTreeModel)treeView.model()).data(i, Qt.ItemDataRole.UserRole);
			if (item.reference!=null) {
				refs.add(item.reference);				
			}
		}
		return refs;
	}
	
	/**
	 * @return set of records of the selected cells.
	 */
	public Set<LimsTableRecord> getSelectedRecords() {
		HashSet<LimsTableRecord> refs = new HashSet<LimsTableRecord>();
		for (QModelIndex index: treeView.selectionModel().selectedIndexes())  {
			ResultSetTreeItem limsItem = (ResultSetTreeItem)treeView.model().data(index, Qt.ItemDataRole.UserRole);
			// Adds each item's record, so several cells of one record give a single entry.
			refs.add(limsItem.record);
		}
		return refs;
	}

	public void setResult(LimsContentQueryResult result) {
		// Runs first so updateRecordWidget reads the new model's selection. That selection starts
		// empty, so the old details panel is removed.
		updateTableContent(result);
		updateRecordWidget();
	}
}
