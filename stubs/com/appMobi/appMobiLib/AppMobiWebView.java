/*
 * Stand-in for the appMobi app's web view (the host program is not served anywhere).
 * A plain WebView that also answers the app's folders, under the app's files.
 */
package com.appMobi.appMobiLib;

import android.content.Context;
import android.webkit.WebView;

import java.io.File;

public class AppMobiWebView extends WebView {

	public AppMobiWebView(Context context) {
		super(context);
	}

	// the folder above the app's own
	public File baseDirectory() {
		return new File(getContext().getFilesDir(), "appmobicache");
	}

	// the app's folder
	public File appDirectory() {
		return new File(baseDirectory(), "app");
	}
}
