/* Stand-in for Google Play services (maps, location), which is not published on Maven Central: plain. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	/**
	 * Always false here; Play services reports whether a resolution exists.
	 */
	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}
}
