/*
 * Places a chemical sketch in a document as a read-only ChemView; a double-click opens a
 * WindowChemEditor on the same sketch object. objectHasBeenEdited reloads the view from that
 * object and marks the section modified. init must run before setObject or objectHasBeenEdited,
 * since both use the view it creates.
 */
package org.pelretra.labnote.qtclient.docsection.chem;

import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.docobject.chem.DocumentObjectChemSketch;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

public class DocSectionChemSketch extends DocSection {

	ChemView view;

	/**
	 * Starts as an empty sketch so a new section has something to edit. setObject replaces it, and
	 * the cast there throws for any other object type.
	 */
	private DocumentObjectChemSketch o = new DocumentObjectChemSketch();

	public DocSectionChemSketch() {
		setSectionTitle(tr("Chemical sketch"));
	}

	@Override
	public void init(final DocumentWindow w) {
		
		view = new ChemView(w){
			protected void mouseDoubleClickEvent(QMouseEvent event){
				new WindowChemEditor(DocSectionChemSketch.this,DocSectionChemSketch.this.o);
			}
		};
		
		view.setIsFinalView();

		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(view);
		layout.setSpacing(1);
		layout.setContentsMargins(1, 1, 1, 1);
		setLayoutSection(layout);
		setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding);
	}

	public void setObject(DocumentObject dob) {
		o = (DocumentObjectChemSketch) dob;
		view.setObject(o);
	}

	public DocumentObject getDocumentObject() {
		return o;
	}

	@Override
	public void saveToObject() {
	}

	@Override
	public void objectHasBeenEdited() {
		view.setObject(o);
		isModified = true;
	}

	@Override
	public void setSignedInternal(boolean b) {
	}

	@Override
	public void ensureVisible() {
	}

	@Override
	public void openSectionHelp() {
		QtProgramInfo.openHelpURL("docsection-chemsketch");
	}
}
