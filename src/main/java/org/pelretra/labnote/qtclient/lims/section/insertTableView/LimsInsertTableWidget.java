/*
 * Wraps a table view over the insert-record model and delegate, and turns the view's selection
 * into row deletions or a set of records. The constructor shows an empty declaration and record
 * set until init is called with real data. Each init call builds a fresh model and delegate, so
 * view, model and delegate share the same declaration and records.
 */
package org.pelretra.labnote.qtclient.lims.section.insertTableView;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QWidget;

import java.util.HashSet;
import java.util.TreeSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class LimsInsertTableWidget extends QWidget {

	private LimsInsertTableModel model;
	private QTableView listTables = new QTableView();
	
	public LimsInsertTableWidget(Client client)
	{
			//Start with an empty declaration and empty records
			LimsTableReference tableChoice = null;
			DocumentObjectLimsTableDeclaration tableDecl = new DocumentObjectLimsTableDeclaration();
			DocumentObjectLimsInsertRecords insrec = new DocumentObjectLimsInsertRecords();

			init(tableChoice, tableDecl, insrec);
	
			listTables.setShowGrid(false);
			listTables.verticalHeader().hide();
			listTables.horizontalHeader().setStretchLastSection(true);
			listTables.setAlternatingRowColors(true);
			listTables.setSortingEnabled(true);
			// Selection is per cell, so one row can contribute several selected indexes;
			// deleteSelected and getSelectedRecords both collapse these into distinct rows or
			// records.
			listTables.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectItems);
			
			QHBoxLayout totalLayout = new QHBoxLayout();
			totalLayout.addWidget(listTables);
			this.setLayout(totalLayout);
			totalLayout.setContentsMargins(0, 0, 0, 0);
	}

	public void init(LimsTableReference tableChoice, DocumentObjectLimsTableDeclaration tableDecl,
					DocumentObjectLimsInsertRecords insrec) {
		model = new LimsInsertTableModel(insrec, tableChoice, tableDecl);
		listTables.setModel(model);
		listTables.setItemDelegate(new LimsInsertTableDelegate(model));
		QTutil.setProperHeightOfTable(listTables);
	}
	
	public void deleteSelected() {
		//Find collection of row numbers
		TreeSet<Integer> delrows = new TreeSet<Integer>(); //in case of redundancy
		// All row numbers are collected before any removal, so they refer to the same state of the
		// model.
		for (QModelIndex index : listTables.selectionModel().selectedIndexes()) {
			delrows.add(index.row());
		}

		//Delete
		model.deleteSelectedRows(delrows);
	}
	
	public HashSet<LimsTableRecord> getSelectedRecords() {
		HashSet<LimsTableRecord> recs = new HashSet<LimsTableRecord>();
		for (QModelIndex index : listTables.selectionModel().selectedIndexes()) {
			// Two selected cells in one row add the same record once.
			recs.add(model.recordForRow(index.row()));
		}
		return recs;
	}

}
