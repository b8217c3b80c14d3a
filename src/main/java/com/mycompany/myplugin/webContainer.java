/*
 * Puts one full-size web view on top of the activity's content and drives it: loading pages,
 * moving through its history, offering its page for sharing and removing it. Each call posts its
 * work to the UI thread. There, setup creates the web view field and removeWeb clears it, and
 * loadWebViewUrl, backWebview and shareMenu do nothing while the field is null. The view carries a
 * fixed id, so setup adds it only once and afterwards just loads the new address.
 */
package com.mycompany.myplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

// A web view shown over the page, in the activity's content root
public class webContainer {

	private ViewGroup rootView;
	private WebView webView;
	private Activity activity;

	private final int ID_TAG = 2000;

	// rootV and appView are the page's views, which the container covers
	public webContainer(Activity myActivity, View rootV, WebView appView)
	{
		activity = myActivity;
	}

	public void setup(final String url) {
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				if (getRootView().findViewById(ID_TAG) == null) {
					webView = new WebView(activity);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setWebViewClient(new WebViewClient());
					webView.setId(ID_TAG);
					// Because it is added last and fills both directions, it is drawn over every
					// earlier child of the content root.
					getRootView().addView(webView, new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				webView.loadUrl(url);
			}
		});
	}

	public void loadWebViewUrl(final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) webView.loadUrl(url);
			}
		});
	}

	public void backWebview(final int steps) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) { // the web view moves only as far as its history goes
					webView.goBackOrForward(steps);
				}
			}
		});
	}

	public void removeWeb() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getRootView().removeView(webView);
				webView = null;
			}
		});
	}

	public void shareMenu() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView == null) return; // no page to share
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				// Title and address are read when the runnable runs, so after a history move the
				// shared address is the page now shown.
				i.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
				i.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
				activity.startActivity(Intent.createChooser(i, "Share using"));
			}
		});
	}

	/**
	 * Looked up on first use and cached; android.R.id.content is the frame that holds the
	 * activity's layout.
	 */
	private ViewGroup getRootView() {
		if (rootView == null) {
			rootView = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		return rootView;
	}
}
