/*
 * Writes two objects and two revisions into a new revision file, deletes one object, closes the
 * file and opens it again. It then checks that the object IDs, the heads, the revision fields and
 * the object content all came back from the file. The ID of the first revision is read back from
 * the file after it is written, and the second is found as the ID that is not the first.
 */
package org.pelretra.labnote.client.revfile;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.LabnoteUtil;

public class RevisionFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static BlobID put(RevisionFile rf, String content) throws Exception {
		byte[] b = content.getBytes("UTF-8");
		// The ID is computed from the prefix "bo" and the bytes, and it is returned so the test
		// can look the object up again.
		BlobID id = BlobID.computeFromData("bo", b);
		rf.writeObject(id, b.length, new ByteArrayInputStream(b));
		return id;
	}

	@Test
	public void objectsAndRevisionsAreReadBackFromTheFile() throws Exception {
		File f = new File(tmp.getRoot(), "1.revfile");
		RevisionFile rf = new RevisionFile(new RandomAccessibleFile(f, "rw"));
		// The test expects a new file to start with 13 bytes: a four-character ASCII tag followed
		// by nine zero bytes.
		byte[] header = Arrays.copyOf(RevisionFileUtil.readFileRaw(f), 13);
		assertEquals("E!fE", new String(header, 0, 4, "US-ASCII"));
		assertArrayEquals(new byte[9], Arrays.copyOfRange(header, 4, 13));

		BlobID a = put(rf, "first body"), b = put(rf, "second body");
		// The ID's text form is the two-character prefix followed by 28 more characters, 30 in
		// all.
		assertTrue(a.toString().startsWith("bo") && a.toString().length() == 30);
		assertEquals(a, BlobID.computeFromData("bo", "first body".getBytes("UTF-8")));
		rf.writeRevision(new Revision(null, 1000, "Ann <ann@lab.org>", "lab", Arrays.asList(a), Collections.<BlobID>emptyList()));
		// Only one revision exists at this point, so the first ID the iterator gives is that
		// revision.
		BlobID r1 = rf.getRevisionIDs().iterator().next();
		rf.writeRevision(new Revision(null, 2000, "Ann <ann@lab.org>", "lab", Arrays.asList(b), Arrays.asList(r1)));
		// Removing r1 from the two revision IDs leaves the revision written second.
		BlobID r2 = new HashSet<BlobID>(rf.getRevisionIDs()).stream().filter(x -> !x.equals(r1)).findFirst().get();
		rf.deleteObject(a);
		rf.close();

		RevisionFile again = new RevisionFile(new RandomAccessibleFile(f, "rw"));
		// After the delete, the expected object IDs are b and the two revisions, and a is not
		// among them.
		assertEquals(new HashSet<BlobID>(Arrays.asList(b, r1, r2)), new HashSet<BlobID>(again.getAllObjectIDs()));
		// r2 derives from r1, so r2 is expected to be the only head.
		assertEquals(Arrays.asList(r2), new java.util.ArrayList<BlobID>(again.getHeads()));
		Revision rev = again.getRevision(r2);
		assertEquals(Arrays.asList(b), rev.getFiles());
		assertEquals(Arrays.asList(r1), rev.getDerives());
		assertEquals("lab", rev.getDevice());
		assertEquals("second body", LabnoteUtil.readStreamToString(again.getInputStreamForObjectFile(b)));
		assertFalse(again.hasObject(a));
		again.close();
	}
}
