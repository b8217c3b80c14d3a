package com.mycompany.myplugin;

import com.appMobi.appMobiLib.AppMobiActivity;
import com.appMobi.appMobiLib.AppMobiWebView;

// The class the appMobi app calls: it hands the plug-in to the page as window.MyPlugin
public class MyPluginModule {
	public static final String JS_NAME = "MyPlugin";

	public void setup(AppMobiActivity activity, AppMobiWebView webview) {
		webview.addJavascriptInterface(new MyPluginWorker(activity, webview), JS_NAME);
	}
}
