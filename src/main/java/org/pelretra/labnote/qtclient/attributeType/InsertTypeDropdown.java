/*
 * A push button whose drop-down menu inserts typed values: times, durations, manual counts,
 * barcodes, map coordinates, and citations from Mendeley, a citation file or a raw file. Each menu
 * action runs its own dialog or chooser, wraps the result in LimsAttributeValue objects and hands
 * them as one list, through insert, to the callback given at construction. A null result from a
 * dialog inserts nothing. Citation sources that throw IOException show an error box instead.
 */
package org.pelretra.labnote.qtclient.attributeType;

import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.citeproclight.io.CitationIO;
import org.pelretra.citeproclight.io.MendeleyDesktopClient;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueCitation;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;
import org.pelretra.labnote.qtclient.smallutil.QBarcodeReader;
import org.pelretra.labnote.qtclient.smallutil.QDateTimeDialog;
import org.pelretra.labnote.qtclient.smallutil.QDurationDialog;
import org.pelretra.labnote.qtclient.smallutil.QManualCountDialog;
import org.pelretra.labnote.qtclient.smallutil.QMapCoordinateDialog;

public class InsertTypeDropdown extends QPushButton {

	private final String strInsertTime=tr("Insert time and date");
	private final String strInsertDuration=tr("Insert duration");
	private final String strInsertManualCount=tr("Insert manual count");
	private final String strInsertBarcode=tr("Insert barcode");
	private final String strInsertMapcoord=tr("Insert map coordinate");
	private final String strInsertCitationMendeley=tr("Insert citation from Mendeley");
	private final String strInsertCitationFile=tr("Insert citation from file");

	/**
	 * Receives every list of inserted values; set once in the constructor.
	 */
	private InsertTypeDropdownCallback cb;

	public InsertTypeDropdown(InsertTypeDropdownCallback cb) {
		this.cb=cb;

		setText(tr("Insert"));

		QMenu menu = new QMenu();

		// Each slot is given by name as a string and must match a public no-argument method of
		// this class.
		menu.addAction(new QIcon(QtLabstoryResource.calendar), strInsertTime, this, "actionInsertTime()");
		menu.addAction(new QIcon(QtLabstoryResource.duration), strInsertDuration, this, "actionInsertDuration()");
		menu.addAction(new QIcon(QtLabstoryResource.manualcount), strInsertManualCount, this, "actionInsertManualCount()");
		menu.addAction(new QIcon(QtLabstoryResource.barcode), strInsertBarcode, this, "actionInsertBarcode()");
		menu.addAction(new QIcon(QtLabstoryResource.mapcoord), strInsertMapcoord, this, "actionInsertMapcoord()");

		// The separator splits the plain value types from the three citation sources.
		menu.addSeparator();

		menu.addAction(new QIcon(QtLabstoryResource.citation), strInsertCitationMendeley, this, "actionInsertCitationMendeley()");
		menu.addAction(new QIcon(QtLabstoryResource.citation), strInsertCitationFile, this, "actionInsertCitationFile()");
		menu.addAction(new QIcon(QtLabstoryResource.citation), tr("Insert raw file citation"), this, "actionInsertFILEID()");

		setMenu(menu);
	}

	public void actionInsertTime(){

		// The dialog's timestamp, a long, is wrapped as a time value.
		QDateTimeDialog w=QDateTimeDialog.runCalendar();
		if(w!=null){
			long time = w.getTimestamp();
			LimsAttributeValueTime t=new LimsAttributeValueTime(time);
			insert(t);
		}
	}

	public void actionInsertDuration(){

		Long time=QDurationDialog.runDialog();
		if(time!=null){
			LimsAttributeValueDuration t=new LimsAttributeValueDuration(time);
			insert(t);
		}
	}

	public void actionInsertBarcode(){

		String val = QBarcodeReader.runDialog();
		if(val!=null){
			LimsAttributeValueText t=new LimsAttributeValueText(val);
			insert(t);
		}
	}

	public void actionInsertManualCount(){
		// Each count in the returned array becomes one integer value, in the same order, and all
		// go in a single insert; for example {3, 5} inserts 3 and then 5.
		int val[] = QManualCountDialog.runDialog();
		if(val!=null){
			LinkedList<LimsAttributeValue> list = new LinkedList<LimsAttributeValue>();

			for(int v:val){
				list.add(new LimsAttributeValueInteger(v));
			}

			insert(list);
		}
	}

	public void actionInsertCitationMendeley(){
		try {
			// Any IOException from the chooser is reported to the user as Mendeley not running.
			LinkedList<CitationRecord> recs=MendeleyDesktopClient.openCitationChooser();
			if(recs!=null){
				LinkedList<LimsAttributeValue> list = new LinkedList<LimsAttributeValue>();

				for(CitationRecord v:recs){
					list.add(new LimsAttributeValueCitation(v));
				}

				insert(list);
			}
		} catch (IOException e) {
			QMessageBox.critical(this, QtProgramInfo.programName, tr("Mendeley must be running for this"));
			e.printStackTrace();
		}
	}

	public void actionInsertCitationFile(){
		File f = QTutil.openFileDialog(this, tr("Open citation file"), new QFileDialog.Filter("Citation files (*)"));
		try {
			if(f!=null){
				List<CitationRecord> list = CitationIO.readFile(f);

				// Exactly one record is inserted without asking; any other count, zero included,
				// goes through the selection dialog, which returns null unless OK was pressed with
				// a selection.
				if(list.size()==1){
					insert(new LimsAttributeValueCitation(list.iterator().next()));
				}else{
					Collection<CitationRecord> selected=SelectCitationDialog.runDialog(list);
					if(selected!=null){
						LinkedList<LimsAttributeValue> ret = new LinkedList<LimsAttributeValue>();

						for(CitationRecord v:selected){
							ret.add(new LimsAttributeValueCitation(v));
						}

						insert(ret);
					}
				}
			}

		} catch (IOException e) {
			// Any IOException from reading the chosen file ends here with this message; nothing is
			// inserted.
			QTutil.printError(this, tr("Could not read file. Currently supporting RIS and BibTeX"));
			e.printStackTrace();
		}

	}

	public void actionInsertFILEID(){
		// selectFile returns null when no file is chosen, the dialog closes without a save, or
		// reading fails.
		CitationRecord rec=FILEIDcitationDialog.selectFile(this);
		if(rec!=null){
			insert(new LimsAttributeValueCitation(rec));
		}
	}


	public void actionInsertMapcoord(){
		// The dialog already returns a map coordinate value, so it is inserted as is.
		LimsAttributeValueMapcoord e=QMapCoordinateDialog.runDialog(null);
		if(e!=null){
			insert(e);
		}
	}

	/**
	 * Every action ends here or in the single-value overload, so the callback is the only exit for
	 * inserted values.
	 */
	public void insert(List<LimsAttributeValue> val) {
		cb.insertDropdownType(val);
	}

	public void insert(LimsAttributeValue val) {
		// Arrays.asList gives a fixed-size one-element list, so adding to or removing from it
		// throws.
		cb.insertDropdownType(Arrays.asList(val));
	}
}
