/*
 * Shows a modal dialog that lists the values a foreign key can point to and returns what the user
 * picked. openDialog builds the dialog, which puts a LimsSelectValueWidget above a Cancel/OK row,
 * and then blocks in exec(). Once exec() returns, the selection is read back from the widget only
 * if actionOK set wasOk. Cancelling or closing the window leaves wasOk false, so the caller gets
 * null rather than an empty collection.
 */
package org.pelretra.labnote.qtclient.lims.section;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Collection;

import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DialogSelectReferencedValue extends QDialog {
	private QPushButton bOk=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	
	/**
	 * Set only by actionOK, and only after a non-empty selection; openDialog reads it after exec()
	 * returns to tell a confirm from a cancel.
	 */
	private boolean wasOk=false;

	LimsTableManager limsManager;
	private LimsSelectValueWidget rwidget;

	
	public DialogSelectReferencedValue(final LimsTableManager limsManager, LimsForeignKey foreignKey, LimsAttributeID thisName) {

		this.limsManager=limsManager;

		rwidget=new LimsSelectValueWidget(limsManager,foreignKey, thisName);
		
		// Create layout
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addStretch();
		blayout.addWidget(bCancel);
		blayout.addWidget(bOk);
		bOk.setDefault(true);
		// The slots are connected by their string names, so renaming actionOK or actionCancel
		// breaks these connections at runtime without any compile error.
		bOk.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");

		QVBoxLayout totalLayout=new QVBoxLayout();
		totalLayout.addWidget(rwidget);
		totalLayout.addLayout(blayout);
		setLayout(totalLayout);

		setWindowTitle(QtProgramInfo.programName+" - "+tr("Select referenced value"));
		QtLabstoryResource.setWindowIcon(this);
		
		setMinimumWidth(450);
		setModal(true);
	}
	
	public void actionOK() {
		// An OK click with nothing selected is ignored, so the dialog stays open instead of
		// returning an empty result.
		if (!rwidget.getCurrentlySelectedValues().isEmpty()) {
			wasOk=true;
			close();
		}
	}
	public void actionCancel() {
		close();
	}


	
	public static Collection<LimsAttributeValue> openDialog(LimsTableManager limsManager,LimsForeignKey foreignKey, LimsAttributeID thisName) {
		DialogSelectReferencedValue dia=new DialogSelectReferencedValue(limsManager,foreignKey,thisName);
		dia.exec();
		// The widget outlives close(), so the selection can still be read from it after exec()
		// returns.
		return dia.wasOk ? dia.rwidget.getCurrentlySelectedValues() : null;
	}

}
