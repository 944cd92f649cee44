/*
 * Opens a window-modal editor on a chemical sketch, with the given object placed directly in an
 * editable chem view. A toolbar picks the tool and the element, bond order and charge for new
 * atoms. Menus send zoom, help, clipboard and delete actions to the view or the section. A change
 * in any of the three combo boxes pushes all three settings to the view and switches to the
 * drawing tool. When the window closes, the section is told the object has been edited so it can
 * refresh its own display.
 */
package org.pelretra.labnote.qtclient.docsection.chem;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMenuBar;
import com.trolltech.qt.gui.QToolBar;

import org.pelretra.labnote.client.docobject.chem.DocumentObjectChemSketch;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Editor of a chemical sketch: the section's object is edited in place in a ChemViewEditable, and
 * the section is told when the window closes.
 */
public class WindowChemEditor extends QMainWindow {

	private final ChemViewEditable view = new ChemViewEditable(this);
	private final DocSectionChemSketch section;
	/**
	 * actionAtom reads these three boxes together, so each must have a current item. The order and
	 * charge boxes carry their Integer value as item data.
	 */
	private final QComboBox comboAtom = new QComboBox();
	private final QComboBox comboOrder = new QComboBox();
	private final QComboBox comboCharge = new QComboBox();

	public WindowChemEditor(DocSectionChemSketch section, DocumentObjectChemSketch ob) {
		this.section = section;
		view.setObject(ob);
		setCentralWidget(view);

		QToolBar toolbar = addToolBar("toolbar");
		toolbar.addAction(new QIcon(QtLabstoryResource.drawSelect), tr("Select")).triggered.connect(this, "actionSelect()");
		toolbar.addAction(new QIcon(QtLabstoryResource.drawEraser), tr("Eraser")).triggered.connect(this, "actionEraser()");
		toolbar.addAction(new QIcon(QtLabstoryResource.drawStraightline), tr("Draw atoms and bonds")).triggered.connect(this, "actionDrawAtom()");
		toolbar.addAction(new QIcon(QtLabstoryResource.drawText), tr("Text")).triggered.connect(this, "actionText()");
		toolbar.addSeparator();
		for (String s : new String[] { "C", "H", "N", "O", "S", "P", "F", "Cl", "Br", "I" })
			comboAtom.addItem(s);
		for (int i = 1; i <= 3; i++)
			comboOrder.addItem(tr("Bond order") + " " + i, i);
		// Only positive charges get an added plus, since negatives already print their minus: 1
		// reads "Charge +1", -2 reads "Charge -2", and 0 reads "Charge 0".
		for (int c : new int[] { 0, 1, -1, 2, -2 })
			comboCharge.addItem(tr("Charge") + " " + (c > 0 ? "+" : "") + c, c);
		toolbar.addWidget(comboAtom);
		toolbar.addWidget(comboOrder);
		toolbar.addWidget(comboCharge);
		comboAtom.currentIndexChanged.connect(this, "actionAtom()");
		comboOrder.currentIndexChanged.connect(this, "actionAtom()");
		comboCharge.currentIndexChanged.connect(this, "actionAtom()");

		QMenuBar menuBar = new QMenuBar();
		QMenu mSketch = menuBar.addMenu(tr("Sketch"));
		mSketch.addAction(tr("Zoom all")).triggered.connect(view, "centerOnAllObjects()");
		mSketch.addAction(tr("Help")).triggered.connect(section, "openSectionHelp()");
		mSketch.addAction(tr("Close")).triggered.connect(this, "close()");
		QMenu mEdit = menuBar.addMenu(tr("Edit"));
		mEdit.addAction(tr("Cut")).triggered.connect(view, "cutSelected()");
		mEdit.addAction(tr("Copy")).triggered.connect(view, "copySelected()");
		mEdit.addAction(tr("Paste")).triggered.connect(view, "paste()");
		mEdit.addAction(tr("Delete selected")).triggered.connect(view, "deleteSelected()");
		setMenuBar(menuBar);

		// Called once by hand because no index change has fired yet. This makes the view start
		// with the first entries (C, order 1, charge 0) and with the drawing tool.
		actionAtom();
		resize(600, 500);
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Edit chemical sketch"));
		QtLabstoryResource.setWindowIcon(this);
		setWindowModality(Qt.WindowModality.WindowModal);
		show();
		view.centerOnAllObjects();
	}

	/** Sets the atom, bond order and charge new atoms get, and takes the drawing tool. */
	public void actionAtom() {
		view.setCurrentAtom(comboAtom.currentText());
		// The cast matches the Integer stored as item data when the box was filled above.
		view.setCurrentAtomOrder((Integer) comboOrder.itemData(comboOrder.currentIndex()));
		view.setCurrentAtomCharge((Integer) comboCharge.itemData(comboCharge.currentIndex()));
		actionDrawAtom();
	}

	public void actionDrawAtom() {
		view.setTool(ChemView.Tool.DRAW_ATOM);
	}

	public void actionSelect() {
		view.setTool(ChemView.Tool.SELECT);
	}

	public void actionEraser() {
		view.setTool(ChemView.Tool.ERASER);
	}

	public void actionText() {
		view.setTool(ChemView.Tool.DRAW_TEXT);
	}

	@Override
	protected void closeEvent(QCloseEvent e) {
		// The section is notified after the base close handling, and it gets the same object the
		// view edited in place.
		super.closeEvent(e);
		section.objectHasBeenEdited();
	}
}
