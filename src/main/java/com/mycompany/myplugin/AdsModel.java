/*
 * Shows an HTML banner ad in a WebView laid over the activity's content view. setupFile writes
 * ads.html with the ad unit id and partners, which fall back to constants, and saves both in
 * default SharedPreferences. setupAd creates or reuses the view tagged ID_TAG and loads that file,
 * and showAd attaches it at a stored or computed position; hideAd, refreshAd and removeAd then
 * hide, reload or detach it. All view work is posted with runOnUiThread, and getWebView builds the
 * file and view lazily when none is held.
 */
package com.mycompany.myplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;

public class AdsModel {

	private ViewGroup rootView;
	private WebView webView;
	private Activity activity;
	private SharedPreferences _preferences;
	private String ad_uid = null;
	private static final String AD_UID = "YOUR_AD_UNIT_ID";
	private String partners = null;
	private Integer posX = null;
	private Integer posY = null;
	private static final String PARTNERS = "1234567890";
	
	/**
	 * Used as the view id, so setupAd and showAd can find an already attached WebView in the
	 * content view.
	 */
	private final int ID_TAG = 1000;
	/**
	 * Ad size in dp; getDP converts these to pixels for layout and positioning.
	 */
	private final int AD_WIDTH = 320;
	private final int AD_HEIGHT = 50;
	private View rootWebView;
	
	public AdsModel(Activity myActivity, View rootV)
	{
		activity = myActivity;
		rootWebView = rootV;
	}

	public void setupAd() {
		final LocalFile lf = new LocalFile(activity, "ads.html");
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				// A WebView still attached is reused; after removeAd detaches it, this lookup
				// fails and a new one is built.
				webView = (WebView) getRootView().findViewById(ID_TAG);
				if (webView == null) {
					webView = new WebView(activity);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setWebViewClient(new CustomWebViewClient(activity));
					webView.getSettings().setDatabaseEnabled(true);
					webView.getSettings().setDatabasePath(
							activity.getApplicationContext().getFilesDir()
									.getParentFile().getPath()
									+ File.separator + "databases");
					webView.getSettings().setDomStorageEnabled(true);
					webView.setId(ID_TAG);
				}
				// Loads on every call, including for a reused view, so a rewritten file is picked
				// up.
				webView.loadUrl("file:///" + lf.getPathFile());
				webView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						MyPluginWorker.getGAModel().sendEvent("webview",
								"pressed", "ads", 0);
						// Returning false leaves the touch to the WebView, so the analytics event
						// only observes it.
						return false;
					}
				});
			}
		});
	}

	public void showAd() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// When the view is missing, getWebView runs setupAd, whose runOnUiThread executes
				// immediately because this already runs on the UI thread, so wb is set on return.
				WebView wb = getWebView();
				// Adding a view that already has a parent throws, so it is attached only when the
				// id is not found.
				if ((getRootView().findViewById(ID_TAG) == null) && (wb != null)) {
					FrameLayout.LayoutParams lay_wb = new FrameLayout.LayoutParams(
							getDP(AD_WIDTH), getDP(AD_HEIGHT), Gravity.TOP);
					wb.setLayoutParams(lay_wb);
					// Margins change the same params object already set on the view, so they apply
					// at addView.
					lay_wb.setMargins(getPosX(), getPosY(), 0, 0);
					getRootView().addView(wb);
				}
				if (wb != null) wb.setVisibility(View.VISIBLE);
			}
		});

	}

	public void hideAd() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (webView != null) webView.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void refreshAd() {
		// Passing the stored values rewrites the file only when nothing is stored yet; otherwise
		// reload shows the existing file with its old timestamp.
		setupFile(getadUID(),getPartners());
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getWebView().reload();
			}
		});
	}

	public void removeAd() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Clearing the field makes the next getWebView build a fresh view and file.
				getRootView().removeView(getWebView());
				setWebView(null);
			}
		});
	}


	private void refreshFileAd(String adUID,String partners) {
		// The millisecond time fills the cb values in the noscript URLs.
		long tsLong = System.currentTimeMillis();
		String rand = String.valueOf(tsLong);
		LocalFile lf = new LocalFile(activity, "ads.html");
		// "%%" gives a literal percent; the nine arguments fill the %s slots in order: id and
		// partners for the script, then id, time and partners, time, then id, time and partners.
		// The script tag is split so the outer script block is not closed early.
		String content = String.format("<style type=\"text/css\">"
				+ "html,body{width:100%%;" + "height:100%%;" + "margin:0px;"
				+ "padding:0px;" + "}" + "</style>" + "<script type=\"text/javascript\">" 
				+ "if(!window.OX_ads){OX_ads=[];}"
				+"OX_ads.push({\"auid\":\"%s\", \"vars\":{\"partners\":\"%s\"}});"
				+ "</script>"
				+ "<script type=\"text/javascript\">"
				+ "document.write('<scr'+'ipt src=\"http://ox-d.adserver.example/mw/1.0/jstag\">"
				+ "<\\/scr'+'ipt>');" + "</script>"
				+ "<noscript><iframe id=\"518912dae4d53\" name=\"518912dae4d53\" "
				+ "src=\"http://ox-d.adserver.example/mw/1.0/afr?auid=%s&cb=%s&partners=%s\" frameborder=\"0\" scrolling=\"no\" "
				+ "width=\"320\" height=\"50\">"
				+ "<a href=\"http://ox-d.adserver.example/mw/1.0/rc?cs=518912dae4d53&cb=%s\"> "
				+ "<img src=\"http://ox-d.adserver.example/mw/1.0/ai?auid=%s&cs=518912dae4d53&cb=%s&partners=%s\" border=\"0\" alt=\"\">"
				+ "</a>" + "</iframe></noscript>",adUID,partners,adUID,rand,partners,rand,adUID,rand,partners);
		lf.writefile(content);
	}

	private ViewGroup getRootView() {
		if (rootView == null) {
			// Cached after the first lookup of the activity's content frame.
			rootView = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		return rootView;
	}

	private WebView getWebView() {
		if (webView == null) {
			setupFile(getadUID(),getPartners());
			setupAd();
		}
		return webView;
	}

	private void setWebView(WebView v) {
		webView = v;
	}
	
	/**
	 * Null arguments become AD_UID and PARTNERS; the file is written and both values saved only
	 * when either differs from the stored one.
	 */
	public void setupFile(String aUID,String parts)
	{
		if (aUID == null) {
			aUID = AD_UID;
		}
		if (parts == null) {
			parts = PARTNERS;
		}
		// Example: with nothing stored, getadUID() is null, so equals is false and the file is
		// written with the defaults.
		if (!aUID.equals(getadUID()) || !parts.equals(getPartners())) {
			refreshFileAd(aUID,parts);
			setPartners(parts);
			setadUID(aUID);
		}
	}

	private String getadUID() {
		if (ad_uid == null) {
			// A null read is not cached, so preferences are read again until a value is saved.
			ad_uid = getPreferences().getString("ad_uid", null);
		}
		return ad_uid;
	}

	private void setadUID(String adUID) {
		ad_uid = adUID;
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putString("ad_uid", adUID);
		// commit writes synchronously before returning.
		edit.commit();
	}

	private String getPartners() {
		if (partners == null) {
			partners = getPreferences().getString("partners", null);
		}
		return partners;
	}

	private void setPartners(String parts) {
		partners = parts;
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putString("partners", parts);
		edit.commit();
	}
	
	
	/**
	 * A stored -1, also the default, centres the ad: width 1080 px at density 3 gives (1080 −
	 * 960)/2 = 60. The width is the root view's current laid-out size.
	 */
	public int getPosX() {
		if (posX == null) {
			posX = getPreferences().getInt("pos_X", -1);
		}
		int posLeft = posX;
		if (posX == -1)
		{
			int screenWidth = rootWebView.getWidth();
			posLeft = (screenWidth - getDP(AD_WIDTH))/2;
		}
		return posLeft;
	}

	public void setPosX(Integer posLeft) {
		posX = posLeft;
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putInt("pos_X", posLeft);
		edit.commit();
	}
	
	/**
	 * A stored -1 puts the ad at the bottom: height 1920 px at density 3 gives 1920 − 150 = 1770.
	 */
	public int getPosY() {
		if (posY == null) {
			posY = getPreferences().getInt("pos_Y", -1);
		}
		int posTop = posY;
		if (posY == -1)
		{
			int screenHeight = rootWebView.getHeight();
			posTop = screenHeight - getDP(AD_HEIGHT);
		}
		return posTop;
	}

	public void setPosY(Integer posTop) {
		posY = posTop;
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putInt("pos_Y", posTop);
		edit.commit();
	}
	
	private SharedPreferences getPreferences() {
		if (_preferences == null) {
			_preferences = PreferenceManager
					.getDefaultSharedPreferences(activity);
		}
		return _preferences;
	}
	
	/**
	 * Scales dp by screen density and truncates, e.g. 320 at density 2.0 gives 640.
	 */
	private int getDP(int input)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				input, activity.getResources().getDisplayMetrics());
	}
	
	/**
	 * Each URL the page navigates to goes to an ACTION_VIEW intent; returning true stops the
	 * WebView loading it, and with no matching app the error is only logged.
	 */
	private class CustomWebViewClient extends WebViewClient {
		private Activity activity = null;

		public CustomWebViewClient(Activity act) {
			activity = act;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("AdsModel", e.toString());
			}
			return true;
		}
	}

}
