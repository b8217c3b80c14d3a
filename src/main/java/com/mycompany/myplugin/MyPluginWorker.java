/*
 * Bridges JavaScript running in the app's web view to native Android features: sharing, ads, an
 * in-app browser, analytics, a camera check, a refill screen and a web container. Most bridge
 * methods delegate to a helper object that is created on first use and kept in a field. A few
 * build a javascript: URL that dispatches a DOM event back to the page. The ad and in-app browser
 * helpers are set back to null after removal, so the next call builds a fresh one. The analytics
 * model and the activity are static and shared by all instances, and the constructor must run
 * before anything that reads them.
 */
package com.mycompany.myplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.appMobi.appMobiLib.AppMobiActivity;
import com.appMobi.appMobiLib.AppMobiWebView;
import com.google.gson.Gson;
import com.pelnofen.walgreensrefill.WalRefill;
import com.pelnofen.walgreensrefill.pojos.ArticleInternal;

public class MyPluginWorker extends MyPluginCommand {
	/**
	 * Shared by all instances and created on the first getGAModel call from staticActivity.
	 */
	private static GAModel gaModel;
	/**
	 * Set by the constructor; quitApp, getSurveyShare and getGAModel read it, so a worker must
	 * exist before any of them is used.
	 */
	private static Activity staticActivity;
	private AdsModel _adsModel;
	private webContainer _conModel;
	private InAppWebBrowser _inAppWebBrowser;
	private SurveyShare _surveyShare;
	
	/**
	 * Request code for the share chooser, also handed to SurveyShare.
	 */
	private static final int SHARING_ID = 1000;
	
	public MyPluginWorker(AppMobiActivity activity, AppMobiWebView webView) {
		super(activity, webView);
		
		// Pans the window instead of resizing it when the soft keyboard opens.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		staticActivity = activity;
	}
		
	@JavascriptInterface
	public void startWork(String name, int duration) {
		webview.appDirectory().getPath(); //dummy line, need to use the app extensions
		webview.baseDirectory().getPath();
		
		//Sending back
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
	    // Dispatches a bubbling, cancelable 'myplugin.workstart' event on the document; name and
	    // duration are not used.
	    webview.loadUrl("javascript:var ev = document.createEvent('Events');ev.initEvent('myplugin.workstart',true,true);document.dispatchEvent(ev);");
			}
		});
	}

	@JavascriptInterface
	public void stopWork() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		webview.loadUrl("javascript:var ev = document.createEvent('Events');ev.initEvent('myplugin.workstop',true,true);document.dispatchEvent(ev);");
			}
		});
	}
	
	
	@JavascriptInterface
	public void init() {
		getGAModel().appStart();
		
	}
	
	
	
	@JavascriptInterface
	public void share(String jsonString) {
	
		// A parse failure is logged and leaves article null, so the method returns without
		// sharing.
		ArticleInternal article = null;
		try {
	      article = new Gson().fromJson(jsonString, ArticleInternal.class);
	    }
	    catch(Exception e) {
	      System.err.println("Failed to create JSON");
	      System.err.println(e.toString());
	    }
		if (article == null) return;
	
		
		String subjectString = article.subject;
		String shareString = article.emailCopy;
		String urlString = article.content;
		
		Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/html");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Add data to the intent, the receiving app will decide
        // what to do with it.
        i.putExtra(Intent.EXTRA_SUBJECT, subjectString);
       // The body is the email copy, a blank line, then the content field; a null field appears as
       // the text "null" through string concatenation.
       String shareBody = shareString + "\n\n" +urlString;
        i.putExtra(Intent.EXTRA_TEXT, shareBody);
        // Wraps the intent in a system chooser titled "Share using".
        activity.startActivityForResult(Intent.createChooser(i, "Share using"),SHARING_ID);
	}
	
	@JavascriptInterface
	public void setupAd(String adUID, String partners, int startPosX, int startPosY) {
		// Reuses any existing model, then applies the file, then the position, and only then calls
		// setupAd.
		AdsModel adsModel = getAdsModel();
		adsModel.setupFile(adUID,partners);
		adsModel.setPosX(startPosX);
		adsModel.setPosY(startPosY);
	    adsModel.setupAd();
	}
		
	@JavascriptInterface
	public void showAd() {
		getAdsModel().showAd();
	}
	
	@JavascriptInterface
	public void hideAd() {
		getAdsModel().hideAd();
	}

	@JavascriptInterface
	public void refreshAd() {
		getAdsModel().refreshAd();
	}

	
	@JavascriptInterface
	public void removeAd() {
		getAdsModel().removeAd();
		// Clearing the field makes the next ad call create a new AdsModel.
		this.setAdsModel(null);
	}
	
	
	//*************methods for the quit app api*********
	
	@JavascriptInterface
	public void quitApp() {
		// Finishes the statically stored activity, which is the one passed to the most recently
		// built worker.
		staticActivity.finish();
	}
	
	
	@JavascriptInterface
	public  SurveyShare getSurveyShare()
	{
		// Created once per worker and reused afterwards.
		if (_surveyShare == null)
		{
			_surveyShare = new SurveyShare(staticActivity,SHARING_ID, webview);
		}
		return _surveyShare;
	}
	

	@JavascriptInterface
	public void saveToCloud(String jsonString) {
		ArticleInternal article = null;
		try {
	      article = new Gson().fromJson(jsonString, ArticleInternal.class);
	    }
	    catch(Exception e) {
	      System.err.println("Failed to create JSON");
	      System.err.println(e.toString());
	    }
		if (article == null) return;
		
		// Expects action to be set; values other than "cloud" and "email" do nothing.
		if (article.action.equals("cloud")) {
			System.err.println("Sending to cloud");
			  getSurveyShare().cloudSave(article);
		}
		 else if (article.action.equals("email"))
		{
		 getSurveyShare().sendViaEmail(article);
		}
		
	}
		 
	@JavascriptInterface
	public void fileClear() {
		 getSurveyShare().fileClear();
		}


	@JavascriptInterface
	public void appShareList() {
		 getSurveyShare().appShareList();
	}
	
	@JavascriptInterface
	public void showInAppWebView(String title, String url, int x, int y, int width, int height) {
		InAppWebBrowser inAppWebBrowser = this.getInAppWebBrowser();
		inAppWebBrowser.setup(title,url,x,y,width,height);
		// The page's own web view is handed to the browser after setup and before show.
		inAppWebBrowser.setWebview(webview);
	    inAppWebBrowser.show();
	}
	
	
	@JavascriptInterface
	public void hideInAppWebView() {
		InAppWebBrowser inAppWebBrowser = this.getInAppWebBrowser();
		inAppWebBrowser.remove();
		// Dropping the reference makes the next showInAppWebView build a new browser.
		setInAppWebBrowser(null);
	}
	
	//************* Google Analytics stuff
	@JavascriptInterface
	public void setTrackerID(String tracker) {
		Log.d("setTrackerID", tracker);
		getGAModel().setTrackerID(tracker);
	}
	
	@JavascriptInterface
	 public void sendView(String view) {
		Log.d("sendView", view);
		getGAModel().sendView(view);
	}
	
	@JavascriptInterface
	 public void sendEvent(String category, String action, String label, int value) {
		Log.d("sendEvent", category+" " + action+" " + label+" " +value);
		getGAModel().sendEvent(category,action,label,value);	
	}
	
	@JavascriptInterface
	public void hasCamera() {
		PackageManager packageManager =  activity.getPackageManager();
        // FEATURE_CAMERA reports a rear-facing camera and FEATURE_CAMERA_FRONT a front-facing one.
        Boolean backfacing = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        Boolean frontfacing = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        
        // Each Boolean is written as a quoted string on the event, for example rearCamera='true'
        // and frontCamera='false'.
        final String s = String.format("javascript:var e = document.createEvent('Events');e.initEvent('myplugin.hasCameraCallback',true,true); e.rearCamera='%s'; e.frontCamera='%s';  document.dispatchEvent(e);",backfacing.toString(), frontfacing.toString());
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl(s);
                }
            });
	}
	
	@JavascriptInterface
	public void refill(String config) {
		
		Intent iWR = new Intent(activity,WalRefill.class);
		iWR.putExtra("JSON", config);
		
		// The receiver is registered before the activity starts, so it is already listening when
		// WalRefill can send its result.
		registerBroadcastWalRefill();
		activity.startActivity(iWR);
				
	}
	
	
	@JavascriptInterface
	public void loadPage(String url) {
		// Called only to make sure _conModel exists; the return value is ignored.
		getWebContainerModel();
		_conModel.setup(url);
	    getGAModel().sendView(url);
	}
	
	@JavascriptInterface
	public void backWebview(int numberBack) {
		int r = numberBack;
		
		// Zero becomes -1, while any other value, such as 3 or -2, is passed through unchanged.
		if (numberBack == 0)
		{
			r = -1;
		}
		getWebContainerModel();
		_conModel.backWebview(r);		
	}
	
	@JavascriptInterface
	public void runJS(String view) {
		// Only reports the string to analytics as a view; no script is run.
		getGAModel().sendView(view);
	}
	
	@JavascriptInterface
	public void loadWebViewUrl(String url) {	
		getWebContainerModel();
		_conModel.loadWebViewUrl(url);
		getGAModel().sendView(url);
	}
	
	@JavascriptInterface
	public void closeWebview() {
		// Fixed label that is logged and sent to analytics as the view name.
		String  view = "Closing webview";
		getWebContainerModel();
		_conModel.removeWeb();
		Log.d("sendView",view);
		getGAModel().sendView(view);
	}
	
	@JavascriptInterface
	public void menuWebview() {
		String view = "Showing menu";
		Log.d("plugin", view);
		getGAModel().sendView(view);
		getWebContainerModel();
		_conModel.shareMenu();
	}
	
	 /**
	  * Builds the model from staticActivity, so a worker must have been constructed before the
	  * first call.
	  */
	 public static GAModel getGAModel() {
		if (gaModel == null) {
			gaModel = new GAModel(staticActivity);
		}
			
		return gaModel;
	}
	 
	 private  AdsModel getAdsModel()
	 {
		if(_adsModel == null) {
			_adsModel = new AdsModel(activity,webview);
		}
		
		return _adsModel;
	 }
	 
	 private webContainer getWebContainerModel()
	 {
		if(_conModel == null) {
			// The same web view is passed for two of the constructor's parameters.
			_conModel = new webContainer(activity,webview,webview);
		}
		
		return _conModel;
	 }
	 
	 
	 private void setAdsModel(AdsModel adsModel)
	 {
		 _adsModel = adsModel;
	 }
	 
	 private void setWebModel(webContainer webModel)
	 {
		 _conModel = webModel;

	 }
	 
	 private InAppWebBrowser getInAppWebBrowser()
	 {
		if(_inAppWebBrowser == null) {
			_inAppWebBrowser = new InAppWebBrowser(activity);
		}
		
		return _inAppWebBrowser;
	 }
	 
	 
	 private void setInAppWebBrowser(InAppWebBrowser inAppWebBrowser)
	 {
		 _inAppWebBrowser = inAppWebBrowser;
	 }
	 
	 private void registerBroadcastWalRefill() {
			 IntentFilter filter = new IntentFilter();
			 filter.addAction(WalRefill.WAL_REFILL);
			 activity.registerReceiver(receiverWalRefill, filter);
	 }
	 
	 // Escapes a value for use inside a single-quoted JavaScript string literal
	 private static String jsEscape(String value) {
		 // A null value stays null, and String.format then writes the text "null" into the
		 // literal.
		 if (value == null) {
			 return null;
		 }
		 // Backslashes are escaped first so the backslashes added for quotes and line breaks are
		 // not doubled, e.g. it's becomes it\'s.
		 return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	 }
		
	 /**
	  * Acts only once: it unregisters itself on the first delivery, so each refill call registers
	  * it again.
	  */
	 private BroadcastReceiver receiverWalRefill = new BroadcastReceiver() {
	      @Override
	      public void onReceive(Context context, Intent intent) {
	          //intent can contain anydata
	          activity.unregisterReceiver(receiverWalRefill);
	          String action = intent.getStringExtra(WalRefill.ACTION);
	          String rt = intent.getStringExtra(WalRefill.RESULT_TYPE);
	            //Sending back
	    	    final  String callbackJS = String.format("javascript:var e = document.createEvent('Events');"  + 
	    	    		"e.initEvent('myplugin.walCallback',true,true); " +
	    	    		"e.action='%s'; e.resultType='%s';  document.dispatchEvent(e);",jsEscape(action),jsEscape(rt));

          // A receiver registered without a handler runs onReceive on the main thread, so loadUrl
          // can be called directly.
          webview.loadUrl(callbackJS);
	      }
	 };
}
