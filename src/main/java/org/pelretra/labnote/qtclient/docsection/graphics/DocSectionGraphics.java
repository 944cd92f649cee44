package org.pelretra.labnote.qtclient.docsection.graphics;

import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

/**
 * Image section: a read-only view of the image; a double click opens it in WindowGraphicsEditor.
 */
public class DocSectionGraphics extends DocSection {

	GraphicsView view;

	/**
	 * Starts as an empty image, so getDocumentObject never returns null before setObject.
	 */
	private DocumentObjectImage o = new DocumentObjectImage();

	public DocSectionGraphics() {
		setSectionTitle(tr("Image"));
	}

	@Override
	public void init(DocumentWindow w) {
		// Each double click opens another editor on o itself, not on a copy.
		view = new GraphicsView(w) {
			protected void mouseDoubleClickEvent(QMouseEvent event) {
				new WindowGraphicsEditor(DocSectionGraphics.this, document, o);
			}
		};

		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(view);
		layout.setSpacing(1);
		layout.setContentsMargins(1, 1, 1, 1);
		setLayoutSection(layout);
		setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding);
	}

	/** The object must be a DocumentObjectImage, and init must have run first. */
	public void setObject(DocumentObject dob) {
		// init must have run first: view is null until then.
		o = (DocumentObjectImage) dob;
		view.setObject(document, o);
	}

	public DocumentObject getDocumentObject() {
		return o;
	}

	/** The editor works on o directly, so there is nothing to copy back. */
	@Override
	public void saveToObject() {
	}

	@Override
	public void objectHasBeenEdited() {
		// The editor changed o in place, so the view is rebuilt from it and the section is marked
		// modified.
		view.setObject(document, o);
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
		QtProgramInfo.openHelpURL("docsection-image");
	}
}
