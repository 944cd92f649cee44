/*
 * Lists LIMS tables with their short names and last-copy times, and reports which tables the user
 * has selected. The constructor builds a three-column table and triggers the first load.
 * `updateListOfTables()` hands the fetch from `limsManager` to a `QtAsynchUpdater`. The fetched
 * set and map then go to a private overload, which rebuilds every row inside
 * `QApplication.invokeAndWait`. Every cell stores the table's id string under `UserRole`, so a
 * selection can be mapped back to references with `LimsTableReference.parseID`.
 */
package org.pelretra.labnote.qtclient.lims;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.LimsTableSettings;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.qtutil.QtAsynchUpdater;

public class LimsTableListWidget extends QWidget
{
	/**
	 * Runs the fetch work that `updateListOfTables()` hands to it.
	 */
	private QtAsynchUpdater updater=new QtAsynchUpdater();
	private LimsTableManagerBase limsManager;
	public QTableWidget listTables;
	public LimsTableListWidget(Client client, LimsTableManagerBase limsManager)
	{
		this.limsManager=limsManager;
		
		listTables=new QTableWidget();
		listTables.setColumnCount(3);
		listTables.setShowGrid(false);
		listTables.setHorizontalHeaderLabels(Arrays.asList(tr("Name"), tr("Short name"), tr("Last copied")));
		listTables.verticalHeader().hide();
		listTables.horizontalHeader().setStretchLastSection(true);
		listTables.setAlternatingRowColors(true);
		listTables.setSortingEnabled(true);
		listTables.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		listTables.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding));

		QHBoxLayout totalLayout=new QHBoxLayout();
		totalLayout.addWidget(listTables);
		totalLayout.setContentsMargins(5,5,5,5);
		totalLayout.setSpacing(0);

		setLayout(totalLayout);
		updateListOfTables();
	}
	public void updateListOfTables()
	{
		updater.update(new Runnable() { public void run()
		{
			// The empty defaults matter when a call fails. If `getTableNames` throws, the list is
			// shown empty. If only `getLastCopied` throws, the names are shown with blank
			// last-copied cells.
			Set<LimsTableReference> tableNames=new TreeSet<LimsTableReference>();
			Map<LimsTableReference, Long> mapLastCopied=new HashMap<LimsTableReference, Long>();

			try
			{
				tableNames=limsManager.getTableNames();
				mapLastCopied=limsManager.getLastCopied();
			}
			catch (IOException e){	e.printStackTrace();	}

			// Both the set and the map are passed on, so the row rebuild needs no further
			// `IOException` handling.
			updateListOfTables(tableNames, mapLastCopied); /* should run in GUI thread */
		}});
	}
	/** Fills the table within the Qt thread */
	private void updateListOfTables(final Set<LimsTableReference> tableNames, final Map<LimsTableReference,Long> mapLastCopied)
	{
		// `invokeAndWait` blocks the caller until the table has been rebuilt on the Qt GUI thread.
		QApplication.invokeAndWait(new Runnable() { public void run()
		{
			// Sorting is switched off while filling. With sorting on, Qt can move a row as soon as
			// its first item is set, and `row` would then point at the wrong line for the
			// following cells.
			listTables.setSortingEnabled(false);
			while (listTables.rowCount()>0)
				listTables.removeRow(0);
			for (LimsTableReference id: tableNames)
			{
				int row=listTables.rowCount();
				listTables.insertRow(row);
				listTables.setItem(row, 0, new QTableWidgetItem(id.toString()));
				listTables.item(row, 0).setData(Qt.ItemDataRole.UserRole, id.toString());
				listTables.item(row, 0).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);

				LimsTableSettings ts = limsManager.getTableSettings(id);
				// A table without stored settings gets an empty settings object, so its short-name
				// cell ends up blank.
				if (ts==null) ts=new LimsTableSettings();
				String shortName="";
				if(ts.shortName!=null) shortName=ts.shortName;
				listTables.setItem(row, 1, new QTableWidgetItem(shortName));
				listTables.item(row, 1).setData(Qt.ItemDataRole.UserRole, id.toString());
				listTables.item(row, 1).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);

				String lastCopied="";
				// A missing or zero timestamp leaves the cell empty. For example, a map value of 0
				// yields "" rather than a formatted date.
				if(mapLastCopied.get(id)!=null && mapLastCopied.get(id)!=0) lastCopied=QTutil.formatDateTime(mapLastCopied.get(id));
				listTables.setItem(row, 2, new QTableWidgetItem(lastCopied));
				listTables.item(row, 2).setData(Qt.ItemDataRole.UserRole, id.toString());
				listTables.item(row, 2).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
			}
			listTables.setSortingEnabled(true);
			listTables.resizeColumnsToContents();
		}});
	}
	public Collection<LimsTableReference> getCurrentlySelectedTables()
	{
		Set<LimsTableReference> rows=new HashSet<LimsTableReference>();
		for (QTableWidgetItem i : listTables.selectedItems())
			rows.add(LimsTableReference.parseID((String)listTables.item(i.row(), 0).data(Qt.ItemDataRole.UserRole)));
		return rows;
	}
}
