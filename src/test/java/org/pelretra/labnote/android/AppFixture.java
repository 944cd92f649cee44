package org.pelretra.labnote.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.pelretra.labnote.android.introwizard.IntroLicenseActivity;
import org.pelretra.labnote.android.main.MainActivity;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.lims.LimsTableIndexer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts MainActivity behind the accepted licence and drives the screens it opens as a user would. */
public class AppFixture {

	public static LabnoteApplication app() {
		return (LabnoteApplication) RuntimeEnvironment.getApplication();
	}

	public static Client client() {
		return app().client;
	}

	/** The main screen after the licence was accepted on the first start. */
	public static MainActivity main() {
		// The first start opens the licence screen. Only a second build after accepting it gives
		// the real main screen.
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		started(first, IntroLicenseActivity.class).findViewById(R.id.bLicenseAccept).performClick();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Selects tab i of the main screen and gives its fragment. */
	public static Fragment tab(MainActivity main, int i) {
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(i));
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	public static void idle() {
		// Idling the main looper runs the UI tasks posted so far, such as the effects of a click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread until cond holds (background tasks post their results to it). */
	public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		// Polls for up to 30 s and idles the looper each round, so results posted from background
		// threads get run.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (cond.call())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** The activity that from started last, set up, after checking its class. */
	public static <T extends Activity> T started(Activity from, Class<T> cl) {
		// getNextStartedActivity consumes the intent, so each started activity is taken only once.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + cl.getSimpleName(), i);
		assertEquals(cl.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cl, i).setup().get();
	}

	/** Waits for a started activity (one started off the UI thread). */
	public static <T extends Activity> T awaitStarted(final Activity from, Class<T> cl) throws Exception {
		// peek leaves the intent in place for started to consume.
		waitFor(cl.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return started(from, cl);
	}

	/** Hands what child finished with back to the activity that started it for a result. */
	public static void returnResult(Activity to, Activity child) {
		// The child must have called finish before its result can be handed back.
		assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
		// Delivers the child's result code and intent to the starting activity, as the system
		// would after finish.
		shadowOf(to).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	/** Long-press menu of v (as registered by its screen), then picks the item. */
	public static void contextItem(Activity a, View v, int itemId) {
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		v.createContextMenu(menu);
		MenuItem item = menu.findItem(itemId);
		assertNotNull("no such menu item", item);
		// The item is routed through onMenuItemSelected with the context-menu feature, as a long
		// press would be.
		assertTrue(a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item));
		idle();
	}

	/** Presses a button of the dialog shown last. */
	public static void answerDialog(int which) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		d.getButton(which).performClick();
		idle();
	}

	/** Picks the row showing text (or else the first holding it) in a select-from-list screen and confirms. */
	public static void pick(Activity a, String text) {
		ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.selectfromlistLayout)).getChildAt(0);
		int found = -1;
		String rows = "";
		// Scanning from the end, a row holding text is taken only while nothing is found, so the
		// last such row wins. An exact match replaces it, and the lowest exact row wins.
		for (int i = list.getCount() - 1; i >= 0; i--) {
			String row = list.getItemAtPosition(i).toString();
			// rows collects every row for the failure message.
			rows += " [" + row + "]";
			if (row.equals(text) || found < 0 && row.contains(text))
				found = i;
		}
		assertTrue(text + " not offered:" + rows, found >= 0);
		// performItemClick needs a row view, and getView with null makes a fresh one.
		list.performItemClick(list.getAdapter().getView(found, null, list), found, found);
		click(a, R.id.bSelectFromList);
	}

	/** The first view of class cl under root (depth first), or null. */
	public static <T extends View> T find(View root, Class<T> cl) {
		if (cl.isInstance(root))
			return cl.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), cl);
				if (t != null)
					return t;
			}
		return null;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String string(int id) {
		return app().getString(id);
	}

	/** Several tests in one JVM: each Robolectric test makes a new app and Client, the LIMS indexer is one per process. */
	public static void forgetClient() throws Exception {
		// The old Client is shut down before the static indexer is dropped.
		client().shutdown();
		// The indexer is held in a static field, so it is cleared by reflection to let the next
		// test's Client build its own.
		Field f = LimsTableIndexer.class.getDeclaredField("indexer");
		f.setAccessible(true);
		f.set(null, null);
	}
}
