/*
 * Sends app-start, referral, screen-view and custom event hits through a lazily created Google
 * Analytics Tracker. The tracker ID is read from the "tracker_id" preference with TRACKER_ID as
 * fallback; since the tracker is cached after the first successful lookup, setTrackerID only
 * affects hits when called before that.
 */
package com.mycompany.myplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

public class GAModel {

	private static final String TRACKER_ID = "UA-XXXXXXXX-X";
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
	private Activity activity;
	private SharedPreferences _preferences;
	private Tracker _gaTracker = null;
	
	public GAModel(Activity myActivity)
	{
		activity = myActivity;
	}
	
	
	public String getTrackerID()
	{
		String trackerID = getPreferences().getString("tracker_id", null);
		if (trackerID == null)
		{
			trackerID = TRACKER_ID;
		}
		return trackerID;
	}
	
	public void setTrackerID(String trackerID)
	{
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putString("tracker_id", trackerID);
		edit.commit();
	}

	// first send event + report if app opens from a ref source
	public void appStart() {
		getGATracker().send(
				MapBuilder.createEvent("UX", "appstart", null, null)
						.set("&sc", "start").build());

		Intent intent = activity.getIntent();

		Uri data = intent.getData();
		// getData is null when the launch intent carries no URI; trackReferral then sends an empty
		// parameter map.
		trackReferral(data);

	}

	public void trackReferral(String referralString) {
		Uri uri = Uri.parse(referralString);
		trackReferral(uri);
	}

	public void trackReferral(Uri uri) {
				getGATracker().send(getReferrerMapFromUri(uri));
	}

	private Map<String, String> getReferrerMapFromUri(Uri uri) {

		MapBuilder paramMap = new MapBuilder();
		// If no data exists, return an empty map.
		if (uri == null) {
			return paramMap.build();
		}
		// With utm_source present, campaign fields are parsed from the whole URL; otherwise a URI
		// with an authority is recorded as a referral from that host, and one without either
		// yields an empty map.
		if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
			paramMap.setCampaignParamsFromUrl(uri.toString());
		} else if (uri.getAuthority() != null) {
			paramMap.set("&cm", "referral");
			paramMap.set("&cs", uri.getAuthority());
		}
		return paramMap.build();
	}

	public void sendView(String viewName) {
		// "&cd" is set on the tracker itself, so the screen name also stays on later hits.
		getGATracker().set("&cd", viewName);
		getGATracker().send(MapBuilder.createAppView().build());
	}

	public void sendEvent(String category, String action, String label, int value) {
		getGATracker().send(
				MapBuilder.createEvent(category, action, label, (long)value)
						.build());
	}

	private Tracker getGATracker() {
		if (_gaTracker == null) {
			try {

				// On any exception the error is logged and the field stays null, so the next call
				// tries the lookup again.
				_gaTracker = GoogleAnalytics.getInstance(activity).getTracker(
						getTrackerID());
			} catch (Exception e) {
				Log.e("GA error", e.toString());
			}
		}
		return _gaTracker;
	}

	private SharedPreferences getPreferences() {
		if (_preferences == null) {
			_preferences = PreferenceManager
					.getDefaultSharedPreferences(activity);
		}
		return _preferences;
	}

}
