package org.pelretra.labnote.qtclient.permissions;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QTableWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.PermissionSet;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/** GUI for editing DocumentPermission */
public class DocumentPermissionsDialog extends QDialog {

	private boolean wasOK = false; // true: OK clicked, false otherwise
	private DocumentPermission dp = new DocumentPermission(); // current permissions, as defined by GUI

	// GUI

	private final String strAddRole = tr("Add role");
	private final String strRemoveRole = tr("Remove role");
	private final String strOK = tr("OK");
	private final String strCancel = tr("Cancel");
	private final QPushButton bAddRole = new QPushButton(new QIcon(QtLabstoryResource.roleAdd),
		strAddRole, this);
	private final QPushButton bRemoveRole = new QPushButton(new QIcon(QtLabstoryResource.roleDelete),
		strRemoveRole, this);
	private final QPushButton bOK = new QPushButton(strOK, this);
	private final QPushButton bCancel = new QPushButton(strCancel, this);

	// client used to obtain roles list
	private Client client;
	private final QTableWidget tablePermissions; // list of permissions and roles

	/** The "checkbox within widget" is necessary to align the entry in the QTableWidget */
	private static class CenterCB extends QWidget {
		public QCheckBox cb = new QCheckBox();

		public CenterCB() {
			QVBoxLayout layout = new QVBoxLayout();
			layout.addStretch();
			layout.addWidget(cb);
			layout.addStretch();
			setLayout(layout);
		}
	}

	private DocumentPermissionsDialog(Client client, DocumentPermission dp) {
		// Copy so that edits made here never reach the caller's object; run() hands back this copy
		// only on OK.
		this.dp = new DocumentPermission(dp);
		this.client = client;
		// One column per permission bit in permissionNames() order, then a last "Role" column;
		// code below finds the role column as permissionNames().size().
		LinkedList<String> header = new LinkedList<String>();
		for(PermissionBit s : permissionNames())
			header.add(s.toString());
		header.add(tr("Role"));
		tablePermissions = new QTableWidget();
		tablePermissions.setColumnCount(header.size());
		tablePermissions.setShowGrid(false);
		tablePermissions.setHorizontalHeaderLabels(header);
		tablePermissions.verticalHeader().hide();
		tablePermissions.horizontalHeader().setStretchLastSection(true);
		tablePermissions.setAlternatingRowColors(true);
		// Sorting can reorder rows, so rows are always read back through the role stored in each
		// row's role cell, never by position.
		tablePermissions.setSortingEnabled(true);
		tablePermissions.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
		tablePermissions.horizontalHeader().setResizeMode(QHeaderView.ResizeMode.ResizeToContents);
		// bottom buttons
		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addWidget(bAddRole);
		layoutButtons.addWidget(bRemoveRole);
		layoutButtons.addStretch();
		layoutButtons.addWidget(bOK);
		layoutButtons.addWidget(bCancel);
		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");
		bAddRole.clicked.connect(this, "actionAddRole()");
		bRemoveRole.clicked.connect(this, "actionRemoveRole()");
		// everything
		QVBoxLayout totalLayout = new QVBoxLayout();
		totalLayout.addWidget(tablePermissions);
		totalLayout.addLayout(layoutButtons);
		totalLayout.addWidget(new QLabel("v: "+tr("Visible to user")));
		totalLayout.addWidget(new QLabel("r: "+tr("Read access")));
		totalLayout.addWidget(new QLabel("e: "+tr("Restricted editing access")));
		totalLayout.addWidget(new QLabel("E: "+tr("Full editing access")));
		totalLayout.addWidget(new QLabel("d: "+tr("Able to delete document")));
		totalLayout.addWidget(new QLabel("s: "+tr("Can share permissions with other roles")));
		setLayout(totalLayout);
		updateTableOfPermissions();
		setWindowTitle(QtProgramInfo.programName+" - "+tr("Document permissions"));
		QtLabstoryResource.setWindowIcon(this);
		setMinimumWidth(600);
		setModal(true);
	}

	/**
	 * The column order of the table depends on this list; storeInDP and updateTableOfPermissions
	 * both index it by column, so they must see the same order.
	 */
	private List<PermissionBit> permissionNames() {
		return DocumentPermission.permissionNames();
	}

	/** Update permission tableview from dp. DOES NOT update dp with current table values. */
	private void updateTableOfPermissions() {
		List<PermissionBit> permname = permissionNames();
		int roleCol = permname.size();
		// rows must not move while their cells are being filled
		tablePermissions.setSortingEnabled(false);
		// remove all rows
		while(tablePermissions.rowCount() > 0)
			tablePermissions.removeRow(0);
		// re-add from dp
		for(RoleID role : dp.permissionsForRole.keySet()) {
			PermissionSet perm = dp.permissionsForRole.get(role);
			int row = tablePermissions.rowCount();
			tablePermissions.insertRow(row);
			// Columns 0..roleCol-1 hold a CenterCB each; storeInDP casts these cell widgets back,
			// so every permission cell must get one.
			for(int i=0; i< roleCol; i++) {
				CenterCB w = new CenterCB();
				w.cb.setChecked(perm.isSet(permname.get(i)));
				tablePermissions.setCellWidget(row, i, w);
			}
			tablePermissions.setItem(row, roleCol, new QTableWidgetItem(role.toString()));
			// Only selectable and enabled, not editable, so the role text cannot change and stays
			// equal to the UserRole data used to rebuild the RoleID.
			tablePermissions.item(row, roleCol).setFlags(new Qt.ItemFlag[]{Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled});
			// The role string in UserRole is what storeInDP and getCurrentlySelectedProfiles parse
			// back into a RoleID.
			tablePermissions.item(row, roleCol).setData(Qt.ItemDataRole.UserRole, role.toString());
		}
		tablePermissions.setSortingEnabled(true);
		tablePermissions.resizeColumnsToContents();
	}

	/** Returns a collection of RoleID of all currently selected roles from the VIEW. */
	private Collection<RoleID> getCurrentlySelectedProfiles() {
		int roleCol = permissionNames().size();
		HashSet<RoleID> rows = new HashSet<RoleID>();
		// Selecting a row yields several selected items (the role cell plus any items in it); the
		// set keeps each role once.
		for(QTableWidgetItem i : tablePermissions.selectedItems())
			rows.add(RoleID.parseID((String)tablePermissions.item(i.row(), roleCol).data(Qt.ItemDataRole.UserRole)));
		return rows;
	}

	// actions

	/** Add a row for specifying a new role.
	 * Ask client for list of roles. Ask user to choose role. If there is a new role,
	 * "de-view" all checkbox states to dp and re-add from dp. */
	public void actionAddRole() {
		RoleID r = PickRoleDialog.run(client);
		if(r==null)
			return; // cancelled
		// Roles already present are not added twice, so their current checkbox states stay as they
		// are.
		if(dp.permissionsForRole.containsKey(r))
			return; // ignore existing roles
		// Copy the checkbox states into dp first, because updateTableOfPermissions rebuilds the
		// whole table from dp.
		storeInDP();
		dp.permissionsForRole.put(r, new PermissionSet());
		updateTableOfPermissions();
	}

	/** Writes the current view state into dp. */
	private void storeInDP() {
		// dp is rebuilt from the table alone, so a role whose row is gone disappears from dp.
		dp.permissionsForRole.clear();
		int roleCol = permissionNames().size();
		for(int row=0; row< tablePermissions.rowCount(); row++) {
			PermissionSet b = new PermissionSet();
			for(int i=0; i< roleCol; i++) {
				CenterCB cb = (CenterCB)tablePermissions.cellWidget(row, i);
				// the checkbox is not tristate, so only Checked/Unchecked values are possible
				b.set(permissionNames().get(i), (cb.cb.checkState() == Qt.CheckState.Checked));
			}
			RoleID role = RoleID.parseID((String)tablePermissions.item(row, roleCol).data(Qt.ItemDataRole.UserRole));
			dp.permissionsForRole.put(role, b);
		}
	}

	/** Remove all rows currently selected according to the VIEW. After removing, update the VIEW
	 * from dp. */
	public void actionRemoveRole() {
		// Capture checkbox edits first; otherwise the rebuild after removal would reset the
		// remaining rows to their older values.
		storeInDP();
		for(RoleID r : getCurrentlySelectedProfiles())
			dp.permissionsForRole.remove(r);
		updateTableOfPermissions();
	}

	/* "OK" writes all values from the tableview to the internal structure dp
	 * and marks the dialog as accepted. */
	public void actionOK() { storeInDP(); wasOK = true; close(); }
	/**
	 * Cancel also writes the view into dp, but run() returns null unless wasOK is set, so the
	 * caller never sees it.
	 */
	public void actionCancel() { storeInDP(); close(); }

	/** Edit a copy of DocumentPermission dp in a modal GUI.
	 * @return new DocumentPermission or null if cancelled */
	public static DocumentPermission run(Client client, DocumentPermission dp) {
		DocumentPermissionsDialog w = new DocumentPermissionsDialog(client, dp);
		// exec() blocks until the dialog is closed by actionOK or actionCancel, or by the window
		// manager, in which case wasOK stays false.
		w.exec();
		return w.wasOK ? w.dp : null;
	}

};
