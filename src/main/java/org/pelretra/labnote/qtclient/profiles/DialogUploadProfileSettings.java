/*
 * Asks which parts of a profile to upload (public key, private key, favourites) with three
 * checkboxes in a modal window. openDialog blocks in exec, then copies the check states into a
 * ProfileUploadSettings object if OK was pressed. It returns null after Cancel or a plain window
 * close.
 */
package org.pelretra.labnote.qtclient.profiles;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.messages.ProfileUploadSettings;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog to determine what type of profile data to upload.
 *
 */
public class DialogUploadProfileSettings extends QDialog
{
    private QPushButton bOk = new QPushButton(tr("OK"));
    private QPushButton bCancel = new QPushButton(tr("Cancel"));
    private QCheckBox cbPublicKey = new QCheckBox(tr("Include public key"));
    private QCheckBox cbPrivateKey = new QCheckBox(tr("Include private key (use with care!)"));
    private QCheckBox cbFavourites = new QCheckBox(tr("Include favourites"));
    private boolean wasOk=false;

    private DialogUploadProfileSettings()
    {
        // Defaults to uploading the public key and favourites. The private key checkbox starts
        // unchecked.
        cbPublicKey.setChecked(true);
        cbFavourites.setChecked(true);

        QHBoxLayout blayout = new QHBoxLayout();
        blayout.addStretch();
        blayout.addWidget(bCancel);
        blayout.addWidget(bOk);
        bOk.setDefault(true);

        QVBoxLayout vlayout = new QVBoxLayout();

        vlayout.addWidget(cbPrivateKey);
        vlayout.addWidget(cbPublicKey);
        vlayout.addWidget(cbFavourites);
        vlayout.addLayout(blayout);

        this.setLayout(vlayout);
        bOk.clicked.connect(this, "actionOK()");
        bCancel.clicked.connect(this, "actionCancel()");
        this.setModal(true);
        this.setWindowTitle(QtProgramInfo.programName + " - " + tr("Upload settings"));
        QtLabstoryResource.setWindowIcon(this);

    }

    public void actionOK()
    {
        // Only marks acceptance. The checkbox states are read later by openDialog, after exec
        // returns.
        wasOk=true;
        this.close();
    }

    public void actionCancel()
    {
        this.close();
    }

    /**
     * Opens this dialog and returns the result.
     * @return The settings, or null if the user aborted.
     */
    public static ProfileUploadSettings openDialog()
    {
        DialogUploadProfileSettings dia = new DialogUploadProfileSettings();
        dia.exec();

        ProfileUploadSettings settings;
        if (dia.wasOk)
        {
            settings=new ProfileUploadSettings();
            // Each flag is true only for a fully Checked state.
            settings.publicKey=(dia.cbPublicKey.checkState()== Qt.CheckState.Checked);
            settings.privateKey=(dia.cbPrivateKey.checkState()== Qt.CheckState.Checked);
            settings.favourites=(dia.cbFavourites.checkState()== Qt.CheckState.Checked);
        }
        else
            settings=null;

        return settings;

    }
}
