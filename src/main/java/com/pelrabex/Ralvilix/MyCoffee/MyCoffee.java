/*
 * Shows the member's coffee loyalty card: a row of cup images lit by the number of accrued
 * coffees, an HTML description, and a free-coffee button once the card is full. On create it reads
 * the stored token and member id and sets up the bottom tab bar. It then runs a connectivity probe
 * against Constants.googleUrl, and only a 200 from that probe leads on to the hashed-payload
 * member request whose JSON fills the card. Requests and results pass through shared static fields
 * in Constants (url, payLoad, response), so each step relies on the one before having set them,
 * and a null response is handled as a timeout. A 401 wipes the stored login and returns to
 * HomeController, and a failed probe posts a JSON error report.
 */
package com.pelrabex.Ralvilix.MyCoffee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.RewardHomeScreen;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.NFCCustomDialogBox;
import com.pelrabex.Utils.Network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the views bound in fetchUI and setUpTabBar, the parsed card values, and the timing
 * data for error reports. errorMessage is written on background threads and read when the report
 * is built.
 */
public class MyCoffee extends Activity {
	/**
	 * tokenId and MemberId come from the ralvilix preferences. The other fields hold the last card
	 * JSON as strings, and Accrued and Threshold are parsed into intAccured and intThreshHold.
	 */
	String tokenId, MemberId, Accrued, Threshold, Expiry, Content, Title, ID,
			MobileImageURL;
	WebSettings webSettings;
	WebView coffeeText;
	int intAccured, intThreshHold;
	String Size;
	Button free_coffee;
	Typeface roboto_regular, roboto_bold;
	TextView header_text, ralvilix;
	ImageView homeTab, rewardTab, menuTab, shopTab, accountTab;
	/**
	 * context and activity both refer to this activity. context is what the dialogs, the network
	 * checks and the progress dialog receive.
	 */
	Context context = this;
	ImageView coffee_1, coffee_2, coffee_3, coffee_4, coffee_5, coffee_6,
			coffee_7, coffee_cup_3_1;
	/**
	 * Holds the progress dialog that showLoading created most recently. Each call replaces it, and
	 * hideLoading only cancels the one referenced here.
	 */
	private ProgressDialog pDialogTh;
	// Network Variables
	String errorMessage, responseTime, networkClassName,
			currentDateForServerResponse;
	/**
	 * Tab1 to Tab5 are the labels under the home, reward, menu, shop and account icons, bound in
	 * setUpTabBar.
	 */
	TextView Tab1, Tab2, Tab3, Tab4, Tab5, ralvilixHelp, ralvilixCoffee,
			ralvilixReward, ralvilixMenu, ralvilixShops, ralvilixAccount;
	/**
	 * Set in onResume and cleared in onPause, so showDialogue can only build its dialog while this
	 * activity is in the foreground.
	 */
	public static MyCoffee mMyCoffee;
	Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Passing 0 gives the window no animation resource, so the screen appears without a
		// transition.
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.my_coffee);
		// Order matters. The token must be loaded before fetchUI starts the request, and
		// setUpTabBar must run before fetchUI, because fetchUI attaches listeners to the tab
		// views and hideTabLabels uses Tab1 to Tab5.
		getSharedPrefrences();
		setUpTabBar();
		getFlurryEvents();
		fetchUI();
	}

	private void fetchUI() {
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");
		coffee_1 = (ImageView) findViewById(R.id.coffee_cup_1);
		coffee_2 = (ImageView) findViewById(R.id.coffee_cup_2);
		coffee_3 = (ImageView) findViewById(R.id.coffee_cup_3);
		coffee_4 = (ImageView) findViewById(R.id.coffee_cup_4);
		coffee_5 = (ImageView) findViewById(R.id.coffee_cup_5);
		coffee_6 = (ImageView) findViewById(R.id.coffee_cup_6);
		coffee_7 = (ImageView) findViewById(R.id.coffee_cup_7);
		coffee_cup_3_1 = (ImageView) findViewById(R.id.coffee_cup_3_1);
		free_coffee = (Button) findViewById(R.id.free_coffee);
		coffeeText = (WebView) findViewById(R.id.coffeeText);
		header_text = (TextView) findViewById(R.id.header_text);
		header_text.setTypeface(roboto_bold);
		webSettings = coffeeText.getSettings();
		webSettings.setDefaultFontSize(15);
		webSettings.setDefaultTextEncodingName("utf-8");
		// A transparent background lets the layout behind the WebView show through the HTML text.
		coffeeText.setBackgroundColor(Color.TRANSPARENT);
		coffeeText.setScrollbarFadingEnabled(true);

		// Both stay hidden until a response arrives. showCoffeeCard makes the text visible, and
		// lightCups shows the button only at seven accrued.
		coffeeText.setVisibility(View.GONE);
		free_coffee.setVisibility(View.GONE);
		// The key strings are rebuilt from the byte arrays in Constants each time. getMyCoffee
		// reads them to build the query and the payload, so this must run before the request
		// starts.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		rewardTab();
		MenuTab();
		shopTab();
		accountTab();
		// The argument comes back from doInBackground as its result, and onPostExecute calls
		// getMyCoffee only when it equals getMyCoffee.
		new HitToGoogleServer().execute("getMyCoffee");
		
		// getScreenDimenssion fills Constants.width. The labels are hidden only when it is exactly
		// 1080; any other width keeps them.
		Constants.getScreenDimenssion(activity);
		if(Constants.width ==1080){
			hideTabLabels();
		}
	}
	private void hideTabLabels() {
		Tab1.setVisibility(View.GONE);
		Tab2.setVisibility(View.GONE);
		Tab3.setVisibility(View.GONE);
		Tab4.setVisibility(View.GONE);
		Tab5.setVisibility(View.GONE);
	}

	/** method to get tokenId and MemberId from shared preferences */
	private void getSharedPrefrences() {
		SharedPreferences settings = getSharedPreferences("ralvilix",
				Context.MODE_PRIVATE);
		// Missing keys give the empty-string default rather than null, so the MemberId check in
		// createJsonObjectForRequestTimeOut and the concatenations in getMyCoffee see an empty
		// string for a user who is not signed in.
		tokenId = settings.getString("TokenValue", "");
		MemberId = settings.getString("MemberId", "");
	}

	/** Flurry methods */
	/* Used to generate first event */
	private void getFlurryEvents() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "My Coffee");
		// Each event is logged twice, once as a plain event and once as a timed event. onStop ends
		// the timed one by name, and the two connection events below follow the same pattern.
		FlurryAgent.logEvent("View Page", parameters);
		FlurryAgent.logEvent("View Page", parameters, true);
	}

	/* Used to generate event when Internet not available */
	private void NoInternetConnection() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "My Coffee");
		// The parameter value is the same Constants text the user sees in the no-internet dialog.
		parameters.put("Internet not available", Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", parameters);
		FlurryAgent.logEvent("No Internet Connection", parameters, true);
	}

	/* Used to generate event when Low connection coverage */
	private void lowInternetConnection() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "My Coffee");
		parameters.put("Low Internet coverage", Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", parameters);
		FlurryAgent.logEvent("Low Internet Connection", parameters, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, after the timed events started during it
		// have been ended.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Ends the three timed events by name before the session is closed.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Reachability probe run before the member request. onPreExecute checks for a network and
	 * stamps the start time. doInBackground fetches Constants.googleUrl into the shared
	 * Constants.response, and onPostExecute chooses the next step from the status code in
	 * response[0].
	 */
	private class HitToGoogleServer extends AsyncTask<String, Void, String> {
		/**
		 * Set false by onPreExecute when there is no network. doInBackground then skips the
		 * request, and onPostExecute does nothing.
		 */
		private boolean running = true;

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... params) {
			if (running) {
				try {
					// The result array holds the status code at index 0 and the body at 1. If the
					// call throws, the array stays at the null onPreExecute left.
					Constants.response = Network.getInstance()
							.doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
					Log.d(Constants.Tag + "response", Constants.response.toString());

				} catch (Exception e) {
					e.printStackTrace();
					// Kept for the error report that onPostExecute posts when the response is
					// missing.
					errorMessage = e.toString();
					Log.d(Constants.Tag + "error message", errorMessage);

				}
			}
			// The task name is returned unchanged so onPostExecute knows which call to make.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (running) {
				// Closes the probe's dialog before getMyCoffee opens its own.
				hideLoading();
				try {
					// A null response throws NullPointerException here and lands in the timeout
					// branch below. Status 0 is handled as a socket timeout, and any other status
					// only closes the dialog.
					if (Integer.parseInt(Constants.response[0]) == 200) {

						// Time elapsed since onPreExecute stamped currentDateForServerResponse.
						responseTime = Constants
								.getResponseTime(currentDateForServerResponse);

						// Only getMyCoffee is dispatched; fetchUI starts the task with that name.
						if (result.equals("getMyCoffee")) {
							try {
								getMyCoffee();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}
						}
						Log.d(Constants.Tag + "Tag_success", responseTime.toString());

					} else if (Integer.parseInt(Constants.response[0]) == 0) {
						// Handle socket Connection timeout
						Constants.dialogBoxInUIthreadConnectionTimeOut(Constants.error,
								Constants.socketConnectionTimeOutMessage, context, true);
					}
				} catch (NullPointerException e) {
					// Handling Timeout popup
					Constants.dialogBoxInUIthread_timeOut(Constants.error,
							Constants.timeoutError, context, true);
					// responseTime and errorMessage are set before the report task reads them in
					// createJsonObjectForRequestTimeOut on its own thread.
					responseTime = Constants
							.getResponseTime(currentDateForServerResponse);
					Log.d(Constants.Tag + "Tag_failure", responseTime);
					new postDataForErrormessage().execute("");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Shown on every run. The no-network branch below posts hideLoading after this, so the
			// dialog closes again.
			showLoading();
			if (Network.haveNetworkConnection(context)) {
				// Get network speed using class name(like WIFI,4G,3G,2G)
				networkClassName = Network.getNetworkClass(context);
				// An Unknown network class is recorded as Wifi in the error report's
				// connectivityType.
				if (networkClassName.equals("Unknown")) {
					networkClassName = "Wifi";
				}
				// Getting current date to calculate response time of server
				currentDateForServerResponse = getCurrentTime();
				// Clearing the shared response means a failed request leaves null, which
				// onPostExecute handles as a timeout.
				Constants.response = null;
			} else {

				this.running = false;
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
				NoInternetConnection();
				hideLoading();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	// get my coffee info here
	private void getMyCoffee() throws NoSuchAlgorithmException {
		// Builds the member coffee request from the token and keys, hashes the payload, then runs
		// the GET on a plain thread and handles the result on the UI thread. It is called from
		// onPostExecute, so the dialog and connectivity check here run on the UI thread.
		try {
			// checking network connection
			if (Network.haveNetworkConnection(context)) {
				// The payload joins the query with the public key, private key and token using bar
				// separators. For keys P and K and token T it is PublicKey=P&Token=T|P|K|T, which
				// Sha512StringConversion then replaces with its hash.
				Constants.payLoad = "PublicKey=" + Constants.PublicKey + "&Token=" + tokenId
						+ "|" + Constants.PublicKey + "|" + Constants.PrivateKey + "|"
						+ tokenId;

				// Build the request URL
				Constants.url = new StringBuilder();
				// The URL carries only the public key and token; the private key goes in only as
				// part of the hashed payload.
				Constants.url.append(Constants.WEB_URL_PREFIX).append(
						"/Member/me/coffees?PublicKey=" + Constants.PublicKey + "&Token="
								+ tokenId);
				// Must come after the payload assignment. It reads the payload text and overwrites
				// Constants.payLoad with the hex digest, and the thread sends that digest.
				Sha512StringConversion(Constants.payLoad);

				// here we are implementing thread
				Thread th = new Thread() {
					@Override
					public void run() {
						// showLoading, hideLoading and the result handler all post to the UI
						// thread in call order, so this dialog is closed before the result is
						// handled.
						showLoading();
						try {
							// Reset so that a thrown request leaves null, which reaches the
							// timeout handler below.
							Constants.response = null;
							// Response code is in array first variable(0) and
							// response is at (1) position
							Constants.response = Network.getInstance().doHttpGetWithPayLoad(
									Constants.url.toString(), Constants.payLoad);

						} catch (Exception e) {
							e.printStackTrace();
						}
						hideLoading();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Integer.parseInt(Constants.response[0]) convert
								// String responsecode into Integer and equal with
								// 200
								try {
									// On 200 the card is filled and on 401 the user is signed out.
									// A null response throws NullPointerException and shows the
									// timeout dialog, and other codes change nothing on screen.
									if (Integer.parseInt(Constants.response[0]) == 200) {
										// determineCapabilities checks the host card emulation
										// feature, which needs API 19 (KitKat), so older devices
										// skip it.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
											determineCapabilities();
										}
										showCoffeeCard(Constants.response[1]);
									} else if (Integer.parseInt(Constants.response[0]) == 401) {
										// On 401 the stored login and social credentials are wiped
										// before HomeController starts, and finish removes this
										// screen from the back stack.
										clearSharedPreferences();
										Intent intent = new Intent(getApplicationContext(),
												HomeController.class);
										startActivity(intent);
										finish();
									}
								} catch (NullPointerException e) {
									// Handling Timeout popup
									Constants.dialogBoxInUIthread_timeOut(Constants.error,
											Constants.timeoutError, context, true);
									// Handling error for Low Connection coverage
									lowInternetConnection();
								}
							}
						});
					}
				};
				th.start();

			} else {
				// No network at this point gives the same dialog and event as the probe's
				// no-network path.
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
				NoInternetConnection();
			}
		} catch (NullPointerException e) {
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
			NoInternetConnection();
		}
	}

	// Hashes the payload with SHA-512 and stores it as hex
	private void Sha512StringConversion(String Sha512Str)
			throws NoSuchAlgorithmException {
		// Digests the platform-default bytes of the string with SHA-512 and stores lowercase hex
		// in Constants.payLoad instead of returning it.
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(Sha512Str.getBytes());

		byte byteData[] = md.digest();

		// convert the byte to hex format method
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 makes every byte three hex digits with a leading 1, which substring(1)
			// drops while keeping the zero padding. 0x0a gives 266, then "10a", then "0a"; 0xff
			// gives 511, then "1ff", then "ff". The 64-byte digest becomes 128 characters.
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}

		Constants.payLoad = sb.toString();

	}

	// Hide the loading dialog
	private void hideLoading() {

		// Posted to the UI thread so the worker thread in getMyCoffee can call it. The null check
		// covers a hide that comes before any show.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pDialogTh != null && pDialogTh.isShowing()) {
					pDialogTh.cancel();
				}
			}
		});
	}

	/**
	 * Show Custom Dialog
	 */
	private void showLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog built here is replaced by the one ProgressDialog.show returns, which
				// is already showing. setCancelable(false) then overrides the cancelable true
				// passed to show, so the back key cannot dismiss it.
				pDialogTh = new ProgressDialog(context);
				pDialogTh = ProgressDialog.show(context, "", "Loading...", true,
						true);
				pDialogTh.setCancelable(false);
				if (!pDialogTh.isShowing()) {
					pDialogTh.show();

				}
			}
		});
	}

	// Dialog Box
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(final String title, final String msg,
			final Context context, final boolean completed) {
		// Shows a one-button alert and must be called on the UI thread. Its callers here are
		// onPreExecute and getMyCoffee, both of which run on that thread.
		AlertDialog.Builder alertbox;
		try {

			// The themed constructor exists only from API 11. On older devices the call raises
			// NoSuchMethodError, and the plain builder is used instead.
			alertbox = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Dialog);

		} catch (NoSuchMethodError e) {
			alertbox = new AlertDialog.Builder(context);
		}
		alertbox.setTitle(title);
		alertbox.setMessage(msg);
		// The OK handler is empty; pressing the button only dismisses the dialog.
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		alertbox.show();
	}

	// get my coffee Json data from web response
	private void showCoffeeCard(String Json) {

		// The counters are reset first, so a response without card fields leaves them at 0.
		intThreshHold = 0;
		intAccured = 0;
		// The text view is shown for any response, even when no branch below loads content into
		// it.
		coffeeText.setVisibility(View.VISIBLE);
		try {
			// Two response shapes are handled: a list with totalSize, or a single card object. A
			// missing totalSize throws JSONException, and the inner catch then reads the card
			// fields instead.
			JSONObject jsonObject = new JSONObject(Json);
			jsonObject.optJSONObject("items");
			try {

				Size = jsonObject.getString("totalSize");
				// An empty list shows the default text and leaves every cup as the layout draws
				// it. A non-zero totalSize loads nothing.
				if (Size.equals("0")) {
					Content = "Buy 7 coffees - get the next 1 free";
					coffeeText.loadData(Content, "text/html; charset=utf-8", "utf-8");

				}
			} catch (JSONException je) {
				// Each getString throws if its key is missing, which skips the rest of this block
				// through the outer catch. The cups are lit only when every field is present.
				ID = jsonObject.getString("ID");
				Title = jsonObject.getString("Title");
				Content = jsonObject.getString("Content");
				// getString returns a JSON null as the text null, so both that and an empty value
				// fall back to the default text.
				if (Content.equals("null") || Content.equals("")) {
					Content = "Buy 7 coffees - get the next 1 free";
				}

				coffeeText.loadData(Content, "text/html; charset=utf-8", "utf-8");
				Expiry = jsonObject.getString("Expiry");
				Threshold = jsonObject.getString("Threshold");
				Accrued = jsonObject.getString("Accrued");
				MobileImageURL = jsonObject.getString("MobileImageURL");
				// Only Accrued drives the cups; Threshold is parsed and kept in intThreshHold.
				intAccured = (Integer.parseInt(Accrued));
				intThreshHold = (Integer.parseInt(Threshold));
				lightCups(intAccured);
			}

		} catch (JSONException JE) {
			JE.printStackTrace();
		}

	}

	// Light up one cup per accrued coffee
	private void lightCups(int accrued) {

		// Lights the first accrued cups in the order coffee_1, coffee_2, coffee_3, coffee_cup_3_1,
		// then coffee_4 to coffee_7, and dims the rest. For example, 4 lights coffee_1 to coffee_3
		// and coffee_cup_3_1. A value of 0, below 0 or above 7 changes nothing.
		if (accrued != 0) {
			if (accrued == 1) {
				coffee_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));

				coffee_2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_cup_3_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_6.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_7.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));

			} else if (accrued == 2) {
				coffee_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_cup_3_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_6.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_7.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));

			} else if (accrued == 3) {
				coffee_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_cup_3_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_6.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_7.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));

			} else if (accrued == 4) {
				coffee_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_cup_3_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_6.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_7.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));

			} else if (accrued == 5) {
				coffee_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_cup_3_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_6.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_7.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));

			} else if (accrued == 6) {
				coffee_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_cup_3_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_6.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));
				coffee_7.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_dim));

			} else if (accrued == 7) {
				coffee_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_cup_3_1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_6.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));
				coffee_7.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coffee_cup_bright));

				// At 7 all eight cup views are bright and the free-coffee button appears.
				free_coffee.setVisibility(View.VISIBLE);

				// The click listener is attached only at the moment the button is made visible.
				gotoRewardHomeScreen();
			}
		}
	}

	/**
	 * The click handler opens RewardHomeScreen with an empty from extra. FLAG_ACTIVITY_CLEAR_TOP
	 * reuses an instance already in the task and closes the activities above it, and this screen
	 * is not finished.
	 */
	private void gotoRewardHomeScreen() {
		free_coffee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent RewardHome = new Intent(getApplication(), RewardHomeScreen.class);
				RewardHome.putExtra("from", "");
				RewardHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(RewardHome);
			}
		});
	}

	/** Sets up the tab bar with the home tab selected */
	private void setUpTabBar() {
		// Called from onCreate and again from every onResume, so it must stay repeatable. It marks
		// home as selected with a white label and shows the other four in gray, and homeTab gets
		// no click listener.
		homeTab = (ImageView) findViewById(R.id.home_Tab);
		homeTab.setBackgroundDrawable((getResources()
				.getDrawable(R.drawable.homeselected_tab)));
		rewardTab = (ImageView) findViewById(R.id.reward_Tab);
		rewardTab.setBackgroundDrawable((getResources()
				.getDrawable(R.drawable.rewardunselected_tab)));
		menuTab = (ImageView) findViewById(R.id.menu_Tab);
		menuTab.setBackgroundDrawable((getResources()
				.getDrawable(R.drawable.menuunselected_tab)));
		shopTab = (ImageView) findViewById(R.id.shop_Tab);
		shopTab.setBackgroundDrawable((getResources()
				.getDrawable(R.drawable.shopunselected_tab)));
		accountTab = (ImageView) findViewById(R.id.account_Tab);
		accountTab.setBackgroundDrawable((getResources()
				.getDrawable(R.drawable.accountunselected_tab)));
		Tab1 = (TextView) findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
		Tab4 = (TextView) findViewById(R.id.shops_tab_Tv);
		Tab5 = (TextView) findViewById(R.id.accout_tab_Tv);
		setTabTextColor();
		loadTabFonts();
	}


	private void loadTabFonts() {
		// Loads both Roboto faces from assets; fetchUI loads them again into the same fields. Only
		// the bold face is applied to the labels.
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");
		Tab1.setTypeface(roboto_bold);
		Tab2.setTypeface(roboto_bold);
		Tab3.setTypeface(roboto_bold);
		Tab4.setTypeface(roboto_bold);
		Tab5.setTypeface(roboto_bold);
	}

	/**
	 * Setting Tab Color
	 */

	private void setTabTextColor() {
		Tab1.setTextColor(getResources().getColor(R.color.white));
		Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.text_gray));
	}

	// Reward Tab
	private void rewardTab() {
		// Each tab handler starts its screen and finishes this one, so back does not return here.
		// The reward tab opens SignIn_Rewards with isFromReg_1 set to false.
		rewardTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentReward = new Intent(getApplicationContext(),
						SignIn_Rewards.class);
				
				intentReward.putExtra("isFromReg_1", false);
				startActivity(intentReward);
				finish();
			}
		});
	}

	// Menu Tab
	private void MenuTab() {
		menuTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentReward = new Intent(getApplicationContext(),
						Ralvilix_Menu_Activity.class);
				startActivity(intentReward);
				finish();
			}
		});
	}

	private void shopTab() {
		shopTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentReward = new Intent(getApplicationContext(),
						ShopHomeScreen.class);
				// The shop and account tabs add FLAG_ACTIVITY_CLEAR_TOP; the reward and menu tabs
				// do not.
				intentReward.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentReward);
				finish();
			}
		});
	}

	private void accountTab() {
		accountTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentReward = new Intent(getApplicationContext(),
						HomeScreenAccounts.class);
				intentReward.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentReward);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding the tab bar restores the home highlight and label colors each time the screen
		// comes back.
		setUpTabBar();
		mMyCoffee = this;
	}

	// Clears the stored login data and the social network credentials
	private void clearSharedPreferences() {

		// Overwrites each login key with an empty string, or 0 and true for the two keys that are
		// not strings, rather than removing it. getSharedPrefrences then reads the empty values
		// the same way it reads missing ones.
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
		// commit writes synchronously, so the values are stored before HomeController is started.
		editor.commit();
		ClearFaceBookCredetials();
		clearTwitterCredentials();

	}

	private void ClearFaceBookCredetials() {
		// With no active Facebook session there is nothing to close.
		Session session = Session.getActiveSession();
		if (session != null) {

			session.closeAndClearTokenInformation();
		}

	}

	private void clearTwitterCredentials() {
		SharedPreferences readSPT = getSharedPreferences(
				"twitterPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor Editortwitter = readSPT.edit();
		Editortwitter.remove("accessToken");
		Editortwitter.remove("accessTokenSecret");
		// clear() empties the whole twitterPrefs file on commit, which covers the two keys removed
		// above.
		Editortwitter.clear();
		Editortwitter.commit();

	}

	/**
	 * Posts the JSON failure report to Constants.webUrlToPostError. It writes the shared
	 * Constants.response, and no screen state depends on its result.
	 */
	private class postDataForErrormessage extends AsyncTask<String, Void, String> {

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... params) {

			// The report is built off the UI thread from fields set earlier: MemberId,
			// responseTime, networkClassName and errorMessage.
			String jsonData = createJsonObjectForRequestTimeOut();

			try {
				// Response code is in array first variable(0) and response is at
				// (1) position
				Constants.response = Network.getInstance().dohttpPostTOPushData(
						Constants.webUrlToPostError, jsonData, "");
				Log.d(Constants.Tag + "response", Constants.response.toString());
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = e.toString();
				Log.d(Constants.Tag + "error message", errorMessage);

			}
			return "Execute";
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				Integer.parseInt(Constants.response[0]);

			} catch (NullPointerException e) {

			}
		}

		@Override
		protected void onPreExecute() {
			// response is cleared only when a network is present; otherwise the previous value
			// stays until doInBackground overwrites it.
			if (Network.haveNetworkConnection(context)) {
				Constants.response = null;
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	// This method is used to create json object for time out. It will
	// create the json object when the webservice call got failed
	private String createJsonObjectForRequestTimeOut() {
		// UserId is the stored MemberId, or an empty string when there is none. dateTime is the
		// current time, connectivityType comes from the probe, and device is the manufacturer
		// followed by the model. org.json's put removes a key whose value is null, so error is
		// absent when no exception text was recorded.
		JSONObject jsonObject = new JSONObject();
		String currentTimeforApi = getCurrentTime();
		try {
			if (!MemberId.equals("")) {
				jsonObject.put("UserId", MemberId);
			} else {
				jsonObject.put("UserId", "");
			}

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
		return (jsonObject.toString());
	}

	// These methods is used to get current time and date
	private String getCurrentTime() {
		// Formats the current moment in the default time zone and locale as day-month-year with a
		// 24-hour time. It gives the probe's start stamp and the report's dateTime.
		Calendar c = Calendar.getInstance();
		String pattern = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(c.getTime());
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMyCoffee = null;
	}

	/**
	 * Determine the capabilities of the device
	 */
	@SuppressLint("NewApi")
	private void determineCapabilities() {
		// Stores NFC and host card emulation support in Constants. If host card emulation is
		// supported but the adapter is off, it opens NFCCustomDialogBox unless the isFirstTime_NFC
		// preference is false; that preference defaults to true when unset.
		Log.d("EESNFCPlaygroundActivity",
				"Determining device capabilities");
		PackageManager pkmgr = this.getPackageManager();
		Constants.bNFCSupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC);
		Log.i("EESNFCPlaygroundActivity", "NFC is " + (Constants.bNFCSupported ? ""
				: "not ") + "supported");
		if (Constants.bNFCSupported) {
			Constants.bNFCHCESupported = pkmgr
					.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
			Log.i("EESNFCPlaygroundActivity", "HCE is "
					+ (Constants.bNFCHCESupported ? "" : "not ") + "supported");
			if (Constants.bNFCHCESupported) {
				// This branch is reached only after the system reports the NFC feature, which is
				// the case in which getDefaultAdapter returns an adapter.
				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
				if (!nfcAdapter.isEnabled()) {
					Constants.IS_First_Time_NFC = getSharedPreferences(
							"ralvilix", Context.MODE_PRIVATE).getBoolean(
							"isFirstTime_NFC", true);
					if (Constants.IS_First_Time_NFC) {
						Intent intentnfc = new Intent(this, NFCCustomDialogBox.class);
						intentnfc.putExtra("activityName", "");
						startActivity(intentnfc);
					}
				}
				// Logs Constants.bNFCEnabled as it stands; this method never changes it.
				Log.i("EESNFCPlaygroundActivity", "NFC is "
						+ (Constants.bNFCEnabled ? "" : "not ") + "enabled");
			}
		}
	}

	// Dialog Box
	public static void showDialogue(String Title, String Msg) {
		// Needs mMyCoffee to be set, that is, a call between onResume and onPause, because the
		// dialog is built on that activity.
		new AlertDialog.Builder(mMyCoffee).setTitle(Title).setMessage(Msg)
				.setNegativeButton(R.string.ok, null).create().show();
	}

}
