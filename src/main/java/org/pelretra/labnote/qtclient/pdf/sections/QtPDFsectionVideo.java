/*
 * Renders a video object as a short translated notice that a clip is included. The video itself is
 * not placed in the PDF.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import com.trolltech.qt.core.QCoreApplication;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

/**
 * HTML generator for DocumentObjectVideo
 *
 */
public class QtPDFsectionVideo implements LabstoryQtPDFsection{

	@Override
	public Element sectionToHTML(Client client, LabstoryDocument doc, DocumentObject ob,
			LabstoryQtPDF output) throws Exception {
		Element root=new Element("p");
		DocumentObjectVideo videoob=(DocumentObjectVideo) ob;
		// When hasFile(doc) is false, the writer returns an empty paragraph rather than failing.
		if(videoob.hasFile(doc)){
			root.addContent(QCoreApplication.translate("qtpdf","Video clip included"));
		}			
		return root;
	}
}
