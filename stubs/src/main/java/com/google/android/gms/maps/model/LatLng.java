/* Stand-in for Google Play services (maps, location), which is not published on Maven Central: plain. */
package com.google.android.gms.maps.model;

public class LatLng {
	public final double latitude, longitude;

	/**
	 * No clamping or wrapping, unlike Play services.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
