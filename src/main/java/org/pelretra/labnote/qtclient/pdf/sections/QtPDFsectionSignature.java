/*
 * Renders a signature object as a paragraph stating who signed and when. If the object has no
 * signature, the paragraph is empty.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import com.trolltech.qt.core.QCoreApplication;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.jdom2.Element;

/**
 * HTML generator for DocumentObjectSignature
 *
 */
public class QtPDFsectionSignature implements LabstoryQtPDFsection{

	@Override
	public Element sectionToHTML(Client client, LabstoryDocument doc, DocumentObject ob,
			LabstoryQtPDF output) throws Exception {
		Element root=new Element("p");
		DocumentObjectSignature sigob=(DocumentObjectSignature) ob;
		// Author and timestamp are read only when signature is set. The text is the translated
		// label, a colon with no space after it, the author's toString, a comma, and the timestamp
		// formatted by QTutil.formatDateTime.
		if(sigob.signature!=null){
			root.addContent(QCoreApplication.translate("qtpdf","Signed by")+":" + sigob.getAuthor().toString() + ", " + QTutil.formatDateTime(sigob.getTimestamp()));
		}
		return root;
	}



}
