/*
 * Form for creating a new author: first and last name, e-mail, and a crypto-password entered
 * twice, with a live strength bar. tryOK is the commit step. It checks the fields, then generates
 * a key pair of the default key type protected by the password, stores the profile, makes it the
 * current user and signals the change. It returns true only when all of this succeeded, so the
 * caller can tell whether to close.
 */
package org.pelretra.labnote.qtclient.profiles;

import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.util.PasswordCheckUtil;

public class WidgetNewAuthor extends QWidget {
	private QLineEdit fFirstName = new QLineEdit();
	private QLineEdit fLastName = new QLineEdit();
	private QLineEdit fEmail = new QLineEdit();
	private QLineEdit fPassword1 = new QLineEdit();
	private QLineEdit fPassword2 = new QLineEdit();
	private QProgressBar progressbar = new QProgressBar();

	private final Client client;

	public WidgetNewAuthor(Client client) {
		this.client = client;

		fPassword1.setEchoMode(QLineEdit.EchoMode.Password);
		fPassword2.setEchoMode(QLineEdit.EchoMode.Password);

		QFormLayout vlayout = new QFormLayout();
		vlayout.addRow(tr("First name") + ": ", fFirstName);
		vlayout.addRow(tr("Last name") + ": ", fLastName);
		vlayout.addRow(tr("Email") + ": ", fEmail);

		QFormLayout vlayout2 = new QFormLayout();
		vlayout2.addRow(tr("Crypto-password") + ": ", fPassword1);
		vlayout2.addRow(tr("Crypto-password (verify)") + ": ", fPassword2);
		vlayout2.addRow(tr("Password strength") + ": ", progressbar);

		QVBoxLayout tlayout = new QVBoxLayout();
		tlayout.addLayout(vlayout);
		tlayout.addLayout(vlayout2);
		setLayout(tlayout);

		// Only the first password field drives the strength bar.
		fPassword1.textChanged.connect(this, "checkPasswordStrength()");
	}

	/**
	 * Scales the rating to the bar's 0 to 100 range, and the cast truncates the value. For
	 * example, a rating of 0.427 sets the bar to 42.
	 */
	public void checkPasswordStrength() {
		double d = PasswordCheckUtil.ratePassword(fPassword1.text());
		progressbar.setMaximum(100);
		progressbar.setValue((int) (100*d));
	}

	/**
	 * Shows a message and returns false on the first failed check or on any exception during key
	 * generation or storage.
	 */
	public boolean tryOK() {
		boolean z = false;

		// The e-mail is not checked here. It is validated later, after the passwords.
		if (fFirstName.text().equals("") || fLastName.text().equals("")) {
			QMessageBox.critical(this, tr("Error"), tr("All fields have not been filled in"));
		} else {
			AuthorProfile ai = new AuthorProfile();
			// The display name joins first and last name with one space, so "Jane" and "Doe"
			// become "Jane Doe".
			ai.authorID = new AuthorID(fFirstName.text() + " " + fLastName.text(), fEmail.text());

			String password1 = fPassword1.text();
			String password2 = fPassword2.text();

			// Checks run in order: password mismatch, then empty password, then e-mail format.
			// Only the first failure is reported.
			if (!password1.equals(password2)) {
				QMessageBox.critical(this, tr("Error"), tr("The passwords does not match"));
			} else if (password1.equals("")) {
				QMessageBox.critical(this, tr("Error"), tr("No password has been entered"));
			} else if (!LabnoteUtil.isEmailValid(ai.authorID.getEmail())) {
				QMessageBox.critical(this, tr("Error"), tr("The email adress does not appear to be valid"));
			} else {
				try {
					// The key pair is generated before storing, so the stored profile already
					// carries its key. If anything fails here, z stays false.
					ai.key = KeyTypeRegistry.createKeyInstance(KeyTypeRegistry.getDefaultType());
					ai.key.generateKeyPair(ai.authorID, password1);
					client.authorStorage.storeProfile(ai);
					client.setCurrentUserProfile(ai);
					client.signalProfilesChanged();

					QMessageBox.information(this, QtProgramInfo.programName, tr("Author has been created"));
					z = true;
				} catch (Exception e) {
					QMessageBox.critical(this, tr("Error"), tr("Could not create author: ") + e.getMessage());
					e.printStackTrace();
				}
			}
		}

		return z;
	}
}
