/*
 * Checks that each kind of document object survives storage and copying. CSV import and export
 * must round-trip with and without quote marks, and with or without a header row. The main test
 * builds one document holding text, a CSV table, an Excel table, an image, a file, a sound, a
 * video and a script, then commits it and reads it back equal. It then fetches the uploaded bytes
 * from the reloaded objects, which relies on the order the objects were added. Last, each object
 * passes through the clipboard form and back.
 */
package org.pelretra.labnote.client;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.docobject.DocumentObjectFile;
import org.pelretra.labnote.client.docobject.DocumentObjectSound;
import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImElem;
import org.pelretra.labnote.client.docobject.image.ImElemImage;
import org.pelretra.labnote.client.docobject.image.ImElemPointset;
import org.pelretra.labnote.client.docobject.image.ImElemRegistry;
import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.table.TableIoCSV;
import org.pelretra.labnote.client.docobject.table.TableIoExcel;
import org.pelretra.labnote.client.docobject.table.TableIoSettingsCSV;
import org.pelretra.labnote.client.docobject.table.TableIoSettingsExcel;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextAttrEncoder;
import org.pelretra.labnote.client.docobject.text.TextElementBold;
import org.pelretra.labnote.client.docobject.text.TextElementLink;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.docobject.text.TextElementValue;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentIO;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.server.ServerFixture;

public class ObjectsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The uploads below only need files whose bytes can be compared after reading back, so plain
	 * text content is written into the temporary folder.
	 */
	private File file(String name, String content) throws Exception {
		File f = new File(tmp.getRoot(), name);
		LabnoteUtil.writeStringToFile(f, content);
		return f;
	}

	@Test
	public void csvExportReadsBackWithQuoteMarksAndWithout() throws Exception {
		// In the quoted form a quote inside a field is written as backslash-quote and a backslash
		// is doubled; in the plain form the comma inside "a,b" is escaped instead. The first
		// header cell is empty because the first column holds row names.
		String quoted = "\"\",\"length\",\"pair\"\n\"a\",\"5\\\" long\",\"a,b\"\n\"b\",\"c\\\\d\",\"1\"\n";
		String plain = ",length,pair\na,5\" long,a\\,b\nb,c\\\\d,1\n";
		for (String csvText : new String[] { quoted, plain }) {
			DocumentObjectTable t = new DocumentObjectTable();
			TableIoSettingsCSV cs = new TableIoSettingsCSV();
			cs.hasRowNames = true;
			// Reference comparison works here because the loop iterates over the very String
			// objects quoted and plain.
			cs.useCitationMarks = csvText == quoted;
			TableIoCSV.importCSV(t, csvText, cs);
			// getData takes row then column, and the values come back unescaped: 5" long, a,b and
			// c\d.
			assertEquals("[length, pair] 5\" long a,b c\\d", t.getColNames() + " " + t.getData(0, 0) + " " + t.getData(0, 1) + " " + t.getData(1, 0));
			// Export with the same settings must reproduce the input exactly, escapes included.
			assertEquals(csvText, TableIoCSV.exportCSV(t, cs));
		}
		// row names and no header: one column name for each cell left after the row name
		DocumentObjectTable t = new DocumentObjectTable();
		TableIoSettingsCSV cs = new TableIoSettingsCSV();
		cs.hasRowNames = true;
		cs.hasColNames = false;
		// With no header, each row is a row name followed by two values, so two column names are
		// made up for the two cells.
		TableIoCSV.importCSV(t, "a,1,2\nb,3,4\n", cs);
		assertEquals("a,1,2\nb,3,4\n", TableIoCSV.exportCSV(t, cs));
	}

	@Test
	public void everyTypeIsSavedCommittedAndReadBackEqual() throws Exception {
		Client c = ServerFixture.newClient(tmp.newFolder());
		AuthorProfile p = new AuthorProfile();
		p.authorID = new AuthorID("Ann", "ann@lab.org");
		c.storeProfile(p);
		LabstoryDocument doc = new LabstoryDocument(p.createNewDocumentInfo());
		doc.info.title = "All objects";
		// A document attribute is set so that document-level attributes are part of the equality
		// checked after reload.
		doc.info.attributes.put(new AttributeID("pH"), "7.4");

		DocumentObjectText text = new DocumentObjectText();
		// Both values are formatted to URL form and parsed back, and the parsed elements are the
		// ones added at positions 3 and 4 below.
		TextElementValue where = new TextElementValue(new LimsAttributeValueMapcoord(59329000, 18068000));
		TextElementValue when = new TextElementValue(new LimsAttributeValueTime(1500000000000L));
		text.text.addAll(Arrays.asList(new TextElementString("Sample "), new TextElementBold(true), new TextElementLink("http://lab.org/x"),
				TextAttrEncoder.parseURL(TextAttrEncoder.formatURL(where)), TextAttrEncoder.parseURL(TextAttrEncoder.formatURL(when))));
		assertEquals(where.value, ((TextElementValue) text.text.get(3)).value);

		DocumentObjectTable csv = new DocumentObjectTable();
		TableIoSettingsCSV cs = new TableIoSettingsCSV();
		cs.hasRowNames = true;
		// The leading empty cell is the header slot above the row-name column.
		String csvText = "\"\",\"mass\",\"volume\"\n\"a\",\"1.5\",\"2\"\n\"b\",\"3\",\"4\"\n";
		cs.useCitationMarks = true;
		TableIoCSV.importCSV(csv, csvText, cs);
		assertEquals(csvText, TableIoCSV.exportCSV(csv, cs));

		File xlsx = new File(tmp.getRoot(), "t.xlsx");
		// Try-with-resources closes the workbook and the stream; the cells sit only in rows 0 and
		// 2 and columns 0 and 2, leaving an empty row and column between them.
		try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream os = new FileOutputStream(xlsx)) {
			XSSFSheet sh = wb.createSheet("data");
			XSSFRow r0 = sh.createRow(0), r2 = sh.createRow(2);
			r0.createCell(0).setCellValue("name");
			r0.createCell(2).setCellValue("n");
			r2.createCell(0).setCellValue("x");
			r2.createCell(2).setCellValue(12.5);
			wb.write(os);
		}
		DocumentObjectTable excel = new DocumentObjectTable();
		assertEquals(Arrays.asList("data"), TableIoExcel.getSheetNames(xlsx));
		TableIoExcel.importExcel(excel, xlsx, new TableIoSettingsExcel());
		// The expected CSV has two rows and two columns, so the empty row 1 and column 1 of the
		// sheet are not imported, and the numeric cell reads back as "12.5".
		assertEquals("\"name\",\"n\"\n\"x\",\"12.5\"\n", TableIoCSV.exportCSV(excel, new TableIoSettingsCSV() {{ useCitationMarks = true; }}));

		DocumentObjectImage image = new DocumentObjectImage();
		image.boundingBox.randomContent();
		// newInstance needs a public no-argument constructor on every class in the registry; a
		// second pointset is added beyond the one the loop creates.
		for (Class<? extends ImElem> cl : ImElemRegistry.set)
			image.objects.add(cl.newInstance());
		image.objects.add(new ImElemPointset());
		// Random content is filled in before the picture is created, so the picture keeps only the
		// transformation set below.
		for (ImElem e : image.objects)
			e.randomContent();
		// The file's bytes are stored in doc, and picture.blobID is later used to fetch them from
		// the reloaded image.
		ImElemImage picture = image.createImage(doc, file("p.png", "png bytes"), 20, 10, false);
		picture.setTransformation(1, 2, 30, 40);
		image.objects.add(picture);

		DocumentObjectFile attached = new DocumentObjectFile();
		attached.uploadFile(doc, file("notes.txt", "file bytes"), false);
		DocumentObjectSound sound = new DocumentObjectSound();
		sound.uploadFile(doc, file("s.wav", "sound bytes"), false);
		DocumentObjectVideo video = new DocumentObjectVideo();
		video.uploadFile(doc, file("v.mp4", "video bytes"), false);
		video.description = "cells dividing";
		DocumentObjectScript script = new DocumentObjectScript();
		script.script = "x <- c(1,2)\nprint(sum(x))";

		DocumentObject[] obs = { text, csv, excel, image, attached, sound, video, script };
		// Merge IDs run from 1 to 8 in array order. The indexes used after reload depend on that
		// order: image 3, file 4, sound 5, video 6.
		long id = 1;
		for (DocumentObject ob : obs) {
			ob.objectMergeID = id++;
			doc.addObject(ob);
		}
		c.storeDocumentLocally(doc);
		assertTrue(c.commitChangesLocally(doc.info.documentID));
		LabstoryDocument back = c.getDocument(doc.info.documentID);
		// Equality of the whole document covers every object, including random image content and
		// the document attribute.
		assertEquals(doc, back);
		assertEquals("sound bytes", LabnoteUtil.readStreamToString(((DocumentObjectSound) back.getObjectByIndex(5)).getContent(back)));
		File out = new File(tmp.getRoot(), "out");
		((DocumentObjectVideo) back.getObjectByIndex(6)).downloadFile(back, out);
		assertEquals("video bytes", LabnoteUtil.readFileToString(out));
		DocumentObjectFile f = (DocumentObjectFile) back.getObjectByIndex(4);
		// The original file name is kept and looked up by the first of the object's file IDs.
		assertEquals("notes.txt", f.getFileName(f.getFileIDs().iterator().next()));
		assertEquals("png bytes", LabnoteUtil.readStreamToString(((DocumentObjectImage) back.getObjectByIndex(3)).getImageFile(back, picture.blobID)));

		// Copy and paste: the clipboard form holds type, name and content.
		for (DocumentObject ob : back.getObjects()) {
			// Each reloaded object is renamed in place before copying, so the check shows that the
			// name goes through the clipboard form.
			ob.name = "copy";
			DocumentObject pasted = DocumentIO.unserializeClipboardObject(DocumentIO.serializeObjectClipboard(ob));
			// The merge ID is copied before comparing, because the clipboard form does not carry
			// it.
			pasted.objectMergeID = ob.objectMergeID;
			assertEquals(ob, pasted);
		}
		c.shutdown();
	}
}
