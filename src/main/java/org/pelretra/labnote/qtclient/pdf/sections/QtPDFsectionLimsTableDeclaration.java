/*
 * Renders a LIMS table declaration as a bold heading with the table name, a table with one row per
 * attribute, and one paragraph per primary and foreign key. makeTableAttrRow builds each attribute
 * row: the attribute ID goes in a bold left cell, and a nested label/value table describing the
 * declaration goes in the right cell. makeTableRow fills that nested table one two-cell row at a
 * time.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import com.trolltech.qt.core.QCoreApplication;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.LimsPrimaryKey;
import org.pelretra.labnote.qtclient.lims.contentView.QLimsValueFormatter;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

/**
 * HTML generator for DocumentObjectLimsTableDeclaration
 */
public class QtPDFsectionLimsTableDeclaration implements LabstoryQtPDFsection {

	/**
	 * Attribute rows follow the order of getAttributeList. Key paragraphs are added after the
	 * attribute table, primary keys before foreign keys, so they appear below it in that order.
	 */
	@Override
	public Element sectionToHTML(Client client, LabstoryDocument doc, DocumentObject rob, LabstoryQtPDF output) throws Exception {
		Element root = new Element("p");

		DocumentObjectLimsTableDeclaration ob = (DocumentObjectLimsTableDeclaration) rob;
		root.addContent(LabstoryQtPDF.withBold(QCoreApplication.translate("qtpdf", "Declaration of LIMS table") + ": " + ob.name));

		Element eTable = new Element("table");
		root.addContent(eTable);

		// Table attributes
		for (LimsAttributeID id : ob.getAttributeList()) {
			makeTableAttrRow(eTable, id, ob.getAttribute(id));
		}

		// Table keys
		for (LimsPrimaryKey pkey : ob.primaryKeys) {
			Element ep = new Element("p");
			root.addContent(ep);
			ep.addContent("Primary key (" + LabnoteUtil.commaSeparateLowlevel(pkey.getFromKeys()) + ")");
		}
		for (LimsForeignKey fkey : ob.foreignKeys) {
			Element ep = new Element("p");
			root.addContent(ep);
			// Each foreign key spans two lines: first the local key columns followed by a right
			// arrow, then, after a line break, the referenced table and its target columns.
			ep.addContent("Foreign key (" + LabnoteUtil.commaSeparateLowlevel(fkey.getFromKeys()) + ") \u2192");
			ep.addContent(new Element("br"));
			ep.addContent(fkey.getReferencedTable().toString() + " (" + LabnoteUtil.commaSeparateLowlevel(fkey.getToKeys()) + ")");
		}

		return root;
	}

	/**
	 * Public and static, so a single attribute declaration can be rendered on its own. attrDecl
	 * must not be null, because its fields are read without checks. The br after the nested table
	 * adds space between successive attribute rows.
	 */
	public static void makeTableAttrRow(Element root, LimsAttributeID attributeId, LimsAttributeDeclaration attrDecl) {
		Element tr = new Element("tr");

		Element td1 = new Element("td");
		td1.setAttribute("valign", "middle");
		td1.addContent(LabstoryQtPDF.withBold(attributeId.toString()));

		Element td2 = new Element("td");
		Element etable = new Element("table");
		td2.addContent(etable);
		td2.addContent(new Element("br"));

		makeTableRow(etable, "Long name:", attrDecl.longName);
		makeTableRow(etable, "Description:", attrDecl.description);
		makeTableRow(etable, "Type:", attrDecl.type.toString());
		// String concatenation turns the allowNull value into text.
		makeTableRow(etable, "Allow null:", "" + attrDecl.allowNull);
		makeTableRow(etable, "Default value:", QLimsValueFormatter.formatValue(attrDecl.defaultValue));

		tr.addContent(td1);
		tr.addContent(td2);
		root.addContent(tr);
	}

	/**
	 * Adds a row of two plain text cells, label then value, to the given table element.
	 */
	public static void makeTableRow(Element root, String label, String value) {
		Element tr = new Element("tr");
		Element td1 = new Element("td");
		td1.addContent(label);
		Element td2 = new Element("td");
		td2.addContent(value);
		tr.addContent(td1);
		tr.addContent(td2);
		root.addContent(tr);
	}
}
