/*
 * Renders an image object by handing it to the PDF output's addImage and wrapping the result in a
 * paragraph.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

/**
 * HTML generator for DocumentObjectImage
 *
 */
public class QtPDFsectionImage implements LabstoryQtPDFsection{

	/**
	 * Unlike the other writers here, this one needs the output parameter, because the image
	 * element comes from output.addImage rather than being built locally.
	 */
	@Override
	public Element sectionToHTML(Client client, LabstoryDocument doc, DocumentObject ob,
			LabstoryQtPDF output) throws Exception {
		Element root=new Element("p");
		DocumentObjectImage imageob=(DocumentObjectImage) ob;
		root.addContent(output.addImage(imageob));
		return root;
	}



}
