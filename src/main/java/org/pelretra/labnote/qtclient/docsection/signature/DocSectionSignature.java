/*
 * Shows a signature section: a Sign button until the object holds a signature, then the signer and
 * time of signing in its place. Signing asks for the key password, signs the objects ahead of this
 * section's object in the document, marks the section edited and switches the display. Both
 * setObject and a successful sign refresh the display through updateLabel.
 */
package org.pelretra.labnote.qtclient.docsection.signature;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QInputDialog;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;

import java.util.LinkedList;

import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * Signature section: a Sign button while unsigned, otherwise the author and time of signing. The
 * signature covers every object before this one, signed with the current profile's secret key.
 */
public class DocSectionSignature extends DocSection {

	private DocumentObjectSignature o = new DocumentObjectSignature();
	private final QPushButton bSign = new QPushButton(tr("Sign"));
	private final QLabel label = new QLabel();

	public DocSectionSignature() {
		setSectionTitle(tr("Signature"));
	}

	@Override
	public void init(DocumentWindow w) {
		bSign.clicked.connect(this, "actionSign()");
		QHBoxLayout layout = new QHBoxLayout();
		layout.addWidget(bSign);
		layout.addWidget(label);
		layout.addStretch();
		setLayoutSection(layout);
	}

	private void updateLabel() {
		// Exactly one of the button and the label is visible, depending on whether a signature is
		// present.
		bSign.setVisible(o.signature == null);
		label.setVisible(o.signature != null);
		if (o.signature != null)
			label.setText(o.getAuthor() + "\n" + QTutil.formatDateTime(o.getTimestamp()));
	}

	public void actionSign() {
		if (!QTutil.checkAuthorSelected(w.getClient(), this))
			return;
		AuthorProfile ai = w.getClient().getCurrentUserProfile();
		if (ai.key == null || !ai.key.hasSecretKey()) {
			printError(tr("The current profile has no secret key to sign with"));
			return;
		}
		String pass = QInputDialog.getText(this, QtProgramInfo.programName, tr("Password of the key of") + " " + ai.authorID,
				QLineEdit.EchoMode.Password, "");
		// A null answer from the password dialog returns without signing.
		if (pass == null)
			return;
		// The signature covers only the objects before this one: at index 3 it signs objects 0, 1
		// and 2. If the object is not found in the document, every current object is covered.
		int index = document.getObjects().indexOf(o);
		if (index < 0)
			index = document.getObjectCount();
		LinkedList<Integer> objectIDs = new LinkedList<Integer>();
		for (int i = 0; i < index; i++)
			objectIDs.add(i);
		if (!o.createSignature(ai, document, pass, objectIDs)) {
			printError(tr("Wrong password"));
			return;
		}
		objectHasBeenEdited();
		updateLabel();
	}

	public void setObject(DocumentObject dob) {
		o = (DocumentObjectSignature) dob;
		updateLabel();
	}

	public DocumentObject getDocumentObject() {
		return o;
	}

	/**
	 * Signing writes into o directly, so there is nothing to copy back here.
	 */
	@Override
	public void saveToObject() {
	}

	@Override
	public void setSignedInternal(boolean b) {
	}

	@Override
	public void ensureVisible() {
	}

	@Override
	public void openSectionHelp() {
		QtProgramInfo.openHelpURL("docsection-signature");
	}
}
