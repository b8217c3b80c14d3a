/*
 * Runs the refill screen against a local test service. The page's refill call starts the screen,
 * which sends apiKey and affId to the service, then posts the order as JSON in its web view to a
 * landing address that carries a token. A custom shadow records web view posts, and a small
 * provider registered under the media authority answers file Uri lookups. Each test ends by
 * reading the callback event the host page got once the screen closes.
 */
package com.pelnofen.walgreensrefill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.mycompany.myplugin.PluginTestBase;
import com.mycompany.myplugin.ZBarConstants;
import com.mycompany.myplugin.ZBarScannerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Registers the recording web view shadow for every test in this class, so the screen's posts can
 * be read back.
 */
@Config(shadows = WalRefillTest.PostingWebView.class)
public class WalRefillTest extends PluginTestBase {
	// Robolectric's web view keeps no posts: this one records the last
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Holds the last post only; a later post replaces both fields.
		 */
		String postedUrl;
		String posted;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// The body is decoded with the platform default charset, which is enough for the JSON
			// text checked here.
			posted = new String(postData);
		}
	}

	// Android's media scanner, which the system asks when a file Uri leaves an app of this target SDK
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Hands back a file Uri for the path passed as arg, under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	/**
	 * A fresh service is started before each test and stopped after it, so its request list holds
	 * only that test's calls.
	 */
	private PharmacyService service;
	private ActivityController<WalRefill> controller;

	@Before
	public void startService() throws Exception {
		service = new PharmacyService(0);
	}

	@After
	public void stopService() {
		service.stop();
	}

	/**
	 * Wraps the given fields in JSON braces and adds the service's /refillurl address:
	 * "action":"REFILL" becomes {"action":"REFILL","url":"..."}. The intent the plug-in started is
	 * then used to build and start the screen, and its controller is kept for the teardown.
	 */
	private WalRefill refill(String fields) {
		plugin.refill("{" + fields + ",\"url\":\"" + service.url("/refillurl") + "\"}");
		controller = Robolectric.buildActivity(WalRefill.class, shadowOf(activity).getNextStartedActivity()).setup();
		return controller.get();
	}

	/**
	 * Polls up to 250 times, 20 ms apart (about 5 seconds), idling the main looper each time so
	 * work posted to the UI thread runs. The final assert fails the test if the condition never
	 * holds.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Waits for the screen's post, then checks that the web view has been made visible.
	 */
	private static PostingWebView posted(WalRefill walRefill) throws InterruptedException {
		PostingWebView web = Shadow.extract(walRefill.webView);
		waitFor(() -> web.posted != null);
		assertEquals(View.VISIBLE, walRefill.webView.getVisibility());
		return web;
	}

	/**
	 * The screen must already be finishing; it is then taken through pause, stop and destroy
	 * before the host page's last event is read.
	 */
	private String closeAndGetCallback(WalRefill walRefill) {
		assertTrue(walRefill.isFinishing());
		controller.pause().stop().destroy();
		return pageGot();
	}

	@Test
	public void refillWithRxNumberPostsToTheLandingPageAndItsCallbackAnswersThePage() throws Exception {
		// The request to the service must carry apiKey and affId. The post must go to a landing
		// address with a token and carry the rxNumber as rxNo.
		WalRefill walRefill = refill("\"action\":\"REFILL\",\"rxNumber\":\"1234567\",\"apiKey\":\"key-1\",\"affId\":\"aff-1\"");
		PostingWebView web = posted(walRefill);
		assertEquals("key-1", service.requests.get(0).apiKey);
		assertEquals("aff-1", service.requests.get(0).affId);
		assertTrue(web.postedUrl.startsWith(service.url("/landing?token=")));
		assertTrue(web.posted, web.posted.contains("\"rxNo\":\"1234567\"") && web.posted.contains("\"affId\":\"aff-1\""));

		boolean[] granted = new boolean[1];
		// A geolocation prompt from the page must be allowed.
		web.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://pharmacy.example",
				(origin, allow, retain) -> granted[0] = allow);
		assertTrue(granted[0]);

		// Starting a page at this address with callBackAction=submitted ends the screen, and the
		// host page then gets walCallback with the action and that result type.
		web.getWebViewClient().onPageStarted(walRefill.webView,
				"http://handleControlFromScanRefill?callBackAction=submitted", null);
		String got = closeAndGetCallback(walRefill);
		assertTrue(got, got.contains("myplugin.walCallback") && got.contains("e.action='REFILL'")
				&& got.contains("e.resultType='submitted'"));
	}

	@Test
	public void refillWithoutRxNumberScansIt() throws Exception {
		WalRefill walRefill = refill("\"action\":\"REFILL\",\"apiKey\":\"key-1\",\"affId\":\"aff-1\"");
		// With no rxNumber, the screen first starts the scanner for a result, and the scanned text
		// becomes rxNo.
		ShadowActivity.IntentForResult scan = shadowOf(walRefill).getNextStartedActivityForResult();
		assertEquals(ZBarScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(walRefill).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra(ZBarConstants.SCAN_RESULT, "7654321").putExtra(ZBarConstants.SCAN_RESULT_TYPE, 128));
		assertTrue(posted(walRefill).posted.contains("\"rxNo\":\"7654321\""));
		assertEquals("key-1", service.requests.get(0).apiKey);
	}

	@Test
	public void transferSendsThePhotoTakenByTheCameraApp() throws Exception {
		String fields = "\"action\":\"TRANSFER\",\"fname\":\"Ann\",\"lname\":\"Lee\",\"apiKey\":\"key-1\",\"affId\":\"aff-1\"";
		refill(fields);
		// The first run has no camera app registered, so the screen shows this toast.
		assertEquals("No Camera Avaible", ShadowToast.getTextOfLatestToast());

		ResolveInfo cameraApp = new ResolveInfo();
		cameraApp.nonLocalizedLabel = "Camera";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
		// With a camera app and the media provider in place, the second run asks for a photo saved
		// as transfer.jpg on external storage.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		WalRefill walRefill = refill(fields);
		Intent takePicture = shadowOf(walRefill).getNextStartedActivityForResult().intent;
		assertEquals(Environment.getExternalStorageDirectory() + "/transfer.jpg",
				takePicture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		// The test writes that photo itself, a 40 by 30 JPEG, as the camera app would, and returns
		// RESULT_OK with no data.
		try (FileOutputStream photo = new FileOutputStream(Environment.getExternalStorageDirectory() + "/transfer.jpg")) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		shadowOf(walRefill).receiveResult(takePicture, Activity.RESULT_OK, null);
		String posted = posted(walRefill).posted;
		// The post must carry the names, the transferRxHome act and the image as at least 20
		// Base64 characters.
		assertTrue(posted, posted.contains("\"fname\":\"Ann\"") && posted.contains("\"act\":\"transferRxHome\"")
				&& posted.matches(".*\"rxImg\":\"[A-Za-z0-9+/=]{20,}\".*"));
		assertEquals("aff-1", service.requests.get(0).affId);
		walRefill.onBackPressed(); // the landing page has no title yet
		assertTrue(walRefill.isFinishing());
	}

	@Test
	public void refusedRequestShowsTheErrorAndAnswersCancel() throws Exception {
		// A post to this address, where nothing is expected to answer, must return null rather
		// than throw.
		assertNull(MyNet.sendPost("http://127.0.0.1:1/refillurl", "{}"));
		// Without apiKey or affId, the service gets a request with a null apiKey and the screen
		// shows an Error dialog.
		WalRefill walRefill = refill("\"action\":\"REFILL\",\"rxNumber\":\"1234567\"");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(error).getTitle().toString());
		assertNull(service.requests.get(0).apiKey);
		// The dialog's neutral button ends the screen, and the page is told cancel.
		error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(closeAndGetCallback(walRefill).contains("e.resultType='cancel'"));
	}
}
