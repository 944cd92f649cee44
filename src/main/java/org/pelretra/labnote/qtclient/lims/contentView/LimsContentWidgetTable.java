/*
 * Shows a query result as a flat, sortable table and lets the user copy selected cells or collect
 * the record references behind them. If the result carries a view, setResult wraps its result set
 * in a QResultSetTableModel behind a FilterProxyResultSetTableModel. Otherwise it installs an
 * empty in-memory model. getSelectedRecords reads each selected cell's UserRole data as a
 * LimsRecordReference.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QClipboard;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QKeySequence;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/** used by LimsContentWidget to view results as a table
 */
public class LimsContentWidgetTable extends QWidget {
	/**
	 * Taken from the last result. In this class, only whether it is null is used, to choose the
	 * model.
	 */
	private LimsView view;

	private QTableView listTables = new QTableView() {
		// On copy, the selected cells are sorted by row and column and put on the
		// clipboard, tab-separated within a row and newline-separated between rows.
		@Override
		protected void keyPressEvent(QKeyEvent event) {
			if (event.matches(QKeySequence.StandardKey.Copy)) {
				ArrayList<QModelIndex> indexes = new ArrayList<QModelIndex>(selectionModel().selectedIndexes());
				if (indexes.size() >= 1) {
					Collections.sort(indexes, new Comparator<QModelIndex>() {
						@Override
						public int compare(QModelIndex a, QModelIndex b) {
							// Orders by row, then by column: -1 when a comes first, 0 for the same
							// cell, 1 otherwise. For example, (2,0) against (1,5) gives 1.
							int i = -1;
							if (a.row() >= b.row()) {
								if (a.row() > b.row()) {
									i = 1;
								} else if (a.column() >= b.column()) {
									i = a.column() > b.column() ? 1 : 0;
								}
							}
							return i;
						}
					});
					QModelIndex last = null;
					StringBuilder sb = new StringBuilder();
					for (QModelIndex index : indexes) {
						// The separator depends on the previous cell. A selection of (0,0), (0,1),
						// (1,1) yields "v00\tv01\nv11", with no padding for unselected cells.
						if (last != null)
							if (last.row() != index.row())
								sb.append("\n");
							else
								sb.append("\t");
						// Appends the display-role value; a null value is appended as the text
						// "null".
						sb.append(model().data(index));
						last = index;
					}
					QClipboard cb = QApplication.clipboard();
					cb.setText(sb.toString());
				}
			} else
				super.keyPressEvent(event);
		}
	};
	
	public LimsContentWidgetTable(Client client) {
		listTables.setShowGrid(false);
		listTables.verticalHeader().hide();
		listTables.horizontalHeader().setStretchLastSection(true);
		listTables.setAlternatingRowColors(true);
		// Sorting goes through the proxy when one is set, and setDynamicSortFilter keeps it sorted
		// when the source changes.
		listTables.setSortingEnabled(true);
		listTables.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectItems);
		
		QHBoxLayout totalLayout = new QHBoxLayout();
		totalLayout.addWidget(listTables);
		setLayout(totalLayout);
        totalLayout.setContentsMargins(0,0,0,0);
	}

	public void setResult(LimsContentQueryResult result) {
		this.view = result.view;
		
        // empty?
		if (view!=null) {
	        FilterProxyResultSetTableModel proxy = new FilterProxyResultSetTableModel();
	        proxy.setDynamicSortFilter(true);
	        proxy.setSourceModel(new QResultSetTableModel(result.rs));
			listTables.setModel(proxy);
		} else {
            // With no view, an empty model clears whatever was shown before.
            listTables.setModel(new QResultSetTableModel(new LimsResultSetMemory()));
        }
        
        listTables.resizeColumnsToContents();
	}

	public void printError(String text) {
		QTutil.printError(this, text);
	}
	
    public void printError(String text, Exception e) {
        QTutil.printError(this, text, e);
    }

	public Set<LimsRecordReference> getSelectedRecords() {
		HashSet<LimsRecordReference> refs = new HashSet<LimsRecordReference>();
		for (QModelIndex index: listTables.selectionModel().selectedIndexes()) {
			// model() is the proxy when one is set, so row and column are proxy coordinates. Cells
			// without a reference return null and are skipped. The set collapses repeated
			// references.
			LimsRecordReference r = (LimsRecordReference)listTables.model().data(index.row(), index.column(), Qt.ItemDataRole.UserRole);
			if (r!=null)
				refs.add(r);
		}
		return refs;
	}
}
