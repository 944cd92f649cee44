/*
 * Builds a window for assembling a gift file and exporting it. It wraps a GiftListWidget that owns
 * the GiftFile, and wires five buttons to slots. These slots remove or copy the selected objects,
 * close the window, or write the gift either to a chosen file or to a temporary file handed to an
 * e-mail sender. Both export paths first pass QTutil.checkAuthorSelected and write with the
 * current user profile. Failures in remove-free actions are caught and shown through
 * QTutil.printError instead of propagating.
 */
package org.pelretra.labnote.qtclient.giftfile;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.email.EmailSenderDesktop;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class GiftFileWindow extends QWidget{
	
	private QPushButton
		bRemove=new QPushButton(tr("Remove item")),
		bCopy =new QPushButton(tr("Copy")),
		bClose=new QPushButton(tr("Close")),
		bExportFile=new QPushButton(tr("Export as gift file")+"..."),
		bExportEmail=new QPushButton(tr("Export and E-mail")+"...")
		;
	private QLabel
		labelFrom=new QLabel();
	private Client client;
	
	private GiftListWidget giftListWidget;
	/**
	 * The "From" label reads the gift's fromAuthor once, here; a null author shows an empty name,
	 * and the label is not refreshed later when objects are added or removed.
	 */
	public GiftFileWindow(Client client, GiftFile gf) {
		this.client=client;
		
		giftListWidget=new GiftListWidget(client, gf);
		
		//Buttons: export, remove, copy
		QHBoxLayout blayout1=new QHBoxLayout();
		//e-mail buttons
		blayout1.addWidget(bExportEmail);
		blayout1.addWidget(bExportFile);
		
		//Close
		blayout1.addStretch();
		blayout1.addWidget(bRemove);
		blayout1.addWidget(bCopy);
		blayout1.addWidget(bClose);
		
		// Slots are bound by method-name string, so renaming an action method requires changing
		// the matching string here too.
		bRemove	.clicked.connect(this,"actionRemove()");
		bCopy		.clicked.connect(this,"actionCopy()");
		bClose	.clicked.connect(this,"actionClose()");
		bExportEmail	.clicked.connect(this,"actionExportEmail()");
		bExportFile	.clicked.connect(this,"actionExportFile()");
		AuthorID tmp=giftListWidget.gift.fromAuthor;
		String s;
		if (tmp!=null) s=tmp.toString(); else s="";
		labelFrom.setText(tr("From")+": "+s);
		//Total layout
		QVBoxLayout totalLayout=new QVBoxLayout();
		totalLayout.addWidget(new QLabel(tr("Drag items from other windows to below to include them")));
		totalLayout.addWidget(giftListWidget);
		totalLayout.addWidget(labelFrom);
		totalLayout.addLayout(blayout1);
		setLayout(totalLayout);
		setWindowTitle(QtProgramInfo.programName+" - "+tr("Export file content"));
		//Set icons
		QtLabstoryResource.setWindowIcon(this);
		//Other sizes
		setMinimumWidth(450);
	}
	public GiftFileWindow(Client client) {
		// Starting from an empty GiftFile gives a window with no objects and no sender author.
		this(client, new GiftFile());
	}
	public void actionRemove() {
		// The selection is gathered into a new collection before the loop, so the table rebuild
		// triggered by each removeObject does not disturb the iteration.
		for(GiftObject ob:giftListWidget.getSelectedObjects()) {
			giftListWidget.removeObject(ob);
		}
	}
	public void actionCopy() {
		// The try wraps the whole loop, so the first failing copy skips all remaining selected
		// objects.
		try {
			for(GiftObject ob:giftListWidget.getSelectedObjects()) {
				giftListWidget.copyToStore(ob);
			}
		} catch (Throwable e) {
			QTutil.printError(this, tr("Error copying objects to local store"), e);
		}
	}
	public void actionClose() {
		close();
	}
	public void actionExportFile() {
		if(QTutil.checkAuthorSelected(client, this)) {
			QFileDialog dia=new QFileDialog();
			// Qt appends this suffix when the user types a name without an extension, e.g. "notes"
			// is saved as "notes.labgift".
			dia.setDefaultSuffix("labgift");
			dia.setFilter(tr("Labstory export files")+" (*."+"labgift"+")");
			dia.setFileMode(QFileDialog.FileMode.AnyFile);
			dia.setAcceptMode(QFileDialog.AcceptMode.AcceptSave);
			int result=dia.exec();
			// A cancelled dialog, or one with no file selected, writes nothing.
			if(result==QDialog.DialogCode.Accepted.value() && !dia.selectedFiles().isEmpty()) {
				// AnyFile with AcceptSave allows a name that does not exist yet; only the first
				// selected path is used.
				String filename=dia.selectedFiles().get(0);
				try {
					giftListWidget.gift.writeFile(new File(filename),client.getCurrentUserProfile(),null,false);
				} catch (Throwable e) {
					QTutil.printError(this, tr("Error saving file")+": "+e.getMessage(), e);
				}
			}
		}
	}
	public void actionExportEmail() {
		if(QTutil.checkAuthorSelected(client, this)) {
			try {
				//Create temp file
				File file=File.createTempFile("temp", ".labgift");
				giftListWidget.gift.writeFile(file,client.getCurrentUserProfile(),null,false);
				//Send email with this file
				EmailSenderDesktop sender=new EmailSenderDesktop();
				// The address passed to the sender is taken from the current profile's author ID,
				// so export by e-mail needs a profile with an e-mail set.
				sender.sendFile("Labstory", "", client.getCurrentUserProfile().authorID.getEmail(), null, file);
			} catch (Throwable e) {
				QTutil.printError(this, tr("Error saving file")+": "+e.getMessage(), e);
			}
		}
	}
	
	public void eventDocumentListChanged() {
	}

	public void eventProfilesChanged() {
	}	
	
	/**
	 * Delegates to the list widget, which appends to the gift and rebuilds the table.
	 */
	public void addObject(GiftObject ob) {
		giftListWidget.addObject(ob);
	}
}
