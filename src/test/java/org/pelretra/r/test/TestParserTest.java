/*
 * Captures System.out while TestParser.main runs, then checks the printed tree, the set-up marker
 * and the values printed after the tree.
 */
package org.pelretra.r.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestParserTest {
	/** TestParser parses test1.R, prints its tree, then runs it and prints the values. */
	@Test
	public void parsesAndRunsTest1() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Autoflush pushes each line into the buffer, and the finally restores the old stream even
		// if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			TestParser.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String out = buf.toString();
		assertTrue(out, out.contains("AST \n{\n`<-`(x,`c`(1.0,2.0,3.0))"));
		assertTrue(out, out.contains("==== environment set up\n"));
		// The values begin after the last "\n}\n", where the tree ends; adding 3 skips those
		// characters.
		String results = out.substring(out.lastIndexOf("\n}\n") + 3);
		assertTrue(results, results.startsWith(" 3 5 7\n21\n3\n 2 3\n -1 -2 -3\n\"double\"\n\"integer\"\n\"character\"\n2\n"));
		assertTrue(results, results.contains("\n11\n10\n6\n10\n"));
		assertTrue(results, results.endsWith("\"small\"\n0.9750021049\n2.228138852\n0.375\n3\n"));
		assertFalse(out, out.contains("Exception"));
	}
}
