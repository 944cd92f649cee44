/*
 * Checks that TupleFormat keeps every element type through both the text form and the binary
 * stream form, that a stream longer than the given cap is refused, and that whitespace between
 * elements is ignored when parsing.
 */
package org.pelretra.labnote.client.document;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class TupleFormatTest {
	@Test
	public void everyElementTypeSurvivesTextAndStream() throws Exception {
		String odd = "say \"hi\" \\ (x) \u00e5\u4e2d\n";
		// The elements cover a string with quote, backslash, parentheses, non-ASCII characters and
		// a newline, an empty string, long, int, double, both booleans and nested tuples.
		TupleFormat t = new TupleFormat("doc", odd, "", 42L, -7, 2.5, true, false,
				new TupleFormat("inner", new TupleFormat()), new TupleFormat("inner", 2));
		String s = t.toString();
		// Only quote and backslash are escaped; the newline and non-ASCII characters are written
		// as they are, and booleans print as T and F.
		assertEquals("(\"doc\" \"say \\\"hi\\\" \\\\ (x) \u00e5\u4e2d\n\" \"\" 42 -7 2.5 T F (\"inner\" ()) (\"inner\" 2))", s);
		TupleFormat back = TupleFormat.parseString(s);
		assertEquals(s, back.toString());
		assertEquals(odd, back.getString(1));
		assertEquals(42L, back.getLong(3));
		assertEquals(-7, back.getInt(4));
		assertEquals(2.5, back.getDouble(5), 0);
		assertTrue(back.getBoolean(6));
		assertFalse(back.getBoolean(7));
		// findTuple returns the first nested tuple named "inner", whose element 1 is the empty
		// tuple.
		assertEquals(0, back.findTuple("inner").getTuple(1).numElement());
		assertEquals(2, back.findTuples("inner").size());
		assertNull(back.findTuple("missing"));

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		t.toStream(new DataOutputStream(bos));
		assertEquals(s, TupleFormat.fromStream(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())), 1000).toString());
		try {
			// The stream is read again with a cap of 10, below its length, and must fail with
			// IOException.
			TupleFormat.fromStream(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())), 10);
			fail("longer than its cap");
		} catch (IOException e) {
		}
	}

	@Test
	public void whitespaceBetweenElementsIsSkipped() {
		TupleFormat t = TupleFormat.parseString("( \"a\"\n\t(1 2.0)\r\n T )");
		assertEquals("(\"a\" (1 2.0) T)", t.toString());
	}
}
