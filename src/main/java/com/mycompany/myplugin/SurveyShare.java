/*
 * Hands a survey to other apps through Android share choosers and tells the page which apps accept
 * plain-text sends. cloudSave writes the survey to the file that SurveyProvider serves, then sends
 * that file's content Uri with a read grant. sendViaEmail puts the text in the message body
 * instead, and fileClear deletes the file. Both choosers are started for a result with the request
 * code given at construction.
 */
package com.mycompany.myplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.pelnofen.walgreensrefill.pojos.ArticleInternal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Shares a survey to the cloud or by e-mail, and lists the apps that can take it
public class SurveyShare {
	static final String SURVEY_FILE = "survey.html";
	private Activity activity;
	private int requestCode;
	private WebView webview;

	public SurveyShare(Activity myActivity, int code, WebView webView)
	{
		activity = myActivity;
		requestCode = code;
		webview = webView;
	}

	public void cloudSave(ArticleInternal article) {
		LocalFile lf = new LocalFile(activity, SURVEY_FILE);
		// The file must be written before the chooser starts, because the receiving app reads it
		// later through SurveyProvider.
		lf.writefile(article.content);

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/html");
		i.putExtra(Intent.EXTRA_SUBJECT, article.subject);
		i.putExtra(Intent.EXTRA_STREAM, SurveyProvider.SURVEY_URI);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(Intent.createChooser(i, "Save using"), requestCode);
	}

	public void sendViaEmail(ArticleInternal article) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_SUBJECT, article.subject);
		// The body is the cover text, a blank line, then the survey: for example "See below", two
		// newlines, then "answers".
		i.putExtra(Intent.EXTRA_TEXT, article.emailCopy + "\n\n" + article.content);
		activity.startActivityForResult(Intent.createChooser(i, "Send email"), requestCode);
	}

	public void fileClear() {
		new File(new LocalFile(activity, SURVEY_FILE).getPathFile()).delete();
	}

	public void appShareList() {
		PackageManager packageManager = activity.getPackageManager();
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		List<String> apps = new ArrayList<String>();
		for (ResolveInfo info : packageManager.queryIntentActivities(i, 0)) {
			apps.add(info.loadLabel(packageManager).toString());
		}
		// Gson turns the label list into a JS array literal, such as ["Cloud Notes"], which is set
		// on the event dispatched on the page's document. loadUrl is then run on the UI thread.
		final String s = String.format("javascript:var e = document.createEvent('Events');e.initEvent('myplugin.appShareListCallback',true,true); e.apps=%s;  document.dispatchEvent(e);", new Gson().toJson(apps));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webview.loadUrl(s);
			}
		});
	}
}
