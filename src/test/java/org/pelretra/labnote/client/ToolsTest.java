/*
 * Runs each client-library main() in a JVM of its own through Jvm.run and compares what it prints.
 * Jvm.run throws on a nonzero exit, so every call here also asserts a zero exit code. The
 * revision-file test runs commands in sequence on one file, each relying on the state the earlier
 * ones left. The demo mains take no arguments and print fixed parse results.
 */
package org.pelretra.labnote.client;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextAttrEncoder;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.document.query.DocumentQueryParser;
import org.pelretra.labnote.client.lims.query.LimsQueryParser;
import org.pelretra.labnote.client.revfile.RevisionFileUtil;
import org.pelretra.labnotePostload.DocumentIndexerTextLucene;

/** The programs with a main() of the client library, each run as the README starts it. */
public class ToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void revisionFileUtilRunsEachCommandOfItsHelp() throws Exception {
		String f = new File(tmp.getRoot(), "t.revfile").getPath();
		File data = tmp.newFile("d.txt");
		LabnoteUtil.writeStringToFile(data, "hello blob");
		// A run with only the path and no command prints that the file can be opened.
		assertEquals("File can be opened\n", Jvm.run(RevisionFileUtil.class, f));
		// newfile stores the data under an ID beginning with the given prefix "bo"; the printed
		// label is stripped, leaving the bare ID.
		String id = Jvm.run(RevisionFileUtil.class, f, "newfile", "bo", data.getPath()).replace("Inserted with ID: ", "").trim();
		assertTrue(id, id.startsWith("bo") && id.length() == 30);
		// Newlines on both sides make sure the ID is listed as a whole line of its own.
		assertTrue(Jvm.run(RevisionFileUtil.class, f, "ids").contains("\n" + id + "\n"));
		assertEquals("hello blob\n", Jvm.run(RevisionFileUtil.class, f, "extract", id));
		// newrev takes key and value pairs; this is the first revision, so revs shows it with no
		// derives.
		Jvm.run(RevisionFileUtil.class, f, "newrev", "file", id, "committer", "Ann", "device", "lab");
		String revs = Jvm.run(RevisionFileUtil.class, f, "revs");
		assertTrue(revs, revs.contains("   committer: Ann\n   device:    lab\n   derives:   []\n   files:     [" + id + "]\n"));
		Jvm.run(RevisionFileUtil.class, f, "remove", id);
		assertFalse(Jvm.run(RevisionFileUtil.class, f, "ids").contains(id));
		assertTrue(Jvm.run(RevisionFileUtil.class, f, "help").contains("newrev    Create a new revision\n  file       ID\n"));
		// An unknown command only prints a message and still exits with code zero, or Jvm.run
		// would throw.
		assertEquals("Unknown flag: what\n", Jvm.run(RevisionFileUtil.class, f, "what"));
	}

	@Test
	public void parseDemosPrintTheirParse() throws Exception {
		assertEquals("Jane Doe <jane@mail.example>\n", Jvm.run(AuthorID.class));
		assertEquals("jane <jdoe> Foo\n", Jvm.run(GroupID.class));
		assertEquals("jane <jdoe> Foo\n", Jvm.run(ProjectID.class));
		assertEquals("(1.0 5 \"foo\\\"\")\n", Jvm.run(TupleFormat.class));
		String q = Jvm.run(DocumentQueryParser.class);
		assertTrue(q, q.contains("Query {(Author:\"someuser\" AND Group:\"the foo\")}\n") && q.contains("Query {Date:[TO "));
		// The printed form shows the grouping: * binds tighter than +, and NOT covers the whole
		// comparison.
		assertEquals("Query {(NOT (((1 + (2 * 3)) > 5)) AND 3)}\nQuery {(foo LIKE \"%ape%\")}\n", Jvm.run(LimsQueryParser.class));
		assertEquals("[(s \"a\"), (h 2), (b true), (s \"b\"), (s \"c\")]\n", Jvm.run(DocumentObjectText.class));
		assertTrue(Jvm.run(TextAttrEncoder.class).matches("ggcdadadjdcddheggg[a-p]+\nf20092sdfkjdsf\\(\\)#.*&/&/\\(&/\\(&\n"));
		assertEquals("class org.apache.lucene.search.TermRangeQuery\n-date:[13/13/2000 TO 10/1/2000]-\n", Jvm.run(DocumentIndexerTextLucene.class));
	}
}
