/*
 * Accepts the licence on a first start, then builds a second MainActivity and checks that it
 * starts no other activity. It also checks that the action bar holds six tabs, each putting the
 * expected fragment class into R.id.fragment_container with a shown view. The accepted state
 * carries from the first activity to the second through the application, since licenseAccepted is
 * read from RuntimeEnvironment.getApplication().
 */
package org.pelretra.labnote.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelretra.labnote.android.document.DocumentListFragment;
import org.pelretra.labnote.android.gift.GiftFragment;
import org.pelretra.labnote.android.introwizard.IntroLicenseActivity;
import org.pelretra.labnote.android.lims.overview.LimsOverviewFragment;
import org.pelretra.labnote.android.main.MainActivity;
import org.pelretra.labnote.android.notifications.NotificationsListFragment;
import org.pelretra.labnote.android.userprof.UserProfilesFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Accepting the licence lets the next start go straight to the main tabs, each showing its fragment. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void acceptedLicenceOpensTabs() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intro = shadowOf(first).getNextStartedActivity();
		IntroLicenseActivity licence = Robolectric.buildActivity(IntroLicenseActivity.class, intro).setup().get();
		licence.findViewById(R.id.bLicenseAccept).performClick();
		assertTrue(licence.isFinishing());
		assertTrue(IntroLicenseActivity.licenseAccepted(RuntimeEnvironment.getApplication()));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No started intent means the licence screen was skipped this time.
		assertNull(shadowOf(main).getNextStartedActivity());
		ActionBar bar = main.getSupportActionBar();
		Class<?>[] tabs = { DocumentListFragment.class, NotificationsListFragment.class, LimsOverviewFragment.class,
				UserProfilesFragment.class, ServerlightFragment.class, GiftFragment.class };
		assertEquals(tabs.length, bar.getTabCount());
		// The tabs are walked from the last back to the first, so tab 0 is selected only after
		// other tabs have been shown.
		for (int i = tabs.length - 1; i >= 0; i--) {
			bar.selectTab(bar.getTabAt(i));
			// Idling the main looper runs posted work, such as a committed fragment transaction,
			// before the container is read.
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			assertEquals(tabs[i], shown.getClass());
			// isShown is true only if the view and all of its ancestors are visible and attached,
			// so a fragment left hidden behind another fails here.
			assertTrue(shown.getView().isShown());
		}
	}
}
