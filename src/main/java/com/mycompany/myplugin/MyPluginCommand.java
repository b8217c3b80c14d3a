/*
 * Holds the activity and web view handed in at construction, in protected fields that subclasses
 * can reach.
 */
package com.mycompany.myplugin;

import com.appMobi.appMobiLib.AppMobiActivity;
import com.appMobi.appMobiLib.AppMobiWebView;

public class MyPluginCommand {
	protected AppMobiActivity activity;
	protected AppMobiWebView webview;

	public MyPluginCommand(AppMobiActivity activity, AppMobiWebView webview) {
		this.activity = activity;
		this.webview = webview;
	}
}
