/*
 * Reads a FileMaker XML result export into memory and passes it on either as LIMS insert records
 * or as a plain table. read must run first. It fills tableDecl with one text attribute per
 * METADATA field and fills rows with one value list per RESULTSET row, in column order.
 * toInsertObject and toTable then walk rows and match each value to an attribute purely by its
 * position in the row.
 */
package org.pelretra.labnote.client.lims;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeTime;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;

public class FilemakerImport {
	/**
	 * One list per imported row; the value at index i belongs to the i-th declared attribute, and
	 * an empty decimal cell is stored as null.
	 */
	public LinkedList<ArrayList<LimsAttributeValue>> rows = new LinkedList<>();
	/**
	 * Filled by read; each FIELD's NAME becomes the long name, keyed by an ID built from its
	 * letters and digits.
	 */
	public DocumentObjectLimsTableDeclaration tableDecl = new DocumentObjectLimsTableDeclaration();
	
	public void read(File f) throws IOException {
		try {
			Document x = LabnoteUtil.readXML(f);
			Element root = x.getRootElement();
			// Only the root element name is checked here; its children are then looked up in the
			// FileMaker namespace below.
			if (!root.getName().equals("FMPXMLRESULT")) {
				throw new IOException("Not a Filemaker XML export - should start with FMPXMLRESULT");
			}
			
			Namespace ns = Namespace.getNamespace("http://www.filemaker.com/fmpxmlresult");
			
			for (Element e : root.getChildren()) {
				System.out.println(e.getName());
			}
			
			// Without a METADATA child in this namespace getChild returns null and the next line
			// throws a NullPointerException.
			Element eMetadata = root.getChild("METADATA", ns);
			System.out.println(eMetadata.getName());
			
			// process metadata
			
			for (Element eField : eMetadata.getChildren()) {
				LimsAttributeDeclaration decl = new LimsAttributeDeclaration();
				decl.longName = eField.getAttributeValue("NAME");
				// Every field starts as text, since no other attribute of the FIELD element is
				// read.
				decl.type = LimsAttributeTypeText.getInstance();
				StringBuilder sb = new StringBuilder();
				// Keeps only ASCII letters and digits, so a field named "Sample ID #2" gets the
				// short name "SampleID2"; two names that differ only in other characters yield the
				// same ID.
				for (char c : decl.longName.toCharArray()) {
					if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".indexOf(c)!=-1) sb.append(c);
				}
				String shortName = sb.toString();
				tableDecl.putAttribute(new LimsAttributeID(shortName), decl);
			}
			
			// import rows
			
			for (Element eRow : root.getChild("RESULTSET", ns).getChildren()) {
				int colIndex = 0;
				ArrayList<LimsAttributeValue> onerow = new ArrayList<>();
				// Cells are paired with declarations by position, so the i-th COL must correspond
				// to the i-th METADATA field.
				for (Element eCol : eRow.getChildren()) {
					String rawdata = eCol.getChild("DATA", ns).getText();
					LimsAttributeDeclaration decl = tableDecl.getAttribute(colIndex);
					
					LimsAttributeValue limsvalue; 
					if (decl.type.equals(LimsAttributeTypeDecimal.getInstance())) {
						// Blank text and the literal "Empty" both become a null cell rather than a
						// zero.
						if (rawdata.equals("") || rawdata.equals("Empty")) {
							limsvalue = null;
						} else {
							try {
								limsvalue = new LimsAttributeValueDecimal(new BigDecimal(rawdata));
							} catch (Exception e) {
								limsvalue = new LimsAttributeValueText(rawdata);
								System.err.println("Failed to take as decimal: " + rawdata + " for attr " + tableDecl.getAttributeList().get(colIndex));
							}
						}
					} else if (decl.type.equals(LimsAttributeTypeTime.getInstance())) {
						// TODO better
						limsvalue = new LimsAttributeValueText(rawdata);
					} else if (decl.type.equals(LimsAttributeTypeText.getInstance())) {
						limsvalue = new LimsAttributeValueText(rawdata);
					} else {
						// Any declared type other than decimal, time or text stops the import with
						// an unchecked exception.
						throw new RuntimeException("");
					}
					
					onerow.add(limsvalue);
					colIndex++;
				}
				rows.add(onerow);
			}
		} catch (JDOMException e) {
			// Wrapping the parser error keeps IOException as the only checked exception callers
			// must handle.
			throw new IOException(e);
		}
	}
	
	/**
	 * Builds one record per imported row for tableRef; the tableDecl parameter hides the field of
	 * the same name, so the columns come from the caller's declaration.
	 */
	public void toInsertObject(DocumentObjectLimsInsertRecords insertObject, LimsTableReference tableRef, DocumentObjectLimsTableDeclaration tableDecl) {
		for (ArrayList<LimsAttributeValue> row : rows) {
			LimsTableRecord rec = new LimsTableRecord();
			rec.instanceForTable = tableRef;
			for (int col=0; col<tableDecl.getNumAttributes(); col++) {
				LimsAttributeDeclaration oneAttrDecl = tableDecl.getAttribute(col);
				LimsAttributeID attrID = new LimsAttributeID(oneAttrDecl.longName);
				// A column is copied only if the caller's declaration lists an ID built from that
				// column's long name. The value is still taken from the same position in the row,
				// so every row needs at least as many values as that declaration has attributes.
				if (tableDecl.getAttributeList().contains(attrID)) {
					rec.valueTable.put(attrID, row.get(col));
				}
			}
			insertObject.records.add(rec);
		}
	}
	
	/**
	 * Sizes the target as rows × attributes, names each column by its attribute ID's short name,
	 * then copies the cells position by position.
	 */
	public void toTable(DocumentObjectTable o) {
		o.allocateTable(rows.size(), tableDecl.getNumAttributes());
		for (int col = 0; col < tableDecl.getNumAttributes(); col++) {
			o.setColumnName(col, tableDecl.getAttributeList().get(col).getShortName());
		}
		for (int rowi=0; rowi < rows.size(); rowi++) {
			ArrayList<LimsAttributeValue> row = rows.get(rowi);
			for (int col = 0; col < tableDecl.getNumAttributes(); col++) {
				o.setData(rowi, col, row.get(col));
			}
		}
	}
}
