package org.pelretra.labnote.qtclient.lims.section.decl;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsPrimaryKey;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Modal dialog that builds a primary key from a set of columns of one table.
 */
public class DialogCreateLimsPrimaryKey extends QDialog {

	//What to return
	private LimsPrimaryKey retValue;

	private final QIcon iconRemove = new QIcon(QtLabstoryResource.remove);

	private QGridLayout glayout = new QGridLayout();

	private ArrayList<AttrRow> rows = new ArrayList<AttrRow>();

	private QPushButton bAddAttribute = new QPushButton(tr("Add column"));
	private QPushButton bOk = new QPushButton(tr("OK"));
	private QPushButton bCancel = new QPushButton(tr("Cancel"));

	private boolean allowChooseFrom;

	private DocumentObjectLimsTableDeclaration thisTableDecl;

	/**
	 * Knowledge of the LIMS tables that exist
	 */
	private LimsTableManager limsManager;

	/**
	 * Only used if allowChooseFrom
	 */
	private QComboBox cbTableRef;

	/**
	 * Construct a new dialog window
	 * 
	 * @param mgr
	 *            Manager which is used to obtain all tables of the document
	 * @param thisTableDecl
	 *            The table to take the columns from
	 * @param allowChooseFrom
	 *            If set, the user should be allowed to also edit the table to take the columns from
	 */
	public DialogCreateLimsPrimaryKey(LimsTableManager mgr, DocumentObjectLimsTableDeclaration thisTableDecl, boolean allowChooseFrom) {
		this.allowChooseFrom = allowChooseFrom;
		this.thisTableDecl = thisTableDecl;
		this.limsManager = mgr;
		bAddAttribute.clicked.connect(this, "actionAddAttribute()");
		bOk.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		setMinimumWidth(300);

		// Create the button layout
		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addWidget(bAddAttribute);
		blayout.addStretch();
		blayout.addWidget(bOk);
		blayout.addWidget(bCancel);

		glayout.addWidget(new QLabel(tr("From column") + ":"), 0, 0);
		glayout.addWidget(new QLabel(tr("To column") + ":"), 0, 1);

		QVBoxLayout vlayout = new QVBoxLayout();

		//Show table to choose from
		if (allowChooseFrom) {
			cbTableRef = new QComboBox();
			vlayout.addLayout(QTutil.withLabel(tr("From table") + ":", cbTableRef));
			cbTableRef.currentIndexChanged.connect(this, "actionComboFromTableChanged()");
			for (LimsTableReference ref : new TreeSet<LimsTableReference>(limsManager.getTableNames())) {
				cbTableRef.addItem(ref.toString(), ref);
			}
		}

		//Build rest of layout
		vlayout.addLayout(glayout);
		vlayout.addStretch();
		vlayout.addLayout(blayout);

		setLayout(vlayout);

		// One empty row is shown at start, filled from the table declaration given here.
		this.actionAddAttribute();

		this.setModal(true);
		this.setWindowTitle(QtProgramInfo.programName + " - " + tr("New unique value"));
		QtLabstoryResource.setWindowIcon(this);
	}

	public void actionAddAttribute() {
		AttrRow r = new AttrRow();
		rows.add(r);
		// The row is placed in the next free grid row, below the header labels.
		r.layout(glayout.rowCount());
	}

	/**
	 * When the user picks another table to take from
	 */
	public void actionComboFromTableChanged() {
		if (allowChooseFrom) {
			//Get selected
			LimsTableReference ref = getFromTableRef();
			// With no table selected, the previous declaration is kept.
			if (ref != null) {
				//Get table declaration of source
				thisTableDecl = limsManager.getTableDeclaration(ref);
			}
			//Update all refs
			for (AttrRow r : rows) {
				r.repopulateFrom();
			}
		} else {
			//Ignore
		}
	}

	/**
	 * Get the referenced-from table
	 */
	public LimsTableReference getFromTableRef() {
		// Only valid when allowChooseFrom is set; otherwise cbTableRef is null.
		int tableIndex = cbTableRef.currentIndex();
		return tableIndex == -1 ? null : (LimsTableReference) cbTableRef.itemData(tableIndex, Qt.ItemDataRole.UserRole);
	}

	public void actionOK() {
		//Check references
		HashSet<LimsAttributeID> attrMap = new HashSet<LimsAttributeID>();
		for (AttrRow r : rows) {
			if (r.isIncomplete()) {
				// Any incomplete row blocks OK and leaves the dialog open.
				return;
			}
			attrMap.add(r.getAttr());
		}

		//Create primary key decl
		if (!attrMap.isEmpty()) {
			retValue = new LimsPrimaryKey(attrMap);

			//Return
			this.close();
		}
	}

	public void actionCancel() {
		this.close();
	}

	/**
	 * Show dialog, return the created object or null
	 */
	public LimsPrimaryKey runDialog() {
		this.exec();
		// The result is null unless OK succeeded.
		return retValue;
	}

	private class AttrRow {
		private QPushButton bDelete = new QPushButton(iconRemove, "");
		private QComboBox cbAttr = new QComboBox();

		public AttrRow() {
			populate(cbAttr, thisTableDecl);
			bDelete.clicked.connect(this, "actionDelete()");
		}

		/**
		 * When the source needs to be updated
		 */
		public void repopulateFrom() {
			//Populate from combo
			populate(cbAttr, thisTableDecl);
		}

		/**
		 * Get the selected column of this table
		 */
		public LimsAttributeID getAttr() {
			// The ID is rebuilt from the displayed short name.
			return new LimsAttributeID(cbAttr.currentText());
		}

		public void populate(QComboBox cb, DocumentObjectLimsTableDeclaration decl) {
			//Clear old contents
			while (cb.count() > 0) {
				cb.removeItem(0);
			}
			//Add new contents
			for (LimsAttributeID shortName : decl.getAttributeList()) {
				cb.addItem(shortName.getShortName(), shortName);
			}
		}

		public void layout(int i) {
			glayout.addWidget(cbAttr, i, 0);
			glayout.addWidget(bDelete, i, 1);
		}

		public boolean isIncomplete() {
			return cbAttr.currentText().equals("");
		}

		public void actionDelete() {
			// The row is removed from the result and hidden; the other rows keep their grid
			// positions.
			rows.remove(this);
			glayout.removeWidget(cbAttr);
			glayout.removeWidget(bDelete);
			cbAttr.setVisible(false);
			bDelete.setVisible(false);
		}
	}
}
