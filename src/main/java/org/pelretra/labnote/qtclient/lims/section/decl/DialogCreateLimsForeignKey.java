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
import java.util.HashMap;
import java.util.TreeSet;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Modal dialog that builds a foreign key from pairs of columns, from this table to a referenced
 * table.
 */
public class DialogCreateLimsForeignKey extends QDialog {

	private LimsForeignKey retFk;

	private QComboBox cbToTableRef = new QComboBox();

	private final QIcon iconRemove = new QIcon(QtLabstoryResource.remove);

	private QGridLayout glayout = new QGridLayout();

	private ArrayList<AttrRow> rows = new ArrayList<AttrRow>();

	private QPushButton bAddAttribute = new QPushButton(tr("Add column"));
	private QPushButton bOk = new QPushButton(tr("OK"));
	private QPushButton bCancel = new QPushButton(tr("Cancel"));

	/**
	 * Declaration of the referenced table
	 */
	private DocumentObjectLimsTableDeclaration otherTableDecl = new DocumentObjectLimsTableDeclaration();

	private boolean allowChooseFrom;

	private DocumentObjectLimsTableDeclaration thisTableDecl;

	/**
	 * Knowledge of the LIMS tables that exist
	 */
	private LimsTableManager limsManager;

	/**
	 * Only used if allowChooseFrom
	 */
	private QComboBox cbFromTableRef;

	/**
	 * Construct a new dialog window
	 * 
	 * @param mgr
	 *            Manager which is used to obtain all tables of the document
	 * @param thisTableDecl
	 *            The table to take the from-columns from
	 * @param allowChooseFrom
	 *            If set, the user should be allowed to also edit the table to take the from-columns from
	 */
	public DialogCreateLimsForeignKey(LimsTableManager mgr, DocumentObjectLimsTableDeclaration thisTableDecl, boolean allowChooseFrom) {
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
			cbFromTableRef = new QComboBox();
			vlayout.addLayout(QTutil.withLabel(tr("From table") + ":", cbFromTableRef));
			cbFromTableRef.currentIndexChanged.connect(this, "actionComboFromTableChanged()");
		}

		//Show table to reference
		vlayout.addLayout(QTutil.withLabel(tr("To table") + ":", cbToTableRef));

		//Build rest of layout
		vlayout.addLayout(glayout);
		vlayout.addStretch();
		vlayout.addLayout(blayout);

		setLayout(vlayout);

		// The first row is created before the tables are loaded; populateTableCombo() below
		// refills it.
		this.actionAddAttribute();

		populateTableCombo();
		// Connected only after populating, so filling the combo does not fire the handler;
		// populateTableCombo() calls both handlers itself.
		cbToTableRef.currentIndexChanged.connect(this, "actionComboToTableChanged()");
		this.setModal(true);
		this.setWindowTitle(QtProgramInfo.programName + " - " + tr("New cross reference"));
		QtLabstoryResource.setWindowIcon(this);
	}

	/**
	 * Construct a new dialog window
	 * 
	 * @param mgr
	 *            Manager which is used to obtain all tables of the document
	 */
	public DialogCreateLimsForeignKey(LimsTableManager mgr) {
		// Starts with an empty declaration; the user picks the source table.
		this(mgr, new DocumentObjectLimsTableDeclaration(), true);
	}

	public void actionAddAttribute() {
		AttrRow r = new AttrRow();
		rows.add(r);
		// Grid row 0 holds the headers; each new attribute row goes below every grid row used so far.
		r.layout(glayout.rowCount());
	}

	/**
	 * When the user picks another table to take from
	 */
	public void actionComboFromTableChanged() {
		// cbFromTableRef only exists when allowChooseFrom is set, so getFromTableRef() must not be
		// called otherwise.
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
	 * When the user picks another table to reference
	 */
	public void actionComboToTableChanged() {

		//Get selected
		LimsTableReference ref = getToTableRef();
		if (ref != null) {
			//Get table declaration of target
			otherTableDecl = limsManager.getTableDeclaration(ref);
		}

		//Update all refs
		for (AttrRow r : rows) {
			r.repopulateTo();
		}
	}

	public void populateTableCombo() {
		populateTableCombo(cbToTableRef);
		if (cbFromTableRef != null) {
			populateTableCombo(cbFromTableRef);
		}
		//Update all refs, for "to" and "from"
		actionComboFromTableChanged();
		actionComboToTableChanged();
	}

	public void populateTableCombo(QComboBox cb) {
		//Clear old contents
		while (cb.count() > 0) {
			cb.removeItem(0);
		}
		//Add new contents
		for (LimsTableReference ref : new TreeSet<LimsTableReference>(limsManager.getTableNames())) {
			cb.addItem(ref.toString(), ref);
		}
	}

	/**
	 * Get the referenced-to table
	 */
	public LimsTableReference getToTableRef() {
		int tableIndex = cbToTableRef.currentIndex();
		// currentIndex() is -1 when the combo is empty.
		return tableIndex == -1 ? null : (LimsTableReference) cbToTableRef.itemData(tableIndex, Qt.ItemDataRole.UserRole);
	}

	/**
	 * Get the referenced-from table
	 */
	public LimsTableReference getFromTableRef() {
		int tableIndex = cbFromTableRef.currentIndex();
		return tableIndex == -1 ? null : (LimsTableReference) cbFromTableRef.itemData(tableIndex, Qt.ItemDataRole.UserRole);
	}

	public void actionOK() {
		//Check that table is sensible
		LimsTableReference toTable = getToTableRef();
		if (toTable != null) {

			//Check references
			HashMap<LimsAttributeID, LimsAttributeID> attrMap = new HashMap<LimsAttributeID, LimsAttributeID>();
			for (AttrRow r : rows) {
				if (r.isIncomplete()) {
					// Any incomplete row blocks OK and leaves the dialog open with nothing
					// returned.
					return;
				}
				// The map is keyed by the from-column, so if two rows use the same from-column,
				// the later row wins.
				attrMap.put(r.getFromAttr(), r.getToAttr());
			}

			//Create foreign key decl
			if (toTable != null && !attrMap.isEmpty()) {
				retFk = new LimsForeignKey(toTable, attrMap);

				//Return
				this.close();
			}
		}
	}

	public void actionCancel() {
		this.close();
	}

	/**
	 * Show dialog, return the created object or null
	 */
	public LimsForeignKey runDialog() {
		this.exec();
		// The result is null unless OK succeeded, so cancelling or closing the window returns
		// null.
		return retFk;
	}

	private class AttrRow {
		private QPushButton bDelete = new QPushButton(iconRemove, "");
		private QComboBox cbFromAttr = new QComboBox();
		private QComboBox cbToAttr = new QComboBox();

		public AttrRow() {
			populate(cbFromAttr, thisTableDecl);
			repopulateTo();
			bDelete.clicked.connect(this, "actionDelete()");
		}

		/**
		 * Called whenever the target needs to be updated
		 */
		public void repopulateTo() {
			//Populate to combo
			populate(cbToAttr, otherTableDecl);
			LimsAttributeID from = getFromAttr();
			// If the target table has a column with the same name as the source column, it is
			// preselected.
			int i = otherTableDecl.getAttributeList().indexOf(from);
			if (i != -1) {
				cbToAttr.setCurrentIndex(i);
			}
		}

		/**
		 * When the source needs to be updated
		 */
		public void repopulateFrom() {
			//Populate from combo
			populate(cbFromAttr, thisTableDecl);
			LimsAttributeID from = getFromAttr();
			int i = otherTableDecl.getAttributeList().indexOf(from);
			if (i != -1) {
				cbToAttr.setCurrentIndex(i);
			}
		}

		/**
		 * Get column in the foreign key, i.e. from this table
		 */
		public LimsAttributeID getFromAttr() {
			return new LimsAttributeID(cbFromAttr.currentText());
		}

		/**
		 * Get column to reference, i.e. in a foreign key
		 */
		public LimsAttributeID getToAttr() {
			return new LimsAttributeID(cbToAttr.currentText());
		}

		public void populate(QComboBox cb, DocumentObjectLimsTableDeclaration decl) {
			//Clear old contents
			while (cb.count() > 0) {
				cb.removeItem(0);
			}
			//Add new contents
			for (LimsAttributeID shortName : decl.getAttributeList()) {
				// The display text is the short name, and getFromAttr/getToAttr rebuild the ID
				// from that text.
				cb.addItem(shortName.getShortName(), shortName);
			}
		}

		public void layout(int i) {
			glayout.addWidget(cbFromAttr, i, 0);
			glayout.addWidget(cbToAttr, i, 1);
			glayout.addWidget(bDelete, i, 2);
		}

		public boolean isIncomplete() {
			return cbFromAttr.currentText().equals("") || cbToAttr.currentText().equals("");
		}

		public void actionDelete() {
			// The row is dropped from the list and its widgets are hidden; the remaining rows keep
			// their grid positions.
			rows.remove(this);
			glayout.removeWidget(cbFromAttr);
			glayout.removeWidget(cbToAttr);
			glayout.removeWidget(bDelete);
			cbFromAttr.setVisible(false);
			cbToAttr.setVisible(false);
			bDelete.setVisible(false);
		}
	}
}
