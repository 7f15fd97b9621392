/*
 * Shows a privacy policy page in a WebView inside an activity whose five-tab bottom bar marks the
 * account tab as selected. onCreate logs an analytics view event and reads the stored expiry date
 * from the "ralvilix" preferences. When that date is non-empty on KitKat or later, it probes NFC
 * and host card emulation support and may open an NFC prompt. It then loads the page from
 * Constants.privacyPolicy behind a progress dialog. onResume rebuilds the tab bar and publishes
 * the instance in a static field for showDialogue, which onPause clears.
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

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled") public class PrivacyPolicy extends Activity {
	Context context = this;
	Activity activity = this;
	WebView webViewPP;
	Typeface roboto_bold, roboto_regular;
	/**
	 * Set true by the WebView client's error callback so that onPageFinished, which can still fire
	 * for a failed load, skips hiding the dialog again; nothing in this class resets it.
	 */
	boolean gotError = false;
	private String expiryDate;
	TextView header_text;
	ImageView accountTab, rewardTab, menuTab, shopTab, homeTab;
	TextView Tab1, Tab2, Tab3, Tab4, Tab5;

	/**
	 * Created on the UI thread by showLoading and cancelled by hideLoading; it stays null until
	 * showLoading runs, which happens only when a network connection is found.
	 */
	private ProgressDialog pDialogTh;
	/**
	 * Static handle to the activity while it is in the foreground: set in onResume and cleared in
	 * onPause, so showDialogue has a host only between those two calls.
	 */
	public static PrivacyPolicy mPrivacyPolicy;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Passing 0 turns off the window's enter and exit animations.
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.privacy_policy);

		getFlurryEvents();

		// This must run before the check below, because expiryDate stays null until it is read
		// here. It defaults to "" when nothing is stored.
		getSharedPrefrence();

		// The NFC probe needs a stored expiry date and API 19 or later, the level that introduced
		// the host card emulation feature it checks for.
		if((!expiryDate.equals(""))) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        	determineCapabilities();
	        	}
	        }
		
		// fetchUi runs after the probe, so any NFC prompt activity is started before the page load
		// begins.
		fetchUi();

	}

	/** Flurry Events */
	private void getFlurryEvents() {
		// The same parameters are logged twice, once as a plain event and once as a timed event
		// whose timer onStop ends with endTimedEvent("View Page").
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Title of page", "Privacy Policy");
		FlurryAgent.logEvent("View Page", articleParams);

		FlurryAgent.logEvent("View Page", articleParams, true);
	}

	/**
	 * Uses the same double logging; called both when the connection check fails and when fetchUi
	 * catches a NullPointerException.
	 */
	private void NoInternetConnection() {
		Map<String, String> noInternet = new HashMap<String, String>();
		noInternet.put("Title of page", "Privacy Policy");
		noInternet.put("Internet not available", Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", noInternet);

		FlurryAgent.logEvent("No Internet Connection", noInternet,
				true);
	}

	/**
	 * Called from the WebView error callback after a load fails, recording the timeout message
	 * from Constants.
	 */
	private void lowInternetConnection() {
		Map<String, String> lowInternet = new HashMap<String, String>();
		lowInternet.put("Title of page", "Privacy Policy");
		lowInternet.put("Low Internet coverage", Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection",
				lowInternet);

		FlurryAgent.logEvent("Low Internet Connection",
				lowInternet, true);
	}

	/**
	 * Reads the same "ralvilix" preference file that determineCapabilities later reads the
	 * first-time NFC flag from.
	 */
	private void getSharedPrefrence() {
		final String PREFS_NAME = "ralvilix";
		SharedPreferences sharedPreferences = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		expiryDate = sharedPreferences.getString("ExpiryDate", "");
	}

	@Override
	protected void onStart() {
		super.onStart();
		 // The analytics session is tied to onStart and onStop, so it spans the time the activity
		 // is visible.
		 FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		 FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.onEndSession(this);
	}

	private void fetchUi() {
		webViewPP = (WebView) findViewById(R.id.webView_PP);
		header_text = (TextView) findViewById(R.id.header_text);

		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		// These shared statics in Constants are rebuilt from their byte arrays with the platform
		// default charset each time fetchUi runs.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		
		header_text.setTypeface(roboto_bold);

		try {

			// The connection check picks the path: with a connection the dialog shows and the page
			// loads; without one an alert and an analytics event take the place of the load.
			if (Network.haveNetworkConnection(context)) {
				showLoading();
				// JavaScript and DOM storage are switched on before loadUrl, so the remote page
				// can use them from its first load.
				webViewPP.getSettings().setJavaScriptEnabled(true);
				webViewPP.getSettings().setDomStorageEnabled(true);
				webViewPP.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {

						if (gotError == false) {
							hideLoading();

						}

					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(webViewPP, errorCode,
								description, failingUrl);
						hideLoading();
						// Any load error, whatever its code, is shown to the user as a timeout and
						// logged as a low-connection event; the WebView is then hidden so its
						// error page is not seen.
						Constants.dialogBoxInUIthread_timeOut(Constants.error,
								Constants.timeoutError, context, true);
						lowInternetConnection();
						webViewPP.setVisibility(View.GONE);
						gotError = true;
					}
				});
				webViewPP.loadUrl(Constants.privacyPolicy);
			}

			else {
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,
						context, false);
				NoInternetConnection();
			}

		} catch (NullPointerException ne) {
			// A NullPointerException thrown anywhere in the try block is handled the same way as
			// having no connection.
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
					false);
			NoInternetConnection();
		}

	}

	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(String title, String msg,
			final Context context, final boolean completed) {
		AlertDialog.Builder alertbox;
		try {
			// This two-argument constructor exists only from API 11; on older platforms the call
			// raises NoSuchMethodError, and the plain one-argument Builder is used instead.
			alertbox = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}

		alertbox.setTitle(title);
		alertbox.setMessage(msg);

		// The listener does nothing, so pressing OK only dismisses the alert.
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}

		});
		alertbox.show();
	}

	private void hideLoading() {
		// runOnUiThread runs the work at once when already on the UI thread and posts it
		// otherwise, so callers on any thread can use this.
		runOnUiThread(new Runnable() {
			public void run() {
				if (pDialogTh.isShowing() && pDialogTh != null) {
					pDialogTh.cancel();
				}

			}

		});
	}

	private void showLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				pDialogTh = new ProgressDialog(context);
				// show() with indeterminate and cancelable set creates and displays the dialog;
				// setCancelable(false) then stops the back key from closing it, so it closes
				// through hideLoading.
				pDialogTh = ProgressDialog.show(context, "", "Loading...",
						true, true);
				pDialogTh.setCancelable(false);
				if (!pDialogTh.isShowing()) {
					pDialogTh.show();
				}
			}

		});
	}

	
	
	/**
	 * The account label is white and the other four gray, matching the selected account tab
	 * background set in setUpTabBar.
	 */
	private void setTabTextColor() {
		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Each tab helper attaches a listener that starts the target activity and then finishes this
	 * one, so the privacy page is not kept on the back stack.
	 */
	private void rewardTab()
	{
		rewardTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),SignIn_Rewards.class);
				intent.putExtra("isFromReg_1", false);
				startActivity(intent);
				finish();	
			}
		});
	}
	
	private void MenuTab()
	{
		menuTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),Ralvilix_Menu_Activity.class);
				startActivity(intent);
				finish();
				
			}
		});
	}
	
	private void HomeTab()
	{
		homeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),HomeController.class);
				startActivity(intent);
				finish();
				
			}
		});
	}
	
	private void ShopTab()
	{
		shopTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),ShopHomeScreen.class);
				startActivity(intent);
				finish();
				
			}
		});
	}
			
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		
		// The tab views, backgrounds, fonts and listeners are set up again on every resume, not
		// once in onCreate.
		setUpTabBar();
		
		mPrivacyPolicy = this;
	}
	
	private void setUpTabBar()
	{
		homeTab =  (ImageView)findViewById(R.id.home_Tab);
		homeTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.homeunselected_tab));
		
		rewardTab =  (ImageView)findViewById(R.id.reward_Tab);
		rewardTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rewardunselected_tab));
		
		menuTab = (ImageView)findViewById(R.id.menu_Tab);
		menuTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.menuunselected_tab));
		
		shopTab = (ImageView)findViewById(R.id.shop_Tab);
		shopTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.shopunselected_tab));
		
		accountTab = (ImageView)findViewById(R.id.account_Tab);
		// Only the account tab gets the selected background, and it gets no click listener here,
		// so tapping it does nothing.
		accountTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.accountselected_tab));
		
		
		Tab1 = (TextView)findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView)findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView)findViewById(R.id.menu_tab_Tv);
		Tab4 = (TextView)findViewById(R.id.shops_tab_Tv);
		Tab5 = (TextView)findViewById(R.id.accout_tab_Tv);
		
		setTabTextColor();
		loadTabFonts();
		
		rewardTab();
		MenuTab();
		HomeTab();
		ShopTab();
		
		Constants.getScreenDimenssion(activity);
		int width = Constants.width;
		
	}
	
	private void hideTabLabels()
	   {
		   Tab1.setVisibility(View.GONE);
		   Tab2.setVisibility(View.GONE);
		   Tab3.setVisibility(View.GONE);
		   Tab4.setVisibility(View.GONE);
		   Tab5.setVisibility(View.GONE);
	   }
	
	
	/**
	 * Loads both Roboto faces from assets on each call and applies the bold one to all five
	 * labels.
	 */
	private void loadTabFonts() 
	   {
		roboto_bold =  Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
	    roboto_regular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
	    Tab1.setTypeface(roboto_bold);
	    Tab2.setTypeface(roboto_bold);
	    Tab3.setTypeface(roboto_bold);
	    Tab4.setTypeface(roboto_bold);
	    Tab5.setTypeface(roboto_bold);
	  }

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the assignment in onResume, so the static handle refers to this activity only
		// while it is in the foreground.
		mPrivacyPolicy = null;
	}
	
	/**
	 * Stores NFC and HCE support in Constants.bNFCSupported and Constants.bNFCHCESupported; only
	 * when both are present and the adapter is off does it read the first-time flag and start
	 * NFCCustomDialogBox with an empty activityName.
	 */
	@SuppressLint("NewApi")
	private void determineCapabilities() {
		Log.d("EESNFCPlaygroundActivity", "Determining device capabilities");

		PackageManager pkmgr = getPackageManager();

		// -- Check if NFC is physically supported.
		Constants.bNFCSupported = pkmgr.hasSystemFeature("android.hardware.nfc");
		Log.i("EESNFCPlaygroundActivity", "NFC is "
				+ (Constants.bNFCSupported ? "" : "not ") + "supported");

		// --Continue on if supported.
		if (Constants.bNFCSupported) {
			Constants.bNFCHCESupported = pkmgr.hasSystemFeature("android.hardware.nfc.hce");
			Log.i("EESNFCPlaygroundActivity", "HCE is "
					+ (Constants.bNFCHCESupported ? "" : "not ") + "supported");

			// --If HCE is supported
			if (Constants.bNFCHCESupported) {

				NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

				// -- Ask the user to turn NFC on, only the first time.
				if (mNfcAdapter.isEnabled() == false) {
					SharedPreferences mHowItWorks = this.getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
					// The flag defaults to true when never stored, so the prompt opens until
					// something else saves false under "isFirstTime_NFC"; this method never writes
					// it.
					Constants.IS_First_Time_NFC  = mHowItWorks.getBoolean("isFirstTime_NFC", true);
					if (Constants.IS_First_Time_NFC){
						Intent intent = new Intent(this,NFCCustomDialogBox.class);
						intent.putExtra("activityName", "");
						startActivity(intent);
					}

				}

				// --Log status of whether or not NFC is enabled.
				Log.i("EESNFCPlaygroundActivity", "NFC is "
						+ (Constants.bNFCEnabled ? "" : "not ") + "enabled");
			}
		}
	}

	
	/**
	 * Static so other classes can show an OK-only alert hosted by this screen; it uses
	 * mPrivacyPolicy as the context, so call it only while the activity is between onResume and
	 * onPause.
	 */
	public static void showDialogue(String title,String message){
		new AlertDialog.Builder(mPrivacyPolicy).setTitle(title)
        .setMessage(message).setNegativeButton(R.string.ok, null).create()
        .show();
	}

}
