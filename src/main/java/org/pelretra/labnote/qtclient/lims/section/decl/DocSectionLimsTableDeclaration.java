/*
 * Edits a LIMS table declaration: a table name plus ordered lists of columns, unique values, cross
 * references and label designs, all held in the shared field dob. redoLayout throws away the row
 * widgets and rebuilds one row per entry from dob, and each row's buttons change dob directly
 * before asking for another rebuild. Each button and menu action first calls QTutil.checkIsSigned
 * and stops when it returns true; otherwise it changes dob, calls objectHasBeenEdited, then
 * rebuilds the rows. init must run before any action, because it creates limsManager, which every
 * dialog receives.
 */
package org.pelretra.labnote.qtclient.lims.section.decl;

import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsLabelDesign;
import org.pelretra.labnote.client.lims.objects.LimsPrimaryKey;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.lims.LimsManagerQt;
import org.pelretra.labnote.qtclient.lims.NewDatabaseWizard;
import org.pelretra.labnote.qtclient.lims.barcode.QLimsLabelDesigner;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocSectionLimsTableDeclaration extends DocSection {

	/**
	 * Created once in the constructor and shared by every row, so the rows can read them without
	 * making their own.
	 */
	private final QIcon iconUp;
	private final QIcon iconDown;
	private final QIcon iconRemove;

	// Actual Document Object
	private DocumentObjectLimsTableDeclaration dob;

	private QPushButton bImportStructure;
	private QPushButton bWizard;

	/**
	 * One row per column. It stores only the column ID and reads the current declaration from dob
	 * when needed, so it never holds a stale declaration.
	 */
	public class AttrRow extends QWidget {

		/**
		 * Shadows the outer iconRemove; this row builds its own copy of the icon.
		 */
		private final QIcon iconRemove;

		private QPushButton bSettings;
		private QPushButton bUp;
		private QPushButton bDown;

		private QPushButton bDelete;

		/**
		 * Not final because actionSettings replaces it when the user renames the column.
		 */
		private LimsAttributeID shortName;

		public AttrRow(LimsAttributeID shortName) {
			bSettings = new QPushButton(strSettings);
			bUp = new QPushButton(iconUp, "");
			bDown = new QPushButton(iconDown, "");

			this.iconRemove = new QIcon(QtLabstoryResource.remove);
			bDelete = new QPushButton(iconRemove, "");

			this.shortName = shortName;

			QLabel lShortName = new QLabel(tr("Column") + ": " + shortName);

			// Qt Jambi finds slots by these signature strings, so they must match the method names
			// below exactly.
			bSettings.clicked.connect(this, "actionSettings()");
			bUp.clicked.connect(this, "actionUp()");
			bDown.clicked.connect(this, "actionDown()");
			bDelete.clicked.connect(this, "actionDelete()");

			QHBoxLayout layout = new QHBoxLayout();
			layout.addWidget(lShortName);
			layout.addStretch();
			layout.addWidget(bUp);
			layout.addWidget(bDown);
			layout.addWidget(bSettings);
			layout.addWidget(bDelete);
			layout.setMargin(2);
			layout.setSpacing(2);
			setLayout(layout);
		}

		/**
		 * Like the move and delete actions, this one calls checkIsSigned first.
		 */
		public void actionSettings() {
			if (QTutil.checkIsSigned(dob, this)) return;
			LimsAttributeDeclaration decl = dob.getAttribute(shortName);
			DialogCreateLimsTableAttribute dia = new DialogCreateLimsTableAttribute(limsManager, shortName, decl);
			// Kept so that a rename can be detected after shortName is overwritten with the
			// dialog's result.
			LimsAttributeID oldShortName = shortName;
			if (dia.runDialog() == true) {
				decl = dia.getDecl();
				shortName = dia.getShortName();

				// The new entry is stored first and the old one is removed only on a rename;
				// removing unconditionally would delete the entry just saved when the name is
				// unchanged.
				dob.putAttribute(shortName, decl);
				if (!shortName.equals(oldShortName)) {
					dob.removeAttribute(oldShortName);
				}
				objectHasBeenEdited();
				// The rebuild disposes this row too, so nothing on this row should be used after
				// this call.
				redoLayout();
			}
		}

		public void actionUp() {
			if (QTutil.checkIsSigned(dob, this)) return;
			dob.moveAttributeOneStepEarlier(shortName);
			objectHasBeenEdited();
			redoLayout();
		}

		public void actionDown() {
			if (QTutil.checkIsSigned(dob, this)) return;
			dob.moveAttributeOneStepLater(shortName);
			objectHasBeenEdited();
			redoLayout();
		}

		public void actionDelete() {
			if (QTutil.checkIsSigned(dob, this)) return;
			dob.removeAttribute(shortName);
			objectHasBeenEdited();
			redoLayout();
		}
	}

	/**
	 * One row per unique-value key, labelled with the columns the key is built from.
	 */
	public class PrimaryKeyRow extends QWidget {

		private QPushButton bDelete;

		private LimsPrimaryKey key;

		public PrimaryKeyRow(LimsPrimaryKey key) {
			bDelete = new QPushButton(iconRemove, "");

			this.key = key;

			String s = tr("Unique value") + ": (";
			String s1 = LabnoteUtil.commaSeparateOrNone(key.getFromKeys());
			QLabel lLine1 = new QLabel(s + s1 + ")");

			bDelete.clicked.connect(this, "actionDelete()");

			QHBoxLayout layout = new QHBoxLayout();
			layout.addWidget(lLine1);
			layout.addStretch();
			layout.addWidget(bDelete);
			layout.setMargin(2);
			layout.setSpacing(2);
			setLayout(layout);
		}

		public void actionDelete() {
			if (QTutil.checkIsSigned(dob, this)) return;
			// Removes the key object this row was built for; the rebuild then drops the row.
			dob.primaryKeys.remove(key);
			objectHasBeenEdited();
			redoLayout();
		}
	}

	public class ForeignKeyRow extends QWidget {

		private QPushButton bDelete;

		private LimsForeignKey fk;

		public ForeignKeyRow(LimsForeignKey fk) {
			this.bDelete = new QPushButton(iconRemove, "");
			this.fk = fk;

			// The first line shows source columns -> target columns, and the second shows the
			// referenced table.
			String s = tr("Cross reference") + ": (";
			String s1 = LabnoteUtil.commaSeparateOrNone(fk.getFromKeys());
			String s2 = LabnoteUtil.commaSeparateOrNone(fk.getToKeys());
			QLabel lLine1 = new QLabel(s + s1 + ") -> (" + s2 + ")");
			QLabel lLine2 = new QLabel("in " + fk.getReferencedTable().toString());

			bDelete.clicked.connect(this, "actionDelete()");

			QVBoxLayout vlayout = new QVBoxLayout();
			vlayout.addWidget(lLine1);
			vlayout.addWidget(lLine2);

			QHBoxLayout layout = new QHBoxLayout();
			layout.addLayout(vlayout);
			layout.addStretch();
			layout.addWidget(bDelete);
			layout.setMargin(2);
			layout.setSpacing(2);
			setLayout(layout);
		}

		public void actionDelete() {
			if (QTutil.checkIsSigned(dob, this)) return;
			dob.foreignKeys.remove(fk);
			objectHasBeenEdited();
			redoLayout();
		}
	}

	public class LabelDesignRow extends QWidget {

		private QPushButton bSettings;
		private QPushButton bDelete;

		private LimsLabelDesign label;

		/**
		 * The parameter is named key but holds the label design this row shows and edits.
		 */
		public LabelDesignRow(LimsLabelDesign key) {
			bSettings = new QPushButton(strSettings);

			bDelete = new QPushButton(iconRemove, "");

			this.label = key;

			String s = tr("Label design") + ": ";
			QLabel lLine1 = new QLabel(s + key.name);

			bSettings.clicked.connect(this, "actionSettings()");
			bDelete.clicked.connect(this, "actionDelete()");

			QHBoxLayout layout = new QHBoxLayout();
			layout.addWidget(lLine1);
			layout.addStretch();
			layout.addWidget(bSettings);
			layout.addWidget(bDelete);
			layout.setMargin(2);
			layout.setSpacing(2);
			setLayout(layout);
		}

		public void actionSettings() {
			if (QTutil.checkIsSigned(dob, this)) return;
			// The designer gets a new LimsLabelDesign built from label, and a null result leaves
			// dob unchanged.
			LimsLabelDesign newdes = QLimsLabelDesigner.runDialog(limsManager, 
					new LimsTableReference(document.getDocumentObjectID(dob)), new LimsLabelDesign(label));
			if (newdes != null) {
				// Replaces the entry at the old design's position, so the order of the designs is
				// kept.
				dob.labelDesigns.set(dob.labelDesigns.indexOf(label), newdes);
				objectHasBeenEdited();
				redoLayout();
			}
		}

		public void actionDelete() {
			if (QTutil.checkIsSigned(dob, this)) return;
			dob.labelDesigns.remove(label);
			objectHasBeenEdited();
			redoLayout();
		}
	}

	/**
	 * Holds only the rebuilt rows; the name field and buttons sit in the outer layout that init
	 * builds.
	 */
	private QVBoxLayout layoutRows = new QVBoxLayout();
	private QLineEdit tfObjectName;

	/**
	 * Package-private and null until init runs; every create and settings dialog is given it.
	 */
	LimsTableManager limsManager;

	/**
	 * A field initializer, so it is set before the constructor body runs and before any row
	 * constructor reads it.
	 */
	private String strSettings = tr("Edit");

	/**
	 * Constructor.
	 */
	public DocSectionLimsTableDeclaration() {
		iconUp = new QIcon(QtLabstoryResource.moveUp);
		iconDown = new QIcon(QtLabstoryResource.moveDown);
		this.iconRemove = new QIcon(QtLabstoryResource.remove);

		// An empty default, so updateSectionContent in init has data before setObject supplies the
		// real object.
		dob = new DocumentObjectLimsTableDeclaration();
		bImportStructure = new QPushButton(tr("Import"));
		bWizard = new QPushButton(tr("Wizard"));

		tfObjectName = new QLineEdit();

		// Declared below the constructor but must be assigned here, because redoLayout iterates
		// over it.
		listRows = new LinkedList<QWidget>();

		setSectionTitle(tr("LIMS Table declaration"));
	}

	// Row widgets currently shown in the section
	private LinkedList<QWidget> listRows;

	@Override
	public void init(DocumentWindow w) {
		limsManager = new LimsManagerQt(w);

		updateSectionContent();

		tfObjectName.setValidator(QTutil.getLabstoryIdvalidator(this));
		// textEdited fires only on user typing, not on setText, so filling the field in
		// updateSectionContent does not mark the object edited.
		tfObjectName.textEdited.connect(this, "saveToObject()");

		QMenu menuCreate = new QMenu();
		QAction bNewAttribute = menuCreate.addAction(tr("Column"));
		QAction bNewPrimaryKey = menuCreate.addAction(tr("Unique value"));
		QAction bNewForeignKey = menuCreate.addAction(new QIcon(QtLabstoryResource.imgTableCrossref), tr("Cross reference"));
		QAction bNewLabelDesign = menuCreate.addAction(new QIcon(QtLabstoryResource.imgLabelDesign), tr("Label design"));
		QPushButton bCreate = new QPushButton(tr("Create..."));
		bCreate.setMenu(menuCreate);

		QHBoxLayout blayout = new QHBoxLayout();
		blayout.setSpacing(0);
		blayout.setMargin(0);
		blayout.addWidget(bWizard);
		blayout.addWidget(bImportStructure);
		blayout.addStretch();
		blayout.addWidget(bCreate);

		QVBoxLayout totlayout = new QVBoxLayout();
		totlayout.addLayout(QTutil.withLabel(tr("Table name"), tfObjectName));
		totlayout.addLayout(layoutRows);
		totlayout.addLayout(blayout);
		totlayout.setSpacing(2);
		totlayout.setMargin(2);
		setLayoutSection(totlayout);

		bNewAttribute.triggered.connect(this, "actionCreateAttribute()");
		bNewPrimaryKey.triggered.connect(this, "actionCreatePrimaryKey()");
		bNewForeignKey.triggered.connect(this, "actionCreateForeignKey()");
		bNewLabelDesign.triggered.connect(this, "actionCreateLabelDesign()");

		bImportStructure.clicked.connect(this, "actionImport()");
		bWizard.clicked.connect(this, "actionWizard()");

		// The tooltip gives the database term for what the menu calls a cross reference.
		bNewForeignKey.setToolTip(tr("Foreign key"));
	}

	@Override
	public void setObject(DocumentObject dob) {
		// The cast throws ClassCastException if any other kind of document object is passed.
		this.dob = (DocumentObjectLimsTableDeclaration) dob;
		updateSectionContent();
	}

	@Override
	public DocumentObjectLimsTableDeclaration getDocumentObject() {
		return dob;
	}

	@Override
	public void saveToObject() {
		// The names are compared before assigning, so the edit flag is raised only when the text
		// really changed.
		if (!dob.name.equals(tfObjectName.text())) objectHasBeenEdited();
		dob.name = tfObjectName.text();
	}

	/**
	 * Puts object data into GUI objects.
	 */
	public void updateSectionContent() {
		// Rebuilds the rows from dob, then copies the table name into the field.
		redoLayout();
		tfObjectName.setText(dob.name);
	}

	/**
	 * Rows are hidden and removed at once but deleted with disposeLater, because a row's own slot
	 * may be the caller and must not be deleted while it is running. Rows are rebuilt in a fixed
	 * order: columns, unique values, cross references, label designs.
	 */
	private void redoLayout() {
		for(QWidget l: listRows) {
			l.setVisible(false);
			layoutRows.removeWidget(l);
			l.disposeLater();
		}
		listRows.clear();

		for(LimsAttributeID shortName: dob.getAttributeList()) {
			AttrRow row = new AttrRow(shortName);
			listRows.add(row);
			layoutRows.addWidget(row);
		}
		for(LimsPrimaryKey fk: dob.primaryKeys) {
			PrimaryKeyRow row = new PrimaryKeyRow(fk);
			listRows.add(row);
			layoutRows.addWidget(row);
		}
		for(LimsForeignKey fk: dob.foreignKeys) {
			ForeignKeyRow row = new ForeignKeyRow(fk);
			listRows.add(row);
			layoutRows.addWidget(row);
		}
		for(LimsLabelDesign fk: dob.labelDesigns) {
			LabelDesignRow row = new LabelDesignRow(fk);
			listRows.add(row);
			layoutRows.addWidget(row);
		}
	}

	public void actionCreateAttribute() {
		if (QTutil.checkIsSigned(dob, this)) return;
		// Starts from an empty ID and declaration; the new column exists in dob only after the
		// dialog returns true.
		DialogCreateLimsTableAttribute dia = new DialogCreateLimsTableAttribute(limsManager,
				new LimsAttributeID(""), new LimsAttributeDeclaration());
		if (dia.runDialog() == true) {
			LimsAttributeDeclaration decl = dia.getDecl();
			LimsAttributeID shortName = dia.getShortName();

			dob.putAttribute(shortName, decl);
			objectHasBeenEdited();
			updateSectionContent();
		}
	}

	public void actionCreateForeignKey() {
		if (QTutil.checkIsSigned(dob, this)) return;
		// The dialog gets dob itself; a null result means no key is added.
		DialogCreateLimsForeignKey dia = new DialogCreateLimsForeignKey(limsManager, dob, false);
		LimsForeignKey fk = dia.runDialog();

		if (fk != null) {
			dob.foreignKeys.add(fk);
			objectHasBeenEdited();
			updateSectionContent();
		}
	}

	public void actionCreateLabelDesign() {
		if (QTutil.checkIsSigned(dob, this)) return;
		// A new label starts at 40 by 12 with one empty text line, and nothing is added if the
		// designer returns null.
		LimsLabelDesign design = new LimsLabelDesign();
		design.width = 40;
		design.height = 12;
		design.lines.add("");
		design = QLimsLabelDesigner.runDialog(limsManager, 
				new LimsTableReference(document.getDocumentObjectID(dob)), design);

		if (design != null) {
			dob.labelDesigns.add(design);
			objectHasBeenEdited();
			updateSectionContent();
		}
	}

	public void actionCreatePrimaryKey() {
		if (QTutil.checkIsSigned(dob, this)) return;
		// Same flow as cross references: a null result leaves dob untouched.
		DialogCreateLimsPrimaryKey dia = new DialogCreateLimsPrimaryKey(limsManager, dob, false);
		LimsPrimaryKey fk = dia.runDialog();

		if (fk != null) {
			dob.primaryKeys.add(fk);
			objectHasBeenEdited();
			updateSectionContent();
		}
	}

	@Override
	public void setSignedInternal(boolean b) {
		// Only the name field is locked when signed; the row and create buttons stay enabled and
		// depend on the checkIsSigned call in each action.
		tfObjectName.setReadOnly(b);
	}

	@Override
	public void ensureVisible() {
	}

	public void actionImport() {
		if (QTutil.checkIsSigned(dob, this)) return;
		// Passes this section twice, as both arguments of importTable.
		DialogLimsStructImportExport.importTable(this, this);
	}

	public void actionWizard() {
		if (QTutil.checkIsSigned(dob, this)) return;
		// Only the signed check runs here; the wizard is constructed with this section as its
		// argument.
		new NewDatabaseWizard(this);
	}

	@Override
	public void openSectionHelp() {
		// Opens the help page registered under this key.
		QtProgramInfo.openHelpURL("docsection-lims-declaration");
	}
}
