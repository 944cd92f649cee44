/*
 * Renders an attached-files object as an HTML paragraph for the PDF. It starts with a bold
 * translated heading, followed by one nested paragraph per attached blob. Each blob is resolved
 * through the document to read its size and hash, so every entry shows the file name, then a
 * small-print size and a (method:value) hash.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import com.trolltech.qt.core.QCoreApplication;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.DocumentObjectFile;
import org.pelretra.labnote.client.document.DocumentBinaryBlob;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

/**
 * HTML generator for DocumentObjectFile
 *
 */
public class QtPDFsectionFile implements LabstoryQtPDFsection{

	/**
	 * The cast relies on the registration in DefaultObjectsPlugin, which sends only
	 * DocumentObjectFile instances here. An object with no file IDs yields just the heading.
	 */
	@Override
	public Element sectionToHTML(Client client, LabstoryDocument doc, DocumentObject ob,
			LabstoryQtPDF output) throws Exception {
		Element root=new Element("p");
		DocumentObjectFile fileob=(DocumentObjectFile) ob;

		root.addContent(LabstoryQtPDF.withBold(QCoreApplication.translate("qtpdf","Attached files:")));

		//One entry per attached file: name, size and hash
		for(BlobID blobID:fileob.getFileIDs()){
			Element entry=new Element("p");
			DocumentBinaryBlob blob=fileob.getBlob(doc,blobID);

			Element esmall=new Element("small");
			esmall.addContent(" " + LabnoteUtil.formatFileSize(blob.getSize()));
			esmall.addContent(" (" + blob.getHashmethod() + ":" + blob.getHashvalue() + ") ");

			// The name is added before the small element. Each entry therefore reads name, size,
			// hash, even though the small part is built first.
			entry.addContent(fileob.getFileName(blobID));
			entry.addContent(esmall);
			root.addContent(entry);
		}
		return root;
	}


}
