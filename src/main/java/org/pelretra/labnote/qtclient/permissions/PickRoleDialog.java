/*
 * Shows a modal list of roles fetched from the client's connection and returns the one the user
 * picks. The constructor fills the list, or a single error entry on IOException. Selecting a list
 * entry copies its stored string into the text field. OK parses that field into selRole, and run()
 * blocks in exec() and then returns selRole, which stays null on Cancel or when the window is
 * closed.
 */
package org.pelretra.labnote.qtclient.permissions;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/** Put up a select-role dialog in order to choose a role from the connection. */
public class PickRoleDialog extends QDialog {
 
    /**
     * Stays null unless OK is pressed with non-empty text, so a null return from run() means
     * cancelled.
     */
    private RoleID selRole; // selected role after exec is finished

    // GUI
    private QListWidget listRoles = new QListWidget(); // list of roles
    /**
     * The user may also type a role here that is not in the list; OK reads only this field.
     */
    private QLineEdit tfRole = new QLineEdit(); // text field with current role selected in listRoles

    private final String strOK = tr("OK");
    private final String strCancel = tr("Cancel");
    private final QPushButton bOK = new QPushButton(strOK, this);
    private final QPushButton bCancel = new QPushButton(strCancel, this);

    private PickRoleDialog(Client client) {
        LinkedList<RoleID> roles = new LinkedList<RoleID>();
        try {
        	// If the connection is not ready, the list stays empty but a role can still be typed.
        	if(client.connectionReady())
        		roles.addAll(client.conn.getRoles());
        } catch(IOException e) {
        	// On an I/O error the list shows one placeholder entry; choosing it and pressing OK
        	// parses that message as a role.
        	roles.add(new RoleID(tr("Server I/O error")));
        }
        for(RoleID e : roles) {
    		QListWidgetItem item = new QListWidgetItem(e.toString());
    		// The role's string form is stored as UserRole data, so actionSelection reads it back
    		// without relying on the display text.
    		item.setData(Qt.ItemDataRole.UserRole, e.toString()); // store string value
    		listRoles.addItem(item);
    	}
        listRoles.selectionModel().selectionChanged.connect(this, "actionSelection()");

        bOK.clicked.connect(this, "actionOK()");
        bCancel.clicked.connect(this, "actionCancel()");

        QHBoxLayout layoutButtons = new QHBoxLayout();
        layoutButtons.addWidget(bOK);
        layoutButtons.addWidget(bCancel);

        QVBoxLayout layoutTotal = new QVBoxLayout();
        layoutTotal.addWidget(listRoles);
        layoutTotal.addWidget(tfRole);
        layoutTotal.addLayout(layoutButtons);
        setLayout(layoutTotal);
        setWindowTitle(QtProgramInfo.programName+" - "+tr("Select role"));
        QtLabstoryResource.setWindowIcon(this);
        setMinimumWidth(300);
        setMinimumHeight(300);
        setModal(true);
        show();
    }

    public void actionSelection() {
    	// If several items are selected, the field ends up holding the last one iterated.
    	for(QListWidgetItem item : listRoles.selectedItems()) {
    		String data = (String)item.data(Qt.ItemDataRole.UserRole); // stored string value
    		tfRole.setText(data);
    	}
    }

    public void actionOK() {
    	// Empty text keeps the dialog open, so OK has an effect only once a role is given.
    	if(!tfRole.text().equals("")) {
    		selRole = RoleID.parseID(tfRole.text());
	        close();
    	} else {
    		// do nothing
    	}
    }
    public void actionCancel() { close(); }

    /** Put up modal PickRoleDialog dialog.
     * @return RoleID object on selection or null if cancelled */
    public static RoleID run(Client client) {
        PickRoleDialog d = new PickRoleDialog(client);
        d.exec();
        return d.selRole;
    }
	
};
