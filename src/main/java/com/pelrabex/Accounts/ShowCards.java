/*
 * Shows a signed-in member's top-up web page in a WebView, under a five-tab bottom bar that moves
 * to other screens and finishes this one. onCreate reads the stored login from the "ralvilix"
 * preferences. It then builds the tab bar and loads the page, whose URL embeds the stored token.
 * If no member id and no token are stored, it wipes the saved login data and returns to
 * HomeController. Page views, no-connection and load-error cases are logged to Flurry as plain and
 * timed events, and the timed ones end in onStop. The static mShowCards holds the resumed instance
 * so showDialogue can show a dialog from elsewhere.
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

import com.facebook.Session;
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

/**
 * JavaScript is switched on for the top-up WebView in loadTopUpPage.
 */
@SuppressLint({ "SetJavaScriptEnabled", "SimpleDateFormat" })
public class ShowCards extends Activity {
	Context context = this;
	Activity activity = this;
	ImageView homeTab;
	ImageView rewardTab;
	ImageView menuTab;
	ImageView shopTab;
	ImageView accountTab;
	TextView Tab1;
	TextView Tab2;
	TextView Tab3;
	TextView Tab4;
	TextView Tab5;
	// Taken from the "RewardsTopUp" extra. It picks the header text, which tab is highlighted, and
	// whether the account tab gets a click handler.
	boolean rewardstopUp;
	String AccountTopUp;
	WebView webView_card_TopUp;
	TextView header_text;
	Typeface roboto_bold;
	Typeface roboto_regular;
	Intent launchIntent;
	String Token;
	String MemberId;
	// Set in onResume and cleared in onPause, so it refers to this screen only while it is in the
	// foreground.
	public static ShowCards mShowCards;
	// Created by showLoading and cancelled by hideLoading, both on the UI thread.
	private ProgressDialog pDialogTh;
	String lastVisitedDate, storedExpiryDate;
	String email, password;
	// Set once the WebView reports a load error, and never reset for this instance, so later
	// onPageFinished calls skip hideLoading.
	boolean gotError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.account_card_add);
		this.launchIntent = getIntent();
		// Defaults to false when the launching intent has no such extra.
		this.rewardstopUp = launchIntent.getBooleanExtra("RewardsTopUp", false);
		this.AccountTopUp = launchIntent.getStringExtra("from");
		// determineCapabilities checks FEATURE_NFC_HOST_CARD_EMULATION, which only exists from API
		// 19 (KitKat).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			determineCapabilities();

		// Order matters. The prefs must be read before fetchUI, because loadTopUpPage uses
		// MemberId and Token. setUpTabBar must also run first, because AccountTab in fetchUI
		// needs accountTab to be found.
		getSharedPrefrences();
		setUpTabBar();
		fetchUI();
		getFlurryEvents();
	}

	private void fetchUI() {
		webView_card_TopUp = (WebView) findViewById(R.id.webView_card_TopUp);
		header_text = (TextView) findViewById(R.id.header_text);
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		header_text.setTypeface(roboto_bold);

		// Rebuilds the shared key strings from their byte arrays with the platform default charset
		// each time the screen is built.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		if (rewardstopUp) {
			header_text.setText("Top up");
			// Only this top-up branch attaches the account tab's click handler. In the other mode
			// the account tab is the highlighted one and gets no handler here.
			AccountTab();
		} else {
			header_text.setText(getResources().getString(R.string.card_ralvilix));
		}
		// A NullPointerException thrown while checking the network or starting the load is treated
		// the same as having no connection.
		try {
			if (Network.haveNetworkConnection(context)) {
				loadTopUpPage();
			} else {
				// The dialog's only button is a neutral OK that just dismisses it.
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
				NoInternetConnection();
			}

		} catch (NullPointerException e) {
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
			NoInternetConnection();
		}

	}

	// Missing keys come back as "", so the later equals("") checks never see null.
	private void getSharedPrefrences() {
		SharedPreferences readSP = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
		email = readSP.getString("email", "");
		password = readSP.getString("pass", "");
		MemberId = readSP.getString("MemberId", "");
		Token = readSP.getString("TokenValue", "");
		lastVisitedDate = readSP.getString("LastVisited", "");
		storedExpiryDate = readSP.getString("ExpiryDate", "");
	}

	private void loadTopUpPage() {
		// Logs out only when both values are empty. For example, MemberId "" with Token "abc"
		// still loads the page with "abc".
		if (MemberId.equals("") && Token.equals("")) {
			// Preferences are cleared before HomeController starts, and finish removes this screen
			// from the back stack.
			clearSharedPreferences();
			Intent intent = new Intent(getApplicationContext(), HomeController.class);
			startActivity(intent);
			finish();
		} else {
			// The spinner stays up until onPageFinished or onReceivedError hides it.
			showLoading();
			webView_card_TopUp.getSettings().setJavaScriptEnabled(true);
			webView_card_TopUp.getSettings().setDomStorageEnabled(true);
			// Callbacks from this client drive the spinner and the error path.
			webView_card_TopUp.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					if (!gotError) {
						hideLoading();
					}
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(webView_card_TopUp, errorCode, description, failingUrl);
					hideLoading();
					// On a load error, the spinner is hidden, a timeout dialog is shown and the
					// event is logged. The WebView is then hidden and gotError is set so a later
					// onPageFinished does not act again.
					Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError,context, true);
					lowInternetConnection();
					webView_card_TopUp.setVisibility(View.GONE);
					gotError = true;
				}
			});

			// The URL is Constants.topUp followed by the token. "%23" is an encoded '#', so
			// "page_account_top_up" travels inside the BackURL query value instead of being a
			// fragment of this URL.
			webView_card_TopUp.loadUrl(Constants.topUp + Token + "?BackURL=/my-account/top-up%23page_account_top_up");
		}
	}

	private void getFlurryEvents() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Title of page", "Top up");
		// Logged once as a plain event and once as a timed event, and onStop ends the timed one by
		// the same name.
		FlurryAgent.logEvent("View Page", params);
		FlurryAgent.logEvent("View Page", params, true);
	}

	/**************************************************
	 * No Internet Connection
	 *****************************************/
	private void NoInternetConnection() {
		// Uses the same plain-plus-timed pairing as getFlurryEvents, closed in onStop.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Title of page", "Top up");
		params.put("Internet not available", Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", params);
		FlurryAgent.logEvent("No Internet Connection", params, true);

	}

	/**************************************************
	 * Low Internet Connection
	 *****************************************/
	private void lowInternetConnection() {
		// Carries Constants.timeoutError as the reason. It is called from the WebView error path.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Title of page", "Top up");
		params.put("Low Internet coverage", Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", params);
		FlurryAgent.logEvent("Low Internet Connection", params, true);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Ends the timed events that may have started on this screen before the session is closed.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	}

	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(final String Error, String meesage, Context applicationContext, final boolean completed) {
		android.app.AlertDialog.Builder alertbox = null;
		try {
			// The themed Builder constructor needs API 11. On older platforms NoSuchMethodError
			// falls back to the plain constructor.
			alertbox = new android.app.AlertDialog.Builder(applicationContext,
					android.R.style.Theme_DeviceDefault_Dialog);

		} catch (NoSuchMethodError e) {
			alertbox = new android.app.AlertDialog.Builder(applicationContext);

		}
		// set the message to display
		alertbox.setTitle(Error);
		alertbox.setMessage(meesage);
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}

		});
		alertbox.show();

	}

	/*************** Stop Loading ********************/
	private void hideLoading() {
		// runOnUiThread runs at once when already on the UI thread and otherwise posts the work to
		// it.
		runOnUiThread(new Runnable() {
			public void run() {
				if (pDialogTh.isShowing() && pDialogTh != null) {
					pDialogTh.cancel();
				}
			}
		});
	}

	/*************** Show Loading ********************/
	private void showLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				pDialogTh = new ProgressDialog(context);
				// Shown as an indeterminate dialog. The next line makes it non-cancelable, so the
				// back key cannot dismiss it and only hideLoading closes it.
				pDialogTh = ProgressDialog.show(ShowCards.this, "", "Loading...", true, true);
				pDialogTh.setCancelable(false);
				if (!pDialogTh.isShowing()) {
					pDialogTh.show();
				}
			}
		});
	}

	// White marks the active tab: the reward label (Tab2) in top-up mode, otherwise the account
	// label (Tab5). This matches the drawables chosen in setUpTabBar.
	private void setTabTextColor() {
		if (rewardstopUp) {
			Tab1.setTextColor(getResources().getColor(R.color.text_gray));
			Tab2.setTextColor(getResources().getColor(R.color.white));
			Tab3.setTextColor(getResources().getColor(R.color.text_gray));
			Tab4.setTextColor(getResources().getColor(R.color.text_gray));
			Tab5.setTextColor(getResources().getColor(R.color.text_gray));
		} else {
			Tab1.setTextColor(getResources().getColor(R.color.text_gray));
			Tab2.setTextColor(getResources().getColor(R.color.text_gray));
			Tab3.setTextColor(getResources().getColor(R.color.text_gray));
			Tab4.setTextColor(getResources().getColor(R.color.text_gray));
			Tab5.setTextColor(getResources().getColor(R.color.white));
		}
	}

	private void rewardTab() {
		rewardTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab handler starts its target screen and finishes this one, so tabs replace
				// this screen rather than stacking on it. Here the target is SignIn_Rewards with
				// isFromReg_1 set to false.
				Intent intent = new Intent(getApplicationContext(), SignIn_Rewards.class);
				intent.putExtra("isFromReg_1", false);
				startActivity(intent);
				finish();
			}
		});
	}

	private void MenuTab() {
		menuTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the menu screen and finishes this one.
				Intent intent = new Intent(getApplicationContext(), Ralvilix_Menu_Activity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	private void HomeTab() {
		homeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens HomeController and finishes this one.
				Intent intent = new Intent(getApplicationContext(), HomeController.class);
				startActivity(intent);
				finish();
			}
		});

	}

	private void ShopTab() {

		shopTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the shop home screen and finishes this one.
				Intent intent = new Intent(getApplicationContext(), ShopHomeScreen.class);
				startActivity(intent);
				finish();
			}
		});

	}

	private void AccountTab() {

		accountTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the account home screen. The handler is attached only from fetchUI in
				// top-up mode.
				Intent intent = new Intent(getApplicationContext(), HomeScreenAccounts.class);
				startActivity(intent);
				finish();

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the tab visuals and handlers on every resume, not just in onCreate.
		setUpTabBar();
		// Publishes this instance for showDialogue until onPause.
		mShowCards = this;
	}

	// Must run before setTabTextColor and loadTabFonts, which use Tab1 to Tab5 found here.
	private void setUpTabBar() {
		homeTab = (ImageView) findViewById(R.id.home_Tab);
		homeTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.homeunselected_tab));
		rewardTab = (ImageView) findViewById(R.id.reward_Tab);
		menuTab = (ImageView) findViewById(R.id.menu_Tab);
		menuTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.menuunselected_tab));
		shopTab = (ImageView) findViewById(R.id.shop_Tab);
		shopTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.shopunselected_tab));
		accountTab = (ImageView) findViewById(R.id.account_Tab);
		// Top-up mode highlights the reward tab. Otherwise the account tab is highlighted and the
		// reward tab is shown unselected.
		if (rewardstopUp) {
			rewardTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rewardselected_tab));
			accountTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.accountunselected_tab));
		} else {
			accountTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.accountselected_tab));
			rewardTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rewardunselected_tab));
		}
		Tab1 = (TextView) findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
		Tab4 = (TextView) findViewById(R.id.shops_tab_Tv);
		Tab5 = (TextView) findViewById(R.id.accout_tab_Tv);
		// Colours and fonts need the Tab1 to Tab5 labels just found above.
		setTabTextColor();
		loadTabFonts();
		rewardTab();
		MenuTab();
		HomeTab();
		ShopTab();
		Constants.getScreenDimenssion(activity);
		int width = Constants.width;
	}

	private void loadTabFonts() {
		// Reloads both typefaces from assets on each call, replacing the ones fetchUI stored in
		// the same fields.
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		Tab1.setTypeface(roboto_bold);
		Tab2.setTypeface(roboto_bold);
		Tab3.setTypeface(roboto_bold);
		Tab4.setTypeface(roboto_bold);
		Tab5.setTypeface(roboto_bold);
	}

	// Overwrites the login keys with "" rather than removing them, so readers with a "" default
	// see the same thing. CurrentSystemDate becomes 0 and isNFCFromRewardScreen becomes true.
	// commit writes synchronously, before HomeController is started.
	private void clearSharedPreferences() {
		SharedPreferences readSP = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = readSP.edit();
		editor.putString("email", "");
		editor.putString("pass", "");
		editor.putString("phone_id", "");
		editor.putString("MemberId", "");
		editor.putString("TokenValue", "");
		editor.putString("from", "");
		editor.putString("UID", "");
		editor.putString("Provider", "");
		editor.putString("RewardsBalance", "");
		editor.putString("AutoTopupAmount", "");
		editor.putString("LastVisited", "");
		editor.putString("ExpiryDate", "");
		editor.putString("QrTokenExpiryDate", "");
		editor.putString("QRCODE", "");
		editor.putLong("CurrentSystemDate", 0);
		editor.putBoolean("isNFCFromRewardScreen", true);
		editor.commit();
		ClearFaceBookCredetials();
		clearTwitterCredentials();
	}

	@SuppressWarnings("deprecation")
	private void ClearFaceBookCredetials() {
		// There may be no active Facebook session. Its token is closed and cleared only when one
		// exists.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
	}

	@SuppressWarnings("deprecation")
	private void clearTwitterCredentials() {
		SharedPreferences mSharedPreferences = getSharedPreferences("twitterPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove("accessToken");
		editor.remove("accessTokenSecret");
		// clear empties the whole "twitterPrefs" file on commit, whatever the order of the remove
		// calls.
		editor.clear();
		editor.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After this, showDialogue has no activity to attach a dialog to.
		mShowCards = null;
	}

	// Records NFC support, HCE support and the NFC enabled state in Constants, each check
	// depending on the previous one passing. When NFC is off and "isFirstTime_NFC" is true (the
	// default when absent), it opens NFCCustomDialogBox with an empty activityName.
	@SuppressLint("NewApi")
	private void determineCapabilities() {

		Log.d("EESNFCPlaygroundActivity", "Determining device capabilities");

		PackageManager pkmgr = getPackageManager();

		// See if NFC is supported
		Constants.bNFCSupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC);
		Log.i("EESNFCPlaygroundActivity", "NFC is " + (Constants.bNFCSupported ? "" : "not ") + "supported");

		if (Constants.bNFCSupported) {
			// see if HCE is supported
			Constants.bNFCHCESupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
			Log.i("EESNFCPlaygroundActivity", "HCE is " + (Constants.bNFCHCESupported ? "" : "not ") + "supported");

			if (Constants.bNFCHCESupported) {
				// see if NFC is currently enabled
				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
				Constants.bNFCEnabled = nfcAdapter.isEnabled();
				if (nfcAdapter.isEnabled()) {
				} else {
					Constants.IS_First_Time_NFC = this.getSharedPreferences("ralvilix", Context.MODE_PRIVATE)
							.getBoolean("isFirstTime_NFC", true);
					if (Constants.IS_First_Time_NFC == true) {

						Intent i = new Intent(this, NFCCustomDialogBox.class);
						i.putExtra("activityName", "");
						startActivity(i);

					}
				}
				Log.i("EESNFCPlaygroundActivity", "NFC is " + (Constants.bNFCEnabled ? "" : "not ") + "enabled");
			}
		}
	}

	// Static so other classes can show an OK dialog on this screen. It should only be called while
	// mShowCards is set, between onResume and onPause.
	public static void showDialogue(String title, String message) {
		new AlertDialog.Builder(mShowCards).setTitle(title).setMessage(message)
				.setNegativeButton(R.string.ok, null).create().show();
	}

}
