/*
 * Exercises the LIMS table layer end to end on a client built by ServerFixture. One document
 * declares a two-column table and inserts three rows, and queries through the base table manager
 * check filtering, arithmetic and parsing. A second document deletes one row. The deletion must
 * show in queries, survive commit and reindexing, and vanish again when that document is removed.
 * An XML export is then turned into a declaration and insert section of a third document and
 * queried. The helpers read the fields c and p, so the first test sets both before making any
 * document.
 */
package org.pelretra.labnote.client;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.FilemakerImport;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.LimsTemplates;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQueryParser;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.server.ServerFixture;

public class LimsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Assigned at the start of the first test; newDocument reads p and query reads c, so neither
	 * helper works before then.
	 */
	private Client c;
	private AuthorProfile p;

	/**
	 * Only the type is set; every other field of the declaration keeps the value it was built
	 * with.
	 */
	private static LimsAttributeDeclaration attr(LimsAttributeType type) {
		LimsAttributeDeclaration d = new LimsAttributeDeclaration();
		d.type = type;
		return d;
	}

	/**
	 * The generated document ID is replaced by one made from the title, so the three documents
	 * here get distinct, known IDs from their distinct titles.
	 */
	private LabstoryDocument newDocument(String title) {
		LabstoryDocument d = new LabstoryDocument(p.createNewDocumentInfo());
		d.info.documentID = new org.pelretra.labnote.client.document.DocumentID(title);
		d.info.title = title;
		return d;
	}

	/** The values of column col of the rows the query finds, sorted. */
	private TreeSet<String> query(LimsTableReference table, String q, String col) throws Exception {
		// The view holds just the one table, so the query runs against that table's rows alone.
		LimsView view = new LimsView();
		view.tables.add(table);
		LimsResultSet rs = LimsTableManagerBase.getBaseInstance(c).naturalQuery(view, LimsQueryParser.parse(q), 100);
		rs.performQuery();
		TreeSet<String> found = new TreeSet<String>();
		// The column index is looked up once by attribute ID. Each value goes through
		// String.valueOf, so integers come back as "1", "3" and "5", and the sorted set makes the
		// assertions independent of row order and duplicates.
		int i = rs.getAttributeIndex(new LimsAttributeID(col));
		while (rs.next())
			found.add(String.valueOf(rs.getValue(i)));
		rs.close();
		return found;
	}

	@Test
	public void declareInsertQueryAndDeleteLocally() throws Exception {
		c = ServerFixture.newClient(tmp.newFolder());
		p = new AuthorProfile();
		p.authorID = new AuthorID("Ann", "ann@lab.org");
		// The profile is stored before newDocument calls createNewDocumentInfo on it.
		c.storeProfile(p);

		LabstoryDocument declDoc = newDocument("strains");
		DocumentObjectLimsTableDeclaration decl = new DocumentObjectLimsTableDeclaration();
		decl.name = "strains";
		decl.putAttribute(new LimsAttributeID("name"), attr(LimsAttributeTypeText.getInstance()));
		decl.putAttribute(new LimsAttributeID("mass"), attr(LimsAttributeTypeInteger.getInstance()));
		declDoc.addObject(decl);
		// A table is addressed by its document ID plus the declaration's name, the same pair that
		// getTableNames is checked against below.
		LimsTableReference table = new LimsTableReference(new DocumentObjectID(declDoc.info.documentID, "strains"));
		DocumentObjectLimsInsertRecords insert = new DocumentObjectLimsInsertRecords();
		for (Object[] row : new Object[][] { { "alpha", 1 }, { "beta", 3 }, { "gamma", 5 } }) {
			// Each record is created for this table and declaration, and then its two columns are
			// filled in by attribute ID.
			LimsTableRecord rec = LimsTableRecord.createRecord(table, decl, null);
			rec.valueTable.put(new LimsAttributeID("name"), new LimsAttributeValueText((String) row[0]));
			rec.valueTable.put(new LimsAttributeID("mass"), new LimsAttributeValueInteger((Integer) row[1]));
			insert.records.add(rec);
		}
		declDoc.addObject(insert);
		// Storing locally is enough to make the table and rows queryable; no commit comes before
		// the queries.
		c.storeDocumentLocally(declDoc);
		assertTrue(LimsTableManagerBase.getBaseInstance(c).getTableNames().contains(table));

		// Masses 1, 3 and 5 against "> 2" keep 3 and 5, which are beta and gamma.
		assertEquals(new TreeSet<String>(Arrays.asList("beta", "gamma")), query(table, "mass > 2", "name"));
		// All three names end in "a", so the like clause keeps every row, and "not (mass = 3)"
		// then drops beta.
		assertEquals(new TreeSet<String>(Arrays.asList("alpha", "gamma")), query(table, "name like \"%a\" and not (mass = 3)", "name"));
		// An empty query string puts no condition on the rows, so every mass comes back.
		assertEquals(new TreeSet<String>(Arrays.asList("1", "3", "5")), query(table, "", "mass"));
		// + - * / group from the left: (5 - 2) - 1 = 2 and ((m * 6) / 3) / 2 = m
		assertEquals(new TreeSet<String>(Arrays.asList("gamma")), query(table, "mass - 2 - 1 = 2 and mass * 6 / 3 / 2 = mass", "name"));
		// a parenthesis right after an operator is a token of its own
		assertEquals(new TreeSet<String>(Arrays.asList("gamma")), query(table, "mass*(1+1) > 6", "name"));

		LabstoryDocument delDoc = newDocument("cleanup");
		DocumentObjectLimsDeleteRecords delete = new DocumentObjectLimsDeleteRecords();
		// Index 1 is beta's record; the delete refers to it by its record reference, from a
		// different document.
		delete.delete(insert.records.get(1).getRecordRef());
		delDoc.addObject(delete);
		c.storeDocumentLocally(delDoc);
		assertEquals(new TreeSet<String>(Arrays.asList("alpha", "gamma")), query(table, "mass > 0", "name"));
		for (LabstoryDocument d : new LabstoryDocument[] { declDoc, delDoc }) {
			// Commit must succeed for each document, and the checked-out copy must equal the one
			// that was stored.
			assertTrue(c.commitChangesLocally(d.info.documentID));
			assertEquals(d, c.getDocument(d.info.documentID));
		}
		// Rebuilding the index from the stored documents must give the same rows, with the delete
		// still applied.
		c.reindexAllDocuments();
		assertEquals(new TreeSet<String>(Arrays.asList("alpha", "gamma")), query(table, "mass > 0", "name"));
		c.removeDocumentLocally(delDoc.info.documentID);
		// With the deleting document gone, beta is back.
		assertEquals(new TreeSet<String>(Arrays.asList("alpha", "beta", "gamma")), query(table, "mass > 0", "name"));

		// FileMaker export: its structure declares a table, its rows go into an insert section
		File fm = new File(tmp.getRoot(), "export.xml");
		LabnoteUtil.writeStringToFile(fm, "<FMPXMLRESULT xmlns=\"http://www.filemaker.com/fmpxmlresult\"><METADATA>"
				+ "<FIELD NAME=\"Strain\" TYPE=\"TEXT\"/><FIELD NAME=\"Box\" TYPE=\"TEXT\"/></METADATA><RESULTSET FOUND=\"2\">"
				+ "<ROW><COL><DATA>yeast</DATA></COL><COL><DATA>B1</DATA></COL></ROW>"
				+ "<ROW><COL><DATA>E. coli</DATA></COL><COL><DATA>B2</DATA></COL></ROW></RESULTSET></FMPXMLRESULT>");
		FilemakerImport imp = new FilemakerImport();
		imp.read(fm);
		LabstoryDocument fmDoc = newDocument("filemaker");
		DocumentObjectLimsTableDeclaration fmDecl = new DocumentObjectLimsTableDeclaration();
		fmDecl.name = "boxes";
		// The attributes read from the export are copied into a declaration owned by this test's
		// document under the name "boxes".
		for (LimsAttributeID id : imp.tableDecl.getAttributeList())
			fmDecl.putAttribute(id, imp.tableDecl.getAttribute(id));
		LimsTableReference fmTable = new LimsTableReference(new DocumentObjectID(fmDoc.info.documentID, "boxes"));
		DocumentObjectLimsInsertRecords fmInsert = new DocumentObjectLimsInsertRecords();
		// Fills fmInsert with one record per exported row, made against fmTable and fmDecl, so it
		// must run after both exist.
		imp.toInsertObject(fmInsert, fmTable, fmDecl);
		fmDoc.addObject(fmDecl);
		fmDoc.addObject(fmInsert);
		c.storeDocumentLocally(fmDoc);
		// Column IDs are the exported field names; only the second row has Box B2.
		assertEquals(new TreeSet<String>(Arrays.asList("E. coli")), query(fmTable, "Box = \"B2\"", "Strain"));

		c.shutdown();
	}

	@Test
	public void templatesAreReadFromTheirResource() throws Exception {
		LimsTemplates t = new LimsTemplates();
		// The expected string fixes both the set of template names and the order keySet gives
		// them.
		assertEquals("[Antibody, Plasmid, Primer, Sample, Strain]", t.templates.keySet().toString());
		assertTrue(t.getTemplate("Sample").attr.containsKey("Sample date/time"));
		assertEquals(LimsAttributeTypeText.getInstance(), t.getTemplate("Strain").attr.get("Genotype").type);
		// An unknown template name gives null rather than an exception.
		assertNull(t.getTemplate("Nothing"));
	}
}
