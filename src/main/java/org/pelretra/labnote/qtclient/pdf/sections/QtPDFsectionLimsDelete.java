/*
 * Renders a LIMS delete-records object as one paragraph that lists each deleted record reference
 * in small print. The reference's toString is used as its text.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

/**
 * HTML generator for DocumentObjectLimsDeleteRecords
 *
 */
public class QtPDFsectionLimsDelete implements LabstoryQtPDFsection{

	/**
	 * An empty record list yields an empty paragraph. The label is a fixed English string and does
	 * not go through QCoreApplication.translate. The small elements are appended one after another
	 * with no line-break element between them.
	 */
	@Override
	public Element sectionToHTML(Client client, LabstoryDocument doc, DocumentObject rob,
			LabstoryQtPDF output) throws Exception {
		Element root=new Element("p");

		DocumentObjectLimsDeleteRecords ob=(DocumentObjectLimsDeleteRecords) rob;
		for(LimsRecordReference recref:ob.getRecords()){
			Element esmall=new Element("small");
			esmall.addContent("Delete LIMS record: ");
			esmall.addContent(recref.toString());
			root.addContent(esmall);
		}

		return root;
	}
}
