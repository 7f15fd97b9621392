// Stand-in for Google Play services maps (renderer): the map's control switches, kept for tests to read.
package com.google.android.gms.maps;

public class UiSettings {

	private boolean compassEnabled, zoomControlsEnabled;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
