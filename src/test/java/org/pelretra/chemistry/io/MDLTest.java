/*
 * Tests the MDL molfile reader and writer on a hand-written acetate molfile. describe() renders a
 * molecule as one text line per atom and bond, so that molecules can be compared as strings. The
 * tests cover a round trip through CommonMoleculeIO with an added charged atom, the fixed columns
 * of a written file, the rejection of other versions and bad bond indices, and symbol lookup for
 * element numbers 1 to 118.
 */
package org.pelretra.chemistry.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.chemistry.core.Atom;
import org.pelretra.chemistry.core.Bond;
import org.pelretra.chemistry.core.ElementData;
import org.pelretra.chemistry.core.Molecule;

public class MDLTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Acetate as a molfile is written by hand: standard spacing, the charge both as code and as M  CHG. */
	public static final String ACETATE = "acetate\n  hand\n\n"
			+ "  4  3  0  0  0  0  0  0  0  0999 V2000\n"
			+ "   -0.8660    0.5000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "    0.0000   -1.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
			+ "    0.8660    0.5000    0.0000 O   0  5  0  0  0  0  0  0  0  0  0  0\n"
			+ "  1  2  1  0  0  0  0\n"
			+ "  2  3  2  0  0  0  0\n"
			+ "  2  4  1  0  0  0  0\n"
			+ "M  CHG  1   4  -1\n"
			+ "M  END\n";

	/** Atoms (symbol, charge, position) and bonds (1-based ends, order), one line each. */
	public static String describe(Molecule m) {
		StringBuilder sb = new StringBuilder();
		for (Atom a : m.getAtoms())
			sb.append(String.format(Locale.ROOT, "%s %d %.4f %.4f %.4f%n", ElementData.symbol(a.getElementNum()), a.getCharge(), a.getX(), a.getY(), a.getZ()));
		for (Bond b : m.getBonds())
			sb.append(m.getAtomIndex(b.getFrom()) + 1).append('-').append(m.getAtomIndex(b.getTo()) + 1).append(':').append(b.getOrder()).append('\n');
		return sb.toString();
	}

	@Test
	public void writtenFileReadsBackEqual() throws Exception {
		Molecule m = MDLReader.parse(new StringReader(ACETATE));
		Atom mg = new Atom();
		mg.setElem(12);
		mg.setCharge(2);
		mg.setPosition(-12.5, 3.25, 1);
		m.addAtom(mg);
		File f = tmp.newFile("acetate.mdl");
		new CommonMoleculeIO().write(m, f);
		Molecule back = new CommonMoleculeIO().read(f);
		assertEquals(describe(m), describe(back));
		assertTrue(describe(back).contains("Mg 2 -12.5000 3.2500 1.0000"));
	}

	@Test
	public void readsHandWrittenMolfile() throws Exception {
		// The fourth atom's charge of -1 comes from the file, which states it both as an atom-line
		// code and in M  CHG.
		assertEquals("C 0 -0.8660 0.5000 0.0000\nC 0 0.0000 0.0000 0.0000\nO 0 0.0000 -1.0000 0.0000\nO -1 0.8660 0.5000 0.0000\n"
				+ "1-2:1\n2-3:2\n2-4:1\n", describe(MDLReader.parse(new StringReader(ACETATE))).replace("\r", ""));
	}

	@Test
	public void columnsOfTheFile() throws Exception {
		StringWriter w = new StringWriter();
		new MDLwriter().write(MDLReader.parse(new StringReader(ACETATE)), w);
		String[] lines = w.toString().split("\r?\n");
		// lines[3] is the counts line after the three header lines, with atom and bond counts
		// right-aligned in three-character fields.
		assertEquals("  4  3", lines[3].substring(0, 6));
		assertEquals(34, lines[3].indexOf("V2000"));
		// In the fourth atom line, substring 31 to 34 holds the element symbol padded to three
		// characters and substring 36 to 39 holds the charge code.
		assertEquals("O  ", lines[7].substring(31, 34));
		assertEquals("  5", lines[7].substring(36, 39));

		String other = ACETATE.replace("V2000", "V3000");
		try {
			MDLReader.parse(new StringReader(other));
			fail();
		} catch (IOException e) {
			assertEquals("Unsupported MDL version: V3000", e.getMessage());
		}
		try {
			MDLReader.parse(new StringReader(ACETATE.replace("  2  4  1", "  2  5  1")));
			fail();
		} catch (IOException e) {
			assertEquals("Bad index in bond", e.getMessage());
		}
	}

	@Test
	public void everyElementBySymbolAndNumber() {
		for (int n = 1; n <= 118; n++)
			assertEquals(n, ElementData.atomicNumberFromSymbol(ElementData.symbol(n)));
		assertEquals("Fe", ElementData.symbol(26));
		assertEquals("Og", ElementData.symbol(118));
		assertEquals(27, ElementData.atomicNumberFromSymbol("Co"));
		// Lookup is case-sensitive, so "CO" gives 0, as an unknown symbol does.
		assertEquals(0, ElementData.atomicNumberFromSymbol("CO"));
		assertEquals(0, ElementData.atomicNumberFromSymbol("Xx"));
	}
}
