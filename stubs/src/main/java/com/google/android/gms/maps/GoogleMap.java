/* Stand-in for Google Play services (maps, location), which is not published on Maven Central: plain. */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** A map that draws nothing and keeps its markers and camera. */
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapLongClickListener {
		void onMapLongClick(com.google.android.gms.maps.model.LatLng point);
	}

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public int mapType;
	public CameraUpdate camera;
	public OnMapLongClickListener longClickListener;
	private final UiSettings ui = new UiSettings();

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return ui;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener l) {
		longClickListener = l;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(this, options);
		markers.add(m);
		return m;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	/**
	 * Jumps at once and finishes before returning; the library animates first.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		camera = update;
		if (callback != null)
			callback.onFinish();
	}
}
