/*
 * Shows the signed-in member's saved payment cards on the account tab and links to adding new
 * ones. onCreate reads the stored credentials from the "ralvilix" preferences. It then starts
 * HitToGoogleServer, which probes the URL in Constants.googleUrl. Only a 200 from that probe leads
 * on to getAccountCardInfoData, which hashes a request payload, fetches the member's wallet on a
 * plain thread and passes the reply to parseJSonString. A 401 reply wipes the stored login and
 * returns to HomeController. Requests share the static Constants.response, url and payLoad fields,
 * so each step resets or reads them in a fixed order. The tab bar is rebuilt on every onResume.
 */
package com.pelrabex.Accounts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.ApplicationState;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.NFCCustomDialogBox;
import com.pelrabex.Utils.Network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountCard extends Activity {


	/**
	 * Per-card scratch values written while parsing the wallet; after the loop they hold the last
	 * card's values.
	 */
	String holderName, expireDate, lastFour, cardId;
	Context context = this;
	Activity ctx = this;
	ImageView add_card, plus_btn;
	TextView header_text, cardTopUp;
	/**
	 * Loaded from preferences for the wallet request, then overwritten with each card's Token
	 * during parsing, so after a successful parse it holds the last card's token.
	 */
	public static String TokenId;
	public static String memberId,Email, Password;
	/**
	 * Points at the resumed instance between onResume and onPause and is null otherwise;
	 * showDialogue builds its dialog on it.
	 */
	public static AccountCard mAccountCard;
	/**
	 * Backing list for the card adapter; created empty in fetchUI and filled once per successful
	 * wallet parse.
	 */
	ArrayList<CardInfoClass> recList;
	ListView listView_AccountCard;
	String lastVisitedDate, storedExpiryDate;

	// tab controls

	ImageView homeTab, rewardTab, menuTab, shopTab, accountTab;
	AlertDialog.Builder alertbox;
	TextView Tab1, Tab2, Tab3, Tab4, Tab5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this precedes the
		// layout call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow()
				.setWindowAnimations(0);
		setContentView(R.layout.account_cards);
		getFlurryEvents();
		// Preferences are read before fetchUI because fetchUI starts the chain of requests that
		// uses memberId and TokenId.
		getSharedPrefrences();
		try {
			fetchUI();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	private void getFlurryEvents() {
		HashMap<String, String> updateFlurryForDevice = new HashMap<String, String>();
		updateFlurryForDevice.put("Title of page", "My Card");
		FlurryAgent.logEvent("View Page", updateFlurryForDevice);
		// The same event is logged twice: once as a plain event and once as a timed event, which
		// onStop ends.
		FlurryAgent.logEvent("View Page", updateFlurryForDevice, true);
	}

	private void NoInternetConnection() {
		HashMap<String, String> updateFlurryForDevice = new HashMap<String, String>();
		updateFlurryForDevice.put("Title of page", "My Card");
		updateFlurryForDevice.put("Internet not available", Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", updateFlurryForDevice);
		FlurryAgent.logEvent("No Internet Connection", updateFlurryForDevice,
				true);
	}

	private void lowInternetConnection() {
		HashMap<String, String> updateFlurryForDevice = new HashMap<String, String>();
		updateFlurryForDevice.put("Title of page", "My Card");
		updateFlurryForDevice.put("Low Internet coverage",
				Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", updateFlurryForDevice);
		FlurryAgent.logEvent("Low Internet Connection", updateFlurryForDevice,
				true);
	}
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the timed events opened by getFlurryEvents, NoInternetConnection and
		// lowInternetConnection before the session ends.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	}
	/**
	 * Missing keys come back as empty strings, so a never-signed-in user yields an empty memberId
	 * and TokenId in the wallet URL.
	 */
	private void getSharedPrefrences() {
		SharedPreferences readSP = getSharedPreferences("ralvilix",
				Context.MODE_PRIVATE);
		Email = readSP.getString("email", "");
		Password = readSP.getString("pass", "");
		memberId = readSP.getString("MemberId", "");
		TokenId = readSP.getString("TokenValue", "");
		lastVisitedDate = readSP.getString("LastVisited", "");
		storedExpiryDate = readSP.getString("ExpiryDate", "");
	}

	private void setTabTextColor() {
		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		// Only the account label is white, marking this tab as the current one while the other
		// four stay gray.
		Tab5.setTextColor(getResources().getColor(R.color.white));
	}

	private void rewardTab() {
		rewardTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						SignIn_Rewards.class);
				intent.putExtra("isFromReg_1", false);
				startActivity(intent);
				// Each tab finishes this activity after launching its target, so switching tabs
				// replaces this screen instead of stacking it.
				finish();

			}
		});

	}

	private void MenuTab() {
		menuTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getApplicationContext(),
						Ralvilix_Menu_Activity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	private void HomeTab() {
		homeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getApplicationContext(),
						HomeController.class);
				startActivity(intent);
				finish();
			}
		});

	}

	private void ShopTab() {
		shopTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getApplicationContext(),
						ShopHomeScreen.class);
				startActivity(intent);
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so tab images, fonts and listeners are set again after returning
		// from ShowCards or the NFC dialog.
		setUpTabBar();
		mAccountCard = this;
	}

	private void setUpTabBar() {

		homeTab = (ImageView) findViewById(R.id.home_Tab);
		homeTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.homeunselected_tab));
		rewardTab = (ImageView) findViewById(R.id.reward_Tab);
		rewardTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rewardunselected_tab));
		menuTab = (ImageView) findViewById(R.id.menu_Tab);
		menuTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.menuunselected_tab));
		shopTab = (ImageView) findViewById(R.id.shop_Tab);
		shopTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.shopunselected_tab));
		accountTab = (ImageView) findViewById(R.id.account_Tab);
		accountTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.accountselected_tab));

		Tab1 = (TextView) findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
		Tab4 = (TextView) findViewById(R.id.shops_tab_Tv);
		Tab5 = (TextView) findViewById(R.id.accout_tab_Tv);

		setTabTextColor();
		loadTabFonts();
		rewardTab();
		MenuTab();
		HomeTab();
		ShopTab();
		Constants.getScreenDimenssion(ctx);

		// Only an exact width of 1080 hides the labels; every other width keeps them visible.
		if (Constants.width == 1080) {
			hideTabLabels();
		}
	}
	private void hideTabLabels()
	{
		Tab1.setVisibility(View.GONE);
		Tab2.setVisibility(View.GONE);
		Tab3.setVisibility(View.GONE);
		Tab4.setVisibility(View.GONE);
		Tab5.setVisibility(View.GONE);
	}

	private void loadTabFonts() {

		Tab1.setTypeface(ApplicationState.roboto_bold);
		Tab2.setTypeface(ApplicationState.roboto_bold);
		Tab3.setTypeface(ApplicationState.roboto_bold);
		Tab4.setTypeface(ApplicationState.roboto_bold);
		Tab5.setTypeface(ApplicationState.roboto_bold);

	}

	private void fetchUI() throws NoSuchAlgorithmException {
		recList = new ArrayList<CardInfoClass>();
		header_text = (TextView) findViewById(R.id.header_text);
		listView_AccountCard = (ListView) findViewById(R.id.listView_AccountCard);
		add_card = (ImageView) findViewById(R.id.add_card);
		plus_btn = (ImageView) findViewById(R.id.plus_btn);
		cardTopUp = (TextView) findViewById(R.id.cardTopUp);

		// The key byte arrays are turned into Strings with the platform default charset before any
		// request uses them.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		loadFonts();

		
		// Only the probe starts here; the wallet request follows from its onPostExecute when the
		// status is 200.
		new HitToGoogleServer().execute("");
		addCard();
	}

	private void addCard() {
		add_card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						ShowCards.class);
				startActivity(intent);
			}
		});

	}

	private void loadFonts() {
		header_text.setTypeface(ApplicationState.roboto_bold);
	}
	/**
	 * Builds the wallet URL and a hashed payload, runs the GET off the UI thread with a loading
	 * dialog, then handles the status on the UI thread: 200 fills the card list and may check NFC,
	 * 401 signs the user out, and any other code leaves the screen as it is.
	 */
	private void getAccountCardInfoData() throws NoSuchAlgorithmException {

		{
			try {
				if (Network.haveNetworkConnection(context)) {
					// Cleared first so a failed request leaves response null; the parseInt below
					// then throws NullPointerException, which is turned into the timeout dialog.
					Constants.response = null;
					// The raw payload is
					// "PublicKey=<public>&Token=<token>|<public>|<private>|<token>", and the next
					// call replaces it with its hash before it is sent.
					Constants.payLoad = "PublicKey=" + Constants.PublicKey
							+ "&Token=" + TokenId + "|" + Constants.PublicKey
							+ "|" + Constants.PrivateKey + "|" + TokenId;
					Constants.url = new StringBuilder();
					Constants.url
							.append(Constants.WEB_URL_PREFIX)
							.append("/Member/" + memberId + "/wallet"
									+ "?PublicKey=" + Constants.PublicKey
									+ "&Token=" + TokenId);
					
					Sha512StringConversion(Constants.payLoad);

					Thread th = new Thread() {
						public void run() {
							// showLoading and hideLoading post to the UI thread themselves, so
							// they can be called from this worker thread.
							showLoading();
							try {
								Constants.response = Network
										.getInstance()
										.doHttpGetWithPayLoad(
												Constants.url.toString(),
												Constants.payLoad);

							} catch (Exception e) {
								e.printStackTrace();
							}

							hideLoading();

							runOnUiThread(new Runnable() {
								public void run() {
									try {

										// Element 0 is the HTTP status as text and element 1 the
										// body.
										if (Integer
												.parseInt(Constants.response[0]) == 200) {
											parseJSonString(Constants.response[1]);
											// Device NFC capabilities are only checked on API 19
											// or later.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
											{
												determineCapabilities();
												
											}
										} else if (Integer
												.parseInt(Constants.response[0]) == 401) {
											// A 401 is handled as an expired session: stored
											// credentials and social logins are wiped before
											// returning to the home screen.
											clearSharedPreferences();

											Intent intent = new Intent(
													getApplicationContext(),
													HomeController.class);
											startActivity(intent);
											finish();

										}

									} catch (NullPointerException e) {
										Constants
												.dialogBoxInUIthread_timeOut(
														Constants.error,
														Constants.timeoutError,
														context, true);
										lowInternetConnection();
									}
								}
							});

						}
					};
					th.start();

				} else {
					Constants.dialogBoxInUIthread(Constants.error,
							Constants.noInternetMessage, this, false);
					NoInternetConnection();
				}
			} catch (NullPointerException e) {
				Constants.dialogBoxInUIthread(Constants.error,
						Constants.noInternetMessage, this, false);
			}

		}
	}

	// replaces the payload with its hex-encoded SHA-512 digest
	private void Sha512StringConversion(String sha512Str) throws NoSuchAlgorithmException
	{
		 // Each digest byte becomes two lowercase hex digits: for 0x0A, (10 & 0xff) + 0x100 = 266
		 // = "10a", and substring(1) gives "0a"; for byte -1, 255 + 256 = 511 = "1ff" gives "ff".
		 // The 64-byte digest therefore yields 128 characters.
		 MessageDigest md = MessageDigest.getInstance("SHA-512");
	        // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
	        // input.
	        md.update(sha512Str.getBytes());
	         byte byteData[] = md.digest();
	         StringBuffer sb = new StringBuffer();
	         for (int i = 0; i < byteData.length; i++) {
	        	 sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
	         }
	        // The result is written back to the shared payload rather than returned, so the
	        // caller's later read of Constants.payLoad sees the hash.
	        Constants.payLoad = sb.toString();
	}
	private ProgressDialog pDialogTh;

	private void hideLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (pDialogTh.isShowing() && pDialogTh != null) {
					pDialogTh.cancel();
				}
			}
		});
	}

	private void showLoading() {
		// show the progress dialog
		runOnUiThread(new Runnable() {
			public void run() {

				pDialogTh = new ProgressDialog(context);
				pDialogTh = ProgressDialog.show(context, "", "Loading...",
						true, true);
				// Overrides the cancelable flag passed to show, so the back button cannot dismiss
				// the dialog; only hideLoading closes it.
				pDialogTh.setCancelable(false);
				if (!pDialogTh.isShowing()) {
					pDialogTh.show();
				}
			}

		});

	}

	/**
	 * If "items" is a JSON object nothing is shown. If it is an array, a non-empty one fills the
	 * list with a footer "add card" button and hides the empty-state controls, and an empty one
	 * shows them. A body whose "items" is neither ends in the JSON error dialog.
	 */
	private void parseJSonString(String string) {
		JSONObject jsonObject_;

		try {
			JSONObject jsonObject = new JSONObject(string);
			jsonObject_ = jsonObject.optJSONObject("items");

			if (jsonObject_ == null) {
				JSONArray cardsJsonArray = jsonObject.getJSONArray("items");

				if (cardsJsonArray.length() != 0) {
					add_card.setVisibility(View.GONE);
					plus_btn.setVisibility(View.GONE);
					cardTopUp.setVisibility(View.GONE);

					for (int i = 0; i < cardsJsonArray.length(); i++) {

						JSONObject cardObject = cardsJsonArray
								.getJSONObject(i);
						holderName = cardObject.getString("CardholderName");
						expireDate = cardObject.getString("ExpiryDate");
						lastFour = cardObject.getString("Last4");
						// For Last4 "1234" the label becomes "Visa-ending in 1234".
						lastFour = "Visa" + "-" + "ending in" + " " + lastFour;
						cardId = cardObject.getString("ID");
						TokenId = cardObject.getString("Token");
						
						recList.add(new CardInfoClass(lastFour, expireDate,
								holderName, TokenId, cardId));
					}
					
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.mycard_footer, null,
							false);
					ImageView iv = (ImageView) view.findViewById(R.id.add_card);
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),
									ShowCards.class);
							startActivity(intent);
						}
					});
					// The footer is added before setAdapter, an order older ListView versions
					// require.
					listView_AccountCard.addFooterView(view);

					listView_AccountCard
							.setAdapter(new MyCardInfoBaseAdapter(recList,
									context, ctx));
				} else {

					add_card.setVisibility(View.VISIBLE);
					plus_btn.setVisibility(View.VISIBLE);
					cardTopUp.setVisibility(View.VISIBLE);
				}

			}

		} catch (JSONException e) {
			Constants.dialogBoxInUIthread(Constants.error,
					"Json has not been parsed correctly", context, false);
		}
	}


	/**
	 * Wipes every stored login and profile value in "ralvilix", then ends the Facebook session and
	 * deletes the Twitter tokens, leaving the app signed out.
	 */
	private void clearSharedPreferences() {
		SharedPreferences readSP = getSharedPreferences("ralvilix",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editPref = readSP.edit();
		editPref.putString("email", "");
		editPref.putString("pass", "");
		editPref.putString("phone_id", "");
		editPref.putString("MemberId", "");
		editPref.putString("TokenValue", "");
		editPref.putString("from", "");
		editPref.putString("UID", "");
		editPref.putString("Provider", "");
		editPref.putString("RewardsBalance", "");
		editPref.putString("AutoTopupAmount", "");
		editPref.putString("LastVisited", "");
		editPref.putString("ExpiryDate", "");
		editPref.putString("QrTokenExpiryDate", "");
		editPref.putString("QRCODE", "");
		editPref.putString("CurrentSystemDate", "");
		// Same key as the line above, so within this edit the long 0 replaces the empty string.
		editPref.putLong("CurrentSystemDate", 0);
		editPref.putBoolean("isNFCFromRewardScreen", true);
		// commit writes synchronously, so the cleared values are stored before HomeController
		// starts.
		editPref.commit();
		ClearFaceBookCredetials();
		clearTwitterCredentials();

	}
	private void ClearFaceBookCredetials() 
	{
		
		Session session = Session.getActiveSession();
	    if (session != null) 
	    {
	    	session.closeAndClearTokenInformation();
	    }
		
	}
	private void clearTwitterCredentials() 
	{	
		final SharedPreferences readSPT = getSharedPreferences("twitterPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editPrefT = readSPT.edit();
        editPrefT.remove("accessToken");
        editPrefT.remove("accessTokenSecret");
        // clear empties the whole "twitterPrefs" file, so every key there is gone, not just the
        // two removed above.
        editPrefT.clear();
        editPrefT.commit();	
	}

	String responseTime, networkClassName, errorMessage;

	/**
	 * Builds the JSON error report from the fields the probe filled in: response time, network
	 * class and last exception text, plus timestamp and device maker and model. An empty memberId
	 * gives an empty UserId.
	 */
	private String createJsonObjectForRequestTimeOut() {
		JSONObject jsonObject = new JSONObject();
		String currentTimeforApi = getCurrentTime();

		try {
			if (!memberId.equals("")) {
				jsonObject.put("UserId", memberId);

			} else {
				jsonObject.put("UserId", "");

			}
			jsonObject.put("responseTime", responseTime);
			jsonObject.put("dateTime", currentTimeforApi);
			jsonObject.put("connectivityType", networkClassName);
			jsonObject.put("userName", "");
			String manufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;

			jsonObject.put("device", manufacturer + " " + model);
			jsonObject.put("error", errorMessage);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();

	}

	String currentDateForServerResponse;
	/**
	 * Set to false when the probe starts without a connection, so its doInBackground and
	 * onPostExecute do nothing; nothing in this class sets it back to true.
	 */
	private boolean running = true;

	/**
	 * Posts the error report from createJsonObjectForRequestTimeOut; the reply is only parsed,
	 * never acted on, and a null response is ignored.
	 */
	private class postDataForErrormessage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {

			try {
				Integer.parseInt(Constants.response[0]);

			} catch (NullPointerException e) {
			}
		}

		@Override
		protected void onPreExecute() {

			if (Network.haveNetworkConnection(context)) {
				Constants.response = null;

			} 
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected String doInBackground(String... strings) {

			String jsonData = createJsonObjectForRequestTimeOut();

			try {

				Constants.response = Network.getInstance()
						.dohttpPostTOPushData(Constants.webUrlToPostError,
								jsonData, "");
				Log.d(Constants.Tag + "response",
						Constants.response.toString() + "");

			} catch (Exception e) {
				e.printStackTrace();
				// Kept so the text of the failed call can go into a later report.
				errorMessage = e.toString();
				Log.d(Constants.Tag + "error message", errorMessage);
			}
			return "Execute";
		}
	}

	private String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		// Day-month-year with a 24-hour clock; the same text is stored as the probe start time and
		// sent as the report's dateTime.
		String pattern = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String currentSystemDateTime = dateFormat.format(c.getTime());
		return currentSystemDateTime;
	}

	/**
	 * Connectivity probe run before the wallet request. It records the network class and start
	 * time, calls the probe URL, and on 200 computes the response time and starts
	 * getAccountCardInfoData. A status of 0 gives the connection-timeout dialog, and a null
	 * response gives the timeout dialog plus an error report.
	 */
	private class HitToGoogleServer extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			if (running) {
				hideLoading();
				try {
					// Status 200 chains to the wallet request, 0 shows the connection-timeout
					// dialog, and any other code shows nothing.
					if (Integer.parseInt(Constants.response[0]) == 200) {
						responseTime = Constants
								.getResponseTime(currentDateForServerResponse);

						Log.d(Constants.Tag + "Tag_success", responseTime);

						try {
							getAccountCardInfoData();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
					}
					else {

						if (Integer.parseInt(Constants.response[0]) == 0) {
							Constants
									.dialogBoxInUIthreadConnectionTimeOut(
											Constants.error,
											Constants.socketConnectionTimeOutMessage,
											context, true);

						}
					}

				} catch (NullPointerException e) {

					Constants.dialogBoxInUIthread_timeOut(
							Constants.error,
							Constants.timeoutError,
							context, true);
					
					// Response time is measured from the stored start time even on failure, so the
					// report sent next carries it.
					responseTime = Constants
							.getResponseTime(currentDateForServerResponse);

					Log.d(Constants.Tag + "Tag_failure", responseTime);

					// This report's errorMessage is whatever the probe's doInBackground caught
					// just before.
					new postDataForErrormessage().execute("");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading();
			if (Network.haveNetworkConnection(context)) {
				networkClassName = Network.getNetworkClass(context);

				// An "Unknown" network class is reported as "Wifi".
				if(networkClassName.equals("Unknown"))
				{
					networkClassName = "Wifi";
				}
				// Start time from which Constants.getResponseTime measures the probe's duration.
				currentDateForServerResponse = getCurrentTime();

				// Cleared so a failed probe leaves response null, which onPostExecute treats as
				// the timeout case.
				Constants.response = null;
			}

			else
			{
				running = false;
				Constants.dialogBoxInUIthread(Constants.error,Constants.noInternetMessage, context, false);
				NoInternetConnection();
				hideLoading();
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected String doInBackground(String... strings) {
			if (running) {
				try {

					// Assigned only on success; on exception response stays null from
					// onPreExecute.
					Constants.response = Network.getInstance()
							.doHttpGetWithCodeGoogle(
									Constants.googleUrl.toString());

					Log.d(Constants.Tag + "response",
							Constants.response.toString() + "");

				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = e.toString();
					Log.d(Constants.Tag + "error message", errorMessage);

				}
			}
			return "Execute";
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The static reference exists only while this screen is in the foreground.
		mAccountCard = null;
	}
	// nfc

	@SuppressLint("NewApi")
	private void determineCapabilities() {
		Log.d("EESNFCPlaygroundActivity", "Determining device capabilities");
		PackageManager pkmgr = getPackageManager();
		Constants.bNFCSupported = pkmgr.hasSystemFeature("android.hardware.nfc");

		Log.i("EESNFCPlaygroundActivity",
				"NFC is "
						+ (Constants.bNFCSupported ? "" : "not ") + "supported");
		if (Constants.bNFCSupported) {

			Constants.bNFCHCESupported = pkmgr
					.hasSystemFeature("android.hardware.nfc.hce");

			Log.i("EESNFCPlaygroundActivity", "HCE is "
					+ (Constants.bNFCHCESupported ? "" : "not ") + "supported");
			if (Constants.bNFCHCESupported) {

				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
				
				if (!nfcAdapter.isEnabled()) {
					Constants.IS_First_Time_NFC = getSharedPreferences(
							"ralvilix", MODE_PRIVATE).getBoolean(
							"isFirstTime_NFC", true);
					if (Constants.IS_First_Time_NFC)
					{
						Intent intent = new Intent(this,
								NFCCustomDialogBox.class);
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
	 * Builds its dialog on mAccountCard, so it is meant for use while this activity is resumed.
	 */
	public static void showDialogue(String title, String message) {
		new AlertDialog.Builder(mAccountCard).setTitle(title)
				.setMessage(message).setNegativeButton(R.string.ok, null)
				.create().show();
	}

}
