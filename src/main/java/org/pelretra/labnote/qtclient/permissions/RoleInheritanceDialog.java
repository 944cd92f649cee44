/*
 * Lets the user move roles between an "Available" list fetched from the server and an "Inherits"
 * list seeded from rp.inherits, then writes the result back into the same RolePermission on OK.
 * The TreeSets rolesHave and rolesAvailable are the model. Each add or remove action changes them,
 * and buildListWidgets then rebuilds both list widgets from scratch in the sets' sort order.
 * Cancel closes without touching rp, and run returns nothing, so the caller reads the edited rp
 * after the call.
 */
package org.pelretra.labnote.qtclient.permissions;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;
import java.util.LinkedList;
import java.util.TreeSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/** Edits the inherits set of a RolePermission
 * Input: RolePermission to edit.
 * Output: same rp edited in place. */
public class RoleInheritanceDialog extends QDialog {
 
    // GUI
    private QListWidget listRolesAvailable = new QListWidget(); // list of roles available
    private QListWidget listRolesHave = new QListWidget(); // list of roles already inherited
    private QLineEdit tfRole = new QLineEdit(); // text field with current role selected in listRolesAvailable

    private final String strOK = tr("OK");
    private final String strCancel = tr("Cancel");
    private final QPushButton bOK = new QPushButton(strOK, this);
    private final QPushButton bCancel = new QPushButton(strCancel, this);
    private final QPushButton bAdd = new QPushButton("<<", this);
    private final QPushButton bRemove = new QPushButton(">>", this);

    /**
     * Model for the "Inherits" list; it starts as a copy of rp.inherits, so edits reach rp only in
     * actionOK.
     */
    private TreeSet<RoleID> rolesHave = new TreeSet<RoleID>();
    /**
     * Filled from the server without removing roles already in rolesHave, so at start a role can
     * appear in both lists until it is moved.
     */
    private TreeSet<RoleID> rolesAvailable = new TreeSet<RoleID>();
    private RolePermission rp; // given as constructor argument

    private RoleInheritanceDialog(Client client, RolePermission rp) {
    	this.rp = rp;
    	rolesHave.addAll(rp.inherits);
    	try {
    		// A null client, as in main, or an unready connection leaves Available empty; typed
    		// roles can still be added.
    		if(client != null && client.connectionReady())
    			rolesAvailable.addAll(client.conn.getRoles());
    	} catch(IOException e) {
    		rolesAvailable.add(new RoleID(tr("Server I/O error")));
    	}
        buildListWidgets();
        listRolesAvailable.selectionModel().selectionChanged.connect(this, "actionSelection()");
        bOK.clicked.connect(this, "actionOK()");
        bCancel.clicked.connect(this, "actionCancel()");
        bAdd.clicked.connect(this, "actionAdd()");
        bRemove.clicked.connect(this, "actionRemove()");

        QVBoxLayout arrowlayout = new QVBoxLayout();
        arrowlayout.addWidget(bAdd);
        arrowlayout.addWidget(bRemove);

        QVBoxLayout layoutAvailable = new QVBoxLayout();
        layoutAvailable.addWidget(listRolesAvailable);
        layoutAvailable.addWidget(tfRole);
        
        QHBoxLayout tothlayout = new QHBoxLayout();
        tothlayout.addWidget(QTutil.withinTitledFrame(tr("Inherits"), listRolesHave));
        tothlayout.addLayout(arrowlayout);
        tothlayout.addWidget(QTutil.withinTitledFrame(tr("Available"), layoutAvailable));

        QHBoxLayout layoutButtons = new QHBoxLayout();
        layoutButtons.addStretch();
        layoutButtons.addWidget(bOK);
        layoutButtons.addWidget(bCancel);

        QVBoxLayout layoutTotal = new QVBoxLayout();
        layoutTotal.addLayout(tothlayout);
        layoutTotal.addLayout(layoutButtons);
        setLayout(layoutTotal);
        setWindowTitle(QtProgramInfo.programName+" - "+tr("Select roles to inherit"));
        QtLabstoryResource.setWindowIcon(this);
        setMinimumWidth(300);
        setMinimumHeight(300);
        setModal(true);
        show();
    }

    private void buildListWidgets() {
    	// Removes index 0 repeatedly until both widgets are empty, then refills them in TreeSet
    	// order, so a widget row never outlives its set entry.
    	while(listRolesAvailable.count() >0)
    		listRolesAvailable.takeItem(0);
    	while(listRolesHave.count() >0)
    		listRolesHave.takeItem(0);
    	for(RoleID e : rolesAvailable) {
    		QListWidgetItem item = new QListWidgetItem(e.toString());
    		item.setData(Qt.ItemDataRole.UserRole, e.toString()); // store string value
    		listRolesAvailable.addItem(item);
    	}
    	for(RoleID e : rolesHave) {
    		QListWidgetItem item = new QListWidgetItem(e.toString());
    		item.setData(Qt.ItemDataRole.UserRole, e.toString()); // store string value
    		listRolesHave.addItem(item);
    	}
    }

    public void actionSelection() {
    	for(QListWidgetItem item : listRolesAvailable.selectedItems()) {
    		String data = (String)item.data(Qt.ItemDataRole.UserRole); // stored string value
    		tfRole.setText(data);
    	}
    }

    public void actionOK() {
        // transfer list to rp
    	rp.inherits.clear();
    	rp.inherits.addAll(rolesHave);
        close();
    }
    public void actionCancel() { close(); }
    public void actionAdd() {
    	// An empty text field means the selected Available items are moved. If the field holds a
    	// role name, only that role is added and any selection is ignored.
    	if(tfRole.text().equals("")) {
    		// shift selected elements
    		LinkedList<RoleID> roles = new LinkedList<RoleID>();
        	for(QListWidgetItem i : listRolesAvailable.selectedItems()) {
        		// The RoleID is rebuilt from the stored string with the constructor, the same way
        		// actionRemove rebuilds it.
        		RoleID role = new RoleID((String)i.data(Qt.ItemDataRole.UserRole));
        		roles.add(role);
        	}
        	rolesHave.addAll(roles);
        	rolesAvailable.removeAll(roles);
    	} else {
    		// edit text field
    		RoleID r = new RoleID(tfRole.text());
			// Adding to rolesHave and removing from rolesAvailable keeps a typed role out of the
			// Available list even if the server listed it.
			rolesHave.add(r);
			rolesAvailable.remove(r);
			// Clearing the field means the next "<<" click moves selected items again instead of
			// re-adding the typed role.
			tfRole.setText("");
    	}
    	buildListWidgets();
    }
    public void actionRemove() {
    	// shift selected elements from rolesHave back to rolesAvailable
		LinkedList<RoleID> roles = new LinkedList<RoleID>();
    	for(QListWidgetItem i : listRolesHave.selectedItems()) {
    		RoleID role = new RoleID((String)i.data(Qt.ItemDataRole.UserRole));
    		roles.add(role);
        	// Each pass re-applies the whole accumulated list; roles already moved are unchanged
        	// because set add and remove are idempotent.
        	rolesAvailable.addAll(roles);
        	rolesHave.removeAll(roles);
    	}
    	buildListWidgets();
    }

    /** Put up modal RoleInheritanceDialog dialog. */
    public static void run(Client client, RolePermission rp) {
        RoleInheritanceDialog d = new RoleInheritanceDialog(client, rp);
        d.exec();
    }

    // for testing
    public static void main(String[] args) {
    	// Standalone run with an empty RolePermission and no client, so only typed roles can be
    	// added.
    	RolePermission rp = new RolePermission();
        // The application object is initialized before run creates any widget.
        QApplication.initialize(QtProgramInfo.programName, args);
		QCoreApplication.setApplicationName(QtProgramInfo.programName);
    	RoleInheritanceDialog.run(null, rp);
    }
	
};
