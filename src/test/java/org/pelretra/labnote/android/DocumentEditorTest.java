/*
 * Drives the document editor under Robolectric through the Ui helpers. Each test starts the main
 * screen, makes a profile and a new document, then works on its sections or its info block as a
 * user would. The first test adds one section of every creatable type, then inserts, moves and
 * deletes sections through context menus and saves through the back key. The second adds an
 * attribute and a tag in the info editor and saves from the menu. closeApp runs after each test.
 */
package org.pelretra.labnote.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.pelretra.labnote.android.Ui.*;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.android.docsection.DocSectionRegistry;
import org.pelretra.labnote.android.docsection.DocSectionType;
import org.pelretra.labnote.android.docsection.info.AddUserAttrActivity;
import org.pelretra.labnote.android.docsection.info.DocSectionInfo;
import org.pelretra.labnote.android.docsection.info.EditInfoActivity;
import org.pelretra.labnote.android.docsection.info.ViewUserEditableAttrList;
import org.pelretra.labnote.android.document.DocumentActivity;
import org.pelretra.labnote.android.document.DocumentHeaderView;
import org.pelretra.labnote.android.document.NewDocumentSectionActivity;
import org.pelretra.labnote.android.main.MainActivity;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.robolectric.RobolectricTestRunner;

/** The document editor: sections added, inserted, moved, deleted; saving and the back key. */
@RunWith(RobolectricTestRunner.class)
public class DocumentEditorTest {
	@After
	public void close() throws Exception {
		closeApp();
	}

	@Test
	public void addInsertMoveDeleteSaveAndBack() throws Exception {
		MainActivity main = startMain();
		profile("Ann", "ann@lab.org");
		DocumentActivity doc = newDocument(main);
		// The first EditText under the sections layout is the title field.
		EditText title = all(doc.findViewById(R.id.linearLayoutDocSections), EditText.class).get(0);
		type(title, "Buffers");

		List<String> names = new ArrayList<String>();
		for (DocSectionType t : DocSectionRegistry.getCreatableTypes()) {
			// Each pass opens the add-content chooser by its label and appends one section; that
			// section is last, and its class must be the widget class registered for the type.
			click(root(doc), doc.getString(R.string.add_content));
			pickSection(doc, t.name);
			names.add(t.name);
			DocSection last = sections(doc).get(sections(doc).size() - 1);
			assertEquals(t.clwidget, last.getClass());
		}
		// The number of creatable types is fixed at eight here, so registering another type makes
		// this assertion fail.
		assertEquals(8, names.size());
		List<DocSection> s = sections(doc);

		// insert a text before the second section, move it down, delete the first one
		contextMenu(doc, s.get(1).frameButton, R.id.menuDocsectionInsertContent);
		pickSection(doc, doc.getString(R.string.obtype_text));
		s = sections(doc);
		assertEquals(9, s.size());
		// Insert puts the new section before the pressed one, at index 1; the test recognises it
		// by comparing its class with section 0's.
		assertEquals(s.get(0).getClass(), s.get(1).getClass());
		contextMenu(doc, s.get(1).frameButton, R.id.menuDocsectionMoveDown);
		// After the move down, index 1 holds what was at index 2.
		assertEquals(s.get(2).getClass(), sections(doc).get(1).getClass());
		contextMenu(doc, sections(doc).get(0).frameButton, R.id.menuDocsectionDelete);
		// Deleting section 0 brings the count back from nine to eight.
		assertEquals(8, sections(doc).size());

		// the back key asks to save; "yes" stores and the list shows the document
		doc.onBackPressed();
		idle();
		answer(AlertDialog.BUTTON_POSITIVE);
		back(doc);
		LinearLayout list = (LinearLayout) main.findViewById(R.id.linearLayoutDocList);
		assertEquals(1, list.getChildCount());
		LabstoryDocument stored = app().client.getDocument(((DocumentHeaderView) list.getChildAt(0)).getID());
		assertEquals("Buffers", stored.info.title);
		// The eight stored objects match the eight sections left after the delete.
		assertEquals(8, stored.getObjects().size());
	}

	@Test
	public void documentInfoTagsAndAttributes() throws Exception {
		MainActivity main = startMain();
		profile("Ann", "ann@lab.org");
		DocumentActivity doc = newDocument(main);
		DocSectionInfo info = all(root(doc), DocSectionInfo.class).get(0);
		type(all(info, EditText.class).get(0), "Buffers");
		click(info, doc.getString(R.string.tagsColon));
		EditInfoActivity edit = next(doc, EditInfoActivity.class);
		Menu menu = new MenuBuilder(edit);
		edit.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// The info editor must add no options-menu items.
		assertEquals("no table commands here", 0, menu.size());
		List<ViewUserEditableAttrList> lists = all(root(edit), ViewUserEditableAttrList.class);

		// a new tag and a new attribute, each created as favourite and picked
		String[] names = { "pH", "buffer" };
		// Index 0 takes pH, which gets a value below, and index 1 takes buffer, which ends up
		// among the tags. Each name is created through the create button and a name dialog, then
		// picked and confirmed before returning.
		for (int i = 0; i < 2; i++) {
			click(lists.get(i), edit.getString(R.string.add));
			AddUserAttrActivity add = next(edit, AddUserAttrActivity.class);
			click(add, R.id.bSelectFromListCreateCreate);
			answer(names[i]);
			pick(root(add), names[i]);
			click(add, R.id.bSelectFromListCreateSelect);
			back(add);
		}
		pick(lists.get(0), "pH");
		EditText value = all(lists.get(0), EditText.class).get(0);
		type(value, "7.4");
		value.onEditorAction(EditorInfo.IME_ACTION_DONE);
		edit.finish();
		back(edit);
		assertEquals("buffer", ((TextView) withText(info, "buffer")).getText());
		assertEquals("pH=7.4", ((TextView) withText(info, "pH=7.4")).getText());

		menu(doc, R.id.menuDocviewSave);
		// Only one document exists, so the first hit of a search with null is the one just saved.
		LabstoryDocument stored = app().client.getDocument(app().client.searchDocuments(null).iterator().next().doc.documentID);
		assertEquals("Buffers", stored.info.title);
		assertEquals("[buffer]", stored.info.tags.toString());
		assertEquals("7.4", stored.info.attributes.get(new AttributeID("pH")));
	}
}
