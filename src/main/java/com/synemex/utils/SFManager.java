/*
 * Process-wide singleton holding the current activity and the last location. The location is also
 * saved as Gson JSON in the prefName preference file so that it outlasts the process, while the
 * activity reference is kept only in memory.
 */
package com.synemex.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;

public class SFManager {

	private Gson gson = new Gson();

	private static final String TAG = "SFManager";

	private static SFManager sfManager;

	/**
	 * Set by initial, which must run before getCurrentLocation; while it is null, getStringPref
	 * returns the empty default and the getter returns null.
	 */
	private static Context _context;

	private Activity currentActivity;
	private Location currentLocation;

	public static void initial(Context context) {
		_context = context;
	}

	public static SFManager getInstance() {
		if (sfManager == null) {
			sfManager = new SFManager();
		}
		return sfManager;
	}

	public Location getCurrentLocation() {
		if (currentLocation == null) {
			String s = PreferenceUtils.getStringPref(_context, "mainlocation", "");
			if (!s.isEmpty()) {
				currentLocation = gson.fromJson(s, Location.class);
			}
		}
		return currentLocation;
	}

	public void setCurrentLocation(Context context, Location currentLocation) {
		this.currentLocation = currentLocation;
		// Writes through the context passed in rather than _context, so saving works even before
		// initial is called.
		PreferenceUtils.saveStringPref(context, "mainlocation", gson.toJson(currentLocation));
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

}
