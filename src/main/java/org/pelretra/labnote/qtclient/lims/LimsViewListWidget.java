/*
 * Shows the current user's favourite LIMS views in a one-column table and returns the views the
 * user has selected. `updateListOfViews()` clears the table and refills it synchronously on the
 * calling thread. It is called once from the constructor and can be called again to refresh. Each
 * item carries its `LimsView` object under `UserRole`, which `getCurrentlySelectedViews()` reads
 * back.
 */
package org.pelretra.labnote.qtclient.lims;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QWidget;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.objects.LimsView;

public class LimsViewListWidget extends QWidget{
	private Client client;
	public QTableWidget listViews;

	public LimsViewListWidget(Client client){
		this.client=client;

		listViews=new QTableWidget();
		listViews.setColumnCount(1);
		listViews.setShowGrid(false);
		listViews.setHorizontalHeaderLabels(Arrays.asList(tr("Name")));
		listViews.verticalHeader().hide();
		listViews.horizontalHeader().setStretchLastSection(true);
		listViews.setAlternatingRowColors(true);
		listViews.setSortingEnabled(true);
		listViews.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		listViews.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding));

		QHBoxLayout totalLayout=new QHBoxLayout();
		totalLayout.addWidget(listViews);
		totalLayout.setContentsMargins(5,5,5,5);
		totalLayout.setSpacing(0);
		setLayout(totalLayout);

		updateListOfViews();
	}

	public void updateListOfViews(){
		// Rows are removed one at a time from the top until none remain.
		while (listViews.rowCount()>0){
			listViews.removeRow(0);
		}

		// If there is no current user profile, the table is left empty.
		if (client.getCurrentUserProfile()!=null)
		{
			Collection<LimsView> views = client.getCurrentUserProfile().getFavourites(LimsView.class);
			for (LimsView view: views)
			{
				int row=listViews.rowCount();
				listViews.insertRow(row);
				QTableWidgetItem item=new QTableWidgetItem(view.name);
				// The view object itself is stored, not an id, so a selection returns the same
				// `LimsView` instances.
				item.setData(Qt.ItemDataRole.UserRole, view);
				item.setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
				listViews.setItem(row, 0, item);
			}
		}
	}

	/**
	 * With a single column, each selected row contributes exactly one item. The set guards against
	 * the same view being collected twice.
	 */
	Collection<LimsView> getCurrentlySelectedViews(){
		Set<LimsView> rows=new HashSet<LimsView>();
		for (QTableWidgetItem i : listViews.selectedItems())
			rows.add((LimsView)listViews.item(i.row(), 0).data(Qt.ItemDataRole.UserRole));
		return rows;
	}
}
