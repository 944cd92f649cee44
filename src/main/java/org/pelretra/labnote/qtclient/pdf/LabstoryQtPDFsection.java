/*
 * Converts one document object into a JDOM HTML element for the printable document.
 * Implementations are registered per class through LabstoryQtPDF.registerWriter and may call
 * pdf.addImage to embed images.
 */
package org.pelretra.labnote.qtclient.pdf;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.jdom2.Element;

public interface LabstoryQtPDFsection {
	Element sectionToHTML(Client client, LabstoryDocument doc, DocumentObject obj, LabstoryQtPDF pdf)throws Exception;
}
