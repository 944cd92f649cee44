/*
 * Runs script sections as the client runs them. A document holding a 2×2 table named "weights" is
 * stored through a Client and read back. It is then handed to `LabstoryR` through a feedback
 * object, which also collects each document object the script adds. Everything the scripts print
 * goes to a captured stream. Two `exec` calls draw a plot, import the table and hit a missing
 * table; the test then checks the printed text and the one image the plot added.
 */
package org.pelretra.labnotePostload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImElemLineSegment;
import org.pelretra.labnote.client.docobject.image.ImElemPointset;
import org.pelretra.labnote.client.docobject.image.ImElemPolygon;
import org.pelretra.labnote.client.docobject.script.LabstoryRFeedback;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.server.ServerFixture;

/** Script sections as the clients run them: through LabstoryR, on a document stored by a Client. */
public class LabstoryRTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void scriptSectionPlotsAndImportsTable() throws Exception {
		// The Client stores its data in the test's temporary root folder.
		Client client = ServerFixture.newClient(tmp.getRoot());
		DocumentInfo info = new DocumentInfo();
		info.documentID = DocumentID.randomInstance();
		LabstoryDocument doc = new LabstoryDocument(info);
		DocumentObjectTable table = new DocumentObjectTable();
		table.name = "weights";
		// Cells are set as (row, column) from 0. Row 1 holds an integer 3 and a decimal 2.5; row 2
		// holds the texts "7" and "n/a".
		table.allocateTable(2, 2);
		table.setData(0, 0, new LimsAttributeValueInteger(3));
		table.setData(0, 1, new LimsAttributeValueDecimal(new BigDecimal("2.5")));
		table.setData(1, 0, new LimsAttributeValueText("7"));
		table.setData(1, 1, new LimsAttributeValueText("n/a"));
		doc.addObject(table);
		client.storeDocumentLocally(doc);
		// The script is given the document as read back from the Client, not the object built
		// above.
		final LabstoryDocument stored = client.getDocument(info.documentID);

		final List<DocumentObject> added = new ArrayList<DocumentObject>();
		LabstoryR r = new LabstoryR();
		r.init(new LabstoryRFeedback() {
			public void added(DocumentObject ob) {
				added.add(ob);
			}

			public LabstoryDocument getDocument() {
				return stored;
			}
		});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		r.setOS(new PrintStream(out, true));
		// The plot calls build up `p` and `show` adds it to the document as one image. Importing
		// the table and calling `dim` prints " 2 2".
		r.exec("p <- labstory.lplot.new()\n"
				+ "labstory.lplot.lines(p, c(1, 2, 3), c(2, 4, 8))\n"
				+ "labstory.lplot.points(p, c(1, 2), c(5, 6))\n"
				+ "labstory.lplot.hist(p, c(1, 2, 2, 3, 3, 3), breaks = 4)\n"
				+ "labstory.lplot.show(p)\n"
				+ "w <- labstory.import.table(\"weights\")\n"
				+ "dim(w)\n");
		// `w[1, 1] + w[2, 1]` gives 3 + 7 = 10, so the text "7" is imported as a number, while
		// "n/a" becomes NA. The missing table ends the script with an error line, so "not reached"
		// is never printed, and `exec` returns normally.
		r.exec("w[1, 1] + w[2, 1]\nw[2, 2]\nlabstory.import.table(\"nothere\")\nprint(\"not reached\")");
		assertEquals(" 2 2\n10\nNA\nExecution error: No table with name \"nothere\"\n", out.toString());

		assertEquals(1, added.size());
		DocumentObjectImage img = (DocumentObjectImage) added.get(0);
		// Five elements: the line, the point set and one polygon per histogram bar.
		assertEquals(5, img.objects.size());
		ImElemLineSegment line = (ImElemLineSegment) img.objects.get(0);
		assertEquals(3, line.getNumVert());
		// The line's third point is (3, 8), and its y is stored negated as -8.
		assertEquals(-8f, line.getPoint(2).y, 0);
		assertEquals(2, ((ImElemPointset) img.objects.get(1)).getNumVert());
		// The histogram of 1, 2, 2, 3, 3, 3 with `breaks = 4` gives three bars, the last three
		// elements.
		for (int i = 2; i < 5; i++)
			assertTrue(img.objects.get(i) instanceof ImElemPolygon);
	}
}
