/*
 * Runs the plug-in the way the host app would and prints what each call produced, for reading
 * rather than checking. It prints the page's last event address, whether the ad view is shown and
 * what it loads, and the analytics hits logged so far.
 */
package com.mycompany.myplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.appMobi.appMobiLib.AppMobiActivity;
import com.google.analytics.tracking.android.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The README's example: the appMobi host starts the plug-in, then a page calls it
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

	@Test
	public void run() {
		// the host's part
		AppMobiActivity activity = Robolectric.buildActivity(AppMobiActivity.class).setup().get();
		new MyPluginModule().setup(activity, activity.appView);

		// the page's part: window.MyPlugin
		MyPluginWorker page = (MyPluginWorker) shadowOf(activity.appView).getJavascriptInterface(MyPluginModule.JS_NAME);
		page.startWork("sync", 10);
		print(activity, "startWork");
		page.hasCamera();
		print(activity, "hasCamera");
		page.setupAd("my-ad-unit", "my-partners", 0, 0);
		page.showAd();
		// setupAd and showAd post their work to the UI thread, so view 1000 exists only after the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		WebView ad = activity.findViewById(1000);
		System.out.println("showAd    -> ad view shown: " + ad.isShown() + ", loading " + shadowOf(ad).getLastLoadedUrl());
		page.sendEvent("example", "run", "readme", 1);
		for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag(Tracker.TAG)) {
			System.out.println("GA hit    -> " + hit.msg);
		}
	}

	private static void print(AppMobiActivity activity, String call) {
		shadowOf(Looper.getMainLooper()).idle();
		// %-9s pads the call name to nine characters, the same width as the hand-padded showAd and
		// GA hit lines, so the arrows line up.
		System.out.printf("%-9s -> %s%n", call, shadowOf(activity.appView).getLastLoadedUrl());
	}
}
