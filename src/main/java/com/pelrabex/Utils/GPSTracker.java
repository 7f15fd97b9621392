/*
 * Looks up a position once, when the tracker is built, by taking the newest last known fix across
 * all location providers, and then serves that fix's coordinates. No live updates are requested,
 * so the values never change after construction. When there is no fix or location permission is
 * refused, both coordinates read 0 and canGetLocation is false, which callers can use to decide
 * whether to offer showSettingsAlert.
 */
package com.pelrabex.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's position from LocationManager's newest last known fix.
 */
public class GPSTracker {
	private final Context context;
	private Location location;

	public GPSTracker(Context context) {
		this.context = context;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// getAllProviders also lists disabled providers, and any of them may have no fix
			// (null); only a fix strictly newer by getTime replaces the one held, so on a tie the
			// first provider listed wins.
			for (String provider : manager.getAllProviders()) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (location == null || fix.getTime() > location.getTime())) {
					location = fix;
				}
			}
		} catch (SecurityException e) {
			// A missing location permission throws here, and any fix already picked up in the loop
			// is dropped, so the tracker reports no location at all.
			location = null;
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		// 0 stands for "no fix", but 0,0 is also a real point, so callers need canGetLocation to
		// tell the two apart.
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	/** Offers the location settings. */
	public void showSettingsAlert() {
		new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog)
				.setTitle("Location settings")
				.setMessage("Your location is not available. Do you want to turn on location in Settings?")
				.setPositiveButton("Settings", (dialog, which) ->
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
				.setNegativeButton("Cancel", null)
				.show();
	}
}
