/*
 * Signs a list of documents with one password. For each document it signs every object present at
 * that moment, appends the signature object and stores the document locally. Both the Sign button
 * and Enter in the password field run actionSign. The dialog closes only after every document has
 * been handled.
 */
package org.pelretra.labnote.qtclient.docsection.signature;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Signs several documents at once: each gets a signature object at its end, covering all its
 * objects, made with the current profile's key, and is stored. Shows itself.
 */
public class DialogSignMultiple extends QDialog {

	private final Client client;
	private final List<LabstoryDocument> docs;
	private final QLineEdit tfPassword = new QLineEdit();

	public DialogSignMultiple(Client client, List<LabstoryDocument> docs) {
		this.client = client;
		this.docs = docs;
		tfPassword.setEchoMode(QLineEdit.EchoMode.Password);
		QPushButton bSign = new QPushButton(tr("Sign"));
		QPushButton bCancel = new QPushButton(tr("Cancel"));
		bSign.clicked.connect(this, "actionSign()");
		bCancel.clicked.connect(this, "close()");
		tfPassword.returnPressed.connect(this, "actionSign()");

		QHBoxLayout buttons = new QHBoxLayout();
		buttons.addStretch();
		buttons.addWidget(bCancel);
		buttons.addWidget(bSign);
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(new QLabel(tr("Documents to sign") + ": " + docs.size()));
		layout.addLayout(QTutil.withLabel(tr("Password") + ":", tfPassword));
		layout.addLayout(buttons);
		setLayout(layout);

		setWindowTitle(QtProgramInfo.programName + " - " + tr("Sign documents"));
		QtLabstoryResource.setWindowIcon(this);
		show();
	}

	public void actionSign() {
		// Checks that an author is selected and that the profile has a secret key, and returns
		// before any document is touched if not.
		if (!QTutil.checkAuthorSelected(client, this))
			return;
		AuthorProfile ai = client.getCurrentUserProfile();
		if (ai.key == null || !ai.key.hasSecretKey()) {
			QTutil.printError(this, tr("The current profile has no secret key to sign with"));
			return;
		}
		for (LabstoryDocument doc : docs) {
			DocumentObjectSignature sigob = new DocumentObjectSignature();
			// Collects indices 0 to count-1. For a document with 4 objects, objects 0 to 3 are
			// signed; the signature object is added afterwards and is not among them.
			LinkedList<Integer> objectIDs = new LinkedList<Integer>();
			for (int i = 0; i < doc.getObjectCount(); i++)
				objectIDs.add(i);
			// A false result is reported as a wrong password and the loop stops there. Documents
			// earlier in the list keep their signature and stay stored.
			if (!sigob.createSignature(ai, doc, tfPassword.text(), objectIDs)) {
				QTutil.printError(this, tr("Wrong password"));
				return;
			}
			doc.addObject(sigob);
			try {
				// Each document is stored right after it is signed. If storing fails, that
				// document holds the signature in memory but is not stored, and the loop ends.
				client.storeDocumentLocally(doc);
			} catch (IOException e) {
				QTutil.printError(this, tr("Could not store") + " " + doc.info.title + ": " + e.getMessage(), e);
				return;
			}
		}
		close();
	}
}
