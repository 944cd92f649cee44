/*
 * Lets the user pick one or more authors from an AuthorListWidget in a modal window. openDialog
 * blocks in exec, then returns the selection if OK was accepted, or null otherwise. OK is accepted
 * only while at least one row is selected.
 */
package org.pelretra.labnote.qtclient.profiles;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Collection;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog for selecting recipients among the known authors.
 *
 *
 *
 */
public class DialogSelectRecipients extends QDialog
{
    private AuthorListWidget rwidget;
    private QPushButton bOk = new QPushButton(tr("OK"));
    private QPushButton bCancel = new QPushButton(tr("Cancel"));
    private boolean wasOk=false;

    public DialogSelectRecipients(Client client)
    {
        rwidget = new AuthorListWidget(client);
        QHBoxLayout blayout = new QHBoxLayout();
        blayout.addStretch();
        blayout.addWidget(bCancel);
        blayout.addWidget(bOk);
        bOk.setDefault(true);
        bOk.clicked.connect(this, "actionOK()");
        bCancel.clicked.connect(this, "actionCancel()");

        QVBoxLayout totalLayout=new QVBoxLayout();
        totalLayout.addWidget(rwidget);
        totalLayout.addLayout(blayout);

        this.setLayout(totalLayout);
        // Refreshes the author list once more after the dialog is assembled.
        rwidget.updateListOfProfiles();
        this.setWindowTitle(QtProgramInfo.programName+" - "+tr("Select recipients"));
        QtLabstoryResource.setWindowIcon(this);
        this.setMinimumWidth(450);
        this.setModal(true);
    }

    /**
     * Reloads the author list so profile changes show while the dialog is open.
     */
    public void eventProfilesChanged()
    {
        rwidget.updateListOfProfiles();
    }
    /**
     * Intentionally empty, since document list changes do not affect this dialog.
     */
    public void eventDocumentListChanged(){}


    public void actionOK()
    {
        // With nothing selected the click is ignored, so the dialog cannot close through OK with
        // an empty result.
        if (!rwidget.getCurrentlySelectedProfiles().isEmpty())
        {
            wasOk=true;
            this.close();
        }
    }

    public void actionCancel()
    {
        this.close();
    }

    /**
     * Opens this dialog and returns the result.
     * @return The AuthorIDs or null if the user aborted.
     */
    public static Collection<AuthorID> openDialog(Client client)
    {
        DialogSelectRecipients dia = new DialogSelectRecipients(client);
        dia.exec();
        // The selection is read from the widget after exec returns, so it matches what was
        // selected when OK was pressed.
        return (dia.wasOk)?dia.rwidget.getCurrentlySelectedProfiles(): null;
    }
}
