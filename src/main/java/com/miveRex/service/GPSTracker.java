/*
 * Registers this listener with both the GPS and the network provider in the constructor, so
 * updates begin as soon as the tracker exists and last until stopUsingGPS. Fixes from both
 * providers arrive at the same onLocationChanged. canGetLocation only reports whether a provider
 * is turned on, not whether a fix has arrived.
 */
package com.miveRex.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.pelleRex.R;
import com.miveRex.activity.MainActivity;

/**
 * Listens to the GPS and network providers for MainActivity. Each location marks the position as
 * fixed and, while startActivity is true, is handed to MainActivity.onGPSReadyStartARActivity.
 */
public class GPSTracker implements LocationListener {
	/**
	 * Minimum time between updates in milliseconds, 10 s, passed to both providers.
	 */
	private static final long MIN_TIME_BW_UPDATES = 10000;
	/**
	 * Minimum movement in metres between updates, passed to both providers.
	 */
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	/**
	 * Read on every fix; while false, fixes only set the static flag.
	 */
	public Boolean startActivity = false;

	private final MainActivity activity;
	private final LocationManager locationManager;

	public GPSTracker(MainActivity activity) {
		this.activity = activity;
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Runs when the tracker is constructed, so constructing it starts location updates.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
	}

	public boolean canGetLocation() {
		// True if either provider is turned on.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Asks the user to turn location on; the positive button opens the location settings.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.gps_settings_title)
				.setMessage(R.string.gps_settings_message)
				.setPositiveButton(R.string.gps_settings_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	public void stopUsingGPS() {
		// A single call removes both registrations, since both used this listener.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Set on every fix, whether or not startActivity is true.
		MainActivity.gpsPositionFixed = true;
		if (startActivity) {
			activity.onGPSReadyStartARActivity(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
