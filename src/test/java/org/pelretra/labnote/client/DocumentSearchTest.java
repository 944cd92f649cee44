/*
 * Stores three documents in a client's local store and checks that parsed queries pick the
 * expected titles. The queries cover field filters, free text, date ranges, boolean combinations
 * and the effect of removing a document. It also checks that a query still means the same after a
 * bookmark is written to a stream and read back, and that an unclosed bracket fails to parse.
 * store builds each document and find runs one query, returning the matching titles as a sorted
 * list string so assertions do not depend on result order.
 */
package org.pelretra.labnote.client;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.favourite.FavouriteRegistry;
import org.pelretra.labnote.client.document.query.DocumentQueryBookmark;
import org.pelretra.labnote.client.document.query.DocumentQueryParseException;
import org.pelretra.labnote.client.document.query.DocumentQueryParser;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.server.ServerFixture;

public class DocumentSearchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Assigned by the query test before store or find is used; both helpers read it.
	 */
	private Client c;

	/**
	 * The document id is the title with spaces replaced by hyphens, so "Gel run" is stored as
	 * Gel-run, which the removal step depends on. The project and group ids are built from the
	 * author, so project: and group: queries reach a document through its author's name. Passing
	 * table=true adds a table object, which is what has:table matches.
	 */
	private void store(AuthorID author, String title, String date, String text, boolean table, String tag) throws Exception {
		AuthorProfile p = new AuthorProfile();
		p.authorID = author;
		LabstoryDocument d = new LabstoryDocument(p.createNewDocumentInfo());
		d.info.documentID = new org.pelretra.labnote.client.document.DocumentID(title.replace(' ', '-'));
		d.info.title = title;
		// The date is parsed at midnight in the default time zone; each test date is far enough
		// from the range bounds that this does not matter.
		d.info.dateCreate = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		d.info.tags.add(new TagID(tag));
		d.info.projects.add(new ProjectID(author, "yeast"));
		d.info.group.add(new GroupID(author.getName(), author.getEmail(), "lab"));
		DocumentObjectText t = new DocumentObjectText();
		t.text.add(new TextElementString(text));
		d.addObject(t);
		if (table)
			d.addObject(new DocumentObjectTable());
		c.storeDocumentLocally(d);
	}

	/**
	 * The TreeSet sorts and removes duplicate titles, so toString yields a string such as "[Buffer
	 * recipe, Plate count]" whatever order the search returns.
	 */
	private String find(String query) throws Exception {
		TreeSet<String> titles = new TreeSet<String>();
		for (DocumentSearchResultEntry e : c.searchLocally(DocumentQueryParser.parse(query)))
			titles.add(e.doc.title);
		return titles.toString();
	}

	@Test
	public void queriesFindTheRightDocuments() throws Exception {
		c = ServerFixture.newClient(tmp.newFolder());
		AuthorID ann = new AuthorID("Ann", "ann@lab.org"), bob = new AuthorID("Bob", "bob@lab.org");
		store(ann, "Buffer recipe", "2010-03-15", "sodium chloride in water", true, "pcr");
		store(bob, "Gel run", "2012-06-01", "agarose with sodium", false, "gel");
		store(ann, "Plate count", "2014-01-20", "colonies counted", false, "gel");

		// The two documents stored for the first author match; group:bob and project:ann match
		// through the author name inside the group and project ids.
		assertEquals("[Buffer recipe, Plate count]", find("author:ann"));
		assertEquals("[Gel run]", find("group:bob"));
		assertEquals("[Buffer recipe, Plate count]", find("project:ann"));
		assertEquals("[Gel run, Plate count]", find("tag:gel"));
		assertEquals("[Gel run]", find("title:gel"));
		// Bare words search the text content: "sodium" appears in the first two documents only.
		assertEquals("[Buffer recipe, Gel run]", find("sodium"));
		assertEquals("[Plate count]", find("content:colonies"));
		assertEquals("[Buffer recipe]", find("has:table"));
		// Dates are written month/day/two-digit year. 2012-06-01 and 2014-01-20 fall inside
		// 01/01/11 to 12/31/14, and the open lower bound in the next query catches only
		// 2010-03-15.
		assertEquals("[Gel run, Plate count]", find("date:[01/01/11 to 12/31/14]"));
		assertEquals("[Buffer recipe]", find("date:[to 01/01/11]"));
		assertEquals("[Gel run]", find("sodium and not author:ann"));
		assertEquals("[Buffer recipe, Gel run]", find("title:buffer or title:gel"));
		// The bracket covers all three tags (pcr, gel, gel), and "not sodium" then drops the two
		// documents with sodium in their text.
		assertEquals("[Plate count]", find("(tag:gel or tag:pcr) and not sodium"));

		// The id is the one store derived from the title "Gel run".
		c.removeDocumentLocally(new org.pelretra.labnote.client.document.DocumentID("Gel-run"));
		assertEquals("[Buffer recipe]", find("sodium"));
		c.shutdown();
	}

	@Test
	public void titleAndDateQueryKeepsItsMeaningInABookmark() throws Exception {
		DocumentInfo info = new DocumentInfo();
		info.title = "Gel";
		info.tags.add(new TagID("buffer"));
		info.dateCreate = new SimpleDateFormat("yyyy-MM-dd").parse("2012-06-01").getTime();
		// The query is wrapped in a bookmark named "gels" and round-tripped through
		// FavouriteRegistry. The checks that follow show both conditions still apply: a 2015 date
		// fails the range, and a title without "gel" fails the title part.
		DocumentQueryBookmark b = new DocumentQueryBookmark("gels", DocumentQueryParser.parse("title:gel and date:[01/01/11 to 12/31/14]"));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FavouriteRegistry.toStream(new DataOutputStream(bos), b);
		DocumentQueryBookmark back = (DocumentQueryBookmark) FavouriteRegistry.fromStream(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals("gels", back.name);
		assertTrue(back.query.matchesInfo(info));
		info.dateCreate = new SimpleDateFormat("yyyy-MM-dd").parse("2015-06-01").getTime();
		assertFalse(back.query.matchesInfo(info));
		info.dateCreate = new SimpleDateFormat("yyyy-MM-dd").parse("2012-06-01").getTime();
		info.title = "Buffer";
		assertFalse(back.query.matchesInfo(info));
		info.documentID = new org.pelretra.labnote.client.document.DocumentID("gel2012");
		// An id: query matches on the info's documentID alone, with no stored document involved.
		assertTrue(DocumentQueryParser.parse("id:gel2012").matchesInfo(info));
	}

	@Test(expected = DocumentQueryParseException.class)
	public void anUnclosedBracketIsAParseError() throws Exception {
		DocumentQueryParser.parse("(tag:electrophoresis");
	}
}
