/*
 * Stands in for content this editor cannot handle. It shows a fixed notice, keeps whatever object
 * setObject hands it and returns that same object unchanged, with no editing, saving or signing
 * behaviour.
 */
package org.pelretra.labnote.qtclient.docsection;

import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

public class DocSectionUnknown extends DocSection {

	public DocSectionUnknown() {
		setSectionTitle(tr("Unsupported content"));
	}
	
	/**
	 * Null until setObject runs, so getDocumentObject returns null before then.
	 */
	private DocumentObject o = null;
	
	public void init(DocumentWindow w) {
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(new QLabel(tr("Content of type X not supported in this editor")));
		layout.setSpacing(1);
		layout.setContentsMargins(1, 1, 1, 1);
		setLayoutSection(layout);
		// Minimum in both directions keeps the notice compact.
		setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum);

	}
	
	public void setObject(DocumentObject dob) {
		o = dob;
	}

	@Override
	public DocumentObject getDocumentObject() {
		return o;
	}

	@Override
	public void saveToObject() {
	}
	
	public void openSectionHelp() {
		QtProgramInfo.openHelpURL("docsection-unknown");
	}


	public void setSignedInternal(boolean b) {
	}

	@Override
	public void ensureVisible() {
		// nothing
	}
}
