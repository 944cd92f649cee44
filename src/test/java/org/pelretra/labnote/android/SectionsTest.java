/*
 * Drives the document editor section by section: text, table, signature, script, LIMS declarations
 * and records, unknown content, sound and video. Each is worked through real views, clicks and
 * typing, and the sub-activities each section starts are followed into and back out of. The
 * statically imported Ui helpers start the app, add sections and follow started intents. The
 * helpers here add finer steps: tapping a table cell as a finger would, sending soft-keyboard
 * keys, and writing a recorder's cache file. Most tests end with save, then assert on the stored
 * document objects rather than on the views.
 */
package org.pelretra.labnote.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.pelretra.labnote.android.Ui.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.text.Editable;
import android.text.style.SubscriptSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import java.util.List;
import java.util.function.Consumer;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelretra.labnote.android.docsection.DocSectionUnknown;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.android.docsection.sound.DocSectionSound;
import org.pelretra.labnote.android.docsection.sound.RecordSoundActivity;
import org.pelretra.labnote.android.docsection.video.DocSectionVideo;
import org.pelretra.labnote.android.docsection.video.RecordVideoActivity;
import org.pelretra.labnote.client.docobject.DocumentObjectSound;
import org.pelretra.labnote.client.docobject.DocumentObjectVideo;
import org.pelretra.labnote.android.lims.common.LimsJoincondActivity;
import org.pelretra.labnote.android.lims.common.LimsPrimaryKeyActivity;
import org.pelretra.labnote.android.lims.common.LimsViewSelectTablesActivity;
import org.pelretra.labnote.android.lims.docsection.DocSectionLimsInsertRecord;
import org.pelretra.labnote.android.lims.docsection.DocSectionLimsTableDeclaration;
import org.pelretra.labnote.android.lims.docsection.LimsRecordView;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.android.lims.docsection.LimsAttributeActivity;
import org.pelretra.labnote.android.lims.docsection.LimsAttributeHeaderView;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListActivity;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsForeignKey;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsDeleteRecords;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.docobject.DocumentObjectFile;
import org.pelretra.labnote.client.docobject.DocumentObjectUnknown;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentIO;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.android.docsection.script.DocSectionScript;
import org.pelretra.labnote.android.docsection.signature.DocSectionSignature;
import org.pelretra.labnote.android.docsection.signature.SignDocumentActivity;
import org.pelretra.labnote.android.docsection.table.DocSectionTable;
import org.pelretra.labnote.android.docsection.table.EditTableActivity;
import org.pelretra.labnote.android.docsection.table.EditableTableView;
import org.pelretra.labnote.android.docsection.table.TableView;
import org.pelretra.labnote.android.docsection.text.DocSectionText;
import org.pelretra.labnote.android.docsection.text.EditTextObjectView;
import org.pelretra.labnote.android.docsection.text.EditTextToolbar;
import org.pelretra.labnote.android.document.DocumentActivity;
import org.pelretra.labnote.android.document.DocumentHeaderView;
import org.pelretra.labnote.android.main.MainActivity;
import org.pelretra.labnote.android.smallutil.DateTimeActivity;
import org.pelretra.labnote.android.smallutil.ManualCountActivity;
import org.pelretra.labnote.android.smallutil.MapPositionActivity;
import org.pelretra.labnote.android.smallutil.TimerActivity;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImRect;
import org.pelretra.labnote.client.docobject.script.DocumentObjectScript;
import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.client.android.CaptureActivity;

/** Each kind of section in the document editor, worked through its own views and sub-activities. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SectionsTest {
	@After
	public void close() throws Exception {
		// closeApp runs after every test, including ones that failed part way.
		closeApp();
	}

	/** Saves from the editor's menu and reads the document back from the client's store. */
	static LabstoryDocument save(DocumentActivity doc) throws Exception {
		menu(doc, R.id.menuDocviewSave);
		// The first search result is taken, so the document being edited must be the only one, or
		// the first, in the client's store.
		return app().client.getDocument(app().client.searchDocuments(null).iterator().next().doc.documentID);
	}

	/** Inserts a value through the toolbar's Insert menu at the end of the text. */
	static <T extends android.app.Activity> T insert(DocumentActivity doc, EditTextObjectView view, EditTextToolbar bar, int item, Class<T> cl) {
		// The cursor goes to the end, so each inserted value follows the text already there; the
		// stored element order asserted later depends on this.
		view.setSelection(view.length());
		// The context menu is opened on the first Button found under bTextInsert, and the chosen
		// item starts the sub-activity that next then returns.
		contextMenu(doc, all(bar.findViewById(R.id.bTextInsert), Button.class).get(0), item);
		return next(doc, cl);
	}

	@Test
	public void textWithToolbarAndInsertedValues() throws Exception {
		MainActivity main = startMain();
		profile("Ann", "ann@lab.org");
		DocumentActivity doc = newDocument(main);
		DocSectionText text = addSection(doc, R.string.obtype_text, DocSectionText.class);
		EditTextObjectView view = text.view;
		// Tapping the section gives it focus, which is what makes its toolbar appear among
		// linearLayoutDocSectionToolbars.
		tap(view, 1, 1);
		EditTextToolbar bar = all(doc.findViewById(R.id.linearLayoutDocSectionToolbars), EditTextToolbar.class).get(0);
		assertTrue(bar.isShown());

		view.getText().append("Buffer pH");
		// In "Buffer pH", characters 0 to 6 are "Buffer" (made bold and H1) and 7 to 9 are "pH"
		// (subscript), giving the stored prefix asserted below.
		view.setSelection(0, 6);
		click(bar, R.id.bTextBold);
		contextMenu(doc, bar.findViewById(R.id.bTextSize), R.id.menuTextsizeH1);
		view.setSelection(7, 9);
		click(bar, R.id.bTextSubscript);

		// The time value lands right after (s "pH"), at element index 8: h, b, s, h, b, s, va and
		// s take indexes 0 to 7.
		DateTimeActivity time = insert(doc, view, bar, R.id.edittext_time, DateTimeActivity.class);
		click(time, R.id.bDatetimeOK);
		back(time);
		TimerActivity timer = insert(doc, view, bar, R.id.edittext_duration, TimerActivity.class);
		// Min, then 4 and 5, enter 45 minutes, stored as 45 × 60 × 1000 = 2700000 milliseconds.
		click(timer, R.id.bTimerMin);
		click(timer, R.id.bTimer4);
		click(timer, R.id.bTimer5);
		click(timer, R.id.bTimerOK);
		back(timer);
		CaptureActivity scan = insert(doc, view, bar, R.id.edittext_barcode, CaptureActivity.class);
		// The scan screen is driven by typing the code into its first EditText and pressing its OK
		// button.
		type(all(root(scan), EditText.class).get(0), "LOT-42");
		click(root(scan), "OK");
		back(scan);
		MapPositionActivity map = insert(doc, view, bar, R.id.edittext_mapcoord, MapPositionActivity.class);
		type(map.findViewById(R.id.mappos_latitude), "48.5");
		type(map.findViewById(R.id.mappos_longitude), "9.25");
		((EditText) map.findViewById(R.id.mappos_longitude)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		click(map, R.id.mappos_count1);
		back(map);
		ManualCountActivity count = insert(doc, view, bar, R.id.edittext_manualcount, ManualCountActivity.class);
		// Three clicks on the first counter; the stored text ends with that count, 3.
		for (int i = 0; i < 3; i++)
			click(count, R.id.manualcount_count1);
		click(count, R.id.manualcount_ok);
		back(count);

		// The text section was the first added, so it is object 0 of the saved document.
		DocumentObjectText stored = (DocumentObjectText) save(doc).getObjectByIndex(0);
		String t = stored.text.toString();
		assertTrue(t, t.startsWith("[(h 1), (b true), (s \"Buffer\"), (h 0), (b false), (s \" \"), (va sub), (s \"pH\")"));
		assertTrue(t, t.contains("(value 2700000)") && t.contains("LOT-42") && t.contains("(value (48.5,9.25))") && t.endsWith("(s \"  3 \")]"));
		assertTrue(((TextElementValue) stored.text.get(8)).value instanceof LimsAttributeValueTime);

		// tapping the inserted duration (the first tap puts the cursor in it) opens the timer
		tapText(view, "0:45:00");
		// After the first tap no activity has been started yet.
		assertEquals(null, shadowOf(doc).peekNextStartedActivity());
		tapText(view, "0:45:00");
		TimerActivity shown = next(doc, TimerActivity.class);
		// The reopened timer shows 45 on its minutes button, so the stored 2700000 ms is read back
		// into the dialog.
		assertEquals("45", ((Button) shown.findViewById(R.id.bTimerMin)).getText());
	}

	@Test
	public void textFormatsOnTheMarkedCharacters() throws Exception {
		MainActivity main = startMain();
		profile("Ann", "ann@lab.org");
		DocumentActivity doc = newDocument(main);
		EditTextObjectView water = addSection(doc, R.string.obtype_text, DocSectionText.class).view;
		EditTextObjectView time = addSection(doc, R.string.obtype_text, DocSectionText.class).view;
		tap(water, 1, 1);
		// The toolbar is found once while the first section has focus and is used again after
		// focus moves to the second; the stored second object shows the size change landed there.
		EditTextToolbar bar = all(doc.findViewById(R.id.linearLayoutDocSectionToolbars), EditTextToolbar.class).get(0);
		water.getText().append("H2O and CO2");
		// In "H2O and CO2", range 1 to 2 is the first '2' and 10 to 11 the last, so exactly those
		// two characters become subscript.
		water.setSelection(1, 2);
		click(bar, R.id.bTextSubscript);
		water.setSelection(10, 11);
		click(bar, R.id.bTextSubscript);
		tap(time, 1, 1);
		time.getText().append(" 1 h");
		// The appended text is " 1 h"; range 1 to 4 is "1 h", made H1 while the leading space
		// keeps the default size.
		time.setSelection(1, 4);
		contextMenu(doc, bar.findViewById(R.id.bTextSize), R.id.menuTextsizeH1);

		LabstoryDocument stored = save(doc);
		// After each subscript the run returns to (va middle), so only the marked characters carry
		// (va sub).
		assertEquals("[(s \"H\"), (va sub), (s \"2\"), (va middle), (s \"O and CO\"), (va sub), (s \"2\")]", ((DocumentObjectText) stored.getObjectByIndex(0)).text.toString());
		assertEquals("[(s \" \"), (h 1), (s \"1 h\")]", ((DocumentObjectText) stored.getObjectByIndex(1)).text.toString());

		Editable opened = ((DocSectionText) sections(reopen(main, doc)).get(0)).view.getText();
		String shown = "";
		for (SubscriptSpan sub : opened.getSpans(0, opened.length(), SubscriptSpan.class))
			shown += "[" + opened.getSpanStart(sub) + "," + opened.getSpanEnd(sub) + ")";
		// The reopened text has subscript spans at the same ranges that were selected, so
		// formatting survives save and load.
		assertEquals("[1,2)[10,11)", shown);
	}

	/** Closes the saved document and opens it again from the document list. */
	static DocumentActivity reopen(MainActivity main, DocumentActivity doc) {
		// Back on the editor, then back(doc) before returning to the list.
		doc.onBackPressed();
		back(doc);
		// The first DocumentHeaderView is clicked, so the saved document must be first in the
		// list.
		click(all(main.findViewById(R.id.linearLayoutDocList), DocumentHeaderView.class).get(0));
		return next(main, DocumentActivity.class);
	}

	/** Touches the table here, as shown on the screen. */
	static void touch(TableView table, float x, float y) {
		// The table is drawn once into a bitmap of its own size before the touch; a width or
		// height of 0 would make createBitmap throw.
		table.draw(new Canvas(Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, form one tap; both use meta state 0.
		table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		table.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the table where it shows this cell (-1 is the header), found as a finger would. */
	static void tapCell(TableView table, int row, int col) {
		// Starts with a touch near the top-left corner before scanning.
		touch(table, 2, 2);
		int y = 0, x = 0;
		// Scans down the left edge (x = 2) in 8-pixel steps until the selection's fromRow equals
		// row, then across that y in 8-pixel steps until fromCol equals col. A row or column
		// narrower than 8 pixels can be stepped over. If no row matches, y ends at the table's
		// height and the column scan fails too.
		for (; y < table.getHeight(); y += 8) {
			touch(table, 2, y);
			if (table.getSelection() != null && table.getSelection().fromRow == row)
				break;
		}
		for (; x < table.getWidth(); x += 8) {
			touch(table, x, y);
			if (table.getSelection() != null && table.getSelection().fromCol == col) {
				// Idling before returning lets work posted by the selection run before the caller
				// types into the input field.
				idle();
				return;
			}
		}
		throw new AssertionError("cell " + row + "," + col + " not shown");
	}

	@Test
	public void tableCellsRowsAndColumns() throws Exception {
		MainActivity main = startMain();
		profile("Ann", "ann@lab.org");
		DocumentActivity doc = newDocument(main);
		DocSectionTable section = addSection(doc, R.string.obtype_table, DocSectionTable.class);
		type(section.findViewById(R.id.docsectionTableName), "Weights");
		click(all(section, TableView.class).get(0));
		EditTableActivity edit = next(doc, EditTableActivity.class);
		EditableTableView table = (EditableTableView) edit.findViewById(R.id.edittableview2);
		EditText field = (EditText) edit.findViewById(R.id.edittableInputField);

		// The first cell gets 5.5 and the header of column 2 gets mass; tapping the cell again
		// checks the field is reloaded from the cell, not kept from the last typing.
		tapCell(table, 0, 1);
		type(field, "5.5");
		tapCell(table, -1, 2);
		type(field, "mass");
		tapCell(table, 0, 1);
		assertEquals("the field shows the tapped cell", "5.5", field.getText().toString());

		// Two columns are inserted before the selected column 1, so 5.5 moves from column 1 to 3
		// and mass from 2 to 4; the stored 5 columns mean the table began with 3.
		menu(edit, R.id.menuEdittableInsertColumnBefore);
		answer("2");
		// One row is inserted after row 0; deleting row 2 afterwards leaves the 2 rows stored, so
		// the table began with 2.
		menu(edit, R.id.menuEdittableInsertRowAfter);
		answer("1");
		tapCell(table, 2, 0);
		menu(edit, R.id.menuEdittableDeleteRow);
		tapCell(table, 1, 4);
		// The barcode goes into cell (1, 4), in the inserted row, and is stored there as LOT-7.
		contextMenu(edit, all(edit.findViewById(R.id.edittableInsert), Button.class).get(0), R.id.edittext_barcode);
		CaptureActivity scan = next(edit, CaptureActivity.class);
		type(all(root(scan), EditText.class).get(0), "LOT-7");
		click(root(scan), "OK");
		back(scan);
		// The table editor is finished explicitly, then the test steps back to the document.
		edit.finish();
		back(edit);

		DocumentObjectTable stored = (DocumentObjectTable) save(doc).getObjectByIndex(0);
		assertEquals("Weights", stored.name);
		assertEquals(2, stored.getNumRows());
		assertEquals(5, stored.getNumColumns());
		assertEquals("5.5", stored.getData(0, 3).toString());
		assertEquals("mass", stored.getColName(4));
		assertEquals("LOT-7", stored.getData(1, 4).toString());
	}

	@Test
	public void signatureSectionAndSignMenu() throws Exception {
		MainActivity main = startMain();
		profile("Ann", "ann@lab.org");
		DocumentActivity doc = newDocument(main);
		DocSectionText text = addSection(doc, R.string.obtype_text, DocSectionText.class);
		text.view.setText("weighed 5 g");
		DocSectionSignature sig = addSection(doc, R.string.obtype_signature, DocSectionSignature.class);
		// The sign button is found by its text, sign.
		click(sig, doc.getString(R.string.sign));
		SignDocumentActivity sign = next(doc, SignDocumentActivity.class);
		// The profile field is filled from the profile made at the start of the test.
		assertEquals("Ann <ann@lab.org>", ((EditText) sign.findViewById(R.id.tfSignDocProfile)).getText().toString());
		type(sign.findViewById(R.id.tfSignDocPassword), "wrong");
		click(sign, R.id.bSignDocument);
		// A wrong password only shows the err_wrong_password toast; the sign activity stays open
		// for the second try.
		assertEquals(sign.getString(R.string.err_wrong_password), ShadowToast.getTextOfLatestToast());
		type(sign.findViewById(R.id.tfSignDocPassword), "secret");
		click(sign, R.id.bSignDocument);
		back(sign);
		LabstoryDocument stored = save(doc);
		// The signature is object 1, after the text, and verifies against the document as stored
		// through the client.
		assertTrue(((DocumentObjectSignature) stored.getObjectByIndex(1)).verifySignature(app().client, stored));

		// opened again (a second open document) and signed from the menu
		doc = reopen(main, doc);
		// After reopening, the sections are text, signature and the new text, so signing from the
		// menu adds a signature section at index 3.
		text = addSection(doc, R.string.obtype_text, DocSectionText.class);
		text.view.setText("weighed 6 g");
		menu(doc, R.id.menuDocviewSign);
		sign = next(doc, SignDocumentActivity.class);
		type(sign.findViewById(R.id.tfSignDocPassword), "secret");
		click(sign, R.id.bSignDocument);
		back(sign);
		assertEquals(DocSectionSignature.class, sections(doc).get(3).getClass());
		stored = save(doc);
		// The text typed after reopening is stored as object 2, and the signature at 3 verifies
		// over the document that includes it.
		assertEquals("[(s \"weighed 6 g\")]", ((DocumentObjectText) stored.getObjectByIndex(2)).text.toString());
		assertTrue(((DocumentObjectSignature) stored.getObjectByIndex(3)).verifySignature(app().client, stored));
	}

	@Test
	public void scriptRunsWithOutputAndPlot() throws Exception {
		MainActivity main = startMain();
		profile("Ann", "ann@lab.org");
		DocumentActivity doc = newDocument(main);
		DocSectionScript script = addSection(doc, R.string.obtype_script, DocSectionScript.class);
		// frameTitle is private in FramedLayoutWithButton, so it is read by reflection;
		// setAccessible is needed before get.
		java.lang.reflect.Field title = org.pelretra.labnote.android.util.FramedLayoutWithButton.class.getDeclaredField("frameTitle");
		title.setAccessible(true);
		assertEquals("the title bar shows", doc.getString(R.string.obtype_script), title.get(script));
		tap(script.view, 1, 1);
		// sum of 1, 2 and 3 prints 6; the plot draws x against 2, 4 and 8.
		type(script.view, "x <- c(1, 2, 3); print(sum(x)); p <- labstory.lplot.new(); labstory.lplot.lines(p, x, c(2, 4, 8)); labstory.lplot.show(p)");
		click(doc.findViewById(R.id.linearLayoutDocSectionToolbars), R.id.docsection_script_toolbar_run);
		// The run fills the output view with the printed result, 6.
		assertEquals("Output: \n6\n", ((TextView) script.findViewById(R.id.docsectionScriptOutput)).getText().toString());
		// The plot appears as section 1 and is shown by DocSectionUnknown, while the stored object
		// is a DocumentObjectImage.
		assertEquals(DocSectionUnknown.class, sections(doc).get(1).getClass());

		LabstoryDocument stored = save(doc);
		assertEquals(script.view.getText().toString(), ((DocumentObjectScript) stored.getObjectByIndex(0)).script);
		ImRect box = ((DocumentObjectImage) stored.getObjectByIndex(1)).boundingBox;
		// x runs over 1 to 3, and y over 2 to 8 with its sign flipped, so the box is 1, -8, 3, -2.
		assertEquals("the plot's box is its line's extent", "1.0 -8.0 3.0 -2.0", box.x1 + " " + box.y1 + " " + box.x2 + " " + box.y2);
	}

	/** A new attribute through LimsAttributeActivity; the given check boxes ticked. */
	static void addAttribute(DocumentActivity doc, DocSectionLimsTableDeclaration decl, String id, String name, String type, int... checks) {
		click(decl, R.id.bLimsTableDeclAddAttribute);
		LimsAttributeActivity a = next(doc, LimsAttributeActivity.class);
		type(a.findViewById(R.id.tfLimsAttrID), id);
		type(a.findViewById(R.id.tfLimsAttrLongname), name);
		Spinner sp = (Spinner) a.findViewById(R.id.spLimsAttrType);
		// The spinner entry equal to type is selected; if none matches the spinner keeps its
		// default, and if several match the last one wins.
		for (int i = 0; i < sp.getCount(); i++)
			if (sp.getItemAtPosition(i).equals(type))
				sp.setSelection(i);
		for (int c : checks)
			a.findViewById(c).performClick(); // a check box, with no click listener of its own
		click(a, R.id.bLimsAttrOk);
		back(a);
	}

	/** Picks one row in a SelectFromListActivity or LimsViewSelectTablesActivity and confirms. */
	static void choose(android.app.Activity list, String text) {
		// The row showing text is picked, then bSelectFromList confirms it; both list activities
		// must have a button with that id.
		pick(root(list), text);
		click(list, R.id.bSelectFromList);
		back(list);
	}

	@Test
	public void limsTableDeclarationsAndRecords() throws Exception {
		MainActivity main = startMain();
		profile("Ann", "ann@lab.org");
		DocumentActivity doc = newDocument(main);
		DocSectionLimsTableDeclaration sample = addSection(doc, R.string.obtype_lims_tabledeclaration, DocSectionLimsTableDeclaration.class);
		type(sample.findViewById(R.id.tfLimsTableDeclName), "sample");
		addAttribute(doc, sample, "id", "Sample id", "Integer");
		addAttribute(doc, sample, "note", "Note", "Text");
		addAttribute(doc, sample, "name", "Name", "Text");
		List<LimsAttributeHeaderView> attrs = all(sample, LimsAttributeHeaderView.class);
		// Header 2 is name; moving it up gives id, name, note.
		contextMenu(doc, attrs.get(2), R.id.menuLimsTableDeclMoveAttributeUp);
		// The headers are looked up again after the move; index 2 is now note, which is deleted,
		// leaving the [id, name] asserted later.
		contextMenu(doc, all(sample, LimsAttributeHeaderView.class).get(2), R.id.menuLimsTableDeclDeleteAttribute);
		click(sample, R.id.bLimsTableDeclAddPrimaryKey);
		LimsPrimaryKeyActivity pk = next(doc, LimsPrimaryKeyActivity.class);
		click(pk, R.id.bLimsTableDeclPrimarykeyAdd);
		// The primary key gets the id attribute, stored as [id].
		choose(next(pk, SelectFromListActivity.class), "id");
		click(pk, R.id.bLimsTableDeclPrimarykeyOK);
		back(pk);

		DocSectionLimsTableDeclaration aliquot = addSection(doc, R.string.obtype_lims_tabledeclaration, DocSectionLimsTableDeclaration.class);
		type(aliquot.findViewById(R.id.tfLimsTableDeclName), "aliquot");
		addAttribute(doc, aliquot, "sample", "Of sample", "Integer");
		addAttribute(doc, aliquot, "volume", "Volume", "Decimal");
		// The document is saved before the foreign key is edited; the later save replaces this
		// result.
		LabstoryDocument stored = save(doc);
		click(aliquot, R.id.bLimsTableDeclAddForeignKey);
		LimsJoincondActivity fk = next(doc, LimsJoincondActivity.class);
		click(fk, R.id.bLimsJoinconditionToTable);
		choose(next(fk, LimsViewSelectTablesActivity.class), "sample");
		click(fk, R.id.bLimsJoinconditionAdd);
		// The join condition's row is looked up again after each choice; child 0 takes aliquot's
		// sample and child 1 the referenced id, stored as {sample=id}.
		TableRow row = (TableRow) ((TableLayout) fk.findViewById(R.id.layoutLimsJoincondition)).getChildAt(0);
		click(row.getChildAt(0));
		choose(next(fk, SelectFromListActivity.class), "sample");
		row = (TableRow) ((TableLayout) fk.findViewById(R.id.layoutLimsJoincondition)).getChildAt(0);
		click(row.getChildAt(1));
		choose(next(fk, SelectFromListActivity.class), "id");
		click(fk, R.id.bLimsJoinconditionOK);
		back(fk);

		stored = save(doc);
		DocumentObjectLimsTableDeclaration s = (DocumentObjectLimsTableDeclaration) stored.getObjectByIndex(0);
		assertEquals("sample", s.name);
		assertEquals("[id, name]", s.getAttributeList().toString());
		assertEquals(LimsAttributeTypeInteger.getInstance(), s.getAttribute(new LimsAttributeID("id")).type);
		assertEquals("[id]", s.primaryKeys.iterator().next().getFromKeys().toString());
		DocumentObjectLimsTableDeclaration a = (DocumentObjectLimsTableDeclaration) stored.getObjectByIndex(1);
		LimsForeignKey key = a.foreignKeys.iterator().next();
		assertEquals("sample", key.getReferencedTable().getObjectName().toString());
		assertEquals("{sample=id}", key.getKeyMap().toString());

		// records: a sample with an aliquot as its child (the key pushed down), a second sample removed
		DocSectionLimsInsertRecord records = addSection(doc, R.string.obtype_lims_insertrecord, DocSectionLimsInsertRecord.class);
		click(records, doc.getString(R.string.lims_add_record));
		choose(next(doc, LimsViewSelectTablesActivity.class), "sample");
		LimsRecordView rec = all(records, LimsRecordView.class).get(0);
		// The fields follow the attribute order, id then name, giving {id=7, name=S7}.
		type(all(rec, EditText.class).get(0), "7");
		type(all(rec, EditText.class).get(1), "S7");
		click(rec, doc.getString(R.string.lims_add_child_record));
		choose(next(doc, LimsViewSelectTablesActivity.class), "aliquot");
		LimsRecordView child = all(records, LimsRecordView.class).get(1);
		// The aliquot child shows only volume; its sample value is taken from the parent's id, so
		// the stored child is {sample=7, volume=2.5}.
		assertEquals("the key is hidden in the child", 1, all(child, EditText.class).size());
		type(all(child, EditText.class).get(0), "2.5");
		// a second child, removed again
		click(rec, doc.getString(R.string.lims_add_child_record));
		choose(next(doc, LimsViewSelectTablesActivity.class), "aliquot");
		// Record views are counted across the section: sample, first aliquot, then the new aliquot
		// at index 2, which is deleted after confirming the dialog.
		click(all(records, LimsRecordView.class).get(2), doc.getString(R.string.delete));
		answer(AlertDialog.BUTTON_POSITIVE);
		click(records, doc.getString(R.string.lims_add_record));
		choose(next(doc, LimsViewSelectTablesActivity.class), "sample");
		// Once the extra aliquot is gone, the new sample record is again at index 2 and is
		// deleted, leaving one record with one child.
		click(all(records, LimsRecordView.class).get(2), doc.getString(R.string.delete));
		answer(AlertDialog.BUTTON_POSITIVE);

		DocumentObjectLimsInsertRecords ins = (DocumentObjectLimsInsertRecords) save(doc).getObjectByIndex(2);
		assertEquals(1, ins.records.size());
		LimsTableRecord r = ins.records.get(0);
		assertEquals("{id=7, name=S7}", r.valueTable.toString());
		assertEquals(1, r.subrecord.size());
		assertEquals("{sample=7, volume=2.5}", r.subrecord.get(0).valueTable.toString());
	}

	/** Keys of the soft keyboard after the text shown: each character committed, '\b' a backspace. */
	static void keys(EditText field, String text) {
		// The cursor goes to the end, so each commitText appends and each deleteSurroundingText(1,
		// 0) removes the character before it.
		field.setSelection(field.length());
		InputConnection ic = field.onCreateInputConnection(new EditorInfo());
		for (char c : text.toCharArray())
			if (c == '\b')
				ic.deleteSurroundingText(1, 0);
			else
				ic.commitText("" + c, 1);
		idle();
	}

	/** A table declared with the attributes declare adds and saved, then an insert-records section with one new record of it. */
	static DocSectionLimsInsertRecord newRecord(DocumentActivity doc, String table, Consumer<DocSectionLimsTableDeclaration> declare) throws Exception {
		DocSectionLimsTableDeclaration decl = addSection(doc, R.string.obtype_lims_tabledeclaration, DocSectionLimsTableDeclaration.class);
		type(decl.findViewById(R.id.tfLimsTableDeclName), table);
		declare.accept(decl);
		// The declaration is saved before the records section is added; the chooser at the end
		// then picks the table by its name.
		save(doc);
		DocSectionLimsInsertRecord records = addSection(doc, R.string.obtype_lims_insertrecord, DocSectionLimsInsertRecord.class);
		click(records, doc.getString(R.string.lims_add_record));
		choose(next(doc, LimsViewSelectTablesActivity.class), table);
		return records;
	}

	@Test
	public void limsNumbersRetypedAndDecimalTyped() throws Exception {
		MainActivity main = startMain();
		profile("Ann", "ann@lab.org");
		DocumentActivity doc = newDocument(main);
		DocSectionLimsInsertRecord records = newRecord(doc, "vial", vial -> {
			addAttribute(doc, vial, "count", "Count", "Integer");
			addAttribute(doc, vial, "volume", "Volume", "Decimal");
		});
		List<EditText> fields = all(records, EditText.class);
		// After the 0 is deleted, 500 is typed and three backspaces empty the field again before
		// 42, so the number is retyped through an empty field.
		keys(fields.get(0), "\b500\b\b\b42"); // the new record's 0 deleted first
		// The decimal field also has one character deleted before 2.5 is typed.
		keys(fields.get(1), "\b2.5");

		LimsTableRecord r = ((DocumentObjectLimsInsertRecords) save(doc).getObjectByIndex(1)).records.get(0);
		assertEquals("{count=42, volume=2.5}", r.valueTable.toString());

		// Section 0 is the declaration, so the reopened record fields are in section 1.
		fields = all(sections(reopen(main, doc)).get(1), EditText.class);
		assertEquals("42 2.5", fields.get(0).getText() + " " + fields.get(1).getText());
	}

	@Test
	public void limsCodeScannedIntoIntegerAttribute() throws Exception {
		MainActivity main = startMain();
		profile("Ann", "ann@lab.org");
		DocumentActivity doc = newDocument(main);
		// The attribute is declared with the barcode check box ticked.
		DocSectionLimsInsertRecord records = newRecord(doc, "tube", tube -> addAttribute(doc, tube, "code", "Code", "Integer", R.id.cbLimsAttrIsBarcode));
		// The records section's first ImageButton opens the scanner.
		click(all(records, ImageButton.class).get(0));
		CaptureActivity scan = next(doc, CaptureActivity.class);
		type(all(root(scan), EditText.class).get(0), "17");
		click(root(scan), "OK");
		back(scan);

		LimsTableRecord r = ((DocumentObjectLimsInsertRecords) save(doc).getObjectByIndex(1)).records.get(0);
		// The scanned text 17 is stored as an integer value, not as text.
		assertEquals(new LimsAttributeValueInteger(17), r.valueTable.get(new LimsAttributeID("code")));
	}

	@Test
	public void unknownContentAndDeletedRecordsShownAndKept() throws Exception {
		MainActivity main = startMain();
		AuthorProfile ann = profile("Ann", "ann@lab.org");
		// The document is built directly, stored locally and found through the list's refresh,
		// without going through the editor.
		LabstoryDocument d = new LabstoryDocument(ann.createNewDocumentInfo());
		DocumentObject sketch = DocumentObject.getClassInstanceForType("chemdraw");
		// chemdraw has no class of its own in the editor; its tuple must come back unchanged after
		// the save.
		sketch.fromTuple(new TupleFormat("content", "molecule", "C6H6"));
		d.addObject(sketch);
		d.addObject(new DocumentObjectFile());
		DocumentObjectLimsDeleteRecords deleted = new DocumentObjectLimsDeleteRecords();
		deleted.delete(new LimsRecordReference(new DocumentID("ann@lab.org-1"), 3));
		d.addObject(deleted);
		app().client.storeDocumentLocally(d);
		menu(main, R.id.menuRefreshDoclist);
		click(all(main.findViewById(R.id.linearLayoutDocList), DocumentHeaderView.class).get(0));
		DocumentActivity doc = next(main, DocumentActivity.class);

		List<DocSection> s = sections(doc);
		assertEquals(DocSectionUnknown.class, s.get(0).getClass());
		withText(s.get(1), "Content of type DocumentObjectFile not supported in this editor");
		withText(s.get(2), "ann@lab.org-1.3,");
		// A new text section is added as object 3 before saving; object 0 is still checked to be
		// unchanged.
		DocSectionText text = addSection(doc, R.string.obtype_text, DocSectionText.class);
		text.view.setText("noted");
		LabstoryDocument stored = save(doc);
		assertEquals("chemdraw", ((DocumentObjectUnknown) stored.getObjectByIndex(0)).type);
		assertEquals(DocumentIO.tfForObject(sketch).toString(), DocumentIO.tfForObject(stored.getObjectByIndex(0)).toString());
	}

	/** The file the recorder of this activity writes (made when recording starts), filled as the device would. */
	static void recorded(android.app.Activity rec, String prefix, String content) throws Exception {
		// Only files that already exist are written, so this must run after recording has started;
		// every file whose name starts with prefix gets the content. listFiles returns null if the
		// cache directory is missing.
		for (File f : rec.getCacheDir().listFiles())
			if (f.getName().startsWith(prefix))
				Files.write(f.toPath(), content.getBytes());
	}

	/** Opens (taps) a file shown by FilechooserActivity, or saves under a typed name. */
	static void chooseFile(FilechooserActivity chooser, String name, boolean save) {
		// To save, a name is typed into the first EditText and OK pressed; to open, the shown
		// entry with that name is clicked.
		if (save) {
			type(all(root(chooser), EditText.class).get(0), name);
			click(root(chooser), chooser.getString(R.string.ok));
		} else
			click(root(chooser), name);
		back(chooser);
	}

	static String read(File f) throws Exception {
		// Uses the platform's default charset.
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void soundRecordPlayImportExport() throws Exception {
		final List<MediaPlayer> players = new java.util.ArrayList<MediaPlayer>();
		// Every data source reports 1000 ms of media with no preparation delay, and each
		// MediaPlayer created is collected so playback can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MainActivity main = startMain();
		profile("Ann", "ann@lab.org");
		DocumentActivity doc = newDocument(main);
		DocSectionSound sound = addSection(doc, R.string.obtype_sound, DocSectionSound.class);
		click(sound, R.id.docsectionSoundPlay);
		// Before anything is recorded, Play only shows a toast.
		assertEquals("Nothing to play", ShadowToast.getTextOfLatestToast());

		click(sound, R.id.docsectionSoundRecord);
		RecordSoundActivity rec = next(doc, RecordSoundActivity.class);
		click(root(rec), rec.getString(R.string.start));
		// The recorder's file is filled between start and stop.
		recorded(rec, "sound", "chirp");
		click(root(rec), rec.getString(R.string.stop));
		back(rec);
		click(sound, R.id.docsectionSoundPlay);
		assertTrue(players.get(0).isPlaying());
		// Advancing the clock 1100 ms, past the 1000 ms duration, lets playback reach its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse("played to its end", players.get(0).isPlaying());

		File dir = Environment.getExternalStorageDirectory();
		Files.write(new File(dir, "birds.ogg").toPath(), "tweet".getBytes());
		// The imported birds.ogg replaces the recording, so its export and the stored object both
		// hold tweet.
		click(sound, R.id.docsectionSoundUpload);
		chooseFile(next(doc, FilechooserActivity.class), "birds.ogg", false);
		click(sound, R.id.docsectionSoundDownload);
		chooseFile(next(doc, FilechooserActivity.class), "out.ogg", true);
		assertEquals("tweet", read(new File(dir, "out.ogg")));
		LabstoryDocument stored = save(doc);
		File back = File.createTempFile("sound", "");
		((DocumentObjectSound) stored.getObjectByIndex(0)).downloadFile(stored, back);
		assertEquals("tweet", read(back));
	}

	@Test
	public void videoRecordPlayImportExport() throws Exception {
		MainActivity main = startMain();
		profile("Ann", "ann@lab.org");
		DocumentActivity doc = newDocument(main);
		DocSectionVideo video = addSection(doc, R.string.obtype_video, DocSectionVideo.class);
		type(video.findViewById(R.id.docsectionVideoDesc), "stirring");
		click(video, R.id.docsectionVideoRecord);
		RecordVideoActivity rec = next(doc, RecordVideoActivity.class);
		// The same button starts and then stops the recording.
		click(rec, R.id.recordvideo_start);
		recorded(rec, "video", "frames");
		click(rec, R.id.recordvideo_start);
		back(rec);

		click(video, R.id.docsectionVideoPlay);
		// Play hands the video to another app through an ACTION_VIEW intent of type video/mp4,
		// whose data path is the recorded file.
		Intent view = shadowOf(doc).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		assertEquals("frames", read(new File(view.getData().getPath())));

		File dir = Environment.getExternalStorageDirectory();
		Files.write(new File(dir, "stir.mp4").toPath(), "more frames".getBytes());
		click(video, R.id.docsectionVideoUpload);
		chooseFile(next(doc, FilechooserActivity.class), "stir.mp4", false);
		click(video, R.id.docsectionVideoDownload);
		chooseFile(next(doc, FilechooserActivity.class), "out.mp4", true);
		// The export holds the imported file, not the recorded frames.
		assertEquals("more frames", read(new File(dir, "out.mp4")));
		LabstoryDocument stored = save(doc);
		// The typed description is kept in the stored video object.
		assertEquals("stirring", ((DocumentObjectVideo) stored.getObjectByIndex(0)).description);
	}
}
