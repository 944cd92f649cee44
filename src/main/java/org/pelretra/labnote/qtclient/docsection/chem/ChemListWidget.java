/*
 * Shows a list of ChemEntity objects in a three-column sortable table (name, formula and drawn
 * structure) and reports which of them the user has selected. setList replaces the backing list
 * and rebuilds every row through updateListOfCompounds. Each text cell stores its row's index into
 * that list as user data, so getSelectedCompounds can map selected cells back to entities even
 * after the user re-sorts the table. Double-clicks on the table are passed on through this
 * widget's own doubleClicked signal.
 */
package org.pelretra.labnote.qtclient.docsection.chem;

import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.chemistry.commonEntity.ChemEntity;
import org.pelretra.chemistry.commonEntity.ChemStructure;
import org.pelretra.chemistry.io.MDLReader;
import org.pelretra.labnote.client.docobject.chem.DocumentObjectChemSketch;

/**
 * Widget to select or to choose amongst possible compounds and display their
 * properties.
 * 
 */
public class ChemListWidget extends QWidget {

	/**
	 * list of entities contained in the object
	 */
	private LinkedList<ChemEntity> entities = new LinkedList<ChemEntity>();

	/**
	 * Signal double-click
	 */
	public QSignalEmitter.Signal0 doubleClicked = new QSignalEmitter.Signal0(
			this);

	/**
	 * The widget containing the list
	 */
	private QTableWidget listCompounds = new QTableWidget();

	public ChemListWidget() {

		listCompounds.setColumnCount(3);
		listCompounds.setShowGrid(false);
		listCompounds.setHorizontalHeaderLabels(Arrays.asList(tr("Name"),
				tr("Formula"), tr("Structure")));
		listCompounds.verticalHeader().hide();
		listCompounds.horizontalHeader().setStretchLastSection(true);
		listCompounds.setAlternatingRowColors(true);
		listCompounds.setSortingEnabled(true);
		listCompounds
				.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);

		QVBoxLayout totalLayout = new QVBoxLayout();
		totalLayout.addWidget(listCompounds);
		totalLayout.setSpacing(0);
		totalLayout.setMargin(0);
		setLayout(totalLayout);
		// The entity list is still empty here, so this call only applies the row height and
		// sorting settings and leaves the table with zero rows.
		updateListOfCompounds();

		listCompounds.doubleClicked.connect(doubleClicked);

	}

	/**
	 * update the list of compounds
	 */
	public void updateListOfCompounds() {
		listCompounds.verticalHeader().setDefaultSectionSize(60);
		// Sorting stays off while rows are filled. With it on, Qt may move a row as soon as an
		// item is set, so later setItem calls for the same index could land on another row and the
		// stored indexes would stop matching.
		listCompounds.setSortingEnabled(false);

		while (listCompounds.rowCount() > 0)
			listCompounds.removeRow(0);

		for (ChemEntity c : entities) {
			System.out.println(c);

			int row = listCompounds.rowCount();
			listCompounds.insertRow(row);

			// Cells go in by row index, and each item keeps that index so getSelectedCompounds can
			// map it back to its entity after sorting.
			listCompounds.setItem(row, 0, new QTableWidgetItem(c.chebiAsciiName));
			listCompounds.setItem(row, 1, new QTableWidgetItem(c.formulae));
			listCompounds.item(row, 0).setData(Qt.ItemDataRole.UserRole, row);
			listCompounds.item(row, 1).setData(Qt.ItemDataRole.UserRole, row);

			// Only entities with a default structure get a drawing: the MOL text is parsed into a
			// fresh sketch and shown in a read-only ChemView in column 2. If parsing throws an
			// IOException, the structure cell stays empty but the row is still listed.
			ChemStructure struct = c.getDefaultStructure();
			if (struct != null) {
				try {
					DocumentObjectChemSketch sketch = new DocumentObjectChemSketch();
					sketch.mol = MDLReader.parse(new StringReader(
							struct.structure));
					ChemView view = new ChemView(this);
					view.setIsFinalView();
					view.setObject(sketch);
					listCompounds.setCellWidget(row, 2, view);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Name and formula cells are made selectable and enabled but not editable; column 2
			// holds a widget rather than an item, so it is skipped.
			for (int i = 0; i < 2; i++)
				listCompounds.item(row, i).setFlags(
						new Qt.ItemFlag[] {
								Qt.ItemFlag.ItemIsSelectable,
								Qt.ItemFlag.ItemIsEnabled });

		}
		listCompounds.setSortingEnabled(true);
		listCompounds.resizeColumnsToContents();

	}

	/**
	 * @return the selected compounds
	 */
	public Collection<ChemEntity> getSelectedCompounds() {
		// A set is used because selecting a whole row yields two items (name and formula) that
		// carry the same index. For example, selecting rows 0 and 2 gives four items but only two
		// entities. The result follows HashSet order, not table order.
		Set<ChemEntity> rows = new HashSet<ChemEntity>();
		for (QTableWidgetItem i : listCompounds.selectedItems())
			rows.add(entities.get((Integer) i.data(Qt.ItemDataRole.UserRole)));
		return rows;
	}

	public void setList(LinkedList<ChemEntity> entities) {
		this.entities = entities;
		updateListOfCompounds();
		// The first row is selected after each refresh, so OK or Info acts on the top result even
		// if the user clicks nothing.
		if (listCompounds.rowCount() > 0)
			listCompounds.selectRow(0);
	}
}
