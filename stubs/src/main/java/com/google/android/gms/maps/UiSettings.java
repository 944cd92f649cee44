/* Stand-in for Google Play services (maps, location), which is not published on Maven Central: plain. */
package com.google.android.gms.maps;

public class UiSettings {
	public boolean compass, zoomControls;

	public void setCompassEnabled(boolean on) {
		compass = on;
	}

	public void setZoomControlsEnabled(boolean on) {
		zoomControls = on;
	}
}
