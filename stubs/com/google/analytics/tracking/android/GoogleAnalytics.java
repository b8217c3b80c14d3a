/*
 * Stand-in for the Google Analytics v3 SDK (not served by any package registry).
 * Hands out trackers that log their hits to Logcat instead of sending them.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	/**
	 * This stub ignores the context, unlike the SDK, which keeps it to set itself up.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
