/*
 * Renders a table object as a bold name line followed by an HTML table. The table has a header row
 * of column names and then one row per data row, each opened by a row-name header cell. Cells are
 * filled by index through getColName, getRowName and getData, and QLimsValueFormatter turns each
 * data value into text.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.lims.contentView.QLimsValueFormatter;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

/**
 * HTML generator for DocumentObjectTable
 *
 */
public class QtPDFsectionTable implements LabstoryQtPDFsection{

	@Override
	public Element sectionToHTML(Client client, LabstoryDocument doc, DocumentObject rob,
			LabstoryQtPDF output) throws Exception {
		DocumentObjectTable ob=(DocumentObjectTable) rob;

		// Every header cell uses the table's border style plus a gray background. Data cells carry
		// no style attribute of their own.
		String totstyle="border: solid 1px; border-color: gray; border-style: outset; border-collapse: collapse;";
		String styleTH = totstyle + "background-color: gray;";

		Element eTable=new Element("table");
		eTable.setAttribute("style",totstyle);
		Element root=new Element("p");
		
		//Header
		root.addContent(LabstoryQtPDF.withBold("Table name: "+ob.name));
		root.addContent(new Element("br"));
		
		//Table
		root.addContent(eTable);
		root.addContent(new Element("br"));
		
		//First row
		Element eFirstRow = new Element("tr");
		eTable.addContent(eFirstRow);
		// An empty th in the corner lines up the column headers over the data cells, since each
		// data row starts with its own row-name cell. For example, 2 rows and 3 columns give 3 tr
		// elements of 4 cells each.
		eFirstRow.addContent(new Element("th"));
		for (int i=0;i<ob.getNumColumns();i++) {
			Element eTH=new Element("th");
			eTH.addContent(ob.getColName(i));
			eFirstRow.addContent(eTH);
			eTH.setAttribute("style",styleTH);
		}
		
		//Other rows
		for (int curRow=0;curRow<ob.getNumRows();curRow++) {
			Element eRow = new Element("tr");
			eTable.addContent(eRow);
			Element eTHfirst = new Element("th");
			eTHfirst.addContent(ob.getRowName(curRow));
			eRow.addContent(eTHfirst);
			eTHfirst.setAttribute("style",styleTH);

			for (int curCol=0;curCol<ob.getNumColumns();curCol++) {
				Element eTD = new Element("td");
				//TODO use separate formatter depending on datatype? (date, number, etc)
				eTD.addContent(QLimsValueFormatter.formatValue(ob.getData(curRow,curCol)));
				eRow.addContent(eTD);
			}
		}
		return root;
	}


}
