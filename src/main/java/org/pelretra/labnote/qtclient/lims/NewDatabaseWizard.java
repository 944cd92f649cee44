/*
 * A modal dialog for choosing which template attributes to add to a LIMS table declaration. The
 * constructor loads the template names into a combo box and fills a two-column table (checkbox,
 * attribute long name) from the chosen template. Picking another template rebuilds the table
 * through the `currentIndexChanged` signal. `actionOK()` adds each checked attribute to the
 * section's document object under a derived short name, refreshes the section, and closes the
 * dialog.
 */
package org.pelretra.labnote.qtclient.lims;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.lims.LimsTemplates;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.qtclient.lims.section.decl.DocSectionLimsTableDeclaration;

/** This is just a dialog to ask the user which attributes to put into a new database. */
public class NewDatabaseWizard extends QDialog
{
	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	private QTableWidget listAttributes=new QTableWidget();
	private QComboBox comboType=new QComboBox();
	private DocSectionLimsTableDeclaration sectionDecl;
	/**
	 * Stays null if loading the templates throws an `IOException`, and in that case the combo box
	 * is left empty.
	 */
	private LimsTemplates templ;

	public NewDatabaseWizard(DocSectionLimsTableDeclaration sectionDecl)
	{
		this.sectionDecl = sectionDecl;

		try
		{
			templ=new LimsTemplates();
			for (String s: templ.templates.keySet())
				comboType.addItem(s);
		}
		catch (IOException e){	e.printStackTrace();	}

		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addWidget(bOK);
		blayout.addWidget(bCancel);

		QVBoxLayout layoutv=new QVBoxLayout();
		layoutv.addWidget(comboType);
		layoutv.addWidget(listAttributes);
		layoutv.addLayout(blayout);
		setLayout(layoutv);

		listAttributes.setColumnCount(2);
		listAttributes.setShowGrid(false);
		listAttributes.setHorizontalHeaderLabels(Arrays.asList(tr("Include"), tr("Attribute")));
		listAttributes.verticalHeader().hide();
		listAttributes.horizontalHeader().setStretchLastSection(true);
		listAttributes.setAlternatingRowColors(true);
		listAttributes.setSortingEnabled(true);
		listAttributes.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		listAttributes.setDragDropMode(QAbstractItemView.DragDropMode.DragOnly);

		// The initial fill runs before the signal connections, so the first template is shown
		// without any user action.
		updateListOfAttr();

		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "close()");
		// Changing the template rebuilds the whole table, which discards any checkbox states
		// already set.
		comboType.currentIndexChanged.connect(this, "updateListOfAttr()");

		setMinimumSize(100, 400);
		this.setModal(true);
		show();
	}

	private void updateListOfAttr()
	{
		while (listAttributes.rowCount()>0)
			listAttributes.removeRow(0);

		LimsTemplates.TableTemplate t=getCurrentTemplate();
		if (t!=null)
		{
		// Sorting is disabled during the fill so that inserted rows keep the index stored in
		// `row`.
		listAttributes.setSortingEnabled(false);
		for (LimsAttributeDeclaration decl: t.attr.values())
		{
			int row=listAttributes.rowCount();
			listAttributes.insertRow(row);

			QCheckBox cb=new QCheckBox();
			listAttributes.setCellWidget(row, 0, cb);
			listAttributes.setItem(row, 1, new QTableWidgetItem(decl.longName));
			// Column 0 holds a checkbox widget rather than an item, so flags are set only from
			// column 1 onwards.
			for (int i=1; i<listAttributes.columnCount(); i++)
				listAttributes.item(row, i).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled, Qt.ItemFlag.ItemIsDragEnabled);
			// The long name is stored as data. `actionOK()` uses it both as the key into the
			// template's `attr` map and as the source of the short name.
			listAttributes.item(row, 1).setData(Qt.ItemDataRole.UserRole, decl.longName);
		}
		listAttributes.setSortingEnabled(true);
		listAttributes.resizeColumnsToContents();
		}
		else
			System.err.println("bah");
	}

	public LimsTemplates.TableTemplate getCurrentTemplate()
	{
		return templ.getTemplate(comboType.currentText());
	}
	public Set<String> getCheckedAttributes()
	{
		Set<String> rows=new HashSet<String>();
		for (int i=0; i<listAttributes.rowCount(); i++)
		{
			// Every row gets a `QCheckBox` cell widget in `updateListOfAttr`, so this cast holds
			// for every row.
			QCheckBox cb=(QCheckBox)listAttributes.cellWidget(i, 0);
			if (cb.isChecked())
				rows.add((String)listAttributes.item(i, 1).data(Qt.ItemDataRole.UserRole));
		}
		return rows;
	}

	public void actionOK()
	{
		// If nothing is checked, the dialog stays open and nothing is changed.
		if (getCheckedAttributes().isEmpty()) return;

		DocumentObjectLimsTableDeclaration curdecl = sectionDecl.getDocumentObject();
		LimsTemplates.TableTemplate t=getCurrentTemplate();

		for (String attrID: getCheckedAttributes())
		{
			// The short name is the long name cut at the first '/' with all spaces removed. For
			// example, "Sample volume/ml" becomes "Sample volume" and then "Samplevolume".
			String shortName=attrID;
			if (shortName.indexOf('/')!=-1)
				shortName=shortName.substring(0,shortName.indexOf('/'));
			shortName=shortName.replace(" ", "");

			curdecl.putAttribute(new LimsAttributeID(shortName), t.attr.get(attrID));
		}
		// The section content is refreshed so that the newly added attributes are displayed before
		// the dialog closes.
		sectionDecl.updateSectionContent();
		this.close();
	}
}
