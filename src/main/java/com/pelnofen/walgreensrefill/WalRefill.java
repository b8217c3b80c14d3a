/*
 * Runs a full-screen WebView flow launched by an Intent whose "JSON" extra is parsed with Gson
 * into launch settings. A REFILL action uses the given prescription number or starts a barcode
 * scanner. A TRANSFER action takes a camera photo, then scales, rotates and Base64-encodes it.
 * Both paths end in RefillTask, which posts the API key and affiliate id to URL_API, reads a token
 * and landing URL from the reply, and posts the request object to that URL in the WebView.
 * WebViewController closes the activity on either of two marker hosts, and onDestroy broadcasts
 * the action and result type.
 */
package com.pelnofen.walgreensrefill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mycompany.myplugin.ZBarConstants;
import com.mycompany.myplugin.ZBarScannerActivity;
import com.pelnofen.walgreensrefill.pojos.LandingPageRequest;
import com.pelnofen.walgreensrefill.pojos.LandingPageResponse;
import com.pelnofen.walgreensrefill.pojos.Refill;
import com.pelnofen.walgreensrefill.pojos.RefillInternal;
import com.pelnofen.walgreensrefill.pojos.RefillInterface;
import com.pelnofen.walgreensrefill.pojos.Transfer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class WalRefill extends Activity {
	private final static int COLOR_BACKGROUND = 0xFFE1E1E1;
	/**
	 * WAL_REFILL is the action of the broadcast sent from onDestroy; ACTION and RESULT_TYPE are
	 * the keys of its two extras.
	 */
	public static String WAL_REFILL ="WAL_REFILL";
	public static String ACTION ="com.pelnofen.walgreensrefill.action";
	public static String RESULT_TYPE ="com.pelnofen.walgreensrefill.resultType";

	// -----------------------------------------------------------------
	// my views
	// Scanning Refill Constants
	private static String URL_API = null;
	/**
	 * These fields are static, so every instance shares them. onCreate sets them and RefillTask
	 * reads them on its background thread.
	 */
	private static String RX_NUMBER = null;
	private static String API_KEY = null;
	private static String AFF_ID = null;
	private String action=null;
	/**
	 * Stays "cancel" unless a page opens a marker URL whose query holds exactly one
	 * callBackAction=value pair.
	 */
	private String resultType="cancel";

	private RelativeLayout _rlView;
	private ProgressBar progress;
	private ImageView myImageView;
	/**
	 * Fixed ids let onCreate and setupView find a layout or WebView already attached to the
	 * content view instead of adding a second one.
	 */
	private final int RL_ID_TAG_WAL = 3000;
	private final int WV_ID_TAG_WAL = 3100;
	Activity context = this;

	// Transfer Constants
	private String IMAGE_TOP = null;
	private String IMAGE_BOTTOM = null;
	private String fName = null;
	private String lName = null;
	private String dob = null;
	private String phoneNumber = null;
	private String pharNumber = null;
	public WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With no extras the activity finishes, but the code after this block still attaches the
		// view.
		if ((getIntent() != null)&&(getIntent().getExtras()!=null)) {
			String jsonStr=getIntent().getStringExtra("JSON");

			RefillInternal refillInternal=null;
			try{
				// Malformed JSON throws here. finish() does not leave onCreate, so the null check
				// below is what returns early.
				refillInternal=new Gson().fromJson(jsonStr, RefillInternal.class);
			}catch(Exception e){
				finish();
			}
			if (refillInternal == null) {
				finish();
				return;
			}

			URL_API = refillInternal.url;
			API_KEY = refillInternal.apiKey;
			AFF_ID =  refillInternal.affId;
			action = refillInternal.action;
			IMAGE_TOP = refillInternal.imageTop;
			IMAGE_BOTTOM = refillInternal.imageBottom;

			// The flow starts only on a fresh launch, so the request is not sent again when the
			// activity is recreated from a saved state. Actions are compared case-sensitively, and
			// any other value only shows the empty view.
			if(savedInstanceState==null && action != null)
			{
				if(refillInternal.action.equals("REFILL"))
				{
					RX_NUMBER = refillInternal.rxNumber;
					refill();
				}
				else if(refillInternal.action.equals("TRANSFER"))
				{
					fName = refillInternal.fname;
					lName = refillInternal.lname;
					dob = refillInternal.dob;
					phoneNumber = refillInternal.phoneNbr;
					pharNumber = refillInternal.pharmacyNbr;
					transfer();
				}
			}
		} else finish();

		// The root is searched by id so an existing layout is not added twice.
		if (getRootView().findViewById(RL_ID_TAG_WAL)==null)
			getRootView().addView(getView());
	}



	private boolean hasRearCamera() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	//  CICLO DE VIDA
	@Override
	protected void onResume() {
		super.onResume();

	}

	//  CICLO DE VIDA
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Carries the action from launch and resultType, for example "cancel" when the user leaves
		// before any marker URL is loaded.
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra(ACTION, action);
		broadcastIntent.putExtra(RESULT_TYPE,resultType);

		broadcastIntent.setAction(WAL_REFILL);
		this.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("flag", true);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds the layout only once. Building it must come before any direct getWebView call,
	 * because getWebView searches inside _rlView.
	 */
	public RelativeLayout getView(){
		if(_rlView == null){
			_rlView = setupView();
		}

		return _rlView;
	}

	@SuppressWarnings("deprecation")
	private RelativeLayout setupView(){
		// _rlView must be set before getWebView is called below, because getWebView reads _rlView
		// to look for an existing WebView.
		_rlView = (RelativeLayout) getRootView().findViewById(RL_ID_TAG_WAL);
		if (_rlView == null) {
			_rlView = new RelativeLayout (context);
			_rlView.setId(RL_ID_TAG_WAL);
		}

		RelativeLayout.LayoutParams lay_wb = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lay_wb.setMargins(0, 0, 0, 0);
		getWebView().setLayoutParams(lay_wb);
		// Children stack in the order they are added: the WebView at the bottom, the centered
		// spinner above it, then a full-size ImageView on top.
		_rlView.addView(getWebView(),lay_wb);

		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
		RelativeLayout.LayoutParams lay_pb = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lay_pb.addRule(RelativeLayout.CENTER_IN_PARENT);
		_rlView.addView(progress,lay_pb);

		// The spinner starts visible. WebViewController shows it again on each page start and
		// hides it when the page finishes.
		progress.setVisibility(View.VISIBLE);


		myImageView = new ImageView(context);
		RelativeLayout.LayoutParams lay_iv = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		_rlView.addView(myImageView, lay_iv);


		return _rlView;
	}

	private Bitmap getBitmap(String image) {
		return decodeBase64(image);
	}

	@SuppressLint("NewApi")
	public static Bitmap decodeBase64(String input)
	{
		// Any exception from decoding is swallowed. Callers get null for invalid Base64 or for
		// bytes that BitmapFactory cannot decode.
		Bitmap bitmap = null;
		try
		{
			byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);			
		}
		catch (Exception e)
		{
		}
		return bitmap;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private WebView getWebView(){
		if(webView == null){
			// A WebView found by id is reused as it is; only a newly created one gets these
			// settings, clients and the cookie setup.
			webView = (WebView) _rlView.findViewById(WV_ID_TAG_WAL);
			if(webView==null){
				webView = new WebView(context);
				WebSettings wvSettings = webView.getSettings();
				wvSettings.setJavaScriptEnabled(true);
				wvSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				wvSettings.setGeolocationEnabled(true);
				wvSettings.setDatabaseEnabled(true);
				wvSettings.setDomStorageEnabled(true); 
				wvSettings.setGeolocationDatabasePath(getFilesDir().getPath());
				wvSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webView.setWebViewClient(new WebViewController());
				webView.setWebChromeClient(new MyWebChromeClient());


				webView.setId(WV_ID_TAG_WAL);
				CookieSyncManager.createInstance(context);
				CookieManager.getInstance().setAcceptCookie(true);
			}
		}
		return webView;
	}

	private ViewGroup rootView;
	private ViewGroup getRootView(){
		if(rootView == null){
			rootView = (ViewGroup)context.getWindow().findViewById(android.R.id.content);
		}
		return rootView;
	}

	public class WebViewController extends WebViewClient {
		@Override
		public void onPageStarted(WebView view,String url,Bitmap favicon) {
			URL aURL = null;
			try {
				aURL = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			if (aURL != null && aURL.getProtocol().equals("http") && (aURL.getHost().equalsIgnoreCase("handleControlFromScanRefill") || aURL.getHost().equalsIgnoreCase("handleControlFromTransfer"))) {
				String queryStr = aURL.getQuery();
				String[] query = queryStr != null ? queryStr.split("=") : new String[0];
				if (query.length == 2 && query[0].equalsIgnoreCase("callBackAction")) {
					resultType=query[1];
				}
				closeWB();
				finish();
			} else {
				progress.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView webview, String url) {
			super.onPageFinished(webview, url);
			progress.setVisibility(View.GONE);
		}
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Grants location access to every requesting origin. The false third argument means
			// the grant is not retained.
			callback.invoke(origin, true, false);
		}
	}

	public void refill(){
		// use the given Rx number, otherwise scan it
		if((RX_NUMBER!= null) && !RX_NUMBER.equals("")){
			Refill refill = new Refill();
			refill.rxNo=RX_NUMBER;
			new RefillTask(refill).execute();
		}
		else {
			Intent intent = new Intent(WalRefill.this, ZBarScannerActivity.class);
			startActivityForResult(intent, TYPE_REFILL.REFILL.getType());
		}
	}

	public void transfer(){
		// The camera writes the photo to the getPathImage file, and onActivityResult reads it back
		// under request code 200.
		dispatchTakePictureIntent(TYPE_REFILL.TRANSFER.getType());
	}

	@Override
	public void onBackPressed() {
		// Back handling has an order. A first page whose title contains "Submitted" closes the
		// activity. Otherwise the WebView goes back through its history, and the default back
		// action runs only when there is no history.
		if(webView.getVisibility() == View.VISIBLE) {
			if (webView.canGoBack() == false && webView.getTitle() != null && webView.getTitle().matches(".*Submitted.*")) {
				webView.setVisibility(View.GONE);
				closeWB();
				finish();
			} else if (webView.canGoBack())
				webView.goBack();
			else
				super.onBackPressed();
		}else
			super.onBackPressed();
	}

	/**
	 * Converts dp to pixels using the display density; 10 dp at density 2.0 gives 20.
	 */
	private int getDP(int dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
	}

	private void closeWB(){
		// Blanks the current document through JavaScript, clears the cache and hides the view, so
		// the page is gone before finish().
		webView.loadUrl("javascript:document.open();document.close();");
		webView.clearCache(true);
		webView.setVisibility(View.GONE);
	}

	private void dispatchTakePictureIntent(int actionCode) {
		String action = MediaStore.ACTION_IMAGE_CAPTURE;
		// If no activity handles image capture, only a toast is shown and the activity stays open
		// on the empty view.
		if(isIntentAvailable(this, action)){
			Intent takePictureIntent = new Intent(action);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getPathImage());
			startActivityForResult(takePictureIntent, actionCode);
		}else {
			Toast.makeText(this, "No Camera Avaible", Toast.LENGTH_SHORT).show();
		}
	}

	// Get path image
	private Uri getPathImage(){
		// Capture output and the later bitmap read both use this fixed path, so the two calls must
		// agree on it.
		File file = new File(Environment.getExternalStorageDirectory()+ "/transfer.jpg");
		return  Uri.fromFile(file);
	}

	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity matches the action under MATCH_DEFAULT_ONLY.
		return list.size() > 0;
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == TYPE_REFILL.TRANSFER.getType()){
			if(resultCode == RESULT_OK){
				// Decoding and re-encoding the photo runs on a worker thread. RefillTask is then
				// started on the UI thread through runOnUiThread.
				new Thread(new Runnable() {
					public void run() {


						Bitmap mImageBitmap = null;
						Bitmap mImageBitmapRotated = null;
						try {
							mImageBitmap = android.provider.MediaStore.Images.Media.getBitmap(
									getContentResolver(), getPathImage());

							Matrix matrix = new Matrix();

							// resize the bit map
							matrix.postScale((float).6, (float).6);
							matrix.postRotate(90);

							mImageBitmapRotated = Bitmap.createBitmap(mImageBitmap, 0, 0, mImageBitmap.getWidth(),
									mImageBitmap.getHeight(), matrix, true);

							mImageBitmap.recycle();

						} catch (Exception e) {
							// Any failure while reading or transforming the photo ends the
							// activity without sending a request.
							finish();
							return;
						}


						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// JPEG quality 20 out of 100 keeps the image small. NO_WRAP keeps the
						// Base64 string free of line breaks inside the JSON.
						int quality = 20;
						mImageBitmapRotated.compress(Bitmap.CompressFormat.JPEG, quality, baos);
						byte[] b = baos.toByteArray();
						mImageBitmapRotated.recycle();
						String encoded = Base64.encodeToString(b, Base64.NO_WRAP);
						final Transfer transfer = new Transfer();
						transfer.fname=fName;
						transfer.lname=lName;
						transfer.dob=dob;
						transfer.pharmacyNbr=pharNumber;
						transfer.phoneNbr=phoneNumber;
						transfer.rxImg=encoded;
						runOnUiThread(new Runnable() {
							public void run() {
								new RefillTask(transfer).execute();
							}
						});

					}
				}).start();
			}
			else{
				finish();
			}
		}else if(requestCode == TYPE_REFILL.REFILL.getType()){
			if (resultCode == RESULT_OK) {
				// The scanned text is used as-is as the prescription number. A result code other
				// than OK or CANCELED leaves the activity open.
				String scanResult = data.getStringExtra(ZBarConstants.SCAN_RESULT);

					Refill refill = new Refill();
					refill.rxNo = scanResult;
					new RefillTask(refill).execute();

			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
	}

	/**
	 * Refill and Transfer are both handled through RefillInterface. The background step fetches a
	 * token, and the UI step posts the request to the landing page.
	 */
	private class RefillTask extends AsyncTask<Void,Void,LandingPageResponse>{
		private RefillInterface refill;
		public RefillTask(RefillInterface refill){
			this.refill = refill;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected LandingPageResponse doInBackground(Void... params) {
			LandingPageRequest landingPage = new LandingPageRequest();
			landingPage.apiKey = API_KEY;
			landingPage.affId = AFF_ID;

			String json = new Gson().toJson(landingPage);



			// A null or unparsable reply leaves lpr null, which onPostExecute treats as an error.
			String outStr=MyNet.sendPost(URL_API,json);

			LandingPageResponse lpr=null;
			try{
				lpr=new Gson().fromJson(outStr, LandingPageResponse.class);
			}catch(Exception e){
				e.printStackTrace();
				Log.e("walgreens",e.toString());
			}

			return lpr;
		}

		@Override
		protected void onPostExecute(LandingPageResponse result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);

			if ((result != null) && (result.token!=null))
			{ 
				// The token and affiliate id must be set before the object is serialized to JSON,
				// because that JSON becomes the POST body.
				refill.setToken(result.token);

				refill.setAffId(AFF_ID);

				byte[] postdata = EncodingUtils.getBytes(new Gson().toJson(refill), "BASE64");
				webView.setVisibility(View.VISIBLE);

				webView.postUrl(result.landingUrl, postdata);

			}
			else
			{
				// The dialog cannot be cancelled, and its only button finishes the activity, so
				// the broadcast keeps the current resultType.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setTitle("Error");
				alertDialog.setMessage("There was an error communicating with the pharmacy. Please try again later.");
				alertDialog.setCancelable(false);
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alertDialog.show();
				return;
			}
		}
	}

	public enum TYPE_REFILL{
		/**
		 * These request codes let onActivityResult tell scanner results (100) from camera results
		 * (200).
		 */
		REFILL(100),
		TRANSFER(200);

		private int type;

		private TYPE_REFILL(int type) {
			this.type = type;
		}

		public int getType(){
			return this.type;
		}
	}

}
