/*
 * Shows, read-only, the record references held by a delete-records document object, with one label
 * for each reference. init and setObject both rebuild the labels through updateSectionContent. The
 * section offers no controls to change the list, so saveToObject, setSignedInternal and
 * ensureVisible do nothing.
 */
package org.pelretra.labnote.qtclient.lims.section;

import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.LinkedList;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.document.DocSection;
import org.pelretra.labnote.qtclient.document.DocumentWindow;

public class DocSectionLimsDeleteRecords extends DocSection {
	private DocumentObjectLimsDeleteRecords dob=new DocumentObjectLimsDeleteRecords();

	private QVBoxLayout totRecLayout=new QVBoxLayout();

	/**
	 * Labels created by the last rebuild, kept so that the next rebuild can take them out of view
	 * before it adds fresh ones.
	 */
	private LinkedList<QWidget> prevWidgets=new LinkedList<QWidget>();

	public DocSectionLimsDeleteRecords() {
		setSectionTitle(tr("LIMS Delete records"));
	}

	public void init(DocumentWindow w) {
		updateSectionContent();
		setLayoutSection(totRecLayout);
	}

	public void setObject(DocumentObject dob) {
		// The cast requires a DocumentObjectLimsDeleteRecords; any other object type throws
		// ClassCastException.
		this.dob=(DocumentObjectLimsDeleteRecords)dob;
		updateSectionContent();
	}

	public DocumentObject getDocumentObject() {
		return dob;
	}

	public void saveToObject() {
	}

	public void objectHasBeenEdited() {
		isModified=true;
	}

	private void updateSectionContent() {
		for (QWidget l : prevWidgets) {
			// Hiding the label first makes it vanish at once, because disposeLater only schedules
			// the deletion for later.
			l.setVisible(false);
			l.disposeLater();
		}
		prevWidgets.clear();
		// Each reference is shown through its toString text, in the order the object returns them.
		for(LimsRecordReference r : dob.getRecords()) {
			QLabel lab=new QLabel(r.toString());
			totRecLayout.addWidget(lab);
			prevWidgets.add(lab);
		}
	}


	public void setSignedInternal(boolean b) {
	}

	public void ensureVisible() {
	}

	@Override
	public void openSectionHelp() {
		QtProgramInfo.openHelpURL("docsection-lims-delete");
	}
}
