/*
 * Runs the desktop client in a second JVM, has a scripted user work through chemistry, image, PDF,
 * script, signature, label and revision jobs there, and checks the single "TEST <job> ..." line
 * each job prints. runJobs starts a private D-Bus session daemon, launches the nested Jobs main
 * with that bus address, and stores the child's output until "TEST done". Each test then looks up
 * its job's line through report. Jobs drives widgets by calling their event handlers through
 * reflection and answers dialogs through QtStandIn.answerer, a callback given each request's kind,
 * asking object and arguments. One test instead runs two mains inside this JVM.
 */
package org.pelretra.labnote.qtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.trolltech.qt.QtStandIn;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPrintDialog;
import com.trolltech.qt.gui.QGraphicsTextItem;
import com.trolltech.qt.gui.QGraphicsPathItem;
import com.trolltech.qt.gui.QPrinter;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTableWidget;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QTextEdit;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImElem;
import org.pelretra.labnote.client.docobject.image.ImElemImage;
import org.pelretra.labnote.client.docobject.chem.DocumentObjectChemSketch;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.table.TableIoCSV;
import org.pelretra.labnote.client.docobject.table.TableIoSettingsCSV;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.labnote.qtclient.docsection.signature.DocSectionSignature;
import org.pelretra.labnote.qtclient.revisions.RevisionTreeView;
import org.pelretra.labnote.qtclient.revisions.WindowRevisionsEditor;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraphNode;
import org.pelretra.labnote.qtclient.lims.barcode.DialogScanQR;
import org.pelretra.labnote.qtclient.lims.barcode.PrintGenericLabelQt;
import org.pelretra.labnote.qtclient.lims.barcode.QLimsLabelDesigner;
import org.pelretra.labnote.qtclient.lims.barcode.ZebraChooseLabelPrinterDialog;
import org.pelretra.labnote.qtclient.lims.barcode.ZebraLabelPrinter;
import org.pelretra.labnote.qtclient.smallutil.QBarcodeReader;
import org.pelretra.labnote.client.lims.objects.LimsLabelDesign;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.apache.pdfbox.rendering.PDFRenderer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.pelretra.labnote.qtclient.docsection.signature.DialogSignMultiple;
import org.pelretra.labnote.qtclient.docsection.table.DocSectionTable;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.qtclient.docsection.chem.ChemView;
import org.pelretra.labnote.qtclient.docsection.chem.ChemViewEditable;
import org.pelretra.labnote.qtclient.docsection.chem.DocSectionChemSketch;
import org.pelretra.labnote.qtclient.docsection.chem.WindowChemEditor;
import org.pelretra.chemistry.core.Atom;
import org.pelretra.labnote.qtclient.docsection.chem.SearchChemWindow;
import org.pelretra.labnote.qtclient.docsection.script.DocSectionScript;
import org.pelretra.labnote.qtclient.docsection.script.LabstoryScriptEditor;
import org.pelretra.labnote.qtclient.docsection.script.ScriptEditorView;
import org.pelretra.labnote.qtclient.docsection.chem.WindowChemInfo;
import stubs.ebi.EbiStandIn;
import org.pelretra.chemistry.io.MDLReader;
import org.pelretra.labnote.client.document.DocumentIO;
import java.io.StringReader;
import org.pelretra.chemistry.core.Bond;
import org.pelretra.chemistry.core.ElementData;
import org.pelretra.chemistry.core.Molecule;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.qtclient.docsection.graphics.DocSectionGraphics;
import org.pelretra.labnote.qtclient.docsection.graphics.GraphicsView;
import org.pelretra.labnote.qtclient.docsection.graphics.GraphicsViewEditable;
import org.pelretra.labnote.qtclient.docsection.graphics.WindowGraphicsEditor;
import org.pelretra.labnote.qtclient.document.DocumentOverviewPane;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.wizard.Wizard;

/** The graphics, chemistry, script, PDF, signature and label jobs, played in one ClientMain (own JVM, own session bus); each test reads its job's report. */
public class QtSectionsTest {
	/**
	 * Used without the JUnit rule machinery, so runJobs creates it and stop deletes it by hand; it
	 * holds the printouts and zebra folders, the work folder and the client's data folder.
	 */
	static final TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * bus is the dbus-daemon process and child the client JVM; stop ends both.
	 */
	static Process bus, child;
	/**
	 * Every output line of the child before "TEST done", with stderr merged in; report scans it
	 * and runJobs writes it to the log.
	 */
	static final List<String> lines = new CopyOnWriteArrayList<String>();

	/**
	 * The bus must start first because its address is passed to the child's environment.
	 */
	@BeforeClass
	public static void runJobs() throws Exception {
		tmp.create();
		// --nofork keeps the daemon a direct child so bus.destroy() ends it, and --print-address=1
		// writes the address to its stdout.
		bus = new ProcessBuilder("dbus-daemon", "--session", "--nofork", "--print-address=1").start();
		// Blocks until the daemon prints its address; that first line is the whole address.
		String address = new BufferedReader(new InputStreamReader(bus.getInputStream())).readLine();
		// Same java binary and classpath, headless; qt.printouts and zebra.labels point into the
		// temp folder and are read back by the jobs through System.getProperty. Jobs takes the
		// temp root as its work folder and passes "-datadir <fresh folder>" on to ClientMain.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"-Djava.security.properties=" + System.getProperty("java.security.properties"), "-Dqt.printouts=" + new File(tmp.getRoot(), "printouts"), "-Dzebra.labels=" + new File(tmp.getRoot(), "zebra"),
				"-cp", System.getProperty("java.class.path"), Jobs.class.getName(), tmp.getRoot().getPath(), "-datadir", tmp.newFolder().getPath())
				.redirectErrorStream(true);
		// Keeps the client on this private bus rather than any session bus of the machine running
		// the tests.
		pb.environment().put("DBUS_SESSION_BUS_ADDRESS", address);
		child = pb.start();
		// Watchdog on a daemon timer: after 300000 ms (five minutes) the child is killed, its
		// stdout closes and the read loop below ends, so a hung job cannot hang the build.
		new java.util.Timer(true).schedule(new java.util.TimerTask() {
			public void run() {
				child.destroyForcibly();
			}
		}, 300000);
		// Stops at end of stream or at the "TEST done" line, which is not stored; since stderr is
		// merged, stack traces land in lines too.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(child.getInputStream()))) {
			for (String l; (l = r.readLine()) != null && !l.equals("TEST done");)
				lines.add(l);
		}
		// The path is relative to the working directory; report's failure message refers to this
		// file.
		java.nio.file.Files.write(new File("target/qt-sections.log").toPath(), lines);
	}

	@AfterClass
	public static void stop() {
		// The child normally exits itself after "TEST done"; forcing covers a child that is still
		// running or stuck.
		child.destroyForcibly();
		bus.destroy();
		tmp.delete();
	}

	/**
	 * Returns the text after "TEST <job> ": 6 + job.length() skips the five characters of "TEST ",
	 * the job name and one space. For "TEST pdf exported true" and job "pdf" it cuts at 9 and
	 * returns "exported true". Only the first matching line counts.
	 */
	static String report(String job) {
		for (String l : lines)
			if (l.startsWith("TEST " + job + " "))
				return l.substring(6 + job.length());
		// With no report, gathers TEST lines, stack frames and exception lines so the failure
		// message shows why the job gave none.
		List<String> reports = new ArrayList<String>();
		for (String l : lines)
			if (l.startsWith("TEST ") || l.startsWith("\tat ") || l.contains("Exception"))
				reports.add(l);
		throw new AssertionError("No report of " + job + " (target/qt-sections.log has all): " + reports);
	}

	@Test
	public void imageSectionDrawsEachKindMovesAndResizesByHandlesAndReopensEqual() {
		// The kinds follow drawing order: rectangle, circle, straight line, freehand line, text,
		// image. So a rectangle is kept as ImElemPolygon and both line tools as ImElemLineSegment.
		// The move of 20,10 matches the drag offset, and 80x40 is the 40x20 picture after its
		// corner handle is dragged by 40,20.
		assertEquals("kinds [ImElemPolygon, ImElemEllipse, ImElemLineSegment, ImElemLineSegment, ImElemText, ImElemImage] text Hello"
				+ " moved 20.0,10.0 resized 80x40 shown true reopened equal true", report("image"));
	}

	@Test
	public void chemicalSketchPlacesAtomsAndBondsSetsElementChargeOrderAndPastesMdl() {
		// Traces the chem job: one click gives a lone carbon, a stroke adds a bonded carbon, the
		// combo choices and a click make the second atom N+, a stroke between the two atoms makes
		// the bond double, and the pasted molfile adds C, C, O. The info part is the first four
		// labels and molecule of the search info window.
		assertEquals("drawn [C] [] then [C, C] [C-C] set [C, N+] [N-C] order [C, N+] [C=N] pasted [C, N+, C, C, O] [C=N, C-C, C-O]"
				+ " reopened [C, N+, C, C, O] [C=N, C-C, C-O] info [Name:, ethanol, ChEBI id:, CHEBI:16236] [C, C, O] [C-C, C-O]", report("chem"));
	}

	@Test
	public void scriptSectionRunsRShowsOutputAndAddsPlotsAsImageSections() {
		// The script prints sum(1, 2, 3) = 6, and its one plot becomes one image section holding
		// one element with a positive width.
		assertEquals("section output 6 images [1 elements, sized true] editor output 6 plot window true", report("script"));
	}

	@Test
	public void signingInTheSectionAndSeveralAtOnceMarksDocumentsSignedAndRefusesEdits() {
		// Expected: the signer shown in the section, the reopened table's button reporting it is
		// signed and read-only, the delete refused with one critical message while the section
		// stays, and both documents signed together with their dialog closed afterwards.
		assertEquals("section shows Ada Lovelace <ada@example.org>, reopened Table (Signed, read-only), delete refused"
				+ " [This section has been signed and can no longer be changed] true, several [signed by Ada Lovelace <ada@example.org>,"
				+ " signed by Ada Lovelace <ada@example.org>] dialog open false", report("signatures"));
	}

	@Test
	public void labelDesignerPrintsItsQrLabelToPdfAndTheZebraStandInAndTheScanReadsIt() {
		// Expected: the preview's QR parses as a record reference, one copy is printed holding
		// both label lines, one Zebra label file is written, and the scan returns the preview's
		// code.
		assertEquals("preview QR true, printed 1 with true, zebra labels 1, scanned true", report("labels"));
	}

	/** The two mains in this JVM: PrintGenericLabelQt writes where label.pdf says, QBarcodeReader reads the QR back from a picture of the page. */
	@Test
	public void genericLabelMainWritesAPdfWhoseQrTheBarcodeReaderMainDecodes() throws Exception {
		// Both files live in the temp folder, which stop deletes.
		File pdf = new File(tmp.getRoot(), "generic.pdf"), png = new File(tmp.getRoot(), "generic.png");
		System.setProperty("label.pdf", pdf.getPath());
		PrintGenericLabelQt.main(new String[0]);
		try (PDDocument d = Loader.loadPDF(pdf)) {
			// Media box sizes are in points; dividing by 72 and multiplying by 25.4 gives
			// millimetres, so a 47 mm wide page is about 133.2 pt and rounds back to 47.
			assertEquals("47x12 mm", Math.round(d.getPage(0).getMediaBox().getWidth() / 72 * 25.4) + "x" + Math.round(d.getPage(0).getMediaBox().getHeight() / 72 * 25.4) + " mm");
			// 254 DPI is 10 pixels per millimetre, so the 47x12 mm page becomes an image of about
			// 470x120 pixels for the reader.
			ImageIO.write(new PDFRenderer(d).renderImageWithDPI(0, 254), "png", png);
		}
		// The open-file prompt gets the rendered PNG, and any request from the QBarcodeReader
		// window is answered by clicking its read and OK buttons.
		QtStandIn.answerer = (kind, asker, info) -> {
			if (kind.equals("getOpenFileName"))
				return png.getPath();
			if (asker instanceof QBarcodeReader) {
				Jobs.click((QObject) asker, "Read image file");
				Jobs.click((QObject) asker, "OK");
			}
			return null;
		};
		// The reader main prints what it decodes to stdout, so stdout is captured for the call and
		// restored in finally, even when main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		System.setOut(new PrintStream(read, true));
		try {
			QBarcodeReader.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] printed = read.toString().trim().split("\n");
		// Only the last printed line is parsed; the whole captured output is the failure message.
		assertTrue(read.toString(), RecordRefQR.parseRecRef(printed[printed.length - 1]) != null);
	}

	@Test
	public void revisionTreeDrawsTheGraphAndAClickedRevisionIsCheckedOut() {
		// Two commits of one document give two nodes, one head, two committer labels and one edge.
		// Clicking the non-head node selects one revision, and checking it out brings back the
		// first title.
		assertEquals("nodes 2 heads 1 drawn with committer 2 edges 1, selected 1, refit true, checked out Revision one", report("revisions"));
	}

	@Test
	public void pdfExportHoldsEachSectionsTextAndPrintingFollowsTheDialog() {
		// A print whose dialog gets no accepting answer writes nothing, so 0 files; the accepted
		// print writes one.
		assertEquals("exported true printed cancelled 0 accepted 1", report("pdf"));
	}

	/** Runs ClientMain and, beside it, a user who does the jobs; args: a work folder, then ClientMain's. */
	public static class Jobs {
		/**
		 * The work folder, the first argument of main; picture files and exported PDFs go here.
		 */
		static File dir;
		/**
		 * Set by newDocument from the first window it opens; pdf, signatures and revisions use it,
		 * so a job that calls newDocument must run before them, as chem does.
		 */
		static Client client;

		/**
		 * ClientMain takes the main thread while a daemon thread plays the user. Each job's name
		 * must be a static no-argument method of Jobs. A failing job prints its trace and a "<job>
		 * failed" line, so its report still fails with the cause. After all jobs, "done" is
		 * printed and System.exit ends the client too.
		 */
		public static void main(String[] a) throws Exception {
			dir = new File(a[0]);
			Thread t = new Thread(() -> {
				try {
					firstStart();
					for (String job : new String[] { "chem", "image", "pdf", "script", "signatures", "labels", "revisions" }) {
						try {
							// invoke wraps a job's exception, so the failure line below reports
							// getCause(), the job's own exception.
							Jobs.class.getDeclaredMethod(job).invoke(null);
						} catch (Throwable e) {
							e.printStackTrace(System.out);
							say(job + " failed " + e.getCause());
						}
						// Resets the answerer so the next job's dialogs are not answered by this
						// job's callback.
						QtStandIn.answerer = (kind, asker, info) -> null;
					}
				} catch (Throwable e) {
					e.printStackTrace(System.out);
				}
				say("done");
				// Ends the client's JVM; the parent has already stopped reading at "TEST done".
				System.exit(0);
			});
			// A daemon thread does not keep the JVM alive by itself if ClientMain returns first.
			t.setDaemon(true);
			t.start();
			ClientMain.main(Arrays.copyOfRange(a, 1, a.length));
		}

		static void firstStart() throws Exception {
			// Polls every 100 ms until ClientMain's startup wizard is registered as a window.
			while (QtStandIn.findWindow(Wizard.class) == null)
				Thread.sleep(100);
			Wizard wiz = QtStandIn.findWindow(Wizard.class);
			gui(() -> {
				click(wiz, "Next");
				click(wiz, "I agree");
				click(wiz, "Next");
				click(wiz, "I am a first-time user and wish to create a profile");
				// The five values fill the page's line edits in the depth-first order all returns;
				// the signer name in later reports comes from this profile.
				List<QLineEdit> fields = all(wiz.getCurPage(), QLineEdit.class);
				String[] values = { "Ada", "Lovelace", "ada@example.org", "Secret-42", "Secret-42" };
				for (int i = 0; i < values.length; i++)
					fields.get(i).setText(values[i]);
				click(wiz, "Next");
				click(wiz, "Finish");
			});
		}

		static void image() throws Exception {
			// A solid red 40x20 picture: inserted as the image element and later counted pixel by
			// pixel in the section's rendering.
			File png = picture(40, 20, 0xff0000);
			DocumentWindow w = newDocument("Image job");
			gui(() -> QtStandIn.find(w, QAction.class, "Image").trigger());
			DocSectionGraphics sec = QtStandIn.find(w, DocSectionGraphics.class, null);
			GraphicsView shown = QtStandIn.find(sec, GraphicsView.class, null);
			// Double-clicking the section's view opens the editor window found next.
			gui(() -> send(shown, "mouseDoubleClickEvent", new QMouseEvent(new QPoint(5, 5), Qt.MouseButton.LeftButton)));
			WindowGraphicsEditor ed = QtStandIn.findWindow(WindowGraphicsEditor.class);
			GraphicsViewEditable v = QtStandIn.find(ed, GraphicsViewEditable.class, null);
			// Text prompts get "Hello", file prompts the picture, and yes/no questions No.
			QtStandIn.answerer = (kind, asker, info) -> kind.equals("getText") ? "Hello"
					: kind.equals("getOpenFileName") ? png.getPath() : kind.equals("question") ? QMessageBox.StandardButton.No : null;
			DocumentObjectImage dob = v.getDocumentObject();
			List<String> kinds = new ArrayList<String>();
			StringBuilder sb = new StringBuilder();
			gui(() -> {
				// A fixed view size keeps the drag coordinates inside the view.
				v.resize(800, 600);
				ed.actionRect();
				drag(v, 100, 100, 200, 160);
				ed.actionCircle();
				drag(v, 300, 300, 340, 320);
				ed.actionStraightLine();
				drag(v, 400, 100, 500, 150);
				ed.actionFreehandLine();
				drag(v, 100, 400, 150, 420, 200, 400, 250, 430);
				ed.actionText();
				// A two-value drag is a click, placing the text at that point.
				drag(v, 600, 500);
				// Takes no drag: the picture comes from the file prompt answered above.
				ed.actionImage();
				for (ImElem e : dob.objects)
					kinds.add(e.getClass().getSimpleName());
				// The fifth element, index 4, is the text placed above.
				sb.append("kinds " + kinds + " text " + ((org.pelretra.labnote.client.docobject.image.ImElemText) dob.objects.get(4)).text);

				ImElemImage im = (ImElemImage) dob.objects.get(5);
				// m02 and m12 are read as the image's x and y offset in the scene, and the move
				// below is measured as their change.
				float x = im.transformation.m02, y = im.transformation.m12;
				ed.actionSelect();
				// The middle of the 40x20 picture is offset + (20, 10): a click there selects it,
				// then a drag from there by 20,10 view pixels moves it. The expected "moved
				// 20.0,10.0" needs a view scale of 1.
				QPoint c = v.mapFromScene(new QPointF(x + 20, y + 10));
				drag(v, c.x(), c.y());
				drag(v, c.x(), c.y(), c.x() + 20, c.y() + 10);
				sb.append(" moved " + (im.transformation.m02 - x) + "," + (im.transformation.m12 - y));
				// The bottom-right corner is offset + (40, 20). Dragging it by 40,20 makes the
				// drawn size 80x40, read as scale times width and height.
				QPoint br = v.mapFromScene(new QPointF(im.transformation.m02 + 40, im.transformation.m12 + 20));
				drag(v, br.x(), br.y(), br.x() + 40, br.y() + 20);
				sb.append(" resized " + Math.round(im.transformation.m00 * im.w) + "x" + Math.round(im.transformation.m11 * im.h));
				ed.close();

				// Renders the section's own scene onto a white 300x300 pixmap and counts pure red
				// pixels; more than 100 means the picture shows in the document view after the
				// editor closes.
				QPixmap pm = new QPixmap(300, 300);
				pm.fill(new QColor(255, 255, 255));
				QPainter p = new QPainter(pm);
				shown.scene().render(p, null, null);
				p.end();
				int red = 0;
				for (int i = 0; i < 300; i++)
					for (int j = 0; j < 300; j++)
						red += pm.toBufferedImage().getRGB(i, j) == 0xffff0000 ? 1 : 0;
				sb.append(" shown " + (red > 100));
			});
			// The reopened document must equal the edited one, so every element kind must survive
			// storing.
			LabstoryDocument reopened = saveAndReopen(w);
			say("image " + sb + " reopened equal " + reopened.equals(w.getDocument()));
		}

		static void pdf() throws Exception {
			// Built directly rather than through the GUI: text, a two-column CSV table, a green
			// picture, an empty chem sketch, a LIMS table declaration with one text attribute, and
			// one inserted record.
			LabstoryDocument doc = new LabstoryDocument(client.getCurrentUserProfile().createNewDocumentInfo());
			doc.info.title = "PDF job";
			DocumentObjectText text = new DocumentObjectText();
			text.text.add(new TextElementString("Cell culture notes"));
			DocumentObjectTable table = new DocumentObjectTable();
			TableIoCSV.importCSV(table, "mass,volume\n1.5,2\n", new TableIoSettingsCSV());
			DocumentObjectImage image = new DocumentObjectImage();
			image.objects.add(image.createImage(doc, picture(40, 20, 0x00ff00), 40, 20, false));
			DocumentObjectLimsTableDeclaration decl = new DocumentObjectLimsTableDeclaration();
			decl.name = "strains";
			LimsAttributeDeclaration name = new LimsAttributeDeclaration();
			name.type = LimsAttributeTypeText.getInstance();
			decl.putAttribute(new LimsAttributeID("name"), name);
			// The record refers to the declaration by this document's id and the table name.
			LimsTableReference ref = new LimsTableReference(new DocumentObjectID(doc.info.documentID, "strains"));
			DocumentObjectLimsInsertRecords insert = new DocumentObjectLimsInsertRecords();
			LimsTableRecord rec = LimsTableRecord.createRecord(ref, decl, null);
			rec.valueTable.put(new LimsAttributeID("name"), new LimsAttributeValueText("alpha"));
			insert.records.add(rec);
			for (DocumentObject ob : new DocumentObject[] { text, table, image, new DocumentObjectChemSketch(), decl, insert })
				doc.addObject(ob);
			// Stored first, then opened from the documents pane like a user would.
			client.storeDocumentLocally(doc);
			DocumentWindow w = open(doc.info.documentID);
			// The signature password prompt gets the profile password.
			QtStandIn.answerer = (kind, asker, info) -> kind.equals("getText") ? "Secret-42" : null;
			gui(() -> {
				QtStandIn.find(w, QAction.class, "Signature").trigger();
				click(QtStandIn.find(w, DocSectionSignature.class, null), "Sign");
			});
			File pdf = new File(dir, "export.pdf");
			// Any file dialog is accepted with the export path.
			QtStandIn.answerer = (kind, asker, info) -> asker instanceof QFileDialog ? saveAs(asker, pdf) : null;
			gui(() -> w.actionExportPDF());
			// Whitespace runs are collapsed so phrases split across PDF text lines still match.
			String got = pdfText(pdf).replaceAll("\\s+", " ");
			List<String> missing = new ArrayList<String>();
			for (String s : new String[] { "Title:PDF job", "Cell culture notes", "mass", "volume", "1.5", "DocumentObjectChemSketch", "Declaration of LIMS table: strains",
					"alpha", "Signed by:Ada Lovelace" })
				if (!got.contains(s))
					missing.add(s);
			// Folder named by the parent through qt.printouts.
			File printouts = new File(System.getProperty("qt.printouts"));
			gui(() -> w.actionPrint());
			// This first print runs while only file dialogs are answered, so it is not accepted;
			// the count should stay 0.
			int cancelled = printouts.exists() ? printouts.list().length : 0;
			// The print dialog now returns Accepted, so the second print should add one file.
			QtStandIn.answerer = (kind, asker, info) -> asker instanceof QPrintDialog ? QDialog.DialogCode.Accepted.value() : null;
			gui(() -> w.actionPrint());
			say("pdf exported " + (missing.isEmpty() ? "true" : missing + " in " + got) + " printed cancelled " + cancelled + " accepted " + printouts.list().length);
		}

		/**
		 * A V2000 molfile: three atoms C, C, O and two single bonds, atom 1 to 2 and 2 to 3,
		 * pasted into the sketch.
		 */
		static final String MDL = "ethanol\n  test\n\n  3  2  0  0  0  0  0  0  0  0999 V2000\n"
				+ "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
				+ "    1.2990    0.7500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
				+ "    2.5980    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
				+ "  1  2  1  0  0  0  0\n  2  3  1  0  0  0  0\nM  END\n";

		/**
		 * Atoms become element symbols with only the sign of a charge, and bonds become "from-to"
		 * with "-" for order 1, "=" for 2 and "#" for any other. The molfile above gives "[C, C,
		 * O] [C-C, C-O]".
		 */
		static String molecule(Molecule m) {
			List<String> atoms = new ArrayList<String>(), bonds = new ArrayList<String>();
			for (Atom a : m.getAtoms())
				atoms.add(ElementData.symbol(a.getElementNum()) + (a.getCharge() == 0 ? "" : a.getCharge() > 0 ? "+" : "-"));
			for (Bond b : m.getBonds())
				bonds.add(ElementData.symbol(b.getFrom().getElementNum()) + (b.getOrder() == 1 ? "-" : b.getOrder() == 2 ? "=" : "#") + ElementData.symbol(b.getTo().getElementNum()));
			return atoms + " " + bonds;
		}

		/** Press at a, release at b (null: a click); ChemView takes the pointer's place from the move before, so the pointer rests at each first. */
		static void stroke(QObject v, QPoint a, QPoint b) {
			// Two moves to the same point leave both the latest move and the one before it at that
			// point.
			for (QPoint p : new QPoint[] { a, a })
				send(v, "mouseMoveEvent", new QMouseEvent(p, Qt.MouseButton.LeftButton));
			send(v, "mousePressEvent", new QMouseEvent(a, Qt.MouseButton.LeftButton));
			for (QPoint p : b == null ? new QPoint[0] : new QPoint[] { b, b })
				send(v, "mouseMoveEvent", new QMouseEvent(p, Qt.MouseButton.LeftButton));
			// With no b, press and release fall on a, making a click.
			send(v, "mouseReleaseEvent", new QMouseEvent(b == null ? a : b, Qt.MouseButton.LeftButton));
		}

		/**
		 * The atom's molecule coordinates go through the view's mapXY into the scene, then into
		 * view pixels, so strokes land on the atom.
		 */
		static QPoint at(ChemView v, Atom a) {
			return v.mapFromScene(v.mapXY(new QPointF(a.getX(), a.getY())));
		}

		static void chem() throws Exception {
			DocumentWindow w = newDocument("Chemistry job");
			gui(() -> QtStandIn.find(w, QAction.class, "Chemical sketch (alpha)").trigger());
			DocSectionChemSketch sec = QtStandIn.find(w, DocSectionChemSketch.class, null);
			gui(() -> send(QtStandIn.find(sec, ChemView.class, null), "mouseDoubleClickEvent", new QMouseEvent(new QPoint(5, 5), Qt.MouseButton.LeftButton)));
			WindowChemEditor ed = QtStandIn.findWindow(WindowChemEditor.class);
			ChemViewEditable v = QtStandIn.find(ed, ChemViewEditable.class, null);
			DocumentObjectChemSketch ob = (DocumentObjectChemSketch) sec.getDocumentObject();
			List<QComboBox> combos = all(ed, QComboBox.class);
			StringBuilder sb = new StringBuilder();
			gui(() -> {
				v.resize(800, 600);
				// A click on empty space places the first atom: the report expects one carbon and
				// no bond.
				drag(v, 300, 300);
				sb.append("drawn " + molecule(ob.mol));
				// A stroke from that atom to empty space adds a second atom bonded to it.
				stroke(v, new QPoint(300, 300), new QPoint(450, 300));
				sb.append(" then " + molecule(ob.mol));
				// Copies the atom list so a1 and a2 stay fixed while the molecule changes.
				List<Atom> atoms = new ArrayList<Atom>(ob.mol.getAtoms());
				Atom a1 = atoms.get(0), a2 = atoms.get(1);
				// Combo choices are set first; the click on a2 that follows applies them, and the
				// report expects that atom to read N+.
				combos.get(0).setCurrentIndex(2);
				combos.get(2).setCurrentIndex(1);
				QPoint p2 = at(v, a2);
				stroke(v, p2, null);
				sb.append(" set " + molecule(ob.mol));
				// Sets the choice, then a stroke between two existing atoms; the report expects
				// the bond between them to become double.
				combos.get(1).setCurrentIndex(1);
				QPoint p1 = at(v, a1), q2 = at(v, a2);
				stroke(v, p1, q2);
				sb.append(" order " + molecule(ob.mol));
				DocumentObjectChemSketch mdl = new DocumentObjectChemSketch();
				mdl.mol = MDLReader.parse(new StringReader(MDL));
				// The clipboard gets a serialized sketch object; paste adds its atoms and bonds to
				// the open sketch.
				QApplication.clipboard().setText(DocumentIO.serializeObjectClipboard(mdl));
				v.paste();
				sb.append(" pasted " + molecule(ob.mol));
				ed.close();
			});
			LabstoryDocument again = saveAndReopen(w);
			// Index 0 is read as the sketch, the only section added to this document.
			sb.append(" reopened " + molecule(((DocumentObjectChemSketch) again.getObjectByIndex(0)).mol));
			// Port 0 lets the system pick a free port; both search services are then pointed at
			// that local server through the URL properties.
			String base = "http://127.0.0.1:" + EbiStandIn.start(0).getAddress().getPort();
			System.setProperty("chebi.url", base + "/chebi/");
			System.setProperty("chembl.url", base + "/chembl/");
			gui(() -> {
				SearchChemWindow search = new SearchChemWindow();
				// Searches for ethanol and opens the info window for the result.
				all(search, QLineEdit.class).get(0).setText("ethanol");
				click(search, "Search");
				click(search, "Info");
				WindowChemInfo info = QtStandIn.findWindow(WindowChemInfo.class);
				List<String> labels = new ArrayList<String>();
				for (QLabel l : all(info, QLabel.class))
					labels.add(l.text());
				// Only the first four labels are reported, with the molecule shown in the info
				// window.
				sb.append(" info " + labels.subList(0, 4) + " " + molecule(QtStandIn.find(info, ChemView.class, null).getObject().mol));
			});
			say("chem " + sb);
		}

		/**
		 * R code: prints sum(x), which is 6, then builds a line plot and shows it.
		 */
		static final String SCRIPT = "x <- c(1, 2, 3); print(sum(x)); p <- labstory.lplot.new(); labstory.lplot.lines(p, x, c(2, 4, 8)); labstory.lplot.show(p)";

		static void script() throws Exception {
			DocumentWindow w = newDocument("Script job");
			StringBuilder sb = new StringBuilder();
			gui(() -> {
				QtStandIn.find(w, QAction.class, "Script / Computation (alpha)").trigger();
				// The private input field is set by reflection, and evalInput runs inside this GUI
				// step so the output and new sections can be read at once.
				DocSectionScript sec = QtStandIn.find(w, DocSectionScript.class, null);
				ScriptEditorView ed = QtStandIn.find(sec, ScriptEditorView.class, null);
				((QTextEdit) field(ed, "tfInput")).setText(SCRIPT);
				sec.evalInput();
				List<String> images = new ArrayList<String>();
				// Every graphics section in the window counts, so the plot must be the only one
				// for the expected "[1 elements, sized true]".
				for (DocSectionGraphics g : all(w, DocSectionGraphics.class))
					images.add(((DocumentObjectImage) g.getDocumentObject()).objects.size() + " elements, sized " + (((DocumentObjectImage) g.getDocumentObject()).boundingBox.getWidth() > 0));
				sb.append("section output " + ((QTextEdit) field(ed, "tfOutput")).toPlainText().trim() + " images " + images);

				// The standalone editor runs the same script; its output field is named editOut,
				// and its plot opens a graphics editor window.
				LabstoryScriptEditor standalone = new LabstoryScriptEditor();
				((QTextEdit) field(standalone, "tfInput")).setText(SCRIPT);
				standalone.evalInput();
				sb.append(" editor output " + ((QTextEdit) field(standalone, "editOut")).toPlainText().trim() + " plot window "
						+ (QtStandIn.findWindow(WindowGraphicsEditor.class) != null));
			});
			say("script " + sb);
		}

		static void signatures() throws Exception {
			DocumentWindow w = newDocument("Signed in its section");
			List<String> errors = new CopyOnWriteArrayList<String>();
			// info[1] is the text argument of a critical message box; it is recorded so the
			// refused delete can be checked.
			QtStandIn.answerer = (kind, asker, info) -> {
				if (kind.equals("critical"))
					errors.add((String) info[1]);
				return kind.equals("getText") ? "Secret-42" : null;
			};
			StringBuilder sb = new StringBuilder();
			gui(() -> {
				// Adds a table and then a signature section, and signs; the table then belongs to
				// a signed document.
				QtStandIn.find(w, QAction.class, "Table").trigger();
				QtStandIn.find(w, QAction.class, "Signature").trigger();
				DocSectionSignature sig = QtStandIn.find(w, DocSectionSignature.class, null);
				click(sig, "Sign");
				// The first line of the section's label names the signer.
				sb.append("section shows " + QtStandIn.find(sig, QLabel.class, null).text().split("\n")[0]);
			});
			// Save and close run as the first step, so the document is reopened from storage and
			// shows its stored signed state.
			DocumentWindow r = open(w.getDocument().info.documentID, () -> {
				assertTrue(w.actionSave());
				w.close();
			});
			gui(() -> {
				DocSectionTable t = QtStandIn.find(r, DocSectionTable.class, null);
				sb.append(", reopened " + QtStandIn.find(t, QPushButton.class, null).text());
				((QAction) field(t.getMenu(), "miDelete")).trigger();
				sb.append(", delete refused " + errors + " " + (QtStandIn.find(r, DocSectionTable.class, null) != null));
				r.close();
			});

			List<DocumentID> ids = new ArrayList<DocumentID>();
			// Two documents are stored without opening them, then signed together from the
			// documents pane.
			for (String title : new String[] { "First of two", "Second of two" }) {
				LabstoryDocument d = new LabstoryDocument(client.getCurrentUserProfile().createNewDocumentInfo());
				d.info.title = title;
				DocumentObjectText text = new DocumentObjectText();
				text.text.add(new TextElementString(title));
				d.addObject(text);
				client.storeDocumentLocally(d);
				ids.add(d.info.documentID);
			}
			selectAndDo(ids, pane -> pane.actionSign());
			// Polls in 100 ms steps until the multi-sign dialog is registered as a window.
			while (QtStandIn.findWindow(DialogSignMultiple.class) == null)
				Thread.sleep(100);
			DialogSignMultiple dia = QtStandIn.findWindow(DialogSignMultiple.class);
			gui(() -> {
				all(dia, QLineEdit.class).get(0).setText("Secret-42");
				click(dia, "Sign");
			});
			List<String> signed = new ArrayList<String>();
			// A document counts as signed only when its last object is a signature and its first
			// object is marked signed.
			for (DocumentID id : ids) {
				LabstoryDocument d = client.getDocument(id);
				DocumentObject last = d.getObjectByIndex(d.getObjectCount() - 1);
				signed.add(last instanceof DocumentObjectSignature && d.getObjectByIndex(0).isSigned ? "signed by " + ((DocumentObjectSignature) last).getAuthor() : "unsigned");
			}
			say("signatures " + sb + ", several " + signed + " dialog open " + dia.isVisible());
		}

		static void labels() throws Exception {
			StringBuilder sb = new StringBuilder();
			File pdf = new File(dir, "labels.pdf");
			String[] code = new String[1];
			// Routes each request by its asker: the designer's preview QR is decoded and a sample
			// printed, the print dialog writes a PDF and is accepted, the Zebra chooser takes its
			// second printer type, and the scan dialog gets the decoded code typed in. code is a
			// one-slot array so the callback can store into it.
			QtStandIn.answerer = (kind, asker, info) -> {
				if (asker instanceof QLimsLabelDesigner) {
					QBarcodeReader r = new QBarcodeReader();
					r.getDecodeText(((QLabel) field(asker, "labelPreview")).pixmap().toBufferedImage());
					code[0] = ((QLineEdit) field(r, "tfCode")).text();
					click((QObject) asker, "Print sample");
				} else if (asker instanceof QPrintDialog) {
					((QPrintDialog) asker).printer().setOutputFileName(pdf.getPath());
					((QPrintDialog) asker).printer().setOutputFormat(QPrinter.OutputFormat.PdfFormat);
					return QDialog.DialogCode.Accepted.value();
				} else if (asker instanceof ZebraChooseLabelPrinterDialog) {
					ZebraChooseLabelPrinterDialog z = (ZebraChooseLabelPrinterDialog) asker;
					z.comboType.setCurrentIndex(1);
					click(z, "OK");
				} else if (asker instanceof DialogScanQR) {
					all((QObject) asker, QLineEdit.class).get(0).setText(code[0]);
					click((QObject) asker, "OK");
				}
				return null;
			};
			gui(() -> {
				// 47x12 mm with two text lines, matching the size checked for the generic label.
				LimsLabelDesign design = new LimsLabelDesign();
				design.width = 47;
				design.height = 12;
				design.lines.add("strain name");
				design.lines.add("genotype");
				LimsTableReference table = LimsTableReference.randomInstance();
				// No parent window and a random table reference; the callback above does all the
				// clicking.
				QLimsLabelDesigner.runDialog(null, table, design);
				sb.append("preview QR " + (RecordRefQR.parseRecRef(code[0]) != null));
				String text = pdfText(pdf);
				sb.append(", printed " + design.parallelCopies + " with " + (text.contains("strain name") && text.contains("genotype")));
				// Each Zebra label is written as a file in the zebra.labels folder, so the file
				// count is the label count.
				ZebraLabelPrinter.test(MainWindow.getInstance());
				sb.append(", zebra labels " + new File(System.getProperty("zebra.labels")).list().length);
				// runDia returns what the scan dialog was given, which must equal the preview's
				// decoded code.
				sb.append(", scanned " + code[0].equals(DialogScanQR.runDia()));
			});
			say("labels " + sb);
		}

		/** Once the documents pane lists these documents, selects their rows and acts on them (in one step: the list is rebuilt now and then). */
		static void selectAndDo(List<DocumentID> ids, java.util.function.Consumer<DocumentOverviewPane> act) throws Exception {
			DocumentOverviewPane pane = QtStandIn.find(MainWindow.getInstance(), DocumentOverviewPane.class, null);
			// The pane's private table; each row's first cell holds its DocumentID as UserRole
			// data.
			QTableWidget list = field(pane, "listDocuments");
			boolean[] done = new boolean[1];
			// Up to 300 tries, 100 ms apart, about 30 seconds; if the documents never all show, it
			// returns without acting.
			for (int tries = 0; !done[0] && tries++ < 300;) {
				Thread.sleep(100);
				gui(() -> {
					// Selecting a null index with ClearAndSelect empties the selection before rows
					// are chosen again.
					list.selectionModel().select(null, new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.ClearAndSelect));
					int found = 0;
					for (int row = 0; row < list.rowCount(); row++)
						if (ids.contains(list.item(row, 0).data(Qt.ItemDataRole.UserRole))) {
							list.selectionModel().select(list.model().index(row, 0), new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.Select,
									QItemSelectionModel.SelectionFlag.Rows));
							found++;
						}
					// Acts only when every id has a row, inside the same GUI step, so the list
					// cannot be rebuilt between selecting and acting.
					if (found == ids.size()) {
						act.accept(pane);
						done[0] = true;
					}
				});
			}
		}

		static void revisions() throws Exception {
			LabstoryDocument d = new LabstoryDocument(client.getCurrentUserProfile().createNewDocumentInfo());
			DocumentID id = d.info.documentID;
			// Each pass stores the title, commits, and reloads the document, giving two revisions
			// in order.
			for (String title : new String[] { "Revision one", "Revision two" }) {
				d.info.title = title;
				client.storeDocumentLocally(d);
				client.commitChangesLocally(id);
				d = client.getDocument(id);
			}
			selectAndDo(Arrays.asList(id), pane -> pane.actionVersionGraph());
			StringBuilder sb = new StringBuilder();
			gui(() -> {
				WindowRevisionsEditor ed = QtStandIn.findWindow(WindowRevisionsEditor.class);
				RevisionTreeView v = QtStandIn.find(ed, RevisionTreeView.class, null);
				int committers = 0, edges = 0;
				// Committer text items and path items are counted in the drawn scene; two commits
				// give two labels and one edge.
				for (Object i : v.scene().items()) {
					committers += i instanceof QGraphicsTextItem && ((QGraphicsTextItem) i).toPlainText().startsWith("Ada Lovelace") ? 1 : 0;
					edges += i instanceof QGraphicsPathItem ? 1 : 0;
				}
				sb.append("nodes " + v.getGraph().nodes().size() + " heads " + v.getGraph().getHeads().size() + " drawn with committer " + committers + " edges " + edges);
				// Clicks each node that is not a head at the middle of its left edge, at x and y
				// plus half its height, to select it.
				for (RevisionGraphNode n : v.getGraph().nodes())
					if (!v.getGraph().getHeads().contains(n.rev.getCurrentRevision())) {
						QPoint p = v.mapFromScene(new QPointF(n.x, n.y + n.height / 2));
						drag(v, p.x(), p.y());
					}
				sb.append(", selected " + v.getSelectedRevisions().size());
				// fitting again after a zoom gives the same scale as the first fit
				double fit = v.transform().map(new QPointF(1, 0)).x();
				v.scale(4, 4);
				v.centerOnAllObjects();
				sb.append(", refit " + (fit > 0 && v.transform().map(new QPointF(1, 0)).x() == fit));
				// Checks out the selected older revision, so the stored title becomes "Revision
				// one".
				ed.actionCheckout();
				sb.append(", checked out " + client.getDocument(id).info.title);
				ed.close();
			});
			say("revisions " + sb);
		}

		/** Opens a stored document from the documents pane. */
		static DocumentWindow open(DocumentID id) throws Exception {
			return open(id, () -> {});
		}

		/** Opens a stored document from the documents pane after a step. */
		static DocumentWindow open(DocumentID id, Step first) throws Exception {
			// Windows are snapshot first so only a DocumentWindow that was not there before
			// counts; polls 100 times at 100 ms, then fails.
			List<Object> before = new ArrayList<Object>(QtStandIn.windows);
			gui(first);
			gui(() -> DocumentOverviewPane.displayDocument(MainWindow.getInstance(), client, id));
			for (int i = 0; i < 100; i++) {
				for (Object o : QtStandIn.windows)
					if (o instanceof DocumentWindow && !before.contains(o))
						return (DocumentWindow) o;
				Thread.sleep(100);
			}
			throw new AssertionError("not opened");
		}

		/** A new document from the documents pane, titled. */
		static DocumentWindow newDocument(String title) throws Exception {
			gui(() -> QtStandIn.find(MainWindow.getInstance(), DocumentOverviewPane.class, null).actionNewDocument());
			// The newest registered window is taken as the new document's window.
			DocumentWindow w = (DocumentWindow) QtStandIn.windows.get(QtStandIn.windows.size() - 1);
			client = w.getClient();
			gui(() -> {
				// The title field sits in the window's private info section.
				QLineEdit t = field(field(w, "secInfo"), "fTitle");
				t.setText(title);
			});
			return w;
		}

		/** Saves, closes and reopens the document from the pane. */
		static LabstoryDocument saveAndReopen(DocumentWindow w) throws Exception {
			DocumentID id = w.getDocument().info.documentID;
			gui(() -> {
				// A save that reports failure fails the job before the document is reopened.
				assertTrue(w.actionSave());
				w.close();
			});
			return open(id).getDocument();
		}

		static File picture(int w, int h, int rgb) throws Exception {
			// A solid-colour RGB image of the given size saved as a PNG in the work folder; each
			// call makes a new file.
			BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < w; x++)
				for (int y = 0; y < h; y++)
					bi.setRGB(x, y, rgb);
			File f = File.createTempFile("pic", ".png", dir);
			ImageIO.write(bi, "png", f);
			return f;
		}

		static String pdfText(File f) throws Exception {
			try (PDDocument d = Loader.loadPDF(f)) {
				return new PDFTextStripper().getText(d);
			}
		}

		/** Press at the first point, move through the others, release at the last. */
		static void drag(QObject v, int... xy) {
			// Takes x,y pairs and needs at least one pair; a single pair is a click, with press
			// and release at the same point.
			send(v, "mousePressEvent", new QMouseEvent(new QPoint(xy[0], xy[1]), Qt.MouseButton.LeftButton));
			for (int i = 2; i < xy.length; i += 2)
				send(v, "mouseMoveEvent", new QMouseEvent(new QPoint(xy[i], xy[i + 1]), Qt.MouseButton.LeftButton));
			send(v, "mouseReleaseEvent", new QMouseEvent(new QPoint(xy[xy.length - 2], xy[xy.length - 1]), Qt.MouseButton.LeftButton));
		}

		/** Delivers an event to a widget's handler, as Qt does. */
		static void send(Object widget, String handler, Object event) {
			// Walks from the runtime class up, so a subclass's handler is found before its
			// parent's; the first one-argument method with that name is called. If none exists
			// nothing happens, and a thrown handler exception is rethrown unchecked with its
			// cause.
			for (Class<?> c = widget.getClass(); c != null; c = c.getSuperclass())
				for (Method m : c.getDeclaredMethods())
					if (m.getName().equals(handler) && m.getParameterCount() == 1) {
						try {
							m.setAccessible(true);
							m.invoke(widget, event);
						} catch (ReflectiveOperationException e) {
							throw new RuntimeException(e.getCause());
						}
						return;
					}
		}

		@SuppressWarnings("unchecked")
		static <T> T field(Object o, String name) {
			// Searches each class up the hierarchy for a declared field of that name, so private
			// fields of superclasses are found; throws AssertionError when no class has it.
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
				try {
					java.lang.reflect.Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return (T) f.get(o);
				} catch (NoSuchFieldException e) {
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			throw new AssertionError(name);
		}

		static void click(QObject root, String text) {
			// Finds the button with that text under root and clicks it.
			QtStandIn.find(root, com.trolltech.qt.gui.QAbstractButton.class, text).click();
		}

		static <T> List<T> all(QObject root, Class<T> c) {
			// Depth-first with root first, so widgets come in tree order; jobs index into this
			// list.
			List<T> l = new ArrayList<T>();
			if (c.isInstance(root))
				l.add(c.cast(root));
			for (QObject o : root.children())
				l.addAll(all(o, c));
			return l;
		}

		/** Accepts a file dialog with the given file. */
		static Object saveAs(Object asker, File f) {
			((QFileDialog) asker).selectFile(f.getPath());
			// Returned as the dialog's result code.
			return QDialog.DialogCode.Accepted.value();
		}

		/**
		 * Lets GUI steps throw checked exceptions.
		 */
		interface Step {
			void run() throws Exception;
		}

		static void gui(Step r) throws Exception {
			// invokeAndWait runs the step on the GUI thread; its throwable is captured there and
			// rethrown on the calling thread, so assertions in a step fail the job.
			Throwable[] e = new Throwable[1];
			QApplication.invokeAndWait(() -> {
				try {
					r.run();
				} catch (Throwable x) {
					e[0] = x;
				}
			});
			if (e[0] instanceof Exception)
				throw (Exception) e[0];
			if (e[0] != null)
				throw (Error) e[0];
		}

		static void say(String s) {
			// The "TEST " prefix is what runJobs and report look for in the child's output.
			System.out.println("TEST " + s);
		}
	}
}
