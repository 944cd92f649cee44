package org.pelretra.labnote.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;

import org.pelretra.labnote.android.docsection.DocSection;
import org.pelretra.labnote.android.docsection.info.DocSectionInfo;
import org.pelretra.labnote.android.document.DocumentActivity;
import org.pelretra.labnote.android.document.NewDocumentSectionActivity;
import org.pelretra.labnote.android.introwizard.IntroLicenseActivity;
import org.pelretra.labnote.android.main.MainActivity;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives the Android client as its user does: started behind the accepted licence, clicks, typing, menus, sub-activities. */
public class Ui {
	/** The activity that started each sub-activity, with the intent it used. */
	private static final Map<Activity, Object[]> parents = new HashMap<Activity, Object[]>();
	/** The lifecycle of each activity started here. */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();
	/**
	 * Activities that next() paused and stopped behind a sub-activity. next() stops each one only
	 * once, and back() restarts only those listed here.
	 */
	private static final Set<Activity> stopped = new HashSet<Activity>();

	public static LabnoteApplication app() {
		return (LabnoteApplication) RuntimeEnvironment.getApplication();
	}

	/** First start accepts the licence; the second start is the main screen. Background tasks run at once. */
	public static MainActivity startMain() {
		// AsyncTasks run on the calling thread, so their work is done before the call that started
		// them returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the licence not yet accepted, the first MainActivity starts the licence screen
		// instead of the main one.
		Intent intro = shadowOf(first).getNextStartedActivity();
		Robolectric.buildActivity(IntroLicenseActivity.class, intro).setup().get().findViewById(R.id.bLicenseAccept).performClick();
		assertTrue(IntroLicenseActivity.licenseAccepted(app()));
		// Only this second instance is kept in controllers, so next() can stop it behind a
		// sub-activity.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		controllers.put(c.get(), c);
		idle();
		return c.get();
	}

	/** Ends the app's Client so that the next test's app may make its own (the LIMS indexer is one per process). */
	public static void closeApp() throws Exception {
		app().client.shutdown();
		// Clears the static "indexer" field so the next application in this process may set up its
		// own.
		Field indexer = LimsTableIndexer.class.getDeclaredField("indexer");
		indexer.setAccessible(true);
		indexer.set(null, null);
	}

	/** A stored author profile with a key pair (password "secret"), made the current one. */
	public static AuthorProfile profile(String name, String email) throws Exception {
		AuthorProfile p = new AuthorProfile();
		p.authorID = new AuthorID(name, email);
		p.key = KeyTypeRegistry.createKeyInstance(KeyTypeRegistry.getDefaultType());
		p.key.generateKeyPair(p.authorID, "secret");
		app().client.storeProfile(p);
		app().client.setCurrentUserProfile(p);
		return p;
	}

	/** New document from the list's button; its editor opened. */
	public static DocumentActivity newDocument(MainActivity main) {
		click(main, R.id.bDocListNewdocument);
		return next(main, DocumentActivity.class);
	}

	/** The sections the editor shows, in order (without the info header). */
	public static List<DocSection> sections(DocumentActivity doc) {
		List<DocSection> s = new ArrayList<DocSection>();
		for (DocSection d : all(doc.findViewById(R.id.linearLayoutDocSections), DocSection.class))
			if (!(d instanceof DocSectionInfo))
				s.add(d);
		return s;
	}

	/** Picks a kind of content in NewDocumentSectionActivity (after "Add content" or "Insert content"). */
	public static void pickSection(DocumentActivity doc, String typeName) {
		NewDocumentSectionActivity chooser = next(doc, NewDocumentSectionActivity.class);
		click(root(chooser), typeName);
		back(chooser);
	}

	/** "Add content" of this kind; gives the new last section. */
	public static <T extends DocSection> T addSection(DocumentActivity doc, int typeName, Class<T> cl) {
		click(root(doc), doc.getString(R.string.add_content));
		pickSection(doc, doc.getString(typeName));
		List<DocSection> s = sections(doc);
		// Assumes "Add content" appends, so the new section is the last one.
		return cl.cast(s.get(s.size() - 1));
	}

	/** Touches the view at this point (down and up), as a finger does. */
	public static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a tap, not a double tap
	}

	/** Runs what is due on the UI thread, a frame (layout, drawing) included. */
	/** Touches the text field where it shows this text (the cursor lands inside it). */
	public static void tapText(TextView v, String text) {
		int from = v.getText().toString().indexOf(text);
		// Needs a laid-out view, since getLayout() is null before the first layout. Offset from +
		// 1 is one character into the match, so the cursor lands inside the text and not just
		// before it.
		int line = v.getLayout().getLineForOffset(from + 1);
		// Layout coordinates count from the text, so the total padding is added to get view
		// coordinates. y is the middle of the line.
		float y = v.getTotalPaddingTop() + (v.getLayout().getLineTop(line) + v.getLayout().getLineBottom(line)) / 2f;
		// One pixel right of the match's second character. For "LB agar" and "agar": from = 3, and
		// the tap is just after the 'a' at offset 4.
		float x = v.getTotalPaddingLeft() + v.getLayout().getPrimaryHorizontal(from + 1) + 1;
		tap(v, x, y);
	}

	/**
	 * Moves the main looper 50 ms ahead, so everything posted or due within that time runs.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The activity the given one started last, created and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> cl) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started by " + from, intent);
		// A startActivityForResult() is also queued as a result request. It is dropped when it
		// matches the intent just taken, so a later peek does not see it. filterEquals ignores
		// extras.
		ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
		if (forResult != null && forResult.intent.filterEquals(intent))
			shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cl.getName(), intent.getComponent().getClassName());
		ActivityController<?> parent = controllers.get(from);
		// Only activities started through Ui have a controller. Set.add() is false if this one is
		// already stopped.
		if (parent != null && stopped.add(from))
			parent.pause().saveInstanceState(new Bundle()).stop(); // behind the new one
		ActivityController<T> c = Robolectric.buildActivity(cl, intent).setup();
		controllers.put(c.get(), c);
		// back() uses these to find the parent and the intent its result answers.
		parents.put(c.get(), new Object[] { from, intent });
		idle();
		return c.get();
	}

	/** The sub-activity has finished: its result goes back to the one that started it. */
	public static void back(Activity act) {
		// The sub-activity must have called finish(). It must also have been opened by next(), or
		// there is no parent entry.
		assertTrue(act + " still open", act.isFinishing());
		Object[] p = parents.remove(act);
		controllers.remove(act).pause().stop().destroy();
		ActivityController<?> parent = controllers.get(p[0]);
		if (stopped.remove(p[0]))
			parent.restart().start();
		// The result arrives before the parent's onResume, as in Android.
		shadowOf((Activity) p[0]).receiveResult((Intent) p[1], shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		// Null when the parent was not started through Ui. Such a parent was never stopped either.
		if (parent != null)
			parent.resume();
		idle();
	}

	public static void click(View v) {
		// performClick() is false when the view has no click listener.
		assertTrue(v + " not clickable", v.performClick());
		idle();
	}

	public static void click(Activity act, int id) {
		click(act.findViewById(id));
	}

	public static void click(View root, int id) {
		click(root.findViewById(id));
	}

	/** Clicks the view showing this text. */
	public static void click(View root, String text) {
		click(withText(root, text));
	}

	public static void type(View v, String text) {
		((TextView) v).setText(text);
		idle();
	}

	/** Long-press menu of v: the item is chosen as Android does when the user taps it. */
	public static void contextMenu(Activity act, View v, int itemId) {
		ContextMenuBuilder menu = new ContextMenuBuilder(act);
		// Lets the view and its listener fill the menu, as a long press does.
		v.createContextMenu(menu);
		MenuItem item = menu.findItem(itemId);
		assertNotNull("no item " + itemId + " in the menu of " + v, item);
		// FEATURE_CONTEXT_MENU routes the item to onContextItemSelected.
		act.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
		idle();
	}

	/** The activity's options menu, as built by the activity and its fragments; one item chosen. */
	public static void menu(Activity act, int itemId) {
		Menu menu = new MenuBuilder(act);
		// Only the create step runs. Changes made in onPrepareOptionsMenu are not seen here.
		act.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = menu.findItem(itemId);
		assertNotNull("no item " + itemId + " in the options menu", item);
		act.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	/** Presses a button of the dialog shown last (AlertDialog.BUTTON_POSITIVE, ...). */
	public static void answer(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must have been shown and not yet dismissed.
		assertTrue(d.isShowing());
		d.getButton(button).performClick();
		idle();
	}

	/** Types into the text field of the dialog shown last and presses its OK button. */
	public static void answer(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The first EditText in the dialog's view tree.
		type(all(d.getWindow().getDecorView(), EditText.class).get(0), text);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** Taps the row of the list showing this text. */
	public static void pick(View root, String text) {
		ListView list = all(root, ListView.class).get(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().contains(text)) {
				// The first row whose item's toString() contains the text wins. A fresh row view
				// is built, and the row id passed is its position.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		throw new AssertionError("no row " + text);
	}

	public static View withText(View root, String text) {
		for (TextView v : all(root, TextView.class))
			if (v.getText().toString().equals(text))
				return v;
		throw new AssertionError("no view shows " + text);
	}

	/** The views of this class under root, depth first. */
	public static <T> List<T> all(View root, Class<T> cl) {
		List<T> found = new ArrayList<T>();
		// The root itself counts when it is of the class.
		if (cl.isInstance(root))
			found.add(cl.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(all(((ViewGroup) root).getChildAt(i), cl));
		return found;
	}

	public static View root(Activity act) {
		return act.getWindow().getDecorView();
	}
}
