/*
 * Builds a branching revision history of one document and checks commit, revert, checkout, the
 * revision graph and three-way merging. r1 is committed, an uncommitted edit is reverted, and r2
 * follows r1. Checking out r1 and committing then branches to r3. The graph shows two heads with
 * r1 as their common ancestor, and a clean merge commits r4 with two parents. A final branch r5
 * from r1 changes the title again, so merging it with r4 reports a conflict. The commit helper and
 * text both assume the text object sits at index 0.
 */
package org.pelretra.labnote.client;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.merging.DocumentMerging3way;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraph;
import org.pelretra.labnote.server.ServerFixture;

public class RevisionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Client c;

	private static String text(LabstoryDocument d) {
		StringBuilder sb = new StringBuilder();
		d.getObjectByIndex(0).getSearchFullText(sb);
		return sb.toString();
	}

	/** Edits the checked-out revision, stores it and commits; gives the new revision. */
	private BlobID commit(DocumentID id, String title, String text) throws Exception {
		// Edits the working copy of whichever revision is checked out, so a commit after
		// checkoutRevision starts a new branch from that revision.
		LabstoryDocument d = c.getDocument(id);
		d.info.title = title;
		DocumentObjectText t = (DocumentObjectText) d.getObjectByIndex(0);
		t.text.clear();
		t.text.add(new TextElementString(text));
		c.storeDocumentLocally(d);
		assertTrue(c.isModified(id));
		assertTrue(c.commitChangesLocally(id));
		assertFalse(c.isModified(id));
		// After a commit the document's revision status points at the new revision, which is what
		// the helper returns.
		return c.storage.getRevisionStatus(id).getRevision();
	}

	@Test
	public void commitRevertCheckoutGraphAndMerge() throws Exception {
		c = ServerFixture.newClient(tmp.newFolder());
		AuthorProfile p = new AuthorProfile();
		p.authorID = new AuthorID("Ann", "ann@lab.org");
		c.storeProfile(p);
		LabstoryDocument doc = new LabstoryDocument(p.createNewDocumentInfo());
		DocumentID id = doc.info.documentID;
		doc.addObject(new DocumentObjectText());
		DocumentObjectVideo video = new DocumentObjectVideo();
		// The video goes unchanged into every revision, so the merge must carry over an object
		// neither side edited. Its merge ID is moved off the value it was built with.
		video.objectMergeID++;
		video.description = "no merger, never changed";
		doc.addObject(video);
		c.storeDocumentLocally(doc);
		BlobID r1 = commit(id, "Buffer", "mix the salt with water");

		// Revert an edit of the working copy
		LabstoryDocument d = c.getDocument(id);
		d.info.title = "Spoilt";
		c.storeDocumentLocally(d);
		// Reverting gives true when there were changes to drop, and false on the next call, when
		// there are none.
		assertTrue(c.revertLocalChanges(id));
		assertEquals("Buffer", c.getDocument(id).info.title);
		assertFalse(c.revertLocalChanges(id));

		BlobID r2 = commit(id, "Buffer", "mix the salt with warm water");
		c.checkoutRevision(id, r1);
		assertEquals("mix the salt with water", text(c.getDocument(id)));
		BlobID r3 = commit(id, "Salt buffer", "mix the salt with water");
		// r3's parent is r1, not r2, because r1 was checked out when r3 was committed.
		assertEquals(r1, c.storage.getRevision(id, r3).getDerives().iterator().next());

		RevisionGraph g = new RevisionGraph();
		// Loads the revisions of the document into the graph: r1, r2 and r3.
		g.getNodesForDocument(c, id);
		assertEquals(3, g.nodes().size());
		assertEquals(2, g.getHeads().size());
		assertTrue(g.getHeads().contains(r2) && g.getHeads().contains(r3));
		assertEquals(r1, g.getOneCommonAncestor(r2, r3));

		// A clean merge takes the text of r2 and the title of r3, and commits with both as parents
		MergeReport report = new MergeReport();
		// The arguments are the two sides and then their base. The title is unchanged in r2 and
		// changed in r3, so r3's title is taken. The text is changed only in r2, so r2's text is
		// taken.
		LabstoryDocument merged = DocumentMerging3way.merge(report, c.storage.getDocument(id, r2), c.storage.getDocument(id, r3), c.storage.getDocument(id, r1));
		assertTrue(report.getLog().toString(), report.mergeOK());
		assertEquals("Salt buffer", merged.info.title);
		assertEquals("mix the salt with warm water", text(merged));
		c.storeDocumentLocally(merged);
		c.commitChangesLocally(id);
		BlobID r4 = c.storage.getRevisionStatus(id).getRevision();
		// The merged revision derives from both r2 and r3.
		assertEquals(2, c.storage.getRevision(id, r4).getDerives().size());
		g.getNodesForDocument(c, id);
		// Reloading the graph leaves r4 as the only head, since r2 and r3 are now its parents.
		assertEquals(1, g.getHeads().size());

		// Both sides change the same title: reported as a conflict
		c.checkoutRevision(id, r1);
		BlobID r5 = commit(id, "Other buffer", "mix the salt with water");
		report = new MergeReport();
		DocumentMerging3way.merge(report, c.storage.getDocument(id, r4), c.storage.getDocument(id, r5), c.storage.getDocument(id, r1));
		assertEquals("[Conflicting field title]", report.getLog().toString());
		c.shutdown();
	}
}
