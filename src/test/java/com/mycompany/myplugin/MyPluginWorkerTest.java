/*
 * Drives the plug-in object the page sees, after the same host start-up as the app, and checks
 * what reaches the page, the analytics log, the activity and the view tree. Page events are read
 * as the last javascript: address loaded into the host web view, and analytics hits as log
 * messages in order. Most calls post to the UI thread, so the main looper is idled before views
 * are inspected.
 */
package com.mycompany.myplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MyPluginWorkerTest extends PluginTestBase {

	/**
	 * The application object must be the app's own class with its preferences ready. Work start
	 * and work stop each reach the page as their own DOM event.
	 */
	@Test
	public void startAndStopWorkDispatchTheirEventsInTheApp() {
		assertSame(RuntimeEnvironment.getApplication(), ApplicationPcmi.getInstance());
		assertNotNull(ApplicationPcmi.getInstance().getPrefs());
		plugin.startWork("sync", 10);
		assertTrue(pageGot().contains("initEvent('myplugin.workstart'"));
		plugin.stopWork();
		assertTrue(pageGot().contains("initEvent('myplugin.workstop'"));
	}

	@Test
	public void initSendsAppStartThenTheLaunchReferral() {
		// The launch address carries the campaign fields. init must log exactly two hits: an app
		// start, then a campaign hit in which utm_source, utm_medium and utm_campaign show up as
		// cs, cm and cn.
		startHost(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://shop.example/?utm_source=newsletter&utm_medium=email&utm_campaign=spring")));
		plugin.init();
		List<String> hits = gaHits();
		assertEquals(2, hits.size());
		assertTrue(hits.get(0), hits.get(0).contains("&ea=appstart") && hits.get(0).contains("&sc=start"));
		assertTrue(hits.get(1), hits.get(1).contains("&cs=newsletter") && hits.get(1).contains("&cm=email")
				&& hits.get(1).contains("&cn=spring"));

		// A referral from another site becomes the third hit, with medium referral and the site's
		// host name as source.
		MyPluginWorker.getGAModel().trackReferral("http://news.example.org/story");
		String referral = gaHits().get(2);
		assertTrue(referral, referral.contains("&cm=referral") && referral.contains("&cs=news.example.org"));
	}

	@Test
	public void viewsAndEventsGoUnderTheStoredTrackerId() {
		// Each hit message must start with the tracker id, and runJS is counted as a view of its
		// argument.
		plugin.setTrackerID("UA-1234-5");
		plugin.sendView("home");
		plugin.sendEvent("survey", "done", "q1", 7);
		plugin.runJS("scripted");
		List<String> hits = gaHits();
		assertEquals(3, hits.size());
		for (String hit : hits) {
			assertTrue(hit, hit.startsWith("tid=UA-1234-5 "));
		}
		assertTrue(hits.get(0), hits.get(0).contains("&cd=home") && hits.get(0).contains("&t=appview"));
		assertTrue(hits.get(1), hits.get(1).contains("&ec=survey") && hits.get(1).contains("&ev=7"));
		assertTrue(hits.get(2), hits.get(2).contains("&cd=scripted"));
	}

	@Test
	public void shareOpensAChooserWithSubjectAndBody() {
		plugin.share("not json");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		plugin.share("{\"subject\":\"Read this\",\"emailCopy\":\"Hi\",\"content\":\"http://a.example/1\"}");
		// The chooser carries the real send intent inside EXTRA_INTENT under request code 1000.
		// Its body is emailCopy, a blank line, then content.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/html", send.getType());
		assertEquals("Read this", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hi\n\nhttp://a.example/1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void adIsWrittenPlacedShownHiddenReloadedAndRemoved() throws Exception {
		ViewGroup root = activity.findViewById(android.R.id.content);
		plugin.hideAd(); // before there is an ad
		idle();
		plugin.setupAd("unit-42", "partner-7", 10, 20);
		// setupAd writes ads.html before it returns, so no idle is needed; the unit and partners
		// appear as JSON fields.
		String html = new String(Files.readAllBytes(new File(activity.getFilesDir(), "ads.html").toPath()));
		assertTrue(html.contains("\"auid\":\"unit-42\"") && html.contains("\"partners\":\"partner-7\""));

		plugin.showAd();
		idle();
		// The ad is the view with id 1000 in the content root, and its margins come from setupAd's
		// x 10 and y 20.
		WebView ad = root.findViewById(1000);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(10, ((FrameLayout.LayoutParams) ad.getLayoutParams()).leftMargin);
		assertEquals(20, ((FrameLayout.LayoutParams) ad.getLayoutParams()).topMargin);
		assertTrue(shadowOf(ad).getLastLoadedUrl().endsWith("ads.html"));

		// A link followed inside the ad must open outside it, as a new activity for that address.
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://ads.example/click");
		assertEquals(Uri.parse("http://ads.example/click"), shadowOf(activity).getNextStartedActivity().getData());

		plugin.hideAd();
		idle();
		// Hiding keeps the view but makes it INVISIBLE; refresh then reloads it once, and remove
		// takes it out of the tree.
		assertEquals(View.INVISIBLE, ad.getVisibility());
		plugin.refreshAd();
		idle();
		assertEquals(1, shadowOf(ad).getReloadInvocations());
		plugin.removeAd();
		idle();
		assertNull(root.findViewById(1000));
	}

	@Test
	public void quitAppFinishesTheActivity() {
		plugin.quitApp();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hasCameraTellsThePageWhichCamerasThereAre() {
		// With the rear camera present and the front one absent, the callback event carries both
		// answers as quoted strings.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
		plugin.hasCamera();
		String got = pageGot();
		assertTrue(got, got.contains("myplugin.hasCameraCallback") && got.contains("e.rearCamera='true'")
				&& got.contains("e.frontCamera='false'"));

		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		plugin.hasCamera();
		assertFalse(pageGot().contains("e.rearCamera='true'"));
	}
}
