/*
 * Shows the signed-in member's transactions for one month in an expandable list. onCreate reads
 * the member id and token from the "ralvilix" preferences and sets up the tab bar. It then shows
 * the current month and starts HitToGoogleServer. On a 200 reply, that task calls getHistoryData,
 * which hashes a payload, sends the GET on a worker thread and hands the JSON to parseJSonString
 * on the UI thread. Every request goes through the static Constants.response, payLoad and url
 * fields, which each call overwrites. A 401 wipes the stored login and goes back to
 * HomeController, and picking another month runs the same chain again.
 */
package com.pelrabex.Accounts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.ModelClasses.Child;
import com.pelrabex.Ralvilix.ModelClasses.CustomAdapterExpandableList;
import com.pelrabex.Ralvilix.ModelClasses.Parent;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.ApplicationState;
import com.pelrabex.Utils.Constants;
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

/**
 * The signed-in member's transactions for one month, one expandable group per date (money in and
 * out that day) with the items bought as its children. The month is picked with
 * CustomDatePickerDialog, from January 2013 to the current month; the current month is shown first.
 */
public class AccountHistory extends Activity {

	/**
	 * Two references to this activity: context is used for dialogs, adapters and network checks,
	 * and ctx for Constants.getScreenDimenssion.
	 */
	Context context = this;
	Activity ctx = this;
	TextView header_text, month_Tv;
	ExpandableListView mExpandableList;
	/**
	 * Read from the "ralvilix" preferences in onCreate; an absent key gives an empty string.
	 * TokenId goes into the history query and the hashed payload, while memberId goes only into
	 * failure reports.
	 */
	String memberId, TokenId;
	/**
	 * First day of the month shown.
	 */
	Calendar selectedMonth;

	// tab controls

	ImageView homeTab, rewardTab, menuTab, shopTab, accountTab;
	TextView Tab1, Tab2, Tab3, Tab4, Tab5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setWindowAnimations(0);
		setContentView(R.layout.account_history);
		// The preferences must be read before fetchUI, because fetchUI starts the request that
		// sends TokenId.
		getFlurryEvents();
		getSharedPrefrences();
		setUpTabBar();
		fetchUI();
	}

	private void getFlurryEvents() {
		HashMap<String, String> updateFlurryForDevice = new HashMap<String, String>();
		updateFlurryForDevice.put("Title of page", "History");
		// The same event is logged once untimed and once timed; onStop closes the timed copy with
		// endTimedEvent.
		FlurryAgent.logEvent("View Page", updateFlurryForDevice);
		FlurryAgent.logEvent("View Page", updateFlurryForDevice, true);
	}

	private void NoInternetConnection() {
		HashMap<String, String> updateFlurryForDevice = new HashMap<String, String>();
		updateFlurryForDevice.put("Title of page", "History");
		updateFlurryForDevice.put("Internet not available", Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", updateFlurryForDevice);
		FlurryAgent.logEvent("No Internet Connection", updateFlurryForDevice,
				true);
	}

	private void lowInternetConnection() {
		HashMap<String, String> updateFlurryForDevice = new HashMap<String, String>();
		updateFlurryForDevice.put("Title of page", "History");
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
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	}

	private void getSharedPrefrences() {
		SharedPreferences readSP = getSharedPreferences("ralvilix",
				Context.MODE_PRIVATE);
		memberId = readSP.getString("MemberId", "");
		TokenId = readSP.getString("TokenValue", "");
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

		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.white));

		Tab1.setTypeface(ApplicationState.roboto_bold);
		Tab2.setTypeface(ApplicationState.roboto_bold);
		Tab3.setTypeface(ApplicationState.roboto_bold);
		Tab4.setTypeface(ApplicationState.roboto_bold);
		Tab5.setTypeface(ApplicationState.roboto_bold);

		homeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(),
						HomeController.class));
				finish();
			}
		});
		rewardTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						SignIn_Rewards.class);
				intent.putExtra("isFromReg_1", false);
				startActivity(intent);
				finish();
			}
		});
		menuTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(),
						Ralvilix_Menu_Activity.class));
				finish();
			}
		});
		shopTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(),
						ShopHomeScreen.class));
				finish();
			}
		});

		// Fills Constants.width; when it is exactly 1080, the five tab labels are hidden and only
		// the icons remain.
		Constants.getScreenDimenssion(ctx);
		if (Constants.width == 1080) {
			Tab1.setVisibility(View.GONE);
			Tab2.setVisibility(View.GONE);
			Tab3.setVisibility(View.GONE);
			Tab4.setVisibility(View.GONE);
			Tab5.setVisibility(View.GONE);
		}
	}

	private void fetchUI() {
		header_text = (TextView) findViewById(R.id.header_text);
		month_Tv = (TextView) findViewById(R.id.history_month);
		mExpandableList = (ExpandableListView) findViewById(R.id.history_list);
		header_text.setTypeface(ApplicationState.roboto_bold);
		month_Tv.setTypeface(ApplicationState.roboto_bold);

		// At most one day is open: expanding a group collapses the previous one.
		mExpandableList.setOnGroupExpandListener(new OneGroupOpenListener());

		// The key strings are rebuilt from the Constants byte arrays before the first request,
		// because getHistoryData reads Constants.PublicKey and PrivateKey.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);

		selectedMonth = Calendar.getInstance();
		// Day 1 keeps the calendar on the first of the month, the same day the picker and its
		// listener use; only year and month reach the label and the query.
		selectedMonth.set(Calendar.DAY_OF_MONTH, 1);
		showMonth();
		chooseMonth();

		// The probe runs first, and its onPostExecute calls getHistoryData when the reply is 200
		// and the parameter is "getHistory".
		new HitToGoogleServer().execute("getHistory");
	}

	/**
	 * Keeps at most one group open: expanding a group collapses the one expanded before it.
	 */
	private class OneGroupOpenListener implements ExpandableListView.OnGroupExpandListener {
		int previousGroup;

		OneGroupOpenListener() {
			// -1 means no group has been expanded yet.
			previousGroup = -1;
		}

		public void onGroupExpand(int groupPosition) {
			// Example: expanding group 2 and then group 5 collapses 2 and records 5, while
			// expanding 5 again changes nothing. On the very first expansion, the collapse is
			// requested for group -1.
			if (groupPosition != previousGroup) {
				mExpandableList.collapseGroup(previousGroup);
				previousGroup = groupPosition;
			}
		}
	}

	private void showMonth() {
		// Renders a three-letter month name, a comma and the four-digit year, in the device's
		// default locale.
		month_Tv.setText(new SimpleDateFormat("MMM, yyyy").format(selectedMonth.getTime()));
	}

	/**
	 * Tapping the month opens the month picker; it stops at the current month.
	 */
	private void chooseMonth() {
		month_Tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.MONTH is zero-based, as the picker expects, so the month passes through
				// unchanged; the day handed in is always 1.
				CustomDatePickerDialog dpd = new CustomDatePickerDialog(context,
						android.R.style.Theme_Holo_Light_Dialog, monthSetListener,
						selectedMonth.get(Calendar.YEAR),
						selectedMonth.get(Calendar.MONTH), 1);
				DatePickerDialog obj = dpd.getPicker();
				// No date later than now can be chosen, so future months can't be reached.
				obj.getDatePicker().setMaxDate(System.currentTimeMillis());
				obj.show();
			}
		});
	}

	private DatePickerDialog.OnDateSetListener monthSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonthOfYear, int selectedDay) {
			// The picked day is dropped: the calendar moves to the first of the chosen month, then
			// the label is redrawn and the probe and history request run again.
			selectedMonth.set(selectedYear, selectedMonthOfYear, 1);
			showMonth();
			new HitToGoogleServer().execute("getHistory");
		}
	};

	private void getHistoryData() throws NoSuchAlgorithmException {
		try {
			if (Network.haveNetworkConnection(context)) {
				// Cleared so that a failed request leaves null; reading response[0] then throws
				// the NullPointerException that shows the timeout dialog below.
				Constants.response = null;
				String query = "PublicKey=" + Constants.PublicKey + "&Token="
						+ TokenId + "&Month="
						+ new SimpleDateFormat("yyyy-MM").format(selectedMonth.getTime());
				// The payload joins the query, both keys and the token with "|". It is sent as its
				// SHA-512 hex form, not as this text.
				Constants.payLoad = query + "|" + Constants.PublicKey + "|"
						+ Constants.PrivateKey + "|" + TokenId;
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append(
						"/Member/me/history?" + query);

				// Overwrites Constants.payLoad with the 128-character hex digest before the thread
				// reads it.
				Sha512StringConversion(Constants.payLoad);

				Thread th = new Thread() {
					public void run() {
						// Runs off the UI thread, so showLoading and hideLoading post to the UI
						// queue. Because they are posted in order, the dialog shown here is the
						// one hidden after the call.
						showLoading();
						try {
							Constants.response = Network.getInstance()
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
									// Only 200 and 401 are acted on; any other status leaves the
									// list as it was.
									if (Integer.parseInt(Constants.response[0]) == 200) {
										parseJSonString(Constants.response[1]);
									} else if (Integer
											.parseInt(Constants.response[0]) == 401) {
										// The token was refused: wipe the login and go home.
										clearSharedPreferences();
										Intent intent = new Intent(
												getApplicationContext(),
												HomeController.class);
										startActivity(intent);
										finish();
									}
								} catch (NullPointerException e) {
									Constants.dialogBoxInUIthread_timeOut(
											Constants.error,
											Constants.timeoutError, context,
											true);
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
			Constants.dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,
					this, false);
		}
	}

	/**
	 * {"items":[{"Date","In","Out","Items":[{"Name","Price"}]}]}: one group per date, shown as
	 * the server sends the texts.
	 */
	private void parseJSonString(String string) {
		ArrayList<Parent> parents = new ArrayList<Parent>();
		try {
			// A missing "items" array or bad JSON lands in the catch. Days already parsed stay,
			// and the adapter is still set, so the list shows those days or nothing.
			JSONArray days = new JSONObject(string).getJSONArray("items");
			for (int i = 0; i < days.length(); i++) {
				JSONObject day = days.getJSONObject(i);
				ArrayList<Child> children = new ArrayList<Child>();
				// optJSONArray gives null when a day has no "Items", so that day becomes a group
				// with no children.
				JSONArray items = day.optJSONArray("Items");
				for (int j = 0; items != null && j < items.length(); j++) {
					JSONObject item = items.getJSONObject(j);
					children.add(new Child(item.getString("Name"), item
							.getString("Price")));
				}
				parents.add(new Parent(day.getString("Date"), day
						.getString("In"), day.getString("Out"), children));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mExpandableList.setAdapter(new CustomAdapterExpandableList(context,
				parents));
	}

	// replaces the payload with its hex-encoded SHA-512 digest
	private void Sha512StringConversion(String sha512Str)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		// getBytes uses the platform's default charset.
		md.update(sha512Str.getBytes());
		byte byteData[] = md.digest();
		StringBuffer sb = new StringBuffer();
		// Each byte is masked to 0..255 and 0x100 is added, so its hex text always has three
		// digits, and substring(1) drops the leading 1. Example: 0x0a gives 266, then "10a", then
		// "0a". The 64 digest bytes give 128 characters.
		for (int i = 0; i < byteData.length; i++) {
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}
		Constants.payLoad = sb.toString();
	}

	/**
	 * Shared by showLoading and hideLoading. Each showLoading replaces it with a new indeterminate
	 * dialog that the user can't cancel.
	 */
	private ProgressDialog pDialogTh;

	private void hideLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (pDialogTh != null && pDialogTh.isShowing()) {
					pDialogTh.cancel();
				}
			}
		});
	}

	private void showLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				pDialogTh = ProgressDialog.show(context, "", "Loading...",
						true, false);
			}
		});
	}

	private void clearSharedPreferences() {
		SharedPreferences readSP = getSharedPreferences("ralvilix",
				Context.MODE_PRIVATE);
		// Blanks each stored login field, resets CurrentSystemDate to 0 and sets
		// isNFCFromRewardScreen to true. commit writes synchronously, so HomeController, started
		// right after, reads an empty MemberId and sends the user to sign-in.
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
		editPref.putLong("CurrentSystemDate", 0);
		editPref.putBoolean("isNFCFromRewardScreen", true);
		editPref.commit();

		// Also closes any active Facebook session and clears all Twitter preferences.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		SharedPreferences.Editor editPrefT = getSharedPreferences(
				"twitterPrefs", Context.MODE_PRIVATE).edit();
		editPrefT.clear();
		editPrefT.commit();
	}

	String responseTime, networkClassName, errorMessage,
			currentDateForServerResponse;

	/**
	 * The failure report: user, response time, time stamp, connection type, device and error.
	 */
	private String createJsonObjectForRequestTimeOut() {
		JSONObject jsonObject = new JSONObject();
		try {
			// responseTime and networkClassName are set by HitToGoogleServer, and errorMessage
			// holds the last caught exception text. A null value makes put remove the key, so the
			// report then lacks that field.
			jsonObject.put("UserId", memberId);
			jsonObject.put("responseTime", responseTime);
			jsonObject.put("dateTime", getCurrentTime());
			jsonObject.put("connectivityType", networkClassName);
			jsonObject.put("userName", "");
			jsonObject.put("device", android.os.Build.MANUFACTURER + " "
					+ android.os.Build.MODEL);
			jsonObject.put("error", errorMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private String getCurrentTime() {
		// Day-month-year with a 24-hour clock; used both as the report's time stamp and as the
		// start time for response timing.
		return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar
				.getInstance().getTime());
	}

	private class postDataForErrormessage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... strings) {
			try {
				// Overwrites the shared Constants.response; the returned string is never read.
				Constants.response = Network.getInstance()
						.dohttpPostTOPushData(Constants.webUrlToPostError,
								createJsonObjectForRequestTimeOut(), "");
			} catch (Exception e) {
				e.printStackTrace();
				// The exception text is kept in errorMessage for the next report.
				errorMessage = e.toString();
				Log.d(Constants.Tag + "error message", errorMessage);
			}
			return "Execute";
		}
	}

	/**
	 * Connectivity probe; on 200 the call named by the parameter runs.
	 */
	private class HitToGoogleServer extends AsyncTask<String, Void, String> {

		private boolean running = true;

		@Override
		protected void onPreExecute() {
			showLoading();
			// onPreExecute runs on the UI thread. With no connection, running becomes false, so
			// doInBackground and onPostExecute do nothing.
			if (Network.haveNetworkConnection(context)) {
				networkClassName = Network.getNetworkClass(context);
				// A network class of "Unknown" is reported as "Wifi".
				if (networkClassName.equals("Unknown")) {
					networkClassName = "Wifi";
				}
				// Start time that Constants.getResponseTime measures from in onPostExecute.
				currentDateForServerResponse = getCurrentTime();
				Constants.response = null;
			} else {
				running = false;
				Constants.dialogBoxInUIthread(Constants.error,
						Constants.noInternetMessage, context, false);
				NoInternetConnection();
				hideLoading();
			}
		}

		@Override
		protected String doInBackground(String... strings) {
			if (running) {
				try {
					Constants.response = Network.getInstance()
							.doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = e.toString();
					Log.d(Constants.Tag + "error message", errorMessage);
				}
			}
			// The parameter is handed through so that onPostExecute knows which request to make.
			return strings[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (running) {
				hideLoading();
				try {
					// A null response, left when the call threw, throws here and goes to the
					// catch. A status of 0 gets the socket timeout dialog, and other statuses are
					// ignored.
					if (Integer.parseInt(Constants.response[0]) == 200) {
						responseTime = Constants
								.getResponseTime(currentDateForServerResponse);
						if (result.equals("getHistory")) {
							try {
								getHistoryData();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}
						}
					} else if (Integer.parseInt(Constants.response[0]) == 0) {
						Constants.dialogBoxInUIthreadConnectionTimeOut(
								Constants.error,
								Constants.socketConnectionTimeOutMessage,
								context, true);
					}
				} catch (NullPointerException e) {
					Constants.dialogBoxInUIthread_timeOut(Constants.error,
							Constants.timeoutError, context, true);
					responseTime = Constants
							.getResponseTime(currentDateForServerResponse);
					// The failure report is sent with the response time measured up to this point.
					new postDataForErrormessage().execute("");
				}
			}
		}
	}

}
