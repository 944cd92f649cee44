/*
 * Checks BioHashRegistry.computeHash on FASTA text in temporary files. hash() writes the file,
 * hashes it with the default algorithm and collects each progress value, and its feedback returns
 * the cancel field on every shouldCancel call. One SHA-256 result is expected per FASTA file, and
 * it does not change with sequence order or line breaks. A .txt name or a set cancel flag yields
 * no result.
 */
package org.pelretra.bioidgen;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.citeproclight.record.CitationValueHash;
import org.pelretra.labnote.client.LabnoteUtil;

public class FastaHashTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	final List<Double> progress = new ArrayList<Double>();
	boolean cancel;

	List<CitationValueHash> hash(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		LabnoteUtil.writeStringToFile(f, text);
		return BioHashRegistry.computeHash(f, BioHashRegistry.defaultAlgorithm, new HashFeedback() {
			public void progress(double p) {
				progress.add(p);
			}

			public boolean shouldCancel() {
				return cancel;
			}
		});
	}

	@Test
	public void sameSequencesSameHashWhateverOrderAndLineBreaks() throws Exception {
		List<CitationValueHash> a = hash("a.fasta", ">seq1 first\nACGTACGT\nTTGA\n>seq2\nGGCC\n");
		assertEquals(1, a.size());
		assertEquals("SHA-256", a.get(0).getHashAlgo());
		assertEquals(64, a.get(0).getHashValueString().length());
		assertFalse(progress.isEmpty());
		// The same sequences in the other order, with CRLF line ends and seq2's residues split
		// across lines, must hash the same.
		assertEquals(a, hash("b.FA", ">seq2\r\nGG\r\nCC\r\n>seq1 first\r\nACGTACGTTTGA\r\n"));
		assertNotEquals(a, hash("c.fa", ">seq1 first\nACGTACGT\nTTGC\n>seq2\nGGCC\n"));
		assertNotEquals(a, hash("d.fa", ">seq1 first\nACGTACGTTTGA\n"));
	}

	@Test
	public void otherFilesAndCancelGiveNoHash() throws Exception {
		assertEquals(0, hash("a.txt", ">seq1\nACGT\n").size());
		cancel = true;
		assertEquals(0, hash("e.fa", ">seq1\nACGT\n").size());
	}
}
