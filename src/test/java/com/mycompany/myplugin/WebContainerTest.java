/*
 * Checks the two web views the page can open over the app. One is the full-size container, with
 * its load, history, share and close calls; the other is the titled in-app browser panel, with its
 * place and size. Each call is followed by an idle, because the work is posted to the UI thread.
 */
package com.mycompany.myplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

public class WebContainerTest extends PluginTestBase {

	@Test
	public void webContainerShowsLoadsGoesBackSharesAndCloses() {
		ViewGroup root = activity.findViewById(android.R.id.content);
		plugin.closeWebview(); // before any page: nothing to close or share
		plugin.menuWebview();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		plugin.loadPage("http://site.example/a");
		idle();
		WebView container = root.findViewById(2000);
		// The container, id 2000, must be the last child, so it is drawn over the page.
		assertEquals(root.getChildCount() - 1, root.indexOfChild(container));
		assertEquals("http://site.example/a", shadowOf(container).getLastLoadedUrl());

		plugin.loadWebViewUrl("http://site.example/b");
		idle();
		assertEquals("http://site.example/b", shadowOf(container).getLastLoadedUrl());
		shadowOf(container).pushEntryToHistory("http://site.example/a"); // the two pages loaded
		shadowOf(container).pushEntryToHistory("http://site.example/b");
		// backWebview(0) is expected to land on the first page, a.
		plugin.backWebview(0);
		idle();
		assertEquals("http://site.example/a", container.getUrl());

		plugin.menuWebview();
		idle();
		// The share uses the address after the move back, a, not the last one loaded, b.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://site.example/a", send.getStringExtra(Intent.EXTRA_TEXT));

		plugin.closeWebview();
		idle();
		assertNull(root.findViewById(2000));

		List<String> hits = gaHits();
		// There are six hits in all; the last four are the two loads, the menu and the close, in
		// that order.
		assertEquals(6, hits.size());
		assertTrue(hits.get(2).contains("&cd=http://site.example/a"));
		assertTrue(hits.get(3).contains("&cd=http://site.example/b"));
		assertTrue(hits.get(4).contains("&cd=Showing menu"));
		assertTrue(hits.get(5).contains("&cd=Closing webview"));
	}

	@Test
	public void inAppBrowserIsShownWithItsTitleAtItsPlaceThenHidden() {
		ViewGroup root = activity.findViewById(android.R.id.content);
		int before = root.getChildCount();
		// The arguments are title, address, x, y, width and height. The panel is appended to the
		// content root, so it is found at the old child count.
		plugin.showInAppWebView("Help", "http://help.example/", 5, 60, 300, 400);
		idle();
		LinearLayout panel = (LinearLayout) root.getChildAt(before);
		assertEquals("Help", ((TextView) panel.getChildAt(0)).getText().toString());
		assertEquals("http://help.example/", shadowOf((WebView) panel.getChildAt(1)).getLastLoadedUrl());
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) panel.getLayoutParams();
		assertEquals(5, place.leftMargin);
		assertEquals(60, place.topMargin);
		assertEquals(300, place.width);
		assertEquals(400, place.height);

		plugin.hideInAppWebView();
		idle();
		assertEquals(before, root.getChildCount());
	}
}
