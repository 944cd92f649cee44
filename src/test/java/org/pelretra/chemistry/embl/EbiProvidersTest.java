/*
 * Tests the ChEBI and ChEMBL clients against a local HTTP server that EbiStandIn.start runs once
 * for the whole class. The chebi.url and chembl.url system properties point the providers at it
 * before any test, and the server is stopped after the last test. The tests cover entry lookups,
 * searches with result limits, structures parsed through MDLReader, the output of each main method
 * captured from System.out, and unknown IDs that raise an IOException carrying the HTTP status.
 */
package org.pelretra.chemistry.embl;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pelretra.chemistry.core.Molecule;
import org.pelretra.chemistry.io.MDLReader;
import org.pelretra.chemistry.io.MDLTest;

import com.sun.net.httpserver.HttpServer;

import stubs.ebi.EbiStandIn;

/** ChebiProvider and ChemblProvider against the EBI stand-in, pointed at by their settings. */
public class EbiProvidersTest {
	static HttpServer server;

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 lets the system pick a free port, which is then read back from the server address
		// to build the base URL.
		server = EbiStandIn.start(0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("chebi.url", base + "/chebi/");
		System.setProperty("chembl.url", base + "/chembl/");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * Replaces System.out with an autoflushing buffer while main runs and restores the original in
	 * finally, so a throwing main still leaves System.out in place.
	 */
	static String mainOutput(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	/**
	 * Keeps the order of the result list, so comparing the returned IDs with a list also checks
	 * their order.
	 */
	static List<String> ids(List<ChemblCompund> list) {
		List<String> ids = new ArrayList<String>();
		for (ChemblCompund c : list)
			ids.add(c.chemblID);
		return ids;
	}

	@Test
	public void chebiMainAndCompleteEntry() throws Exception {
		assertTrue(mainOutput(() -> ChebiProvider.main(new String[0])).contains("CHEBI:26710  ascii:sodium chloride  iupac:sodium chloride"));
		ChebiEntity salt = ChebiProvider.getCompleteEntry("CHEBI:26710");
		assertEquals("ClNa", salt.formulae);
		assertEquals("table salt", salt.synonyms.get(2).synonym);
		assertEquals(58.44277, salt.mass, 1e-9);
		Molecule mol = MDLReader.parse(new StringReader(salt.getDefaultStructure().structure));
		assertEquals("Na 1 0.0000 0.0000 0.0000\nCl -1 2.0000 0.0000 0.0000\n", MDLTest.describe(mol));
	}

	@Test
	public void chebiSearchAndList() throws Exception {
		List<ChebiEntity> hits = ChebiProvider.getLiteEntry("WATER", 5);
		assertEquals("CHEBI:15377", hits.get(0).chebiId);
		assertEquals(3.0, hits.get(0).searchScore, 0);
		assertEquals(1, ChebiProvider.getLiteEntry("table salt", 5).size());
		// The wildcard search has two hits at limit 5 and one at limit 1, so the second argument
		// caps the number of results.
		assertEquals(2, ChebiProvider.getLiteEntry("benz*", 5).size());
		assertEquals(1, ChebiProvider.getLiteEntry("benz*", 1).size());
		assertTrue(ChebiProvider.getLiteEntry("unobtainium", 5).isEmpty());

		// The results are checked by position, in the order of the requested IDs.
		List<ChebiEntity> two = ChebiProvider.getCompleteEntry(Arrays.asList("CHEBI:27732", "CHEBI:16236"));
		assertEquals("caffeine", two.get(0).chebiAsciiName);
		assertEquals("ethanol", two.get(1).chebiAsciiName);
		assertEquals(3, MDLReader.parse(new StringReader(two.get(1).getDefaultStructure().structure)).getAtomsCount());
	}

	@Test
	public void chemblMainAndLookups() throws Exception {
		assertTrue(mainOutput(() -> ChemblCompund.main(new String[0])).contains("Compound: CHEMBL1"));
		ChemblCompund caffeine = ChemblProvider.getCompundByChemblID("CHEMBL113");
		assertEquals("C8H10N4O2", caffeine.molecularFormula);
		assertEquals("Cn1cnc2c1c(=O)n(C)c(=O)n2C", caffeine.smiles);
		assertEquals("CHEMBL113", ChemblProvider.getCompundByInChi("RYYVLZVUVIJVGH-UHFFFAOYSA-N").chemblID);
		assertEquals(Arrays.asList("CHEMBL545"), ids(ChemblProvider.getCompoundsBySmiles("CCO")));
		// brackets and "+" reach the service only URL-encoded
		assertEquals(Arrays.asList("CHEMBL1200574"), ids(ChemblProvider.getCompoundsBySmiles("[Na+].[Cl-]")));
		assertEquals(Arrays.asList("CHEMBL277500", "CHEMBL25"), ids(ChemblProvider.getCompoundsContainingSmiles("c1ccccc1")));
	}

	/**
	 * ChEBI reports 500 and ChEMBL reports 404 for an unknown ID; the batch call fails as a whole
	 * when any one ID is unknown.
	 */
	@Test
	public void unknownIdsFailWithTheHttpStatus() {
		try {
			ChebiProvider.getCompleteEntry("CHEBI:0");
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("HTTP error code : 500"));
		}
		try {
			ChebiProvider.getCompleteEntry(Arrays.asList("CHEBI:15377", "CHEBI:0"));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("HTTP error code : 500"));
		}
		try {
			ChemblProvider.getCompundByChemblID("CHEMBL0");
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("HTTP error code : 404"));
		}
	}
}
