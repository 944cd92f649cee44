/*
 * Lists every value in the column that a foreign key points to, for the attribute given as
 * thisName, and lets the user pick one. updateListOfValues queries the referenced table through
 * the LimsTableManager, orders the values and fills a one-column table. Each item of that table
 * keeps the original value object in its UserRole data. getCurrentlySelectedValues reads those
 * objects back, so callers get values, not display text.
 */
package org.pelretra.labnote.qtclient.lims.section;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.qtclient.lims.contentView.QLimsValueFormatter;

public class LimsSelectValueWidget extends QWidget {
	private LimsForeignKey foreignKey;
	private LimsAttributeID thisName;

	LimsTableManager limsManager;
	
	private QTableWidget listValues;
	
	public LimsSelectValueWidget(LimsTableManager limsManager,LimsForeignKey foreignKey, LimsAttributeID thisName) {
		this.foreignKey=foreignKey;
		this.thisName=thisName;

		this.limsManager=limsManager;

		listValues=new QTableWidget();
		listValues.setColumnCount(1);
		listValues.setShowGrid(false);
		listValues.verticalHeader().hide();
		listValues.horizontalHeader().hide();
		listValues.horizontalHeader().setStretchLastSection(true);
		listValues.setAlternatingRowColors(true);
		listValues.setSortingEnabled(true);
		listValues.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		// Single-row selection over one column, so getCurrentlySelectedValues returns at most one
		// value.
		listValues.setSelectionMode(QAbstractItemView.SelectionMode.SingleSelection);
		
		// Create layout
		QVBoxLayout totalLayout=new QVBoxLayout();
		totalLayout.addWidget(listValues);
		setLayout(totalLayout);
		
		
		// The list is filled during construction, so limsManager, foreignKey and thisName must be
		// set before this call.
		updateListOfValues();
		
		
		
	}

	public void updateListOfValues() {
		// Empties the table first, so the method can be called again to refresh the list.
		while (listValues.rowCount()>0) {
			listValues.removeRow(0);
		}

		//Pull up all values the key refers to
		Collection<LimsAttributeValue> list=new LinkedList<LimsAttributeValue>();
		// When the query fails, the stack trace is printed and any values read before the error
		// are still shown.
		try {
			LimsAttributeID toKey=foreignKey.getToKey(thisName);
			LimsResultSet rs=limsManager.columnQuery(foreignKey.getReferencedTable(),toKey);
			rs.performQuery();
			while (rs.next()) {
				list.add(rs.getValue(0));
			}
			rs.close();
		}catch (IOException err) {
			err.printStackTrace();
		}

		// Text values, judged by the first value only, are sorted case-insensitively and keep
		// duplicates. Other values go into a TreeSet, which uses their natural ordering and drops
		// values that compare equal. Example: text values B, a, A become a, A, B, since the stable
		// sort keeps a before A.
		if (!list.isEmpty() && list.iterator().next() instanceof LimsAttributeValueText){
			//Sort as string!
			LinkedList<LimsAttributeValue> ll=(LinkedList<LimsAttributeValue>)list;
			Collections.sort(ll,new Comparator<LimsAttributeValue>() {
				public int compare(LimsAttributeValue a, LimsAttributeValue b) {
					LimsAttributeValueText ta=(LimsAttributeValueText)a;
					LimsAttributeValueText tb=(LimsAttributeValueText)b;
					return ta.getValue().compareToIgnoreCase(tb.getValue());
				}
			});
		} else {
			list=new TreeSet<LimsAttributeValue>(list);
		}

		// Sorting is off while rows are added, because the table could re-sort after each setItem
		// and the row index used on the following lines would then point at a different item.
		listValues.setSortingEnabled(false);
		for(LimsAttributeValue v:list) {
			int row=listValues.rowCount();
			listValues.insertRow(row);
			
			String formattedOutput=QLimsValueFormatter.formatValue(v);
			listValues.setItem(row,0,new QTableWidgetItem(formattedOutput));
			// The value object itself is stored alongside the formatted text, so it survives
			// re-sorting of the rows.
			listValues.item(row, 0).setData(Qt.ItemDataRole.UserRole, v);
			// Items are selectable but not editable, so a cell's text cannot drift away from its
			// stored value.
			listValues.item(row, 0).setFlags(new Qt.ItemFlag[]{Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled});
		}
		
		// Turning sorting back on re-sorts the rows by the header's current sort column and order.
		listValues.setSortingEnabled(true);
		listValues.resizeColumnsToContents();


	}
	
	/** Get a set of all the currently selected values */
	public Collection<LimsAttributeValue> getCurrentlySelectedValues() {
		// Each selected item's row is mapped to the value stored in column 0, and the set removes
		// repeats.
		Set<LimsAttributeValue> rows=new HashSet<LimsAttributeValue>();
		for(QTableWidgetItem i:listValues.selectedItems()) {
			int row=i.row();
			rows.add((LimsAttributeValue)listValues.item(row,0).data(Qt.ItemDataRole.UserRole));
		}
		
		return rows;
	}
	
	
}
