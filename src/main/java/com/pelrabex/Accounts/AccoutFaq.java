/*
 * Shows an FAQ web page, but only after a connectivity check against a remote server succeeds.
 * onCreate logs a Flurry page view and reads the stored expiry date. fetchUI then starts
 * HitToGoogleServer, which sends a GET to Constants.googleUrl. On a 200 status it may run the NFC
 * capability check and then calls loadFaq to open Constants.faqURL; on a null response it shows a
 * timeout dialog and posts a JSON error report through postDataForErrormessage. The tasks share
 * results through the static Constants.response array and through instance fields such as
 * networkClassName, responseTime and errorMessage.
 */
package com.pelrabex.Accounts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.NFCCustomDialogBox;
import com.pelrabex.Utils.Network;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccoutFaq extends Activity {
  
	WebView webView;
	ImageView homeTab,rewardTab,menuTab,shopTab,accountTab;
	TextView Tab1,Tab2,Tab3,Tab4,Tab5,header_text;
	Context context = AccoutFaq.this;
	Activity activity = AccoutFaq.this;
	Typeface roboto_bold,roboto_regular;
	private ProgressDialog pDialogTh;
	/**
	 * Set by the WebView error callback; once true, onPageFinished stops hiding the loader,
	 * because the error path has already hidden it.
	 */
	boolean gotError = false;
	/**
	 * Filled in HitToGoogleServer.onPreExecute and sent as connectivityType in the error report.
	 */
	String networkClassName;
	/**
	 * Timestamp taken just before the GET; Constants.getResponseTime measures the elapsed time
	 * from it.
	 */
	String currentDateForServerResponse;
	String responseTime;
	/**
	 * Holds the text of the last exception caught by either background task; it goes into the
	 * report's "error" field.
	 */
	String errorMessage;
	/**
	 * Replaced by each dialogBoxInUIthread call.
	 */
	public static AlertDialog.Builder alertbox;
	/**
	 * Points at this activity only between onResume and onPause, so showDialogue works only while
	 * the screen is in the foreground.
	 */
	public static AccoutFaq mAccoutFaq;
	/**
	 * Empty when no expiry date is stored, which makes onPostExecute skip the NFC check.
	 */
	private String expiryDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getSharedPrefrence runs before fetchUI because the task started in fetchUI reads
		// expiryDate when it finishes.
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.account_faq);
		getFlurryEvents();
		getSharedPrefrence();
		fetchUI();
	}
	/**
	 * Each page-view event is logged twice: once as a plain event and once as a timed event (third
	 * argument true). onStop ends the timed one.
	 */
	private void  getFlurryEvents() {//Events to be send to flurry server on this page
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Title of page", "FAQ"); 
		FlurryAgent.logEvent("View Page", articleParams);
		FlurryAgent.logEvent("View Page", articleParams, true);
	}
	/**
	 * Same pattern as getFlurryEvents: a plain event plus a timed event that onStop closes.
	 */
	private void  NoInternetConnection() {// Events to be send to flurry server on this page
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Title of page", "FAQ"); 
		articleParams.put("Internet not available", Constants.noInternetMessage); 
		FlurryAgent.logEvent("No Internet Connection", articleParams );
		FlurryAgent.logEvent("No Internet Connection", articleParams , true);
	}
	private void lowInternetConnection() {//Events to be send to flurry server on this page
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Title of page", "FAQ"); 
		articleParams.put("Low Internet coverage", Constants.timeoutError); 
		FlurryAgent.logEvent("Low Internet Connection", articleParams);
		FlurryAgent.logEvent("Low Internet Connection", articleParams, true);
	}
	/**
	 * Reads the "ExpiryDate" key from the private "ralvilix" preferences and stores "" when the
	 * key is absent.
	 */
	private void getSharedPrefrence() {// Getting expiry date from Shared Prefrence
		SharedPreferences sharedPrefrences = getSharedPreferences("ralvilix",
				android.content.Context.MODE_PRIVATE);
		expiryDate = sharedPrefrences.getString("ExpiryDate", "");
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session runs from onStart to onStop, so all events logged on this screen fall
		// inside it.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	}
	private void fetchUI() {// Getting ids and other initialization stuff
		webView = (WebView) findViewById(R.id.webView);
		header_text=(TextView) findViewById(R.id.header_text);
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		header_text.setTypeface(roboto_bold);
		// Builds the key strings from byte arrays held in Constants, using the platform default
		// charset, before any network task starts.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		// The "FAQ" tag comes back unchanged from doInBackground, and onPostExecute calls loadFaq
		// only when the result equals "FAQ".
		new HitToGoogleServer().execute("FAQ");

	}

	/**
	 * Checks the connection again before loading. If connected, it shows the loader, enables
	 * JavaScript and DOM storage, installs the callbacks and loads the page. Otherwise, or if a
	 * NullPointerException occurs anywhere in the block, it shows the no-internet dialog and logs
	 * the matching Flurry event.
	 */
	private void loadFaq() {
		try {
			if (Network.haveNetworkConnection(context)) {
				showLoading();
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setDomStorageEnabled(true);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, final String url) {
						// onPageFinished can still fire after onReceivedError, and the flag keeps
						// it from acting a second time.
						if (!gotError) {
							hideLoading();
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(webView, errorCode, description,
								failingUrl);
						// The error path hides the loader, shows the timeout dialog, logs the
						// low-connection event and hides the WebView, so no broken page stays
						// visible.
						hideLoading();
						Constants.dialogBoxInUIthread_timeOut(
								Constants.error, Constants.timeoutError,
								context, true);
						lowInternetConnection();
						webView.setVisibility(View.GONE);
						gotError = true;
					}
				});
				webView.loadUrl(Constants.faqURL);
			}  else {
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,
						context, false);
				NoInternetConnection(); 
			}
		} catch (NullPointerException e) {
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
					false);
			NoInternetConnection();
		}
	}

	/**
	 * The themed Builder constructor only exists on newer platforms; on older ones the call throws
	 * NoSuchMethodError and the plain constructor is used instead. The dialog is built and shown
	 * on the calling thread, so callers must be on the UI thread, as onPreExecute and
	 * onPostExecute are.
	 */
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(String Title, String msg,
			Context context, boolean completed) {
		try {
			alertbox = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}
		alertbox.setTitle(Title);

		alertbox.setMessage(msg);
		alertbox.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {

					// The OK button does nothing beyond the default dismiss.
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		alertbox.show();
	}
	/**
	 * Posts to the UI thread, so any thread can call it. It expects showLoading to have run first
	 * so that pDialogTh is set.
	 */
	private void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pDialogTh.isShowing() && pDialogTh != null) {
					pDialogTh.cancel();
				}
			}
		});
	}

	/**
	 * Each call replaces pDialogTh, so hideLoading can only close the most recent dialog. On the
	 * UI thread runOnUiThread runs at once: in onPostExecute, hideLoading closes the task's loader
	 * before loadFaq opens a new one.
	 */
	private void showLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pDialogTh = new ProgressDialog(context);
				pDialogTh = ProgressDialog.show(context, "", "Loading...", true,
						true);
				// Makes the dialog non-cancelable, so the back key cannot dismiss it while the
				// page loads.
				pDialogTh.setCancelable(false);
				if (!pDialogTh.isShowing())
					pDialogTh.show();
			}
		});
	}
	/**
	 * The fifth label is white because the account tab is the selected one on this screen; the
	 * other four are gray.
	 */
	private void setTabTextColor() {// Setting Tab Text color
		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.white));

	}
	/**
	 * Every navigation handler calls finish() after startActivity, so this screen does not stay on
	 * the back stack.
	 */
	private void rewardTab() {//Navigating to rewards page
		rewardTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(),SignIn_Rewards.class);
				startActivity(in);
				finish();
			}
		});

	}
	private void MenuTab() {// Navigating to menu page
		menuTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(),Ralvilix_Menu_Activity.class);
				startActivity(in);
				finish();		
			}
		});	
	}
	private void HomeTab() {//Navigating to home page
		homeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(),HomeController.class);
				startActivity(in);
				finish();
			}
		});


	}
	private void ShopTab() {//Navigating to shop page
		shopTab.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(),ShopHomeScreen.class);
				startActivity(in);
				finish();
			}
		});
	}
	/**
	 * setUpTabBar runs on every resume, which looks up the views and attaches the listeners again
	 * each time.
	 */
	@Override
	protected void onResume() {	
		super.onResume();
		setUpTabBar();//Setting up the tab bar icon setting
		mAccoutFaq = this;
	}
	/**
	 * Only the account tab gets the selected drawable, and no click listener is attached to it.
	 * getScreenDimenssion fills Constants.width from this activity.
	 */
	private void setUpTabBar() {
		homeTab=(ImageView)findViewById(R.id.home_Tab);
		homeTab.setBackgroundDrawable(getResources().getDrawable(com.pelrabex.Ralvilix.R.drawable.homeunselected_tab));
		rewardTab=(ImageView)findViewById(R.id.reward_Tab);
		rewardTab.setBackgroundDrawable(getResources().getDrawable(com.pelrabex.Ralvilix.R.drawable.rewardunselected_tab));
		menuTab=(ImageView)findViewById(R.id.menu_Tab);
		menuTab.setBackgroundDrawable(getResources().getDrawable(com.pelrabex.Ralvilix.R.drawable.menuunselected_tab));
		shopTab=(ImageView)findViewById(R.id.shop_Tab);
		shopTab.setBackgroundDrawable(getResources().getDrawable(com.pelrabex.Ralvilix.R.drawable.shopunselected_tab));
		accountTab=(ImageView)findViewById(R.id.account_Tab);
		accountTab.setBackgroundDrawable(getResources().getDrawable(com.pelrabex.Ralvilix.R.drawable.accountselected_tab));
		Tab1=(TextView) findViewById(R.id.home_tab_Tv);
		Tab2=(TextView) findViewById(R.id.reward_tab_Tv);
		Tab3=(TextView) findViewById(R.id.menu_tab_Tv);
		Tab4=(TextView) findViewById(R.id.shops_tab_Tv);
		Tab5=(TextView) findViewById(R.id.accout_tab_Tv);
		setTabTextColor();
		loadTabFonts();
		rewardTab();
		MenuTab();
		HomeTab();
		ShopTab();
		Constants.getScreenDimenssion(activity);
		int width=Constants.width;
	}
	
	/**
	 * GONE, rather than INVISIBLE, makes the labels take no layout space.
	 */
	private void hideTabLabels() {// Hiding tab text
		Tab1.setVisibility(View.GONE);
		Tab2.setVisibility(View.GONE);
		Tab3.setVisibility(View.GONE);
		Tab4.setVisibility(View.GONE);
		Tab5.setVisibility(View.GONE);
	}
	
	/**
	 * Loads both typefaces from assets on every call, but only the bold one is applied to the
	 * labels.
	 */
	private void loadTabFonts() {
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");
		Tab1.setTypeface(roboto_bold);
		Tab2.setTypeface(roboto_bold);
		Tab3.setTypeface(roboto_bold);
		Tab4.setTypeface(roboto_bold);
		Tab5.setTypeface(roboto_bold);
	}
	/**
	 * Runs the connectivity check. onPreExecute records the network type and start time,
	 * doInBackground performs the GET, and onPostExecute branches on the status code held in
	 * Constants.response[0].
	 */
	private class HitToGoogleServer extends AsyncTask<String, Void, String> {

		/**
		 * Cleared when there is no connection at start, which turns doInBackground and
		 * onPostExecute into no-ops.
		 */
		private boolean running = true;

		@Override
		protected void onPreExecute() {
			// The loader is shown before the connection check; the no-connection branch hides it
			// again.
			showLoading();
			if (Network.haveNetworkConnection(context)) {
				networkClassName = Network.getNetworkClass(context);
				// A network class reported as "Unknown" is recorded as "Wifi".
				if (networkClassName.equals("Unknown")) {
					networkClassName = "Wifi";
				}
				currentDateForServerResponse = getCurrentTime();
				// Clearing the shared response means that a failed request leaves null rather than
				// an older result.
				Constants.response = null;
			} else {
				running = false;
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,
						context, false);
				NoInternetConnection();
				hideLoading();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if (running) {
				try {
					// If the call throws, Constants.response stays null, so reading
					// Constants.response[0] in onPostExecute raises the NullPointerException that
					// leads to the failure branch.
					Constants.response = Network.getInstance()
							.doHttpGetWithCodeGoogle(
									Constants.googleUrl.toString());
					Log.d(Constants.Tag + "response",
							Constants.response.toString());
				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = e.toString();
					Log.d(Constants.Tag + "error message", errorMessage);
				}
			}
			// Requires at least one parameter; the tag is passed through untouched.
			return params[0];
		}

		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (running) {
				hideLoading();
				try {
					// A status of 200 leads to loading the page, and a status of 0 is reported as
					// a socket connection timeout. Any other status only hides the loader.
					if (Integer.parseInt(Constants.response[0]) == 200) {
						responseTime = Constants
								.getResponseTime(currentDateForServerResponse);
						if (result.equals("FAQ")) {
							// The NFC check needs a stored expiry date and API level 19 (KITKAT)
							// or higher, the level that added the host card emulation feature
							// constant.
							if (!expiryDate.equals("")) {
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
									determineCapabilities();
								}
							}
							loadFaq();
						}
						Log.d(Constants.Tag + "Tag_success",
								responseTime.toString());
					} else if (Integer.parseInt(Constants.response[0]) == 0) {
						Constants.dialogBoxInUIthreadConnectionTimeOut(
								Constants.error,
								Constants.socketConnectionTimeOutMessage,
								context, true);
					}

				} catch (NullPointerException e) {

					// Reached when the request failed: the timeout dialog is shown, the elapsed
					// time is logged, and then the error report is posted.
					Constants.dialogBoxInUIthread_timeOut(Constants.error,
							Constants.timeoutError, context, true);

					responseTime = Constants
							.getResponseTime(currentDateForServerResponse);
					Log.d(Constants.Tag + "Tag_failure", responseTime);
					new postDataForErrormessage().execute("");
				}
			}
		}
	}
	/**
	 * Posts the JSON report built by createJsonObjectForRequestTimeOut to
	 * Constants.webUrlToPostError; nothing from the reply is stored.
	 */
	private class postDataForErrormessage extends
	AsyncTask<String, Void, String> {
		String jsonData;

		@Override
		protected void onPreExecute() {
			if (Network.haveNetworkConnection(context)) {
				// The response is cleared only when a connection exists; doInBackground posts
				// either way.
				Constants.response = null;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Built on the background thread from fields that HitToGoogleServer has already set.
			jsonData = createJsonObjectForRequestTimeOut();
			try {
				Constants.response = Network.getInstance()
						.dohttpPostTOPushData(Constants.webUrlToPostError,
								jsonData, "");
				Log.d(Constants.Tag + "response",
						Constants.response.toString());
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = e.toString();
				Log.d(Constants.Tag + "error message", errorMessage);
			}
			return "Execute";
		}

		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Integer.parseInt(Constants.response[0]);
			} catch (NullPointerException e) {
			}
		}
	}

	// Create Json Object For Request Time Out
	private String createJsonObjectForRequestTimeOut() {
		// UserId and userName are sent as empty strings. Under org.json, putting a null value
		// removes the key, so "error" is left out when errorMessage is null. The device field
		// joins manufacturer and model with one space.
		JSONObject jsonObject = new JSONObject();
		String currentTimeforApi = getCurrentTime();
		try {
			jsonObject.put("UserId", "");
			jsonObject.put("responseTime", responseTime);
			jsonObject.put("dateTime", currentTimeforApi);
			jsonObject.put("connectivityType", networkClassName);
			jsonObject.put("userName", "");
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			jsonObject.put("device", manufacturer + " " + model);
			jsonObject.put("error", errorMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	/**
	 * Formats the current time as day-month-year with a 24-hour clock, using the default locale
	 * and time zone; the request stamp and the report's dateTime share this format.
	 */
	private String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		String pattern = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String currentSystemDateTime = dateFormat.format(c.getTime());
		return currentSystemDateTime;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared here so that showDialogue is not used with a paused activity.
		mAccoutFaq = null;
	}
	/**
	 * Stores the NFC and host card emulation support flags in Constants. If emulation is supported
	 * but the adapter is turned off, and the "isFirstTime_NFC" preference is true (also the
	 * default when it is absent), it opens NFCCustomDialogBox with an empty activityName.
	 */
	@SuppressLint("NewApi")
	private void determineCapabilities() {
		// Determine our capabilities

		Log.d("EESNFCPlaygroundActivity", "Determining device capabilities");

		PackageManager pkmgr = getPackageManager();
		Constants.bNFCSupported = pkmgr.hasSystemFeature("android.hardware.nfc");
		Log.i("EESNFCPlaygroundActivity", "NFC is "
				+ (Constants.bNFCSupported ? "" : "not ") + "supported");

		if (Constants.bNFCSupported) {
			Constants.bNFCHCESupported = pkmgr
					.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
			Log.i("EESNFCPlaygroundActivity", "HCE is "
					+ (Constants.bNFCHCESupported ? "" : "not ") + "supported");
			if (Constants.bNFCHCESupported) {
				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
				if(!nfcAdapter.isEnabled()){

					Constants.IS_First_Time_NFC = getSharedPreferences("ralvilix", Context.MODE_PRIVATE).getBoolean("isFirstTime_NFC", true);

					if(Constants.IS_First_Time_NFC){
						Intent intent = new Intent(this, NFCCustomDialogBox.class);
						intent.putExtra("activityName", "");
						startActivity(intent);
					}
				}
				Log.i("EESNFCPlaygroundActivity", "NFC is "
						+ (Constants.bNFCEnabled ? "" : "not ") + "enabled");
			}
		}
	}
	/**
	 * Uses mAccoutFaq as the dialog context, so it needs the activity to be resumed. The OK button
	 * has a null listener and only dismisses the dialog.
	 */
	public static void showDialogue(String title, String message) {
		new AlertDialog.Builder(mAccoutFaq).setTitle(title)
				.setMessage(message).setNegativeButton(R.string.ok, null).create().show();
	}
}
