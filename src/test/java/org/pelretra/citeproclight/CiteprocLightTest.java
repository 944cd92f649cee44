/*
 * Tests the citation layer: formatting with the default style, the string and stream round trips
 * of the LIMS citation attribute type, RIS and BibTeX import, file IDs saved beside a data file,
 * and the chooser that fetches records from a local Mendeley Desktop server. PAPER is a CSL-JSON
 * record that several tests reuse. write() builds the path directly under the temporary folder, so
 * a name can be written more than once.
 */
package org.pelretra.citeproclight;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.bioidgen.BioHashRegistry;
import org.pelretra.bioidgen.HashFeedback;
import org.pelretra.citeproclight.io.CitationIO;
import org.pelretra.citeproclight.io.FileID;
import org.pelretra.citeproclight.io.JSONCSLReader;
import org.pelretra.citeproclight.io.MendeleyDesktopClient;
import org.pelretra.citeproclight.record.CitationRecord;
import org.pelretra.citeproclight.record.CitationValueDate;
import org.pelretra.citeproclight.record.CitationValueHash;
import org.pelretra.citeproclight.record.CitationValueString;
import org.pelretra.labnote.citation.CitationResource;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeCitation;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueCitation;

import com.sun.net.httpserver.HttpServer;

import standin.MendeleyDesktop;

public class CiteprocLightTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String PAPER = "{\"type\":\"article-journal\",\"title\":\"Hashing sequences\",\"container-title\":\"J. Lab\","
			+ "\"author\":[{\"family\":\"Smith\",\"given\":\"Ann\"},{\"family\":\"Jones\",\"given\":\"Bob\"}],"
			+ "\"issued\":{\"date-parts\":[[2010,5,3]]},\"hash\":{\"algorithm\":\"SHA-256\",\"value\":\"ab12\",\"summary\":\"sortedsequences\"}}";

	File write(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		LabnoteUtil.writeStringToFile(f, text);
		return f;
	}

	@Test
	public void defaultStyleFormatsBibliographyAndInText() throws Exception {
		CitationRecord rec = JSONCSLReader.parse(PAPER);
		// The two authors are joined with "and", the first inverted and the second not; the
		// in-text form uses the family names and the year.
		assertEquals("Smith, Ann and Bob Jones (2010). Hashing sequences. J. Lab.", CitationResource.getStyle().formatBibl(rec));
		assertEquals("(Smith and Jones, 2010)", CitationResource.getStyle().formatIntext(rec));
		// missing variables leave out their part and its delimiter
		CitationRecord bare = new CitationRecord();
		bare.put("title", new CitationValueString("Only a title"));
		assertEquals("Only a title.", CitationResource.getStyle().formatBibl(bare));
		// With no author and no year, the in-text citation is empty.
		assertEquals("", CitationResource.getStyle().formatIntext(bare));
	}

	@Test
	public void limsCitationValueSurvivesStringAndStream() throws Exception {
		LimsAttributeTypeCitation type = LimsAttributeTypeCitation.getInstance();
		LimsAttributeValueCitation v = (LimsAttributeValueCitation) type.instanceFromString(PAPER);
		// The value must come back equal both from toString through instanceFromString and from
		// toStream through instanceFromStream.
		assertEquals(v, type.instanceFromString(v.toString()));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		v.toStream(new DataOutputStream(bos));
		LimsAttributeValue back = type.instanceFromStream(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
		assertEquals(v, back);
		// Dropping the day from the date makes an unequal value, so equality covers every date
		// part.
		assertNotEquals(v, type.instanceFromString(PAPER.replace("2010,5,3", "2010,5")));
		try {
			type.instanceFromString("[1]");
			fail();
		} catch (RuntimeException e) {
			// JSON that is not an object is reported as a RuntimeException that wraps the
			// IOException from parsing.
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	@Test
	public void risAndBibtexFilesGiveTheSameRecord() throws Exception {
		File ris = write("a.ris", "TY  - JOUR\r\nAU  - Smith, Ann\r\nAU  - Jones, Bob\r\nTI  - Hashing sequences\r\n"
				+ "JO  - J. Lab\r\nPY  - 2010\r\nVL  - 7\r\nSP  - 12\r\nEP  - 19\r\nDO  - 10.1000/xyz\r\nER  - \r\n");
		File bib = write("a.bib", "@comment{exported}\n@Article{smith2010,\n  author = {Smith, Ann and Bob Jones},\n"
				+ "  title = {{Hashing} sequences},\n  journal = \"J. Lab\",\n  year = 2010,\n  volume = {7}, pages = {12--19},\n"
				+ "  doi = {10.1000/xyz}\n}\n@book{b, title={A book}, year={1999}, month=mar}\n");
		List<CitationRecord> fromRis = CitationIO.readFile(ris);
		List<CitationRecord> fromBib = CitationIO.readFile(bib);
		assertEquals(1, fromRis.size());
		assertEquals(2, fromBib.size());
		// The RIS file and the first BibTeX entry describe the same paper and must give equal
		// records; the @comment entry gives no record, which is how three @ entries yield two
		// records.
		assertEquals(fromRis.get(0), fromBib.get(0));
		assertEquals("Smith, Ann and Bob Jones (2010). Hashing sequences. J. Lab.", CitationResource.getStyle().formatBibl(fromRis.get(0)));
		assertEquals("https://doi.org/10.1000/xyz", fromRis.get(0).getViewingURL().get("DOI").toString());
		// A month given as the bare word mar becomes month 3, with day 0 for no day.
		assertEquals(new CitationValueDate(1999, 3, 0), fromBib.get(1).getFields().get("issued").get(0));
		assertEquals("book", fromBib.get(1).getType());
		// a quote inside braces, as in an umlaut, does not end a quoted value
		List<CitationRecord> umlaut = CitationIO.readFile(write("u.bib", "@article{m, author = \"M{\\\"u}ller, Ann\", title = \"Buffers\"}\n"));
		assertEquals(new CitationValueString("Buffers"), umlaut.get(0).getFields().get("title").get(0));
		// Text with no entry and an entry whose braces never close must each fail with
		// IOException; both reuse the file name "bad".
		for (String bad : new String[] { "just text", "@article{x, title={open" })
			try {
				CitationIO.readFile(write("bad", bad));
				fail(bad);
			} catch (IOException e) {
			}
	}

	@Test
	public void fileIdIsKeptBesideTheDataFile() throws Exception {
		File fa = write("reads.fa", ">s1\nACGT\n");
		// No .fileid file exists yet, so there is no data for the file.
		assertNull(FileID.getDataForFile(fa));
		FileID fid = new FileID(fa);
		for (CitationValueHash h : BioHashRegistry.computeHash(fa, BioHashRegistry.defaultAlgorithm, new HashFeedback() {
			public void progress(double p) {
			}

			public boolean shouldCancel() {
				return false;
			}
		}))
			fid.addHash(h);
		fid.getCitationRecord().put("title", new CitationValueString("Reads"));
		fid.getCitationRecord().setType("dataset");
		fid.saveIdFile();
		// The ID file is named after the data file with .fileid appended, in the same directory.
		assertTrue(new File(tmp.getRoot(), "reads.fa.fileid").exists());
		FileID back = FileID.getDataForFile(fa);
		assertEquals(fid.getCitationRecord(), back.getCitationRecord());
		assertEquals(1, back.getHashes().size());
		// The single hash keeps its summary method across the save and the load.
		assertEquals("sortedsequences", back.getHashes().get(0).getSummaryMethod());
	}

	@Test
	public void mendeleyChooserGivesThePickedRecords() throws Exception {
		// Binding port 0 and closing the socket at once yields a free port with no listener, so
		// the first chooser call has nothing to connect to.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("labnote.mendeley.url", "http://127.0.0.1:" + port);
		try {
			MendeleyDesktopClient.openCitationChooser();
			fail("Mendeley is not running");
		} catch (IOException e) {
		}
		// The server on that port answers with a JSON array of two records, the second a retitled
		// copy of PAPER.
		HttpServer mendeley = MendeleyDesktop.start(port, "[" + PAPER + "," + PAPER.replace("Hashing", "Sorting") + "]");
		try {
			List<CitationRecord> recs = MendeleyDesktopClient.openCitationChooser();
			assertEquals(2, recs.size());
			assertEquals(JSONCSLReader.parse(PAPER), recs.get(0));
		} finally {
			mendeley.stop(0);
		}
		mendeley = MendeleyDesktop.start(port, "[]");
		try {
			// An empty array from the server gives null rather than an empty list.
			assertNull(MendeleyDesktopClient.openCitationChooser());
		} finally {
			mendeley.stop(0);
		}
	}
}
