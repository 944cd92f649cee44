/*
 * Shows one compound's data in a form, then draws its default structure below the form when there
 * is one. The constructor only sets up the empty window; setObject fills it and shows it. Each
 * call to setObject appends a new form and view to the same layout.
 */
package org.pelretra.labnote.qtclient.docsection.chem;

import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.io.StringReader;

import org.pelretra.chemistry.commonEntity.ChemEntity;
import org.pelretra.chemistry.commonEntity.ChemStructure;
import org.pelretra.chemistry.commonEntity.ChemSynonym;
import org.pelretra.chemistry.io.MDLReader;
import org.pelretra.labnote.client.docobject.chem.DocumentObjectChemSketch;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Shows what is known about a compound: name, ChEBI id, formula, mass, charge, synonyms,
 * definition and structure.
 */
public class WindowChemInfo extends QWidget {

	private final QVBoxLayout layout = new QVBoxLayout();

	public WindowChemInfo() {
		setLayout(layout);
		resize(500, 500);
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Compound information"));
		QtLabstoryResource.setWindowIcon(this);
	}

	public void setObject(ChemEntity e) {
		QFormLayout form = new QFormLayout();
		form.addRow(tr("Name") + ":", label(e.chebiAsciiName));
		form.addRow(tr("ChEBI id") + ":", label(e.chebiId));
		form.addRow(tr("IUPAC name") + ":", label(e.iupacName));
		form.addRow(tr("Formula") + ":", label(e.formulae));
		form.addRow(tr("Mass") + ":", label(e.mass == null ? null : e.mass.toString()));
		form.addRow(tr("Charge") + ":", label(e.charge == null ? null : e.charge.toString()));
		// Synonyms go one per line with no leading newline, so "a" and "b" give "a\nb".
		StringBuilder syn = new StringBuilder();
		for (ChemSynonym s : e.synonyms)
			syn.append(syn.length() == 0 ? "" : "\n").append(s.synonym);
		form.addRow(tr("Synonyms") + ":", label(syn.toString()));
		form.addRow(tr("Definition") + ":", label(e.definition));
		layout.addLayout(form);

		ChemStructure struct = e.getDefaultStructure();
		if (struct != null) {
			try {
				DocumentObjectChemSketch sketch = new DocumentObjectChemSketch();
				sketch.mol = MDLReader.parse(new StringReader(struct.structure));
				// The MDL text is parsed into a fresh sketch object, which is shown in a view
				// marked as final. If parsing throws, the stack trace is printed and the window
				// shows the form alone.
				ChemView view = new ChemView(this);
				view.setIsFinalView();
				view.setObject(sketch);
				layout.addWidget(view);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		show();
	}

	/**
	 * A null value becomes an empty label, so a missing field still gets its row. Word wrap keeps
	 * long text such as the definition inside the window width.
	 */
	private static QLabel label(String s) {
		QLabel l = new QLabel(s == null ? "" : s);
		l.setWordWrap(true);
		return l;
	}
}
