/*
 * Builds a raw file citation by hashing a file on a worker thread while a modal dialog asks for
 * title and author. FileIDCalculator computes the hashes, creates fid with them and the file's
 * modification time as "issued", then on the GUI thread lists the hashes and enables OK. actionOK
 * adds the title, an optional author and the type "dataset", saves the ID file and marks the
 * dialog saved. selectFile uses the existing ID when FileID.getDataForFile returns one and runs
 * this dialog otherwise. Cancel sets a flag the hash computation can poll through shouldCancel.
 */
package org.pelretra.labnote.qtclient.attributeType;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.pelretra.bioidgen.BioHashRegistry;
import org.pelretra.bioidgen.HashFeedback;
import org.pelretra.citeproclight.io.FileID;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValueDate;
import org.pelretra.citeproclight.record.CitationValueHash;
import org.pelretra.citeproclight.record.CitationValueName;
import org.pelretra.citeproclight.record.CitationValueString;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

public class FILEIDcitationDialog extends QDialog {

	/**
	 * Written by the worker thread, then read by actionOK and selectFile; null until hashing
	 * finishes, and set back to null by cancel.
	 */
	private FileID fid;
	/**
	 * Read from the worker thread through shouldCancel.
	 */
	private boolean shouldcancel=false;
	/**
	 * Set only after saveIdFile returns without throwing, so selectFile can tell a saved result
	 * from any other way of closing.
	 */
	private boolean saved=false;

	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));

	private QProgressBar pbar=new QProgressBar();

	private QFormLayout vlayout = new QFormLayout();

	private QLineEdit tfTitle=new QLineEdit();

	private QLineEdit tfAuthorFirst=new QLineEdit();
	private QLineEdit tfAuthorLast=new QLineEdit();

	private File file;

	public FILEIDcitationDialog(File f) {

		file=f;

		// The bar runs from 0 to 1000, so a progress fraction keeps three decimal places; see
		// progress.
		pbar.setMaximum(1000);

		QHBoxLayout bl=new QHBoxLayout();
		bl.addStretch();
		bl.addWidget(bOK);
		bl.addWidget(bCancel);

		tfTitle.setText(file.getName());
		vlayout.addRow(tr("File")+":", new QLabel(f.getAbsolutePath()));
		vlayout.addRow(tr("Title")+":", tfTitle);
		vlayout.addRow(tr("Author given name")+":", tfAuthorFirst);
		vlayout.addRow(tr("Author surname")+":", tfAuthorLast);

		// OK stays disabled until the worker has built fid, so actionOK cannot run before fid is
		// set.
		bOK.setEnabled(false);
		bOK.clicked.connect(this, "actionOK()");
		bCancel.clicked.connect(this, "actionCancel()");

		QVBoxLayout totl = new QVBoxLayout();
		totl.addWidget(pbar);
		totl.addLayout(vlayout);
		totl.addStretch();
		totl.addLayout(bl);


		setLayout(totl);
		setModal(true);
		setMinimumWidth(500);
		setMinimumHeight(200);

		// Started last, after every widget is in place, because the worker's GUI updates use pbar,
		// vlayout and bOK.
		new FileIDCalculator().start();
	}

	public void actionOK(){
		try {


			// The author is added only when a given name is entered; a surname on its own is
			// dropped.
			if(!tfAuthorFirst.text().equals("")){
				CitationValueName val=new CitationValueName();
				val.forename=tfAuthorFirst.text();
				val.surname=tfAuthorLast.text();

				fid.getCitationRecord().addAuthor(val);
			}

			//Just add this as a field of title
			fid.getCitationRecord().put("title", new CitationValueString(tfTitle.text()));

			fid.getCitationRecord().setType("dataset");

			// If saving throws, saved stays false, the dialog stays open and the error is only
			// printed.
			fid.saveIdFile();
			saved=true;

			close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void actionCancel(){
		fid=null;
		shouldcancel=true;
		close();
	}

	public static CitationRecord selectFile(QWidget parent){
		File f=QTutil.openFileDialog(parent, QCoreApplication.translate("qtutil", "Selected file"), QTutil.getAllFilesFilter());
		if(f!=null){
			try {
				FileID fid = FileID.getDataForFile(f);
				if(fid==null){
					FILEIDcitationDialog dia = new FILEIDcitationDialog(f);
					dia.exec();
					// Only a file ID saved through OK is returned; any other way of closing gives null.
					fid=dia.saved ? dia.fid : null;
				}
				if(fid!=null){
					return fid.getCitationRecord();
				}
			} catch (IOException e) {
				QTutil.printError(parent, "Error: "+e.getMessage());
				e.printStackTrace();
			}
		}
		return null;
	}

	//compute hashes in separate thread
	private class FileIDCalculator extends Thread implements HashFeedback{
		public void run(){
			try{
				// Passing this object makes progress and shouldCancel run on this worker thread,
				// which is why their GUI work goes through invokeLater or invokeAndWait.
				List<CitationValueHash> hlist = BioHashRegistry.computeHash(file, BioHashRegistry.defaultAlgorithm, this);
				//Set up an FILEID and add these hashes
				fid=new FileID(file);
				for(CitationValueHash h:hlist){
					fid.addHash(h);

				}
				// The file's modification time, in milliseconds since the epoch, becomes the
				// citation's issued date.
				fid.getCitationRecord().put("issued", new CitationValueDate(file.lastModified()));

				// invokeAndWait blocks the worker until the hash rows are added and OK is enabled.
				QApplication.invokeAndWait(new Runnable() {
					public void run() {
						//Update GUI!
						pbar.setValue(1000);

						for(CitationValueHash h:fid.getHashes()){
							vlayout.addRow("Hash: "+h.getHashAlgo()+"/"+h.getSummaryMethod(), new QLabel(h.getHashValueString()));
						}

						bOK.setEnabled(true);
					}
				});
			} catch (Throwable e) {
				// Any failure, from hashing as well, is only printed; OK then stays disabled and
				// the user can only cancel.
				e.printStackTrace();
			}
		}
		@Override
		public void progress(final double s) {
			QApplication.invokeLater(new Runnable() {
				public void run() {
					// For example s = 0.25 sets 250 of the 1000 steps; it is queued because this
					// runs on the worker thread.
					pbar.setValue((int)(1000*s));
				}
			});
		}
		@Override
		public boolean shouldCancel() {
			return shouldcancel;
		}
	}
}
