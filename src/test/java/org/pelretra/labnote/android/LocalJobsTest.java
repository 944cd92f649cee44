/*
 * Robolectric tests that drive the Android screens for jobs needing no remote server, using the
 * shared fixture helpers imported statically. Each test builds the main activity, walks its tabs,
 * menus and child activities as a user would, and then checks the client or application state
 * those screens change. The helpers below wrap the repeated steps of answering the file chooser
 * and of starting an insert utility and handing its result back to the caller. One class-wide
 * temporary folder feeds the separate-JVM client runs, and the client is forgotten after each
 * test.
 */
package org.pelretra.labnote.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.pelretra.labnote.android.AppFixture.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.pelretra.labnote.android.docsection.text.LinkSpan;
import org.pelretra.labnote.android.main.MainActivity;
import org.pelretra.labnote.android.smallutil.DateTimeActivity;
import org.pelretra.labnote.android.smallutil.ManualCountActivity;
import org.pelretra.labnote.android.smallutil.MapPositionActivity;
import org.pelretra.labnote.android.smallutil.TimerActivity;
import org.pelretra.labnote.android.smallutil.TimerIsUpActivity;
import org.pelretra.labnote.android.type.InsertTypeView;
import org.pelretra.labnote.client.Jvm;
import org.pelretra.labnote.client.docobject.text.TextAttrEncoder;
import org.pelretra.labnote.client.docobject.text.TextElementValue;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;

/** The Android jobs that need no server: gift basket, share (the built-in light server), small utilities. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the light server's anonymous cipher suite is the JDK's
public class LocalJobsTest {
	/**
	 * Shared by all tests in the class; each separate-JVM client run asks it for a fresh
	 * subfolder, so their stores never overlap.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void done() throws Exception {
		// Runs after every test so that client state stored by one test is not carried into the
		// next.
		forgetClient();
	}

	private static View lastChild(View v) {
		// Assumes the content root holds a view group as its first child; the test treats that
		// group's last child as the chooser's confirm button.
		ViewGroup g = (ViewGroup) ((ViewGroup) v).getChildAt(0);
		return g.getChildAt(g.getChildCount() - 1);
	}

	/** Answers the file chooser: in save mode types name, in open mode taps the file called name. */
	private static void chooseFile(MainActivity main, boolean save, String name) {
		FilechooserActivity chooser = started(main, FilechooserActivity.class);
		View root = chooser.findViewById(android.R.id.content);
		if (save) {
			find(root, EditText.class).setText(name);
			assertTrue(lastChild(root).performClick());
		} else {
			// In open mode the listed files are buttons inside the scroll view's first child;
			// every button whose text matches the name is tapped, and if none matches nothing is
			// tapped.
			LinearLayout files = (LinearLayout) find(root, ScrollView.class).getChildAt(0);
			for (int i = 0; i < files.getChildCount(); i++)
				if (((Button) files.getChildAt(i)).getText().toString().equals(name))
					files.getChildAt(i).performClick();
		}
		// Passes the chooser's result back to the main activity, so the gift screen can act on the
		// chosen file.
		returnResult(main, chooser);
	}

	@Test
	public void giftBasketFilledSavedMailedEmptiedAndLoaded() throws Exception {
		AuthorProfile ann = new AuthorProfile();
		ann.authorID = new AuthorID("Ann", "ann@lab.org");
		client().storeProfile(ann);
		client().setCurrentUserProfile(ann);
		for (String title : new String[] { "Growth curve", "Plasmid map" }) {
			LabstoryDocument doc = new LabstoryDocument(ann.createNewDocumentInfo());
			// Titles become IDs with spaces turned into dashes, e.g. "Plasmid map" becomes
			// "Plasmid-map".
			doc.info.documentID = new DocumentID(title.replace(' ', '-'));
			doc.info.title = title;
			client().storeDocumentLocally(doc);
			client().commitChangesLocally(doc.info.documentID);
		}
		MainActivity main = main();
		LinearLayout docs = (LinearLayout) tab(main, 0).getView().findViewById(R.id.linearLayoutDocList);
		// Both committed documents must be listed before the context menus are used, since
		// children 0 and 1 are addressed by index.
		waitFor("the list", () -> docs.getChildCount() == 2);
		contextItem(main, docs.getChildAt(0), R.id.menuDoclistAddToGift);
		contextItem(main, docs.getChildAt(1), R.id.menuDoclistAddToGift);
		waitFor("the gift", () -> app().gift.objects.size() == 2);

		View giftTab = tab(main, 5).getView();
		LinearLayout basket = (LinearLayout) giftTab.findViewById(R.id.llGift);
		assertEquals(2, basket.getChildCount());
		// Draws each basket entry into an off-screen bitmap so the entry views' drawing code runs
		// without a real display.
		for (int i = 0; i < 2; i++)
			basket.getChildAt(i).draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));

		assertTrue(giftTab.findViewById(R.id.bGiftSave).performClick());
		// Saved under the bare name; the later load picks "basket.labgift", so the writer adds the
		// extension.
		chooseFile(main, true, "basket");
		assertEquals("Gift written", toast());

		assertTrue(giftTab.findViewById(R.id.bGiftSendEmail).performClick());
		// Mailing goes through a chooser intent that wraps the actual send intent, whose stream
		// extra must point at a non-empty .labgift file.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(attached.getName().endsWith(".labgift") && attached.length() > 0);

		// Deleting one entry is seen at once in both the view and the gift model.
		contextItem(main, basket.getChildAt(0), R.id.menuGiftDelete);
		assertEquals(1, basket.getChildCount());
		assertEquals(1, app().gift.objects.size());
		assertTrue(giftTab.findViewById(R.id.bGiftRemoveAll).performClick());
		// Remove all is checked only after the pending main-thread work has run.
		idle();
		assertEquals(0, basket.getChildCount());

		// Loading the saved file brings back both entries, so the write held the full basket of
		// two, not what was left after the deletions.
		assertTrue(giftTab.findViewById(R.id.bGiftLoad).performClick());
		chooseFile(main, false, "basket.labgift");
		assertEquals("Gift read", toast());
		assertEquals(2, basket.getChildCount());
	}

	@Test
	public void shareStartedAnotherClientConnectsThenStopped() throws Exception {
		MainActivity main = main();
		View share = tab(main, 4).getView();
		int port;
		// Port 0 lets the system pick a free port; the socket is closed at once so the light
		// server can bind that same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		EditText[] fields = new EditText[4]; // port, name, full-access and read-only passwords
		LinearLayout form = (LinearLayout) find(share, ScrollView.class).getChildAt(0);
		// Collects the form's text fields in layout order; the indices below follow that order,
		// and the read-only password field is left empty.
		for (int i = 0, n = 0; i < form.getChildCount(); i++)
			if (form.getChildAt(i) instanceof EditText)
				fields[n++] = (EditText) form.getChildAt(i);
		fields[0].setText("" + port);
		fields[1].setText("Ann's phone");
		fields[2].setText("sharepw");
		// The start/stop button is the form's last child; its label switches between Start and
		// Shut down with the server state, which the waits below check.
		Button startStop = (Button) form.getChildAt(form.getChildCount() - 1);
		assertTrue(startStop.performClick());
		waitFor("the light server", () -> client().serverlight.isRunning() && startStop.getText().toString().startsWith("Shut down"));

		// Another client in its own JVM connects as guest with the full-access password; its
		// output must name the server as typed in the name field.
		String out = Jvm.run(OtherClient.class, tmp.newFolder().getPath(), "" + port, "guest", "sharepw");
		assertTrue(out, out.contains("Connected to Ann's phone"));

		assertTrue(startStop.performClick());
		waitFor("the stop", () -> !client().serverlight.isRunning() && startStop.getText().toString().startsWith("Start"));
		// Reconnecting must fail; fail() throws an AssertionError too, which lands in the same
		// catch, where its message lacks "Failed to connect" and so still fails the test.
		try {
			Jvm.run(OtherClient.class, tmp.newFolder().getPath(), "" + port, "guest", "sharepw");
			fail("connected to a stopped server");
		} catch (AssertionError e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Failed to connect"));
		}
	}

	/** Starts what an insert menu item opens, as the text and table editors do. */
	private static <T extends Activity> T insert(MainActivity main, InsertTypeView insert, int item, Class<T> cl) {
		// Turns the menu item into the intent the insert view builds and starts it with request
		// code 1, the code returned() later hands back.
		main.startActivityForResult(insert.handleContextItemSelected(new RoboMenuItem(item)), 1);
		return started(main, cl);
	}

	/** What the caller gets back. */
	private static List<LimsAttributeValue> returned(InsertTypeView insert, Activity a) {
		// The utility must have finished itself before its result code and intent are fed to the
		// insert view, which converts them to attribute values.
		assertTrue(a.isFinishing());
		return insert.handleActivityResult(1, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	@Test
	public void utilitiesReturnTheirValues() throws Exception {
		MainActivity main = main();
		InsertTypeView caller = new InsertTypeView(main, null);

		TimerActivity timer = insert(main, caller, R.id.edittext_duration, TimerActivity.class);
		click(timer, R.id.bTimerMin);
		click(timer, R.id.bTimer1);
		click(timer, R.id.bTimer5);
		click(timer, R.id.bTimerSec);
		click(timer, R.id.bTimer3);
		click(timer, R.id.bTimerOK);
		// Minutes 1 and 5 then seconds 3 give 15 min 3 s, so (15 * 60 + 3) * 1000 = 903000 ms.
		assertEquals(Arrays.asList(new LimsAttributeValueDuration((15 * 60 + 3) * 1000)), returned(caller, timer));

		// a duration inserted in a text, tapped: counts down
		new LinkSpan(TextAttrEncoder.formatURL(new TextElementValue(new LimsAttributeValueDuration(2000)))).onClick(caller);
		// The tapped duration link opens a 2000 ms timer; once started it must reach zero, open
		// the time-is-up screen and show 00 seconds.
		TimerActivity running = started(main, TimerActivity.class);
		click(running, R.id.bTimerStartStop);
		waitFor("time is up", () -> shadowOf(running).peekNextStartedActivity() != null);
		started(running, TimerIsUpActivity.class);
		assertEquals("00", ((Button) running.findViewById(R.id.bTimerSec)).getText().toString());

		DateTimeActivity date = insert(main, caller, R.id.edittext_time, DateTimeActivity.class);
		((DatePicker) date.findViewById(R.id.datetimeViewDate)).updateDate(2024, Calendar.MARCH, 5);
		((TimePicker) date.findViewById(R.id.datetimeViewTime)).setHour(14);
		((TimePicker) date.findViewById(R.id.datetimeViewTime)).setMinute(30);
		click(date, R.id.bDatetimeOK);
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(((LimsAttributeValueTime) returned(caller, date).get(0)).getValue());
		// Calendar.MONTH counts from zero, so the March set in the picker reads back as 2 in the
		// expected string.
		assertEquals("2024-2-5 14:30", when.get(Calendar.YEAR) + "-" + when.get(Calendar.MONTH) + "-" + when.get(Calendar.DAY_OF_MONTH)
				+ " " + when.get(Calendar.HOUR_OF_DAY) + ":" + when.get(Calendar.MINUTE));

		ManualCountActivity count = insert(main, caller, R.id.edittext_manualcount, ManualCountActivity.class);
		for (int i = 0; i < 3; i++)
			click(count, R.id.manualcount_count1);
		assertTrue(count.findViewById(R.id.manualcount_count1).performLongClick());
		click(count, R.id.manualcount_addcount);
		click(count, R.id.manualcount_count2);
		click(count, R.id.manualcount_ok);
		// Three taps and one long press on the first counter must leave it at 2, so the long press
		// takes one off; the added second counter is tapped once.
		assertEquals(Arrays.asList(new LimsAttributeValueInteger(2), new LimsAttributeValueInteger(1)), returned(caller, count));

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.8586);
		here.setLongitude(17.6389);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MapPositionActivity map = insert(main, caller, R.id.edittext_mapcoord, MapPositionActivity.class);
		// Idling lets the screen take up the last known location set above before its confirm
		// button is pressed.
		idle();
		click(map, R.id.mappos_count1);
		// Coordinates come back in millionths of a degree: 59.8586 becomes 59858600 and 17.6389
		// becomes 17638900.
		assertEquals(Arrays.asList(new LimsAttributeValueMapcoord(59858600, 17638900)), returned(caller, map));

		MapPositionActivity pressed = insert(main, caller, R.id.edittext_mapcoord, MapPositionActivity.class);
		((SupportMapFragment) pressed.getSupportFragmentManager().findFragmentById(R.id.mappos_map)).getMap().longClickListener
				.onMapLongClick(new LatLng(48.5, -2.25));
		// a blank field, confirmed or not, leaves the screen open
		EditText latitude = (EditText) pressed.findViewById(R.id.mappos_latitude);
		latitude.setText("");
		latitude.onEditorAction(EditorInfo.IME_ACTION_DONE);
		click(pressed, R.id.mappos_count1);
		// A confirm press on a blank latitude must not finish the screen; only with 48.5 typed
		// does it return 48.5 and -2.25 as 48500000 and -2250000.
		assertFalse(pressed.isFinishing());
		latitude.setText("48.5");
		click(pressed, R.id.mappos_count1);
		assertEquals(Arrays.asList(new LimsAttributeValueMapcoord(48500000, -2250000)), returned(caller, pressed));
	}

	@Test
	public void mainRestoredFromStateWithoutSearchKeepsItsSearch() throws Exception {
		// An ordinary launch comes first, before a second instance is restored.
		main();
		Bundle saved = new Bundle();
		saved.putInt("CURRENTTAB", 5);
		// Builds a fresh main activity from a bundle holding only the tab index, with no saved
		// search; it must reopen tab 5 and still create its search settings.
		MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		assertEquals(5, restored.getSupportActionBar().getSelectedTab().getPosition());
		assertNotNull(restored.searchSettings);
	}
}
