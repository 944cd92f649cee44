/*
 * Shows a table of author profiles that merges those in local storage with those the server lists,
 * and lets the user create, delete, export, upload and download profiles and import or export
 * their keys. Each button, or a double-click on a row, calls one action method, and the actions
 * read the selection through getCurrentlySelectedProfiles. That method maps selected cells back to
 * an AuthorID through a reference stored in column 0. updateListOfProfiles rebuilds the whole
 * table each time it runs: at construction, on Refresh, after upload and download, and when the
 * client reports a profile or connection change. The last of these is queued with invokeLater, so
 * the rebuild runs on the GUI thread.
 */
package org.pelretra.labnote.qtclient.profiles;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventConnectionChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.giftfile.GiftObjectAuthor;
import org.pelretra.labnote.messages.ProfileUploadSettings;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.giftfile.GiftFileWindow;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Serves both as the profile management window and as a client listener, registered only after the
 * first fill of the table.
 */
public class UserProfilesPane extends QWidget implements ClientEventListener {
	/**
	 * Marks rows whose author appears in the server's profile list, in the Remote column.
	 */
	private final QIcon iconDocStoredCompleteRemote = new QIcon(QtLabstoryResource.docStoredCompleteRemote);

	private final String strNewProfile = tr("New");
	private final String strDeleteProfile = tr("Delete");
	private final String strExportProfile = tr("Export profile");
	private final String strImportKey = tr("Import key");
	private final String strExportKey = tr("Export key");
	private final String strDownloadProfile = tr("Download");
	private final String strUploadProfile = tr("Upload");
	private final String strProfileAttributes = tr("Show profile");
	private final String strNotStoredLocally = tr("Profile is not stored locally");

	private final QPushButton bNewProfile = new QPushButton(new QIcon(QtLabstoryResource.authorAdd), strNewProfile, this);
	private final QPushButton bDeleteProfile = new QPushButton(new QIcon(QtLabstoryResource.remove), strDeleteProfile, this);
	private final QPushButton bExportProfile = new QPushButton(strExportProfile, this);
	private final QPushButton bDownloadProfile = new QPushButton(new QIcon(QtLabstoryResource.download), strDownloadProfile, this);
	private final QPushButton bUploadProfile = new QPushButton(new QIcon(QtLabstoryResource.upload), strUploadProfile, this);
	private final QPushButton bProfileAttributes = new QPushButton(strProfileAttributes, this);
	private final QPushButton bExportKey = new QPushButton(strExportKey, this);
	private final QPushButton bImportKey = new QPushButton(strImportKey, this);
	private final QPushButton bRefresh = new QPushButton("Refresh", this);

	/**
	 * Used by both failure branches of actionDownloadProfile: a null result and an IOException.
	 */
	private String strFailedToDownloadProfile = tr("Failed to download profile");

	private Client client;

	/**
	 * Columns are name, e-mail, local key status and remote presence. The column 0 item also holds
	 * an AuthorProfileRef under UserRole, which is how a selected row is mapped back to its
	 * author.
	 */
	private QTableWidget listProfiles;

	public UserProfilesPane(Client client) {
		this.client = client;

		listProfiles = new QTableWidget();
		listProfiles.setColumnCount(4);
		listProfiles.setShowGrid(false);
		listProfiles.setHorizontalHeaderLabels(Arrays.asList(new String[]{tr("Name"), tr("E-mail"), tr("Local"), tr("Remote")}));
		listProfiles.verticalHeader().hide();
		listProfiles.horizontalHeader().setStretchLastSection(true);
		listProfiles.setAlternatingRowColors(true);
		listProfiles.setSortingEnabled(true);
		listProfiles.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		// A double-click behaves the same as the Show profile button.
		listProfiles.doubleClicked.connect(this, "actionProfileAttributes()");
		listProfiles.setDragDropMode(QAbstractItemView.DragDropMode.DragOnly);




		// Spacings group related buttons, and the stretch pushes the two key buttons to the
		// bottom.
		QVBoxLayout layoutButtons = new QVBoxLayout();

		layoutButtons.addWidget(bRefresh);

		layoutButtons.addWidget(bNewProfile);
		layoutButtons.addWidget(bDeleteProfile);
		layoutButtons.addSpacing(10);
		layoutButtons.addWidget(bExportProfile);
		layoutButtons.addSpacing(10);
		layoutButtons.addWidget(bUploadProfile);
		layoutButtons.addWidget(bDownloadProfile);
		layoutButtons.addSpacing(10);
		layoutButtons.addWidget(bProfileAttributes);
		layoutButtons.addStretch();
		layoutButtons.addWidget(bExportKey);
		layoutButtons.addWidget(bImportKey);
		layoutButtons.setSpacing(0);

		bNewProfile.clicked.connect(this, "actionNewProfile()");
		bDeleteProfile.clicked.connect(this, "actionDeleteProfile()");
		bUploadProfile.clicked.connect(this, "actionUploadProfile()");
		bDownloadProfile.clicked.connect(this, "actionDownloadProfile()");
		bProfileAttributes.clicked.connect(this, "actionProfileAttributes()");
		bExportProfile.clicked.connect(this, "actionExportProfile()");
		bExportKey.clicked.connect(this, "actionExportKey()");
		bImportKey.clicked.connect(this, "actionImportKey()");
		bRefresh.clicked.connect(this, "updateListOfProfiles()");

		QHBoxLayout totalLayout = new QHBoxLayout();
		totalLayout.addWidget(listProfiles);
		totalLayout.addLayout(layoutButtons);
		setLayout(totalLayout);

		// Fills the table before the listener is registered, so the first rebuild does not come
		// from an event.
		updateListOfProfiles();

		// From here on, profile and connection change events rebuild the table through
		// clientEvent.
		client.registerDocumentListListener(this);

		setWindowTitle(QtProgramInfo.programName + " - " + tr("Manage profiles"));
		QtLabstoryResource.setWindowIcon(this);

		setMinimumWidth(640);
	}

	private void updateListOfProfiles() {
		// Empties the table by removing the top row until none are left.
		while (listProfiles.rowCount() > 0)
			listProfiles.removeRow(0);

		HashSet<AuthorID> atLocal = new HashSet<AuthorID>();
		// Keyed by AuthorID, the TreeMap gives one row per author even when the author is both
		// local and on the server, and orders the rows by AuthorID.
		TreeMap<AuthorID, AuthorProfile> authors = new TreeMap<AuthorID, AuthorProfile>();
		for (AuthorProfile e : client.authorStorage.getAllAuthorProfiles()) {
			authors.put(e.authorID, e);
		}
		// Taken before the server-only placeholders are added, so atLocal holds only profiles
		// really present in storage.
		atLocal.addAll(authors.keySet());

		HashSet<AuthorID> atServer = new HashSet<AuthorID>();
		// The server is asked only when the connection is ready. Otherwise atServer stays empty
		// and only local profiles get rows. If an IOException occurs, it is reported and whatever
		// was gathered is still drawn.
		try {
			if (client.connectionReady()) {
				atServer.addAll(client.conn.getProfileList());

				// Profiles only on the server get an empty placeholder entry
				for (AuthorID id : atServer) {
					if (!authors.containsKey(id)) {
						// A placeholder has no key, so its local status would be "-", which is
						// then blanked further down.
						AuthorProfile prof = new AuthorProfile();
						prof.authorID = id;
						authors.put(id, prof);
					}
				}
			}
		} catch (IOException e) {
			QTutil.printError(this, tr("Unable to update list of profiles"), e);
		}

		// Sorting is turned off while rows are filled. With sorting on, the table can re-sort as
		// cells are set, so the row index used for the remaining cells could point to a different
		// row.
		boolean wasSorting = listProfiles.isSortingEnabled();
		listProfiles.setSortingEnabled(false);
		for (AuthorID id : authors.keySet()) {
			int row = listProfiles.rowCount();
			listProfiles.insertRow(row);

			AuthorProfile e = authors.get(id);

			// For example, a local key holding a secret part shows "<type> (s+p)", a public-only
			// key shows "<type> (p)", a local profile without a key shows "-", and a server-only
			// row shows an empty string.
			String statusLocal = "-";
			if (e.key != null) {
				statusLocal = KeyTypeRegistry.getTypeForKey(e.key);
				if (e.key.hasSecretKey())
					statusLocal += " (s+p)";
				else
					statusLocal += " (p)";
			}
			if (!atLocal.contains(id)) {
				statusLocal = "";
			}

			QTableWidgetItem itemRemote = new QTableWidgetItem("");
			if (atServer.contains(id))
				itemRemote.setIcon(iconDocStoredCompleteRemote);

			listProfiles.setItem(row, 0, new QTableWidgetItem(id.getName()));
			listProfiles.setItem(row, 1, new QTableWidgetItem(id.getEmail()));
			listProfiles.setItem(row, 2, new QTableWidgetItem(statusLocal));
			listProfiles.setItem(row, 3, itemRemote);
			// Storing the ID in the item, instead of using the row position, keeps the lookup
			// correct after the user re-sorts the table.
			listProfiles.item(row, 0).setData(Qt.ItemDataRole.UserRole, new AuthorProfileRef(id));

			// The flags leave out ItemIsEditable, so cells can be selected and dragged but not
			// edited in place.
			for (int i = 0; i < 4; i++)
				listProfiles.item(row, i).setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled, Qt.ItemFlag.ItemIsDragEnabled);
		}

		listProfiles.setSortingEnabled(wasSorting);
		// Resizing overrides the stretch setting, so stretching of the last column is turned on
		// again afterwards.
		listProfiles.horizontalHeader().resizeSections(QHeaderView.ResizeMode.ResizeToContents);
		listProfiles.resizeColumnsToContents();
		listProfiles.horizontalHeader().setStretchLastSection(true);
	}

	/**
	 * The ID is read from column 0 of each selected cell's row, whichever column the cell is in.
	 * Selecting a full row therefore yields one ID, not four. An empty selection returns an empty
	 * set, and the iteration order is unspecified.
	 */
	private Collection<AuthorID> getCurrentlySelectedProfiles() {
		Set<AuthorID> rows = new HashSet<AuthorID>();

		for (QTableWidgetItem i  : listProfiles.selectedItems()) {
			rows.add(((AuthorProfileRef)listProfiles.item(i.row(), 0).data(Qt.ItemDataRole.UserRole)).getID());
		}

		return rows;
	}


	public void actionNewProfile() {
		DialogNewAuthor w = new DialogNewAuthor(client);
		w.show();
	}

	/**
	 * Returns true when storage holds the profile. Otherwise it shows an error box and returns
	 * false, so a loop over several server-only IDs shows one box for each.
	 */
	private boolean checkStoredLocally(AuthorID id) {
		if (client.authorStorage.getProfile(id) != null) {
			return true;
		} else {
			QMessageBox.critical(this, QtProgramInfo.programName, strNotStoredLocally);
			return false;
		}
	}

	public void actionProfileAttributes() {
		Collection<AuthorID> authors = getCurrentlySelectedProfiles();
		// Exactly one distinct author must be selected; selecting none or several gives the same
		// error.
		if (authors.size() == 1) {
			AuthorID id = authors.iterator().next();
			if (checkStoredLocally(id)) {
				UserAttributesWindow w = new UserAttributesWindow(client, id, null);
				w.show();
			}
		} else
			QMessageBox.critical(this, QtProgramInfo.programName, tr("Select 1 user"));
	}

	public void actionDeleteProfile() {
		Collection<AuthorID> authors = getCurrentlySelectedProfiles();
		if (!authors.isEmpty()) {
			// One confirmation covers all the selected profiles.
			QMessageBox.StandardButton ret = QMessageBox.information(this, QtProgramInfo.programName,
					tr("Do you really want to delete selected profiles?"),
					QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No);

			if (ret == QMessageBox.StandardButton.Yes) {
				// An IOException from one deletion leaves the loop, so the authors after it are
				// not deleted.
				try {
					for (AuthorID id : authors) {
						if (checkStoredLocally(id))
							client.deleteProfile(id);
					}
				} catch (IOException e) {
					QTutil.printError(this, tr("Error writing author profiles"), e);
				}
			}
		}
	}

	public void actionExportProfile() {
		Collection<AuthorID> authors = getCurrentlySelectedProfiles();
		System.out.println(getCurrentlySelectedProfiles());
		if (!authors.isEmpty()) {
			// The window is built before the profiles are checked. If any selected profile is not
			// stored locally, the method returns after an error without showing it.
			GiftFileWindow w = new GiftFileWindow(client);

			for (AuthorID id : getCurrentlySelectedProfiles()) {
				GiftObjectAuthor ob = new GiftObjectAuthor();
				ob.p = client.authorStorage.getProfile(id);

				if (ob.p == null) {
					QTutil.printError(this, tr("Can only export local profiles"));
					return;
				}

				w.addObject(ob);
			}

			w.show();
		}
	}

	public void actionImportKey() {
		Collection<AuthorID> authors = getCurrentlySelectedProfiles();
		if (authors.size() == 1) {
			// QFileDialog returns an empty string when the dialog is cancelled, and that case is
			// skipped.
			String dirName = QFileDialog.getExistingDirectory(this, tr("Select which directory to load key from"));
			try {
				if (!dirName.equals("")) {
					AuthorProfile ai = client.authorStorage.getProfile(authors.iterator().next());

					// Returns null when no known key type is found in the directory.
					Key key = KeyTypeRegistry.loadAnyKey(new File(dirName));
					if (key == null) {
						QMessageBox.critical(this, QtProgramInfo.programName,
								tr("No cryptographic key in the given directory"));
					} else {
						// The imported key replaces the profile's existing key, and the profile is
						// stored again. Any exception, including one from storage, is reported
						// under the import error.
						ai.key = key;
						client.authorStorage.storeProfile(ai);
					}
				}
			} catch (Exception e) {
				QMessageBox.critical(this, QtProgramInfo.programName,
						tr("Failed to import cryptographic key"));
				e.printStackTrace();
			}
		}
	}

	public void actionExportKey() {
		Collection<AuthorID> authors = getCurrentlySelectedProfiles();
		if (authors.size() == 1) {
			String dirName = QFileDialog.getExistingDirectory(this, tr("Select directory for the keys"));
			try {
				if (!dirName.equals("")) {
					AuthorProfile ai = client.authorStorage.getProfile(authors.iterator().next());
					// Writes the key into the chosen directory only when the profile has one.
					if (ai.key != null) {
						ai.key.store(new File(dirName));
					} else {
						QMessageBox.critical(this, QtProgramInfo.programName,
								tr("Profile has no cryptographic key"));
					}
				}
			} catch (Exception e) {
				QMessageBox.critical(this, QtProgramInfo.programName,
						tr("Failed to store cryptographic key"));
				e.printStackTrace();
			}
		}
	}


	public void actionUploadProfile() {
		Collection<AuthorID> authors = getCurrentlySelectedProfiles();
		if (!authors.isEmpty()) {
			// A null result skips the upload, but the table is still refreshed below.
			ProfileUploadSettings s = DialogUploadProfileSettings.openDialog();
			if (s != null) {
				try {
					for (AuthorID id : authors) {
						// Server-only rows are skipped with an error box, and an IOException stops
						// the remaining uploads.
						if (checkStoredLocally(id)) {
							AuthorProfile prof = client.authorStorage.getProfile(id);
							client.conn.uploadProfile(prof, s);
						}
					}
				} catch (IOException e) {
					QMessageBox.critical(this, QtProgramInfo.programName,
							tr("Failed to upload profile"));
					e.printStackTrace();
				}
			}
		}

		// Runs even when nothing was selected or the upload failed, so the Remote column shows the
		// current server state.
		updateListOfProfiles();
	}

	public void actionDownloadProfile() {
		Collection<AuthorID> authors = getCurrentlySelectedProfiles();
		if (!authors.isEmpty()) {
			try {
				for (AuthorID id : authors) {
					// Server-only rows can be downloaded too. A null result shows an error and
					// moves on to the next author, while an IOException stops the loop.
					AuthorProfile prof = client.conn.downloadProfile(id);
					if (prof != null) {
						client.authorStorage.updateAuthor(prof);
						// Signals each stored profile as it is stored, not once at the end.
						client.signalProfilesChanged();
					} else {
						QMessageBox.critical(this, QtProgramInfo.programName, strFailedToDownloadProfile);
					}
				}
			} catch (IOException e) {
				QMessageBox.critical(this, QtProgramInfo.programName, strFailedToDownloadProfile);
				e.printStackTrace();
			}
		}
		updateListOfProfiles();
	}



	/**
	 * Events of any other type are ignored.
	 */
	public void clientEvent(ClientEvent event) {
		if (event instanceof ClientEventProfilesChanged || event instanceof ClientEventConnectionChanged) {
			QApplication.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateListOfProfiles();
				}
			});
		}
	}
}
