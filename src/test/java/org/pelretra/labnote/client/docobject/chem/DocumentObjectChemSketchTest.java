/*
 * Puts a chemical sketch, parsed from an MDL molfile, into a new document, commits it and reloads
 * it from the client. The reloaded molecule must be a separate object whose MDLTest.describe text
 * matches the original's.
 */
package org.pelretra.labnote.client.docobject.chem;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.chemistry.io.MDLReader;
import org.pelretra.chemistry.io.MDLTest;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.server.ServerFixture;

public class DocumentObjectChemSketchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sketchIsCommittedAndReloadedEqual() throws Exception {
		Client client = ServerFixture.newClient(tmp.newFolder());
		AuthorProfile author = new AuthorProfile();
		// The profile is stored with no author ID set; it only supplies the document info.
		client.storeProfile(author);
		LabstoryDocument doc = new LabstoryDocument(author.createNewDocumentInfo());
		DocumentObjectChemSketch sketch = new DocumentObjectChemSketch();
		sketch.mol = MDLReader.parse(new StringReader(MDLTest.ACETATE));
		doc.addObject(sketch);
		DocumentID id = doc.info.documentID;
		client.storeDocumentLocally(doc);
		assertTrue(client.commitChangesLocally(id));

		LabstoryDocument back = client.getDocument(id);
		assertFalse(client.isModified(id));
		DocumentObjectChemSketch reloaded = (DocumentObjectChemSketch) back.getObjectByIndex(0);
		// A separate instance shows the sketch was rebuilt from storage rather than handed back.
		assertNotSame(sketch, reloaded);
		// The molecules are compared through their described text, not by object equality.
		assertEquals(MDLTest.describe(sketch.mol), MDLTest.describe(reloaded.mol));
		client.shutdown();
	}
}
