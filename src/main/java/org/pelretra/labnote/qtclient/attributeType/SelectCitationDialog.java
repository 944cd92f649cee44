/*
 * Modal dialog listing citation records, one row each, formatted with the style from
 * CitationResource, so the user can select some. Each row's item carries its record's index in the
 * given list, which maps the selection back after sorting. OK stores the selected records in wasOk
 * and closes. runDialog returns them, or null when the dialog closes any other way.
 */
package org.pelretra.labnote.qtclient.attributeType;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pelretra.citeproclight.io.CslStyle;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.labnote.citation.CitationResource;

public class SelectCitationDialog extends QDialog {

	/**
	 * Stays null unless OK was pressed with a non-empty selection.
	 */
	private Collection<CitationRecord> wasOk;

	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));

	private QTableWidget listRecords=new QTableWidget();

	/**
	 * Rows refer into this list by index, so it must not change while the dialog is open.
	 */
	private List<CitationRecord> list;

	public SelectCitationDialog(List<CitationRecord> list) {
		this.list=list;

		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addWidget(bOK);
		blayout.addWidget(bCancel);

		QVBoxLayout layoutv = new QVBoxLayout();
		layoutv.addWidget(listRecords);
		layoutv.addLayout(blayout);
		setLayout(layoutv);

		listRecords.setColumnCount(1);
		listRecords.setShowGrid(false);
		listRecords.setHorizontalHeaderLabels(Arrays.asList(tr("Include")));
		listRecords.verticalHeader().hide();
		listRecords.horizontalHeader().setStretchLastSection(true);
		listRecords.setAlternatingRowColors(true);
		listRecords.setSortingEnabled(true);
		listRecords.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		listRecords.setDragDropMode(QAbstractItemView.DragDropMode.DragOnly);

		updateListOfAttr();

		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "close()");

		setMinimumSize(400, 300);
		setModal(true);

		show();
	}

	private void updateListOfAttr() {
		while(listRecords.rowCount()>0)
			listRecords.removeRow(0);

		// Fetched once and used to format every row.
		CslStyle f=CitationResource.getStyle();

		//Sorting reorders the rows, so each item remembers its index in the list
		int index=0;
		for(CitationRecord rec:list){
			int row = listRecords.rowCount();
			listRecords.insertRow(row);

			QTableWidgetItem item=new QTableWidgetItem(f.formatBibl(rec));
			item.setData(Qt.ItemDataRole.UserRole, index);
			listRecords.setItem(row, 0, item);
			index++;

			for(int i=1;i<listRecords.columnCount();i++){
				listRecords.item(row, i).setFlags(new Qt.ItemFlag[]{Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled, Qt.ItemFlag.ItemIsDragEnabled});
			}
		}
		listRecords.resizeColumnsToContents();
	}

	public Set<CitationRecord> getCheckedAttributes(){
		Set<Integer> rows = new HashSet<Integer>();
		for(QTableWidgetItem i:listRecords.selectedItems()){
			// Selection works on whole rows, and the index set collapses any repeats.
			rows.add((Integer)i.data(Qt.ItemDataRole.UserRole));
		}

		Set<CitationRecord> recs = new HashSet<CitationRecord>();
		// For example, selected items holding indices 2 and 0 yield list.get(2) and list.get(0),
		// whatever order the sorted table shows; the HashSet keeps no order.
		for(int i:rows){
			recs.add(list.get(i));
		}
		return recs;
	}

	public void actionOK(){
		// With nothing selected OK does nothing and the dialog stays open.
		if(!getCheckedAttributes().isEmpty()){
			wasOk=getCheckedAttributes();
			close();
		}
	}

	public static Collection<CitationRecord> runDialog(List<CitationRecord> list){
		SelectCitationDialog dia = new SelectCitationDialog(list);
		// exec blocks until the dialog closes; Cancel goes through close() without setting wasOk,
		// so null is returned.
		dia.exec();

		return dia.wasOk;
	}
}
