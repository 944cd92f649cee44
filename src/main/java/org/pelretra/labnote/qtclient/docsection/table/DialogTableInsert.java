/*
 * Modal dialog asking how many table entries to insert, from 1 to 10000 with a default of 1, and
 * whether to place them before or after the selection, with "after" as the default. run() creates
 * it with a caller-given title and blocks in exec(). If OK was pressed, it returns the choices as
 * a Value; otherwise it returns null.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog for selecting how many entries to insert, and whether before or after
 *
 */
public class DialogTableInsert extends QDialog {
	private QPushButton bOk=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	private QSpinBox spNum = new QSpinBox();
	private QRadioButton radioBefore=new QRadioButton(tr("Before"));
	private QRadioButton radioAfter=new QRadioButton(tr("After"));
	
	private boolean wasOk = false;
	
	private DialogTableInsert(String title) {
		// The group makes the two radio buttons mutually exclusive, so exactly one is checked once
		// "after" is preset.
		QButtonGroup bgroup = new QButtonGroup();
		bgroup.addButton(radioAfter);
		bgroup.addButton(radioBefore);
		
		radioAfter.setChecked(true);
		
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addStretch();
		blayout.addWidget(bCancel);
		blayout.addWidget(bOk);
		bOk.setDefault(true);
		
		QVBoxLayout vlayout=new QVBoxLayout();
		vlayout.addWidget(spNum);
		vlayout.addWidget(radioBefore);
		vlayout.addWidget(radioAfter);
		
		vlayout.addLayout(blayout);
		
		this.setLayout(vlayout);
		
		bOk.clicked.connect(this,"actionOK()");
		bCancel.clicked.connect(this,"actionCancel()");

		// The spin box limits the count to 1..10000, so a returned count is never zero or
		// negative.
		spNum.setMinimum(1);
		spNum.setMaximum(10000);
		spNum.setValue(1);
		
		setModal(true);
		
		setWindowTitle(QtProgramInfo.programName+" - " + title);
		QtLabstoryResource.setWindowIcon(this);
	}

	public void actionOK() {
		wasOk = true;
		close();
	}

	public void actionCancel() {
		close();
	}

	/**
	 * Plain holder for the dialog's result, filled by getSettings.
	 */
	public static class Value {
		/** Number of entries to insert */
		public int count;
		/** Insert after rather than before? */
		public boolean after;
	}

	public Value getSettings() {
		Value value=new Value();
		value.count=spNum.value();
		// After is false exactly when "before" is selected, because the group keeps only one of
		// them checked.
		value.after=radioAfter.isChecked();
		System.out.println("after "+value.after);
		return value;
	}
	
	

	/** Opens the dialog
	 * @return the chosen settings, or null if cancelled
	 */
	public static Value run(String title) {
		DialogTableInsert dia = new DialogTableInsert(title);
		dia.exec();
	
		// Settings are read only after OK; Cancel or closing the window returns null.
		if(dia.wasOk)
			return dia.getSettings();
		
		return null;
	}
}
