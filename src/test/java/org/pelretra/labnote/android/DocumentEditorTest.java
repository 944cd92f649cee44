package org.pelretra.labnote.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.pelretra.labnote.android.Ui.*;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.android.docsection.DocSectionRegistry;
import org.pelretra.labnote.android.docsection.DocSectionType;
import org.pelretra.labnote.android.docsection.info.DocSectionInfo;
import org.pelretra.labnote.android.document.DocumentActivity;
import org.pelretra.labnote.android.document.DocumentHeaderView;
import org.pelretra.labnote.android.document.NewDocumentSectionActivity;
import org.pelretra.labnote.android.main.MainActivity;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.robolectric.RobolectricTestRunner;

/** The document editor: sections added, inserted, moved, deleted; saving and the back key. */
@RunWith(RobolectricTestRunner.class)
public class DocumentEditorTest {

	/** The sections the editor shows, in order (without the info header). */
	static List<DocSection> sections(DocumentActivity doc) {
		List<DocSection> s = new ArrayList<DocSection>();
		for (DocSection d : all(doc.findViewById(R.id.linearLayoutDocSections), DocSection.class))
			if (!(d instanceof DocSectionInfo))
				s.add(d);
		return s;
	}

	/** Picks a kind of content in NewDocumentSectionActivity. */
	static void add(DocumentActivity doc, String typeName) {
		NewDocumentSectionActivity chooser = next(doc, NewDocumentSectionActivity.class);
		click(root(chooser), typeName);
		back(chooser);
	}

	@Test
	public void addInsertMoveDeleteSaveAndBack() throws Exception {
		MainActivity main = startMain();
		profile("Ann", "ann@lab.org");
		click(main, R.id.bDocListNewdocument);
		DocumentActivity doc = next(main, DocumentActivity.class);
		EditText title = all(doc.findViewById(R.id.linearLayoutDocSections), EditText.class).get(0);
		type(title, "Buffers");

		List<String> names = new ArrayList<String>();
		for (DocSectionType t : DocSectionRegistry.getCreatableTypes()) {
			click(root(doc), doc.getString(R.string.add_content));
			add(doc, t.name);
			names.add(t.name);
			DocSection last = sections(doc).get(sections(doc).size() - 1);
			assertEquals(t.clwidget, last.getClass());
		}
		assertEquals(8, names.size());
		List<DocSection> s = sections(doc);

		// insert a text before the second section, move it down, delete the first one
		contextMenu(doc, s.get(1).frameButton, R.id.menuDocsectionInsertContent);
		add(doc, doc.getString(R.string.obtype_text));
		s = sections(doc);
		assertEquals(9, s.size());
		assertEquals(s.get(0).getClass(), s.get(1).getClass());
		contextMenu(doc, s.get(1).frameButton, R.id.menuDocsectionMoveDown);
		assertEquals(s.get(2).getClass(), sections(doc).get(1).getClass());
		contextMenu(doc, sections(doc).get(0).frameButton, R.id.menuDocsectionDelete);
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
		assertEquals(8, stored.getObjects().size());
	}
}
