/*
 * Drives the main screen's document list under Robolectric, in native graphics mode, which lets
 * the revision graph be drawn into a bitmap. store() puts documents straight into the local
 * library, the list is refreshed from the menu, and titles() reads back the sorted titles of the
 * listed headers. The tests cover the search screen (title, tag, date range, query text and saved
 * queries), the long-press actions on a document, and the revision graph's commit, checkout, merge
 * and local delete.
 */
package org.pelretra.labnote.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.pelretra.labnote.android.Ui.*;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelretra.labnote.android.document.DocumentActivity;
import org.pelretra.labnote.android.document.DocumentHeaderView;
import org.pelretra.labnote.android.document.search.SearchDocumentActivity;
import org.pelretra.labnote.android.main.MainActivity;
import org.pelretra.labnote.android.revision.EditableVersionGraphView;
import org.pelretra.labnote.android.revision.MergeActivity;
import org.pelretra.labnote.android.revision.VersionGraphActivity;
import org.pelretra.labnote.android.util.LabstoryViewCamera;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.revgraph.RevisionGraphNode;
import org.pelretra.labnote.android.util.selectfromlist.SelectFromListActivity;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The document list: searching it, and the long-press actions on one document. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentListTest {
	@After
	public void close() throws Exception {
		closeApp();
	}

	/** A document stored in the local library. */
	static LabstoryDocument store(AuthorProfile p, String title, String tag, boolean template) throws Exception {
		// Each document gets one text object reading "mix " plus its title; the revision test
		// appends to this object.
		LabstoryDocument doc = new LabstoryDocument(p.createNewDocumentInfo());
		doc.info.title = title;
		doc.info.isTemplate = template;
		if (tag != null)
			doc.info.tags.add(new TagID(tag));
		DocumentObjectText text = new DocumentObjectText();
		text.text.add(new TextElementString("mix " + title));
		doc.addObject(text);
		app().client.storeDocumentLocally(doc);
		return doc;
	}

	/** The titles the list shows. */
	static List<String> titles(MainActivity main) throws Exception {
		List<String> t = new ArrayList<String>();
		for (DocumentHeaderView h : all(main.findViewById(R.id.linearLayoutDocList), DocumentHeaderView.class))
			t.add(app().client.getDocument(h.getID()).info.title);
		java.util.Collections.sort(t);
		return t;
	}

	static DocumentHeaderView header(MainActivity main, String title) throws Exception {
		for (DocumentHeaderView h : all(main.findViewById(R.id.linearLayoutDocList), DocumentHeaderView.class))
			if (app().client.getDocument(h.getID()).info.title.equals(title))
				return h;
		throw new AssertionError("not listed: " + title);
	}

	static SearchDocumentActivity search(MainActivity main) {
		click(main, R.id.bDocListSearch);
		return next(main, SearchDocumentActivity.class);
	}

	/**
	 * Shifts millis by the given number of days on the calendar, ticks checkbox cb and sets the
	 * picker to that day; for example, days 1 from the creation time gives the next day.
	 */
	static void setDate(SearchDocumentActivity s, int cb, int picker, long millis, int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.add(Calendar.DAY_OF_MONTH, days);
		((CheckBox) s.findViewById(cb)).setChecked(true);
		((DatePicker) s.findViewById(picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void searchByTitleTagDateQueryAndSaved() throws Exception {
		MainActivity main = startMain();
		AuthorProfile ann = profile("Ann", "ann@lab.org");
		// The tag is made a favourite and the profile stored; the tag picker below lists it as "T:
		// buffer".
		ann.addFavourite(new TagID("buffer"));
		app().client.storeProfile(ann);
		LabstoryDocument tris = store(ann, "Tris", "buffer", false);
		store(ann, "Gel", null, true);
		// The documents were stored outside the list screen, so the list is refreshed before it is
		// read.
		menu(main, R.id.menuRefreshDoclist);
		assertEquals("[Gel, Tris]", titles(main).toString());

		SearchDocumentActivity s = search(main);
		type(s.findViewById(R.id.tfSearchBasicTitle), "Tris");
		click(s, R.id.bSearchBasic);
		back(s);
		assertEquals("[Tris]", titles(main).toString());

		s = search(main);
		// The title is emptied so that only the tag filters.
		type(s.findViewById(R.id.tfSearchBasicTitle), "");
		click(s, R.id.bSearchBasicAddTag);
		SelectFromListActivity tags = next(s, SelectFromListActivity.class);
		pick(root(tags), "T: buffer");
		click(tags, R.id.bSelectFromList);
		back(tags);
		click(s, R.id.bSearchBasic);
		back(s);
		assertEquals("[Tris]", titles(main).toString());

		s = search(main);
		click(root(s), "buffer"); // the chosen tag taken off again
		// A from-date one day after creation excludes both documents; one day on either side then
		// includes both.
		setDate(s, R.id.cbSearchBasicFrom, R.id.dateSearchBasicFrom, tris.info.dateCreate, 1);
		click(s, R.id.bSearchBasic);
		back(s);
		assertEquals("[]", titles(main).toString());
		s = search(main);
		setDate(s, R.id.cbSearchBasicFrom, R.id.dateSearchBasicFrom, tris.info.dateCreate, -1);
		setDate(s, R.id.cbSearchBasicTo, R.id.dateSearchBasicTo, tris.info.dateCreate, 1);
		click(s, R.id.bSearchBasic);
		back(s);
		assertEquals("[Gel, Tris]", titles(main).toString());

		s = search(main);
		type(s.findViewById(R.id.tfSearchBoolean), "colour:red");
		click(s, R.id.bSearchBoolean);
		// The query colour:red must be rejected with a toast that starts with the parse-error
		// string; the screen stays open, so istemplate is tried on it next.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(s.getString(R.string.parse_error)));
		type(s.findViewById(R.id.tfSearchBoolean), "istemplate");
		click(s, R.id.bSearchBoolean);
		back(s);
		// istemplate keeps only Gel, the one document stored as a template.
		assertEquals("[Gel]", titles(main).toString());

		// the last query saved under a name, then all documents, then the saved one again
		s = search(main);
		click(s, R.id.bSearchFavouriteAdd);
		answer("Templates");
		click(s, R.id.bSearchCommonAll);
		back(s);
		assertEquals("[Gel, Tris]", titles(main).toString());
		s = search(main);
		// Clicking the saved entry runs its query again, which gives only the template.
		click(s.findViewById(R.id.llSearchFavouriteList), "Templates");
		back(s);
		assertEquals("[Gel]", titles(main).toString());
	}

	@Test
	public void commitRevertTemplateGiftAndDelete() throws Exception {
		MainActivity main = startMain();
		AuthorProfile ann = profile("Ann", "ann@lab.org");
		Client c = app().client;
		DocumentID tris = store(ann, "Tris", null, false).info.documentID;
		store(ann, "Gel", null, true);
		menu(main, R.id.menuRefreshDoclist);

		// The first commit leaves Tris unmodified; the second finds nothing to commit and says so
		// in a toast.
		contextMenu(main, header(main, "Tris"), R.id.menuDoclistCommit);
		assertFalse(c.isModified(tris));
		contextMenu(main, header(main, "Tris"), R.id.menuDoclistCommit);
		assertEquals(main.getString(R.string.vcs_the_document_contains_no_changes_to_commit), ShadowToast.getTextOfLatestToast());

		LabstoryDocument d = c.getDocument(tris);
		d.info.title = "Spoilt";
		// A local title change marks the document modified; a confirmed revert brings back the
		// committed title Tris.
		c.storeDocumentLocally(d);
		menu(main, R.id.menuRefreshDoclist);
		contextMenu(main, header(main, "Spoilt"), R.id.menuDoclistRevertChanges);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[Gel, Tris]", titles(main).toString());

		contextMenu(main, header(main, "Gel"), R.id.menuDoclistNewFromTemplate);
		DocumentActivity doc = next(main, DocumentActivity.class);
		menu(doc, R.id.menuDocviewSave);
		doc.onBackPressed();
		back(doc);
		// The document made from the template was saved with an empty title, which sorts first.
		assertEquals("[, Gel, Tris]", titles(main).toString());

		contextMenu(main, header(main, "Tris"), R.id.menuDoclistAddToGift);
		assertEquals(1, app().gift.objects.size());

		contextMenu(main, header(main, "Tris"), R.id.menuDoclistDeleteLocally);
		// After confirmation, the document leaves the local list.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[, Gel]", titles(main).toString());
	}

	/** The revisions with no successor, as the graph shows them. */
	static java.util.Set<BlobID> heads(EditableVersionGraphView view) {
		return view.getGraph().getHeads();
	}

	/** The head that is not among the earlier ones. */
	static BlobID newHead(EditableVersionGraphView view, BlobID... earlier) {
		// Copies the heads so that removing the earlier ones leaves the graph's set untouched;
		// exactly one must remain, for example {r2} once r1 is removed.
		java.util.Set<BlobID> h = new java.util.HashSet<BlobID>(heads(view));
		h.removeAll(java.util.Arrays.asList(earlier));
		assertEquals(h.toString(), 1, h.size());
		return h.iterator().next();
	}

	/** Taps the revision's box in the graph as drawn. */
	static void tapNode(EditableVersionGraphView view, BlobID rev) throws Exception {
		// Draws the view into a bitmap of its own size before the camera is read, so the mapping
		// matches the graph as drawn.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		RevisionGraphNode n = view.getGraph().mapIdNode.get(rev);
		// The camera is a private field of VersionGraphView, read by reflection to turn world
		// coordinates into view coordinates.
		java.lang.reflect.Field f = org.pelretra.labnote.android.revision.VersionGraphView.class.getDeclaredField("cam");
		f.setAccessible(true);
		LabstoryViewCamera cam = (LabstoryViewCamera) f.get(view);
		// Taps at the node's x and the middle of its height, mapped into view coordinates.
		tap(view, cam.world2cameraX((float) n.x), cam.world2cameraY((float) (n.y + n.height / 2)));
	}

	@Test
	public void revisionsCheckoutCommitMergeAndDelete() throws Exception {
		MainActivity main = startMain();
		AuthorProfile ann = profile("Ann", "ann@lab.org");
		Client c = app().client;
		DocumentID id = store(ann, "Tris", null, false).info.documentID;
		menu(main, R.id.menuRefreshDoclist);
		contextMenu(main, header(main, "Tris"), R.id.menuDoclistRevisionGraph);
		VersionGraphActivity g = next(main, VersionGraphActivity.class);
		EditableVersionGraphView view = (EditableVersionGraphView) g.findViewById(R.id.versionGraphView);
		// The first commit gives the only head, r1.
		click(g, R.id.bVersionGraphCommit);
		BlobID r1 = newHead(view);

		LabstoryDocument d = c.getDocument(id);
		d.info.title = "Tris A";
		c.storeDocumentLocally(d);
		click(g, R.id.bVersionGraphCommit);
		// Committing after the edit gives r2, found as the head other than r1.
		BlobID r2 = newHead(view, r1);

		tapNode(view, r1);
		// Making r1 current brings back its title in the local copy.
		click(g, R.id.bVersionGraphMakeCurrent);
		assertEquals("Tris", c.getDocument(id).info.title);
		d = c.getDocument(id);
		((DocumentObjectText) d.getObjectByIndex(0)).text.add(new TextElementString(" pH 8"));
		d.info.title = "Tris B";
		c.storeDocumentLocally(d);
		click(g, R.id.bVersionGraphCommit);
		BlobID r3 = newHead(view, r2);
		// Editing and committing on top of r1 branches off, so r2 and r3 are both heads.
		assertEquals(2, heads(view).size());

		// the two heads merged (nothing selected), the log shown, OK stores the merge
		tapNode(view, r1);
		// The second tap on r1 deselects it.
		assertTrue(view.getSelected().isEmpty());
		click(g, R.id.bVersionGraphMerge);
		MergeActivity merge = next(g, MergeActivity.class);
		// Only the title differs on both sides, so the log reports one conflict; the text added in
		// r3 merges without one.
		assertEquals("Conflicting field title\n", ((TextView) merge.findViewById(R.id.mergedocLog)).getText().toString());
		click(merge, R.id.bMergedocOK);
		back(merge);
		d = c.getDocument(id);
		// Either side's title may win the conflict.
		assertTrue(d.info.title, d.info.title.equals("Tris A") || d.info.title.equals("Tris B"));
		assertEquals("[(s \"mix Tris pH 8\")]", ((DocumentObjectText) d.getObjectByIndex(0)).text.toString());
		click(g, R.id.bVersionGraphCommit);
		BlobID r4 = newHead(view, r2, r3);
		// Committing the merge joins both branches under one head, r4.
		assertEquals(1, heads(view).size());

		tapNode(view, r2);
		click(g, R.id.bVersionGraphDeleteLocal);
		answer(AlertDialog.BUTTON_POSITIVE);
		// r2 must be gone from the graph or marked as not stored locally.
		assertFalse(view.getGraph().mapIdNode.containsKey(r2) && view.getGraph().mapIdNode.get(r2).existsLocally);
		assertEquals(java.util.Collections.singleton(r4), heads(view));
		// The client's search results carry their own graph, which must already include the merge.
		assertTrue("the list's graph keeps the merge", c.searchDocuments(null).iterator().next().rg.mapIdNode.containsKey(r4));
	}
}
