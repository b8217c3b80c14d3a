package com.mycompany.myplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.appMobi.appMobiLib.AppMobiActivity;
import com.google.analytics.tracking.android.Tracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Starts the appMobi host and the plug-in as the app does, and reads what the page and GA got
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
	protected AppMobiActivity activity;
	protected MyPluginWorker plugin;

	@Before
	public void startHost() throws Exception {
		// the GA model is kept across activities: each test starts with a new one
		Field gaModel = MyPluginWorker.class.getDeclaredField("gaModel");
		gaModel.setAccessible(true);
		// Clearing the static field makes the next setup build a fresh model, so hit counts start
		// at zero.
		gaModel.set(null, null);
		startHost(new Intent());
	}

	/**
	 * Tests that need a launch Intent call this again. It replaces both activity and plugin.
	 */
	protected void startHost(Intent launch) {
		activity = Robolectric.buildActivity(AppMobiActivity.class, launch).setup().get();
		new MyPluginModule().setup(activity, activity.appView);
		plugin = (MyPluginWorker) shadowOf(activity.appView).getJavascriptInterface(MyPluginModule.JS_NAME);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first, because events reach the page on the UI thread.
	 */
	protected String pageGot() {
		idle();
		return shadowOf(activity.appView).getLastLoadedUrl();
	}

	/**
	 * Every GA hit logged so far, in the order it was logged.
	 */
	protected static List<String> gaHits() {
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG)) {
			hits.add(item.msg);
		}
		return hits;
	}
}
