/*
 * Shows a titled web page as a floating panel over the activity's content. setup only stores the
 * title, address, position and size. show then builds, on the UI thread, a vertical layout with a
 * text view above a web view, and adds it to the content root with those values. remove takes the
 * last panel off again. The content root is looked up once and cached.
 */
package com.mycompany.myplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

// A panel with a title over a web view, placed on the page
public class InAppWebBrowser {

	private ViewGroup rootView;
	private LinearLayout panel;
	private Activity activity;
	private WebView appWebView;
	private String title;
	private String url;
	private int posX;
	private int posY;
	private int width;
	private int height;

	public InAppWebBrowser(Activity myActivity)
	{
		activity = myActivity;
	}

	/**
	 * Only stores the values, which are read when show's runnable runs, so call setup before show.
	 * Width and height become the panel's layout size in pixels.
	 */
	public void setup(String title, String url, int x, int y, int width, int height) {
		this.title = title;
		this.url = url;
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
	}

	public void setWebview(WebView webview) {
		appWebView = webview;
	}

	public void show() {
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				panel = new LinearLayout(activity);
				panel.setOrientation(LinearLayout.VERTICAL);
				TextView titleView = new TextView(activity);
				titleView.setText(title);
				panel.addView(titleView);
				WebView webView = new WebView(activity);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(url);
				panel.addView(webView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(width, height);
				// The margins place the panel's top-left corner: x 5 and y 60 put it 5 px from the
				// left and 60 px from the top of the content root.
				lay.setMargins(posX, posY, 0, 0);
				getRootView().addView(panel, lay);
			}
		});
	}

	public void remove() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getRootView().removeView(panel);
				panel = null;
			}
		});
	}

	private ViewGroup getRootView() {
		if (rootView == null) {
			rootView = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		return rootView;
	}
}
