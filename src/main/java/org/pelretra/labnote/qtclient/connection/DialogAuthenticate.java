/*
 * Modal dialog that collects credentials for whichever authentication methods the server offers
 * and turns them into an AuthData record. The constructor works out from the method set whether to
 * show a user-name row, an author-key row and a plain-text warning, and prefills the fields from
 * the connection's bookmark. On OK, actionOK either signs the server challenge with the selected
 * author profile's key or builds a user/password record, in challenge or plain form. It then saves
 * the user name on the bookmark, persists the client config and closes. Callers afterwards read
 * wasOK and getAuthData.
 */
package org.pelretra.labnote.qtclient.connection;

import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.connection.ClientToServerConnection;
import org.pelretra.labnote.client.connection.ServerBookmark;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthDataCrypto;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordChallenge;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordPlain;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DialogAuthenticate extends QDialog {
	private final QLineEdit fUser = new QLineEdit();
	private final QLineEdit fPassword = new QLineEdit();
	private final QPushButton bOk = new QPushButton(tr("OK"));
	private final QPushButton bCancel = new QPushButton(tr("Cancel"));
	private final QRadioButton rbUser = new QRadioButton(tr("User"));
	private final QRadioButton rbAuthor = new QRadioButton(tr("Author"));

	/**
	 * Filled in step with comboAuthors by updateAvailableAuthors, so combo index i selects
	 * profiles.get(i); changing one list without the other breaks getSelectedAuthor.
	 */
	private final LinkedList<AuthorProfile> profiles = new LinkedList<AuthorProfile>(); // ! corresponds to comboAuthors
	private final QComboBox comboAuthors = new QComboBox();

	/**
	 * Null until actionOK succeeds; read through getAuthData after the dialog has closed.
	 */
	private AuthData retAuthData;

	private final ClientToServerConnection conn;
	private final Client client;
	private final long challenge;
	private final boolean isEncrypted;
	private final boolean acceptsUsername;
	private final boolean userChallenge;
	/**
	 * Starts false, so wasOK reports true unless Cancel was pressed.
	 */
	private boolean didCancel;

	public DialogAuthenticate(Client client, ClientToServerConnection conn, Set<AuthMethod> methods, long challenge) {
		super();
		this.conn = conn;
		this.client = client;
		this.challenge = challenge;
		// Example: methods {CHALLENGEPASSWORD} give isEncrypted true, acceptsUsername false and
		// userChallenge true (encrypted with no plain method); {USERPLAINPASSWORD} alone gives
		// false, true, false, so the plain record and the warning labels are used.
		this.isEncrypted = methods.contains(AuthMethod.USERCHALLENGEPASSWORD) || methods.contains(AuthMethod.CHALLENGEPASSWORD) || methods.contains(AuthMethod.CRYPTOKEY);
		this.acceptsUsername = methods.contains(AuthMethod.USERCHALLENGEPASSWORD) || methods.contains(AuthMethod.USERPLAINPASSWORD);
		this.userChallenge = methods.contains(AuthMethod.USERCHALLENGEPASSWORD) || (!methods.contains(AuthMethod.USERPLAINPASSWORD) && isEncrypted);
		boolean acceptsAuthor = methods.contains(AuthMethod.CRYPTOKEY);

		// The group makes the two radio buttons exclusive; when neither author nor user-name
		// methods are offered, neither is checked and actionOK takes the user/password branch.
		QButtonGroup bgroup = new QButtonGroup();
		bgroup.addButton(rbAuthor);
		bgroup.addButton(rbUser);

		if (acceptsAuthor) {
			rbAuthor.setChecked(true);
		} else if (acceptsUsername) {
			rbUser.setChecked(true);
		}

		updateAvailableAuthors();

		QHBoxLayout blayout = new QHBoxLayout();
		blayout.addStretch();
		blayout.addWidget(bCancel);
		blayout.addWidget(bOk);

		QVBoxLayout vlayout = new QVBoxLayout();
		if (acceptsUsername) {
			vlayout.addLayout(QTutil.layoutHorizontal(rbUser, fUser));
		}
		if (acceptsAuthor) {
			vlayout.addLayout(QTutil.layoutHorizontal(rbAuthor, comboAuthors));
		}
		vlayout.addLayout(QTutil.withLabel(tr("Password") + ": ", fPassword));
		vlayout.addLayout(blayout);

		if (!isEncrypted) {
			vlayout.addWidget(new QLabel(tr("The server has asked for a plain text password.")));
			vlayout.addWidget(new QLabel(tr("Make sure you trust this adress before continuing")));
		}

		setLayout(vlayout);

		bOk.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		bOk.setDefault(true);
		fPassword.setEchoMode(QLineEdit.EchoMode.Password);

		// With a user name already on the bookmark, focus goes straight to the password field.
		ServerBookmark bookmark = conn.bookmark;
		fUser.setText(bookmark.user);
		if (bookmark.hasPassword()) {
			fPassword.setText(bookmark.pass);
		}
		if (!bookmark.user.equals("")) {
			fPassword.setFocus();
		}

		setMinimumWidth(300);

		setModal(true);
		setWindowTitle(QtProgramInfo.programName + " - " + tr("Authenticate"));
		QtLabstoryResource.setWindowIcon(this);
	}

	public void actionOK() {
		// Signing path: with no selectable profile (none holds a secret key), nothing happens and
		// the dialog stays open.
		if (rbAuthor.isChecked()) {
			AuthorProfile ai = getSelectedAuthor();
			if (ai != null) {
				try {
					// sign
					AuthDataCrypto a = new AuthDataCrypto();
					a.challenge = this.challenge;

					// A false result from sign is reported as a wrong password, and the dialog
					// stays open so the user can retry.
					if (ai == null || !a.sign(ai, getPassword())) {
						QMessageBox.critical(this, QtProgramInfo.programName, tr("Wrong password"));
						return;
					} else {
						// The typed user name is kept on the bookmark and persisted before the
						// dialog closes.
						conn.bookmark.user = getUser();
						client.storeClientConfig();

						didCancel = false;
						close();

						retAuthData = a;
					}
				} catch (IOException e) {
					e.printStackTrace();
					QMessageBox.critical(this, QtProgramInfo.programName, tr("Error signing key") + ": " + e.getMessage());
				}
			}
		} else {
			// user/password
			if (this.userChallenge) {
				// The challenge variant carries the server's challenge, while the plain variant
				// sends only user and password.
				AuthDataUserPasswordChallenge a = new AuthDataUserPasswordChallenge();
				a.setChallenge(this.challenge);
				a.setUserPass(getUser(), getPassword());
				retAuthData = a;
			} else {
				AuthDataUserPasswordPlain a = new AuthDataUserPasswordPlain();
				a.setUserPass(getUser(), getPassword());
				retAuthData = a;
			}

			conn.bookmark.user = getUser();
			client.storeClientConfig();

			didCancel = false;
			close();
		}
	}

	public void actionCancel() {
		didCancel = true;
		close();
	}

	public String getUser() {
		return fUser.text();
	}

	public String getPassword() {
		return fPassword.text();
	}

	public boolean wasOK() {
		return !didCancel;
	}

	public AuthData getAuthData() {
		return retAuthData;
	}

	private AuthorProfile getSelectedAuthor() {
		// Returns null when the combo is empty or its index falls outside profiles.
		int index = comboAuthors.currentIndex();
		// no author selected, e.g. when no profile has a secret key
		if (index < 0 || index >= profiles.size()) {
			return null;
		}
		return profiles.get(index);
	}

	private void updateAvailableAuthors() {
		comboAuthors.clear();
		profiles.clear();
		// Only profiles whose key holds a secret key can sign, so all others are skipped, with a
		// null key checked first so hasSecretKey is never called on it.
		for (AuthorProfile ai : client.authorStorage.getAllAuthorProfiles()) {
			if (ai.key == null) {
				continue;
			}
			if (ai.key.hasSecretKey()) {
				AuthorID id = ai.authorID;
				comboAuthors.addItem(id.toString(), id.toString());
				profiles.add(ai);
			}
		}

		// Preselects the current user's profile when it is among the signing-capable ones;
		// otherwise the combo keeps its default index.
		AuthorProfile ai = client.getCurrentUserProfile();
		if (ai != null) {
			int i = profiles.indexOf(ai);
			if (i >= 0) {
				comboAuthors.setCurrentIndex(i);
			}
		}
	}

}
