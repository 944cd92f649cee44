/*
 * Modal dialog for looking up compounds by text through ChebiProvider. Search asks getLiteEntry
 * for matches, passing 20, loads each complete entry and shows the results in a ChemListWidget. OK
 * or a double-click stores the selected entities in returnValue and closes the dialog; Cancel
 * closes it and leaves returnValue unchanged. Info loads the complete entry of one selected
 * compound again and shows it in a WindowChemInfo.
 */
package org.pelretra.labnote.qtclient.docsection.chem;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import org.pelretra.chemistry.commonEntity.ChemEntity;
import org.pelretra.chemistry.embl.ChebiEntity;
import org.pelretra.chemistry.embl.ChebiProvider;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Window to choose a chemical compound
 * 
 */
public class SearchChemWindow extends QDialog {

	/**
	 * The result selected by the user
	 */
	Collection<ChemEntity> returnValue;

	private QPushButton bSearch = new QPushButton(tr("Search"));

	private QPushButton bOk = new QPushButton(tr("OK"));

	private QPushButton bCancel = new QPushButton(tr("Cancel"));

	private QPushButton bInfo = new QPushButton(tr("Info"));

	/**
	 * The widget containing the list
	 */
	private ChemListWidget list = new ChemListWidget();

	private QLineEdit tfSearch = new QLineEdit();

	public SearchChemWindow() {

		/*
		 * PANEL BUTTONS
		 */
		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addWidget(bSearch);
		layoutButtons.addWidget(bInfo);
		layoutButtons.addStretch();
		layoutButtons.addWidget(bCancel);
		layoutButtons.addWidget(bOk);
		layoutButtons.setSpacing(5);
		layoutButtons.setMargin(0);

		/*
		 * MAIN PANEL
		 */

		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(list);
		layout.addLayout(QTutil.withLabel(tr("Search:"), tfSearch));
		layout.addLayout(layoutButtons);
		layout.setSpacing(5);
		layout.setMargin(5);
		setLayout(layout);
		setMinimumSize(100, 100);
		resize(400, 500);
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Search compounds"));
		QtLabstoryResource.setWindowIcon(this);
		setWindowModality(Qt.WindowModality.WindowModal);

		// The dialog shows itself from the constructor, so callers only need to construct it;
		// signals are connected after it is shown.
		show();

		// Making Search the default button lets Enter in the dialog run the search.
		bSearch.setDefault(true);

		bSearch.clicked.connect(this, "actionSearch()");
		bCancel.clicked.connect(this, "actionClose()");
		bOk.clicked.connect(this, "actionOk()");
		bInfo.clicked.connect(this, "actionInfo()");
		list.doubleClicked.connect(this, "actionOk()");
	}

	public void actionSearch() {
		try {
			{
				// Each lite match triggers a second request for its complete entry. An IOException
				// from any request abandons the whole search before setList, so the list keeps its
				// earlier contents.
				LinkedList<ChemEntity> entities = new LinkedList<ChemEntity>();
				LinkedList<String> entityName = new LinkedList<String>();
				for (ChebiEntity e : ChebiProvider.getLiteEntry(tfSearch.text(),
						20)) {
					entityName.add(e.chebiId);
					entities.add(ChebiProvider.getCompleteEntry(e.chebiId)
							.toCommonEntity());
				}
				list.setList(entities);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 
	 * 
	 * ACTIONS
	 */

	public void actionClose() {
		close();
	}

	public void actionOk() {
		returnValue = list.getSelectedCompounds();
		close();
	}

	public void actionInfo() {
		Collection<ChemEntity> selected = list.getSelectedCompounds();
		// With several compounds selected, the one shown is whichever the set returns first, not
		// necessarily the top row.
		ChemEntity e = selected.isEmpty() ? null : selected.iterator().next();
		if (e != null) {
			try {
				e = ChebiProvider.getCompleteEntry(e.chebiId).toCommonEntity();

				WindowChemInfo ci = new WindowChemInfo();
				ci.setObject(e);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * Runs the dialog on its own with its own application event loop.
	 */
	public static void main(String[] args) {
		QApplication.initialize(args);
		new SearchChemWindow();
		QTutil.execStaticQApplication();
	}
}
