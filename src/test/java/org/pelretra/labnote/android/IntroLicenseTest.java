/*
 * Checks, under Robolectric, that a fresh MainActivity first starts IntroLicenseActivity, and that
 * leaving that screen by Reject or by Back neither records acceptance nor lets the app run on.
 * Both cases build a new licence activity from the one intent MainActivity started. Each case is
 * then driven through pause and stop while a SecurityManager turns System.exit into an exception
 * the test can catch.
 */
package org.pelretra.labnote.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelretra.labnote.android.introwizard.IntroLicenseActivity;
import org.pelretra.labnote.android.main.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The first start shows the licence; Reject and Back leave it unaccepted and end the app. */
@RunWith(RobolectricTestRunner.class)
public class IntroLicenseTest {

	@Test
	public void firstStartAsksForLicenceAndRejectDoesNotAccept() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getNextStartedActivity takes the intent off the shadow's queue, so it is kept in next
		// and reused for the Back case.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IntroLicenseActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<IntroLicenseActivity> reject = Robolectric.buildActivity(IntroLicenseActivity.class, next).setup();
		reject.get().findViewById(R.id.bLicenseReject).performClick();
		assertTrue(reject.get().isFinishing());
		// licenseAccepted is read through the application context, so it still answers after the
		// activity is finishing.
		assertFalse(IntroLicenseActivity.licenseAccepted(RuntimeEnvironment.getApplication()));
		assertExits(reject);

		ActivityController<IntroLicenseActivity> back = Robolectric.buildActivity(IntroLicenseActivity.class, next).setup();
		back.get().onBackPressed();
		assertTrue(back.get().isFinishing());
		assertFalse(IntroLicenseActivity.licenseAccepted(RuntimeEnvironment.getApplication()));
		assertExits(back);
	}

	/** Leaving the licence screen unaccepted ends the process (System.exit in onStop). */
	private static void assertExits(ActivityController<?> c) {
		// checkPermission is overridden to allow everything, because the default would consult the
		// access policy and could refuse ordinary calls made while this manager is installed.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		};
		System.setSecurityManager(noExit);
		try {
			// Stopping reaches onStop, where the exit is made; checkExit throws instead, so a
			// normal return means the app kept running.
			c.pause().stop();
			fail("the app went on without an accepted licence");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Runs on every path, so later tests in the same JVM do not keep a manager that blocks
			// exit.
			System.setSecurityManager(null);
		}
	}
}
