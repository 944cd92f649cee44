/*
 * Renders a rich text object by converting its content to an HTML string at screen point size and
 * parsing that string back into a JDOM element for the PDF. stringToXml does the parsing and
 * detaches the resulting root element so it can be inserted into another tree.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import java.io.StringReader;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.docsection.text.QTextElementHtmlConverter;
import org.pelretra.labnote.qtclient.docsection.text.TextDocumentPointSize;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Laziest possible implementation, convert and inject HTML
 */
public class QtPDFsectionText implements LabstoryQtPDFsection{

	@Override
	public Element sectionToHTML(Client client, LabstoryDocument doc, DocumentObject ob,
			LabstoryQtPDF output) throws Exception {
		TextDocumentPointSize pointsize=TextDocumentPointSize.getScreenInstance();

		DocumentObjectText textob=(DocumentObjectText) ob;
		String html=QTextElementHtmlConverter.htmlFromObject(textob.text,pointsize);
		try{
			// Wrapping the HTML in one p element gives the parser a single root. The converter's
			// output must be well-formed XML, not just HTML, or SAXBuilder throws. On failure the
			// raw HTML is printed to standard output before the error is rethrown, wrapped.
			return stringToXml("<p>" + html + "</p>");
		}catch(Exception e){
			System.out.println(html);
			throw new Exception(e);
		}
	}

	public static Element stringToXml(String s) throws Exception{
		SAXBuilder saxBuilder = new SAXBuilder();
		Document document=saxBuilder.build(new StringReader(s));
		Element element = document.getRootElement();
		// A JDOM element that still has a parent cannot be added elsewhere, so the root is removed
		// from its Document before being returned.
		document.removeContent();
		return element;
	}

}
