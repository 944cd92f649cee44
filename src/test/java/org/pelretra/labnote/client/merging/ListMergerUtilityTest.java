/*
 * Tests three-way merging of word lists: each string is split on spaces, the two sides are merged
 * against the root, and the result is joined back with spaces. One MergeReport is shared by all
 * merges in a test, so its log collects entries from every call. The first test expects the log to
 * show the merges went through, and the second expects exactly one conflict line.
 */
package org.pelretra.labnote.client.merging;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListMergerUtilityTest {
	private static List<String> w(String s) {
		// An empty string gives an empty list here, because splitting "" would give a one-element
		// list holding an empty word.
		return Arrays.asList(s.isEmpty() ? new String[0] : s.split(" "));
	}

	private static String merge(MergeReport r, String a, String b, String root) throws Exception {
		return String.join(" ", ListMergerUtility.mergeLists3way(r, w(a), w(b), w(root)));
	}

	@Test
	public void insertionsAndDeletionsOfBothSidesAreKept() throws Exception {
		MergeReport r = new MergeReport();
		assertEquals("the big cat sat down", merge(r, "the big cat sat", "the cat sat down", "the cat sat"));
		assertEquals("a c e", merge(r, "a c d e", "a b c e", "a b c d e"));
		// The left side changed a to x and the right side changed c to z against root "a b c", so
		// both edits appear in the result "x b z".
		assertEquals("x b z", merge(r, "x b c", "a b z", "a b c"));
		assertTrue(r.getLog().toString(), r.mergeOK());
	}

	@Test
	public void insertionsAtTheSamePlaceAreKeptAndReported() throws Exception {
		MergeReport r = new MergeReport();
		// Both sides insert a word at root position 1, so both words are kept with the left side's
		// word first, and the report records one potential conflict there.
		assertEquals("a one two b", merge(r, "a one b", "a two b", "a b"));
		assertEquals(Arrays.asList("Text merge: potential insert conflict at root position 1"), r.getLog());
	}
}
