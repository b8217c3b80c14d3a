/*
 * Stand-in for the appMobi app's activity (the host program is not served anywhere).
 * Its content is the AppMobiWebView that the host hands to a plug-in's MyPluginModule.setup.
 */
package com.appMobi.appMobiLib;

import android.app.Activity;
import android.os.Bundle;

public class AppMobiActivity extends Activity {
	public AppMobiWebView appView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new AppMobiWebView(this);
		setContentView(appView);
	}
}
