/*
 * Renders a LIMS insert-records object as a series of labelled two-column tables, one per inserted
 * record and one per nested subrecord. sectionToHTML fetches the table declarations once from the
 * client's LimsTableManager and passes that map into recurseAddTable, which walks each record
 * depth-first. When a record's table is declared, attribute order and long names come from the
 * declaration. Otherwise the record's own values decide both.
 */
package org.pelretra.labnote.qtclient.pdf.sections;

import com.trolltech.qt.core.QCoreApplication;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.qtclient.lims.contentView.QLimsValueFormatter;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDF;
import org.pelretra.labnote.qtclient.pdf.LabstoryQtPDFsection;
import org.jdom2.Element;

/**
 * HTML generator for DocumentObjectLimsInsertRecords
 *
 */
public class QtPDFsectionLimsInsert implements LabstoryQtPDFsection{

	/**
	 * Every record's output, including subrecords, is appended directly to the single root
	 * paragraph. Nesting therefore shows only through order, not through nested elements.
	 */
	@Override
	public Element sectionToHTML(Client client, LabstoryDocument doc, DocumentObject rob,
			LabstoryQtPDF output) throws Exception {
		Element root=new Element("p");

		DocumentObjectLimsInsertRecords ob=(DocumentObjectLimsInsertRecords) rob;

		LimsTableManager mgr=LimsTableManagerBase.getBaseInstance(client);
		Map<LimsTableReference, DocumentObjectLimsTableDeclaration> allTableMap=mgr.getTableDeclarations();

		for(LimsTableRecord record:ob.records){
			recurseAddTable(allTableMap, record, root);
		}

		return root;
	}

	/**
	 * For one record, appends a heading, a table of name/value rows and two line breaks, then
	 * recurses into each subrecord. For a record with subrecord B, which itself has subrecord C,
	 * the output order is record, B, C. Recursion depth equals the depth of subrecord nesting.
	 */
	private void recurseAddTable(Map<LimsTableReference, DocumentObjectLimsTableDeclaration> allTableMap,
			LimsTableRecord record, Element root) {

		//Get the table from the instance name
		DocumentObjectLimsTableDeclaration tableDecl=allTableMap.get(record.instanceForTable);

		Element esmall=new Element("small");
		esmall.setText(QCoreApplication.translate("qtpdf", "Insert into LIMS table")+": "+record.instanceForTable);
		root.addContent(esmall);

		//If we have the actual table, use its data. It has nice mappings from ID to attribute name
		List<LimsAttributeID> attrList;
		// With a declaration, every declared attribute gets a row, even one the record has no
		// value for. Without a declaration, only the keys present in valueTable are shown, in that
		// map's key iteration order.
		if(tableDecl!=null)	attrList=tableDecl.getAttributeList();
		else attrList=new LinkedList<LimsAttributeID>(record.valueTable.keySet());
		
		//Content table
		Element eTable=new Element("table");
		// The table is attached to root before its rows exist. Rows added to eTable later still
		// appear in the output because the same element is referenced.
		root.addContent(eTable);
		root.addContent(new Element("br"));
		root.addContent(new Element("br"));
		
		//Go over each field in record
		for(LimsAttributeID id:attrList){
			//Use the declared long name if known, otherwise the short name
			String longName;
			// Falls back to the short name when there is no declaration or when the declaration
			// returns no entry for this ID.
			if(tableDecl!=null && tableDecl.getAttribute(id)!=null)	
				longName=tableDecl.getAttribute(id).longName;
			else										
				longName=id.getShortName();
			
			String formattedValue=QLimsValueFormatter.formatValue(record.valueTable.get(id));

			LabstoryQtPDF.makeTableRow(eTable, longName, formattedValue);
		}

		//Add subrecords recursively
		for(LimsTableRecord subrec:record.subrecord){
			recurseAddTable(allTableMap, subrec, root);
		}
	}


}
