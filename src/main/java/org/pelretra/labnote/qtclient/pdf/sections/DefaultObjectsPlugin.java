/*
 * Plugin entry point that connects the PDF section writers in this package to LabstoryQtPDF. Its
 * install method calls LabstoryQtPDF.registerWriter once for each document object class. Each call
 * pairs the class with a new instance of the writer that turns objects of that class into HTML
 * elements for the PDF.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import org.pelretra.labnote.client.PluginDef;
import org.pelretra.labnote.client.docobject.DocumentObjectFile;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.docobject.DocumentObjectSound;
import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;

public class DefaultObjectsPlugin implements PluginDef{
	/**
	 * Ten registrations are made: seven for general content objects and three for LIMS objects.
	 * Each writer shown holds no fields, so a single instance can serve every object of its type.
	 * A document object class that is not registered here gets no writer from this plugin.
	 */
	@Override
	public void install() {
		LabstoryQtPDF.registerWriter(DocumentObjectSignature.class, new QtPDFsectionSignature());
		LabstoryQtPDF.registerWriter(DocumentObjectText.class, new QtPDFsectionText());
		LabstoryQtPDF.registerWriter(DocumentObjectFile.class, new QtPDFsectionFile());
		LabstoryQtPDF.registerWriter(DocumentObjectTable.class, new QtPDFsectionTable());
		LabstoryQtPDF.registerWriter(DocumentObjectSound.class, new QtPDFsectionSound());
		LabstoryQtPDF.registerWriter(DocumentObjectVideo.class, new QtPDFsectionVideo());
		LabstoryQtPDF.registerWriter(DocumentObjectImage.class, new QtPDFsectionImage());

		LabstoryQtPDF.registerWriter(DocumentObjectLimsInsertRecords.class, new QtPDFsectionLimsInsert());
		LabstoryQtPDF.registerWriter(DocumentObjectLimsDeleteRecords.class, new QtPDFsectionLimsDelete());
		LabstoryQtPDF.registerWriter(DocumentObjectLimsTableDeclaration.class, new QtPDFsectionLimsTableDeclaration());

	}
}
