/*
 * Hosts a WidgetNewAuthor with OK and Cancel buttons in a modal window. OK closes the window only
 * when the widget's tryOK returns true, otherwise the dialog stays open. The dialog records no
 * result of its own.
 */
package org.pelretra.labnote.qtclient.profiles;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog to register a new author.
 *
 *
 */
public class DialogNewAuthor extends QDialog
{
    private WidgetNewAuthor w;
    private QPushButton bOk = new QPushButton(tr("OK"));
    private QPushButton bCancel = new QPushButton(tr("Cancel"));
    public DialogNewAuthor(Client client)
    {
        w=new WidgetNewAuthor(client);

        QHBoxLayout blayout = new QHBoxLayout();
        blayout.addStretch();
        blayout.addWidget(bCancel);
        blayout.addWidget(bOk);
        // OK is the default button, so pressing Enter triggers actionOK.
        bOk.setDefault(true);

        QVBoxLayout vlayout = new QVBoxLayout();
        vlayout.addWidget(w);
        vlayout.addLayout(blayout);

        this.setLayout(vlayout);
        bOk.clicked.connect(this, "actionOK()");
        bCancel.clicked.connect(this, "actionCancel()");
        this.setMinimumWidth(300);
        this.setModal(true);
        this.setWindowTitle(QtProgramInfo.programName+" - "+tr("New author"));
        QtLabstoryResource.setWindowIcon(this);
    }


    public void actionOK()
    {
        // When tryOK returns false the dialog stays open so the user can correct the input.
        if (w.tryOK())
        {
            this.close();
        }
    }

    public void actionCancel()
    {
        this.close();
    }
}
