/*
 * Checks that a citation value survives a LIMS table. One citation-typed column is declared, a row
 * holding a citation parsed from CSL JSON is inserted, and the document is stored locally. A
 * column query must then return exactly that value in a single row. The insert section read back
 * from the stored document, looked up by name, must also hold an equal value.
 */
package org.pelretra.labnote.client.lims;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.citeproclight.io.JSONCSLReader;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeCitation;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueCitation;
import org.pelretra.labnote.server.ServerFixture;

public class LimsCitationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void citationValuesRoundTripThroughALimsTable() throws Exception {
		Client client = ServerFixture.newClient(tmp.newFolder());
		// The document gets a bare DocumentInfo with a fixed ID; no profile is stored for this
		// client.
		LabstoryDocument doc = new LabstoryDocument(new DocumentInfo());
		doc.info.documentID = new DocumentID("refdoc");
		DocumentObjectLimsTableDeclaration decl = new DocumentObjectLimsTableDeclaration();
		decl.name = "refs";
		LimsAttributeDeclaration adecl = new LimsAttributeDeclaration();
		adecl.longName = "Reference";
		adecl.type = LimsAttributeTypeCitation.getInstance();
		LimsAttributeID col = new LimsAttributeID("ref");
		decl.putAttribute(col, adecl);
		doc.addObject(decl);

		// The table reference pairs the document ID with the declaration's name "refs".
		LimsTableReference table = new LimsTableReference(new DocumentObjectID(doc.info.documentID, "refs"));
		LimsAttributeValueCitation cit = new LimsAttributeValueCitation(JSONCSLReader.parse("{\"type\":\"book\",\"title\":\"Cells\","
				+ "\"author\":[{\"family\":\"Smith\",\"given\":\"Ann\"}],\"issued\":{\"date-parts\":[[2001]]}}"));
		DocumentObjectLimsInsertRecords insert = new DocumentObjectLimsInsertRecords();
		// The name lets getObjectByName find this section in the stored document below.
		insert.name = "rows";
		LimsTableRecord row = LimsTableRecord.createRecord(table, decl, null);
		row.valueTable.put(col, cit);
		insert.records.add(row);
		doc.addObject(insert);
		client.storeDocumentLocally(doc);

		// The query asks for the single column col, so its value is at index 0 of each row.
		LimsResultSet rs = LimsTableManagerBase.getBaseInstance(client).columnQuery(table, col);
		rs.performQuery();
		assertTrue(rs.next());
		assertEquals(cit, rs.getValue(0));
		// A second next() returning false shows the table holds that one row only.
		assertFalse(rs.next());
		rs.close();
		DocumentObjectLimsInsertRecords stored = (DocumentObjectLimsInsertRecords) client.getDocument(doc.info.documentID).getObjectByName("rows");
		assertEquals(cit, stored.records.get(0).valueTable.get(col));
		client.shutdown();
	}
}
