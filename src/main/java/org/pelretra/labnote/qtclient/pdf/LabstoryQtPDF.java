/*
 * Turns a LabstoryDocument into a printable QTextDocument and prints it, or writes it to a PDF
 * file. The constructor builds JDOM HTML: an info table, then each object converted by the section
 * writer registered for its exact class, separated by hr rules. Writers may call addImage, which
 * returns a numbered placeholder text. After setHtml, each placeholder is replaced by an object
 * character whose format selects a DocumentObjectImageTextObject. That handler is registered under
 * UserFormat plus the image number.
 */
package org.pelretra.labnote.qtclient.pdf;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QPrintDialog;
import com.trolltech.qt.gui.QPrinter;
import com.trolltech.qt.gui.QTextCharFormat;
import com.trolltech.qt.gui.QTextCursor;
import com.trolltech.qt.gui.QTextDocument;
import com.trolltech.qt.gui.QTextFormat;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.pdf.sections.DefaultObjectsPlugin;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class LabstoryQtPDF {
	
	/**
	 * Section writers are keyed by the exact runtime class. The static block fills the map with
	 * the default writers when the class loads.
	 */
	private static Map<Class<? extends DocumentObject>, LabstoryQtPDFsection> mapWriters =
		new HashMap<Class<? extends DocumentObject>, LabstoryQtPDFsection>();
	
	static {
		new DefaultObjectsPlugin().install();
	}
	
	private QTextDocument textDocument = new QTextDocument();

	public LabstoryQtPDF(final Client client, final LabstoryDocument doc) throws IOException {
		Element eroot = new Element("html");
		eroot.addContent(printInfoSection(doc.info));
		try {
			for (DocumentObject obj : doc.getObjects()){
				// Lookup uses getClass, so a subclass without its own registration counts as
				// unknown.
				LabstoryQtPDFsection sect = mapWriters.get(obj.getClass());
				Element el;
				if (sect==null) {
					el = new Element("p");
					el.addContent("Unknown type: "+obj.getClass());
				} else {
					el = sect.sectionToHTML(client, doc, obj, this);
				}
				// Each section is preceded by a horizontal rule, and a final rule follows the last
				// section.
				eroot.addContent(new Element("hr"));
				eroot.addContent(el);
			}
	        eroot.addContent(new Element("hr"));
	        eroot.addContent("-- "+QCoreApplication.translate("qtpdf", "End of document")+" --");
			Document htmldoc = new Document(eroot);
			textDocument.setHtml(xmlToString(htmldoc));
			
			// mapImage was filled by addImage while the sections were converted above, so every
			// placeholder in the HTML has a handler here.
			for (int imageID:mapImage.keySet()) {
				DocumentObjectImage img = mapImage.get(imageID);
				DocumentObjectImageTextObject handler = new DocumentObjectImageTextObject(doc, img);
				textDocument.documentLayout().registerHandler(
						QTextFormat.FormatType.UserFormat.value() +imageID, 
						handler);
			}

            // And now replace "IMAGEPLACEHOLDER......" texts with these objects. We search for each occurrence and replace it with an object of the matching format.
			while (true) {
				// find searches from the start each time. Each match is replaced below, so the
				// loop ends once no placeholder text remains.
				QTextCursor cursorImage = this.textDocument.find(imagePlaceHolderString);
				if (cursorImage.isNull())
					break;
				QTextCursor cursor2 = new QTextCursor(cursorImage); // create a separate cursor to use for selecting.
				// The whole line is selected so that the digits after the placeholder can be read.
				cursor2.select(QTextCursor.SelectionType.LineUnderCursor);
				String s=cursor2.selectedText();
				System.out.println("---- "+s);
				int index = s.indexOf(imagePlaceHolderString);
				s = s.substring(index + imagePlaceHolderString.length());
				// For example, IMAGEPLACEHOLDER00000012 gives image 12. A non-numeric suffix
				// throws NumberFormatException, which is wrapped below.
				int imageID = Integer.parseInt(s.substring(0, 8));
    			// The first delete removes the selected "IMAGEPLACEHOLDER", the next 8 remove the digits; then insert U+FFFC (OBJECT REPLACEMENT CHARACTER)
                for (int i=0;i<9;i++)
        			cursorImage.deleteChar();
                QTextCharFormat fmt = new QTextCharFormat();
                fmt.setObjectType(QTextFormat.FormatType.UserFormat.value() +imageID);
        		cursorImage.insertText("\ufffc", fmt);
			}
			
		} catch (Exception e) {
			// Any failure, including XML output and number parsing, reaches the caller as an
			// IOException.
			throw new IOException(e);
		}
	}

	/**
	 * Registering a class again replaces the earlier writer.
	 */
	public static void registerWriter(Class<? extends DocumentObject> type, LabstoryQtPDFsection writer) {
		synchronized (mapWriters) {
			mapWriters.put(type, writer);
		}
	}

	/**
	 * Builds the whole text document and prints it into a PDF at the file's absolute path.
	 */
	public static void outputPDF(QWidget parent, Client client, LabstoryDocument doc, File file) throws IOException {
		QPrinter qp = new QPrinter();
		qp.setOutputFileName(file.getAbsolutePath());
		qp.setOutputFormat(QPrinter.OutputFormat.PdfFormat);
		LabstoryQtPDF pdf = new LabstoryQtPDF(client, doc);
		pdf.print(qp);
	}

	/**
	 * Returns null when the dialog is cancelled, so callers must check before printing.
	 */
	public static QPrinter openPrintDialog(QWidget parent) {
		QPrinter qp = new QPrinter();
		QPrintDialog qprintdia = new QPrintDialog(qp);
		qprintdia.setWindowTitle(parent.tr("Print document"));
		if (qprintdia.exec()!=QDialog.DialogCode.Accepted.value())
			qp=null;
		return qp;
	}

	/**
	 * Wraps the element in a new JDOM Document, so the root must not already have a parent.
	 */
	public static String xmlToString(Element root) throws Exception {
		Document doc = new Document(root);
		String s = xmlToString(doc);
		return s;
	}

	public static String xmlToString(Document doc) throws Exception {
		XMLOutputter outputter = new XMLOutputter();
		StringWriter writer = new StringWriter();
		outputter.output(doc, writer);
		return writer.toString();
	}


	public void print(QPrinter qp) {
		textDocument.print(qp);
	}
	
	/**
	 * Builds a two-column table of label and bold value. Attributes use commaSeparate, while the
	 * other list fields use the OrNone variant.
	 */
	public Element printInfoSection(DocumentInfo info) {
		Element root = new Element("p");
		{
			Element etable = new Element("table");
			makeTableRow(etable, QCoreApplication.translate("qtpdf", "Document ID")+":", info.documentID.toString());
			makeTableRow(etable, QCoreApplication.translate("qtpdf", "Author")+":", info.author.toString());
			makeTableRow(etable, QCoreApplication.translate("qtpdf", "Groups")+":", LabnoteUtil.commaSeparateOrNone(info.group));
			makeTableRow(etable, QCoreApplication.translate("qtpdf", "Projects")+":", LabnoteUtil.commaSeparateOrNone(info.projects));
			makeTableRow(etable, QCoreApplication.translate("qtpdf", "Tags")+":", LabnoteUtil.commaSeparateOrNone(info.tags));
			makeTableRow(etable, QCoreApplication.translate("qtpdf", "Attributes")+":", LabnoteUtil.commaSeparate(info.attributes));
			makeTableRow(etable, QCoreApplication.translate("qtpdf", "Title")+":", info.title);
			root.addContent(etable);
			root.addContent(new Element("br"));
		}
		return root;
	}

	public static void makeTableRow(Element root, String label, String value) {
		Element  tr = new Element("tr");
		Element td1 = new Element("td");

		td1.setText(label);
		Element td2 = new Element("td");
		
		td2.addContent(withBold(value));

		tr.addContent(td1);
		tr.addContent(td2);
		
		root.addContent(tr);
	}
	public static Element withBold(String s) {
		Element tr = new Element("b");
		tr.setText(s);
		return tr;		
	}
	/**
	 * This string is replaced by Qt to an object.
	 */
	private String imagePlaceHolderString="IMAGEPLACEHOLDER";
	/**
	 * Maps image numbers, starting at 1, to the images they stand for. The constructor reads it to
	 * register handlers and parse placeholders.
	 */
	private HashMap<Integer, DocumentObjectImage> mapImage = new HashMap<Integer, DocumentObjectImage>();
	private int imgid = 0;
	/**
	 * Registers the image and returns a placeholder string for it. The
	 * constructor later replaces the placeholder with a text object that
	 * draws the image.
	 */
	public String addImage(DocumentObjectImage img) {
		// The counter is incremented first, so the first image gets number 1.
		imgid++;
		this.mapImage.put(imgid, img);
		// Create placeholder text. It is replaced after the HTML has been set on the QTextDocument
		String id = imagePlaceHolderString+pad0(imgid, 8);
		System.out.println(id);
		return id;
	}

	/**
	 * Left-pads with zeros up to len digits, so pad0(42, 8) gives 00000042. Numbers that are
	 * already longer are returned unchanged.
	 */
	private String pad0(int num, int len) {
		StringBuilder sb = new StringBuilder();
		String s=""+num;
		for (int i=s.length();i<len;i++)
			sb.append("0");
		sb.append(s);
		return sb.toString();
	}
	
}
