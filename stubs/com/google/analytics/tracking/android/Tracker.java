/*
 * Stand-in for the Google Analytics v3 SDK's Tracker: each hit is logged to Logcat
 * under the tag "GoogleAnalytics" with the tracker id, the fields set and the hit's map.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	public static final String TAG = "GoogleAnalytics";
	private final String trackingId;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Log.i(TAG, "tid=" + trackingId + " fields=" + fields + " hit=" + params);
	}
}
