/*
 * Shows a modal table where each row is one role, with a checkbox per permission bit, then its
 * inherited roles, then the role name, and returns the edited role permissions. The table is the
 * live copy of the user's edits, and mapRolePerm is the model it is drawn from. Every action first
 * reads the table back into mapRolePerm with storeInDP, then changes the map, then redraws the
 * table with updateTableOfPermissions. Skipping the read-back would lose checkbox changes on
 * redraw. The static run method opens the dialog and returns the map only if OK was pressed.
 */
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
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog for editing the permissions of a set of roles.
 *
 */
public class RolePermissionsDialog extends QDialog
{
    /**
     * Set only by actionOK, and read by run after exec returns, so closing the window any other
     * way gives null.
     */
    private boolean wasOK=false;    // If the user clicked OK.
    /**
     * Sorted by RoleID, so a rebuilt table lists roles in that order until the user sorts by a
     * column.
     */
    private Map<RoleID,RolePermission> mapRolePerm = new TreeMap<RoleID, RolePermission>();
    private final QTableWidget tablePermissions;
    private final String strAddRole = tr("Add role");
    private final String strRemoveRole = tr("Remove role");
    private final String strEditInherit = tr("Change inheritance");
    private final String strOK = tr("OK");
    private final String strCancel = tr("Cancel");
    private final QPushButton bAddRole = new QPushButton(new QIcon(QtLabstoryResource.roleAdd), strAddRole,this);
    private final QPushButton bRemoveRole = new QPushButton(new QIcon(QtLabstoryResource.roleDelete), strRemoveRole,this);
    private final QPushButton bEditInherit = new QPushButton(new QIcon(QtLabstoryResource.roleGroup), strEditInherit,this);
    private final QPushButton bOK = new QPushButton(strOK,this);
    private final QPushButton bCancel = new QPushButton(strCancel,this);
    private Client client;

    /**
     * Private, so callers go through run. Each entry is wrapped in a new RolePermission, so edits
     * go to these objects and not to the caller's map entries.
     */
    private RolePermissionsDialog(Client client,Map<RoleID, RolePermission> rplist)
    {
        // Make copy.
        for (RoleID id:rplist.keySet())
        {
            mapRolePerm.put(id, new RolePermission(rplist.get(id)));
        }
        this.client=client;


        // Column order is the permission bits first, then Inherits, then Role.
        // updateTableOfPermissions, storeInDP and getCurrentlySelectedProfiles derive the Inherits
        // and Role indices from this order.
        LinkedList<String> header=new LinkedList<String>();
        for (PermissionBit b: permissionNames())
        {
            header.add(b.toString());
        }
        header.add(tr("Inherits"));
        header.add(tr("Role"));
        tablePermissions=new QTableWidget();

        tablePermissions.setColumnCount(header.size());
        tablePermissions.setShowGrid(false);
        tablePermissions.setHorizontalHeaderLabels(header);
        tablePermissions.verticalHeader().hide();
        tablePermissions.horizontalHeader().setStretchLastSection(true);
        tablePermissions.setAlternatingRowColors(true);
        // Sorting by column reorders rows, so code reading rows back must identify each row by its
        // Role cell and never by its position.
        tablePermissions.setSortingEnabled(true);
        tablePermissions.setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectRows);
        tablePermissions.horizontalHeader().setResizeMode(QHeaderView.ResizeMode.ResizeToContents);

        QHBoxLayout layoutButtons=new QHBoxLayout();
        layoutButtons.addWidget(bAddRole);
        layoutButtons.addWidget(bRemoveRole);
        layoutButtons.addWidget(bEditInherit);
        layoutButtons.addStretch();
        layoutButtons.addWidget(bOK);
        layoutButtons.addWidget(bCancel);

        bOK.clicked.connect(this,"actionOK()");
        bCancel.clicked.connect(this,"actionCancel()");
        bAddRole.clicked.connect(this,"actionAddRole()");
        bRemoveRole.clicked.connect(this,"actionRemoveRole()");
        bEditInherit.clicked.connect(this,"actionEditInherit()");

        QVBoxLayout totalLayout=new QVBoxLayout();
        totalLayout.addWidget(tablePermissions);
        totalLayout.addLayout(layoutButtons);
        totalLayout.addWidget(new QLabel("a: "+tr("Administrator")));
        totalLayout.addWidget(new QLabel("c: "+tr("Create new documents")));

        this.setLayout(totalLayout);
        // Fills the table from the copied map before the dialog is shown.
        updateTableOfPermissions();
        this.setWindowTitle(QtProgramInfo.programName+" - "+tr("Role permissions"));
        QtLabstoryResource.setWindowIcon(this);
        this.setMinimumWidth(600);
        this.setModal(true);

    }


    private List<PermissionBit> permissionNames()
    {
        return RolePermission.permissionNames();
    }


    /**
     * Wraps a checkbox in a widget with vertical stretches so it sits centred in its table cell.
     * The public cb field is how the table code reads and sets the check state.
     */
    private static class CenterCB extends QWidget
    {
        public QCheckBox cb=new QCheckBox();

        public CenterCB()
        {
            QVBoxLayout layout=new QVBoxLayout();
            layout.addStretch();
            layout.addWidget(cb);
            layout.addStretch();
            setLayout(layout);
        }
    }


    /**
     * Rebuilds every row from mapRolePerm. For example, with 2 permission bits, columns 0 and 1
     * hold checkboxes, column 2 holds Inherits and column 3 holds Role.
     */
    private void updateTableOfPermissions()
    {
        List<PermissionBit> permname = permissionNames();
        int inhCol=permname.size(), roleCol=inhCol+1;

        boolean sorting=tablePermissions.isSortingEnabled();
        // Sorting stays off while rows are inserted. With it on, the table could re-sort after
        // each setItem, and later setItem calls using the same row index would fill the wrong row.
        tablePermissions.setSortingEnabled(false);
        while (tablePermissions.rowCount()>0)
        {
            tablePermissions.removeRow(0);
        }

        for (RoleID role:mapRolePerm.keySet())
        {
            RolePermission rp=mapRolePerm.get(role);
            int row=tablePermissions.rowCount();
            tablePermissions.insertRow(row);
            for (int i=0;i<permname.size();i++)
            {
                CenterCB w = new CenterCB();
                w.cb.setChecked(rp.bits.isSet(permname.get(i)));
                tablePermissions.setCellWidget(row, i, w);
            }
            // The visible text is a comma list of inherited roles, while data role 32 keeps the
            // set itself so storeInDP can read it back without parsing text.
            tablePermissions.setItem(row, inhCol, new QTableWidgetItem(LabnoteUtil.commaSeparateOrNone(rp.inherits)));
            // Only selectable and enabled, so the text cells cannot be edited in place.
            tablePermissions.item(row,inhCol).setFlags(Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled);
            tablePermissions.item(row, inhCol).setData(32, rp.inherits);

            tablePermissions.setItem(row, roleCol, new QTableWidgetItem(role.toString()));
            tablePermissions.item(row,roleCol).setFlags(Qt.ItemFlag.ItemIsSelectable,Qt.ItemFlag.ItemIsEnabled);
            // The role is stored as a string under role 32 and turned back into a RoleID with
            // RoleID.parseID when read.
            tablePermissions.item(row, roleCol).setData(32, role.toString());
        }
        tablePermissions.setSortingEnabled(sorting);
        tablePermissions.resizeColumnsToContents();
    }


    /**
     *
     * Returns the currently selected roles from {@link #tablePermissions}.
     * @return the RoleIDs.
     */
    private Collection<RoleID> getCurrentlySelectedProfiles()
    {
        // Returns a set because selectedItems yields one item per selected cell. Each row
        // contributes both its Inherits and Role items, and the HashSet folds them into one
        // RoleID. Checkbox cells hold widgets, not items.
        int roleCol=permissionNames().size()+1;
        HashSet<RoleID> rows=new HashSet<RoleID>();
        for (QTableWidgetItem i:tablePermissions.selectedItems())
        {
            rows.add(RoleID.parseID((String) tablePermissions.item(i.row(), roleCol).data(32)));
        }
        return rows;
    }


    public void actionAddRole()
    {
        // Nothing happens if the picker returns null or the role is already in the map.
        RoleID r = PickRoleDialog.run(client);
        if (r!=null && (!mapRolePerm.containsKey(r)))
        {
            // The current edits are read into the map first, since the redraw below rebuilds every
            // row from it.
            storeInDP();
            mapRolePerm.put(r,
                    new RolePermission());
            updateTableOfPermissions();
        }
    }

    /**
     * Replaces mapRolePerm with the table's current contents, one entry per row. Because the role
     * comes from each row's Role cell, the row order left by sorting does not matter.
     */
    private void storeInDP()
    {
        mapRolePerm.clear();
        int inhCol=permissionNames().size();
        int roleCol=permissionNames().size()+1;
        for (int row=0;row<tablePermissions.rowCount();row++)
        {
            RolePermission rp=new RolePermission();
            for (int i=0;i<permissionNames().size();i++)
            {
                // Every permission column of every row holds a CenterCB, as set up by
                // updateTableOfPermissions, so this cast holds for tables it built.
                CenterCB cb = (CenterCB) tablePermissions.cellWidget(row, i);
                rp.bits.set(permissionNames().get(i), (cb.cb.checkState() == Qt.CheckState.Checked));

            }

            Set<RoleID> inh = (Set<RoleID>)tablePermissions.item(row, inhCol).data(32);
            rp.inherits.addAll(inh);

            RoleID role = RoleID.parseID((String) tablePermissions.item(row, roleCol).data(32));
            mapRolePerm.put(role, rp);
        }
    }


    public void actionRemoveRole()
    {
        storeInDP();
        // storeInDP runs first so the selection still matches the rows being read, and the other
        // roles keep their unsaved edits.
        for (RoleID r:getCurrentlySelectedProfiles())
        {
            mapRolePerm.remove(r);
        }
        updateTableOfPermissions();
    }


    public void actionEditInherit()
    {
        storeInDP();
        // Acts only when exactly one role is selected. With none or several selected, the click
        // does nothing beyond syncing the map.
        if (getCurrentlySelectedProfiles().size()==1)
        {
            RoleID id = getCurrentlySelectedProfiles().iterator().next();
            // Passes the map's own entry rather than a copy, and the table is redrawn from the map
            // afterwards.
            RoleInheritanceDialog.run(client, mapRolePerm.get(id));
            updateTableOfPermissions();
        }
    }

    public void actionOK()
    {
        storeInDP();
        wasOK =true;
        this.close();
    }

    public void actionCancel()
    {
        // The map is synced here too, but run discards it because wasOK stays false.
        storeInDP();
        this.close();
    }



    /**
     * Opens the dialog.
     * @param dp the initial value (not clobbered)
     * @return an replacement value of permissions if this is possible, or
     * null if the user aborted.
     */
    public static Map<RoleID, RolePermission> run(Client client,Map<RoleID,RolePermission> dp)
    {
        RolePermissionsDialog w = new RolePermissionsDialog(client,dp);
        // exec blocks until the dialog closes, so the fields below hold their final values.
        w.exec();
        return (w. wasOK)?w.mapRolePerm:null;
    }

}
