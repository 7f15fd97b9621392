/*
 * Shows the Shops tab: a list of up to ten nearby stores, found from the device's position or from
 * a typed place search, with a tab bar that links to the app's other screens. onCreate reads a
 * stored flag. Once location use is allowed, it locates the device and starts HitToGoogleServer,
 * whose onPostExecute only checks the status of a GET to Constants.googleUrl before calling
 * getStoreData or serchLocation. Those two build a URL and a payload, replace the payload with its
 * SHA-512 hex digest, fetch on a worker thread, and hand the body to getJsonData, which fills the
 * list. Request state lives in static fields of Constants (url, payLoad, response), so each step
 * reads what the step before it wrote. A request that ends with no response is reported to the
 * server by postDataForErrormessage.
 */
package com.pelrabex.Ralvilix.Shops;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Ralvilix.CustomClasses.RalvilixShopRec;
import com.pelrabex.Ralvilix.CustomClasses.ShopDescCustomClass;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.GPSTracker;
import com.pelrabex.Utils.Network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopHomeScreen extends Activity {

	/**
	 * Labels under the five tab icons; Tab4 is the Shops label, the one setTabTextColor draws
	 * white.
	 */
	TextView ralvilixShop_header, shopDecription, Tab1, Tab2, Tab3, Tab4,
			Tab5;
	Typeface roboto_regular, roboto_bold;
	private ListView listView;
	String shop_Dname, shop_DType, shop_DAddress_1, shop_DAddress_2,
			shop_DAddress_3, mobNumber;
	/**
	 * myLat and myLng hold the device fix as text for the store request; mDistance receives
	 * convertlatLongtoDistance's result as text.
	 */
	String mDistance, myLat, myLng, distance;
	/**
	 * Every store parsed from the latest response, before sorting and the ten-item cut;
	 * getJsonData appends to it.
	 */
	ArrayList<RalvilixShopRec> recList;
	/**
	 * Static, so the shown list outlives this instance; it is what showallMaps hands to the map
	 * screen, and it stays null until getJsonData first succeeds.
	 */
	public static ArrayList<RalvilixShopRec> ShowAdpterData;
	double mLat, mLong;
	/**
	 * responseTime and currentDateForServerResponse time one HitToGoogleServer round trip;
	 * errorMessage keeps the text of the last caught network exception for the error report.
	 */
	String serviceLat, serviceLng, errorMessage, responseTime,
			currentDateForServerResponse;
	ImageView homeTab, rewardTab, menuTab, shopTab, accountTab;
	Button allshopMaps;
	/**
	 * Holds only the most recent progress dialog; showLoading replaces it on each call, so
	 * hideLoading cancels whichever dialog was shown last.
	 */
	private ProgressDialog pDialogTh;
	/**
	 * Always this activity; listeners and tasks use it where a bare this would name the inner
	 * class.
	 */
	private Context context = this;
	/**
	 * Multiplier that turns the haversine central angle into a distance in
	 * convertlatLongtoDistance, so the result is in whatever unit this radius uses.
	 */
	double Radius = 3963.1676;
	String Lat = "31.5758";
	String lng = "74.3269";
	String rad = "1000";
	/**
	 * Sent as text for the SearchRadius parameter in both the position request and the search
	 * request.
	 */
	String ShopRadius = "4.827";
	/**
	 * Mirrors the stored checkiftrue preference and decides in onCreate whether to prompt first or
	 * to locate straight away.
	 */
	boolean locationAllowed = false;
	boolean showAllMaps = false;
	String dummyLat = "51.459677";
	String dummyLng = "-0.123429";
	Activity activity = this;
	String networkClassName;
	private boolean ifSearch = false;
	EditText searchBg;
	String search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.shops);

		getFlurryEvents();
		// check whether the user already allowed use of the location
		final SharedPreferences readSPre = getSharedPreferences("ralvilix", MODE_PRIVATE);
		// Set and persisted by saveLocationAllowed once the user taps OK on the location prompt.
		// While it is false, FetchUI shows that prompt instead of locating.
		locationAllowed = readSPre.getBoolean("checkiftrue", false);

		// FetchUI must run before getMyCurrentLoction: it assigns shopDecription, which loadFonts
		// styles later, and it creates recList, which getJsonData fills.
		try {
			// set up the UI components
			FetchUI();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		// When the flag is false, locating waits for the OK button of the prompt that FetchUI
		// showed.
		if (locationAllowed) {
			try {
				// get my current loction
				getMyCurrentLoction();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Logs the page view twice, once as a plain event and once as a timed event that onStop ends
	 * with endTimedEvent.
	 */
	private void getFlurryEvents() {
		HashMap<String, String> flurryEvents = new HashMap<String, String>();
		flurryEvents.put("Title of page", "Shops");
		FlurryAgent.logEvent("View Page", flurryEvents);
		FlurryAgent.logEvent("View Page", flurryEvents, true);
	}

	/**
	 * Records a refused request in the same plain-plus-timed pair; called wherever a request is
	 * skipped for lack of a connection.
	 */
	private void NoInternetConnection() {

		HashMap<String, String> flurryEvents = new HashMap<String, String>();
		flurryEvents.put("Title of page", "Shops");
		flurryEvents.put("Internet not available", Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", flurryEvents);
		FlurryAgent.logEvent("No Internet Connection", flurryEvents, true);
	}

	/**
	 * Records a request that ended with no response, in the same pair of events.
	 */
	private void lowInternetConnection() {

		HashMap<String, String> internetCheckTime = new HashMap<String, String>();
		internetCheckTime
				.put("Title of page", "Shops");
		internetCheckTime.put("Low Internet coverage", Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", internetCheckTime);
		FlurryAgent.logEvent("Low Internet Connection", internetCheckTime, true);
	}

	/**
	 * Opens the analytics session for the span in which the activity is visible; onStop ends the
	 * three timed events before closing it.
	 */
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	protected void onStop() {
		super.onStop();

		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Marks Shops as the current tab by drawing Tab4 white and the other four labels gray.
	 */
	private void setTabTextColor() {

		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.white));
		Tab5.setTextColor(getResources().getColor(R.color.text_gray));

	}

	/**
	 * Reads a fix from GPSTracker. If one is available, it stores it both as doubles and as
	 * strings and starts the store lookup; otherwise it shows GPSTracker's settings prompt and
	 * loads nothing.
	 */
	private void getMyCurrentLoction() throws NoSuchAlgorithmException {
		GPSTracker myLocation = new GPSTracker(context);

		if (myLocation.canGetLocation()) {

			mLat = myLocation.getLatitude(); // returns myLatitude
			myLat = Double.toString(mLat);
			mLong = myLocation.getLongitude(); // returns myLongitude
			myLng = Double.toString(mLong);

			// loda data according to criteria
			loadDataOntrue();

			Log.d("Lat", Double.toString(mLat));
			Log.d("Lng", Double.toString(mLong));
		} else {
			myLocation.showSettingsAlert();
		}

	}

	/**
	 * Each tab handler starts its target screen and then calls finish, which removes this screen
	 * from the back stack.
	 */
	private void rewardTab() {
		rewardTab.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SignIn_Rewards.class);
				intent.putExtra("isFromReg_1", false);
				startActivity(intent);
				finish();

			}
		});
	}

	private void gotoAccont() {
		accountTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						HomeScreenAccounts.class);
				// CLEAR_TOP brings an existing HomeScreenAccounts in the task forward by closing
				// the activities above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	private void MenuTab() {
		menuTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						Ralvilix_Menu_Activity.class);
				startActivity(intent);
				finish();

			}
		});
	}

	private void gotoHome() {
		homeTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(),
						HomeController.class);
				startActivity(intent);
				finish();

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The tab bar is rebuilt on every resume: views are looked up again and drawables, fonts
		// and click handlers are attached again.
		setUpTabBar();

	}

	private void setUpTabBar() {

		homeTab = (ImageView) findViewById(R.id.home_Tab);
		homeTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.homeunselected_tab));
		rewardTab = (ImageView) findViewById(R.id.reward_Tab);
		rewardTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rewardunselected_tab));
		menuTab = (ImageView) findViewById(R.id.menu_Tab);
		menuTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menuunselected_tab));
		shopTab = (ImageView) findViewById(R.id.shop_Tab);
		shopTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shopselected_tab));
		accountTab = (ImageView) findViewById(R.id.account_Tab);
		accountTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.accountunselected_tab));

		Tab1 = (TextView) findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
		Tab4 = (TextView) findViewById(R.id.shops_tab_Tv);
		Tab5 = (TextView) findViewById(R.id.accout_tab_Tv);

		// change text color
		setTabTextColor();

		loadTabFonts();

		rewardTab();
		MenuTab();
		gotoAccont();
		gotoHome();

		// get mobile dimention
		Constants.getScreenDimenssion(activity);
		// Labels are hidden only when the measured width is exactly 1080; a width of 1079 or 1440
		// keeps them.
		if (Constants.width == 1080) {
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

	/**
	 * Loads both Roboto faces from assets; the tab labels use only the bold one.
	 */
	private void loadTabFonts() {
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");

		Tab1.setTypeface(roboto_bold);
		Tab2.setTypeface(roboto_bold);
		Tab3.setTypeface(roboto_bold);
		Tab4.setTypeface(roboto_bold);
		Tab5.setTypeface(roboto_bold);

	}

	// ui components for list view

	private void FetchUI() throws NoSuchAlgorithmException {

		// get component
		listView = (ListView) findViewById(R.id.shop_recListView);
		// A fresh list for each FetchUI call; getJsonData adds every parsed store to this same
		// instance.
		recList = new ArrayList<RalvilixShopRec>();
		shopDecription = (TextView) findViewById(R.id.greggshopTv);
		searchBg = (EditText) findViewById(R.id.searchBg);

		// get PublicKey
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		// Both keys are rebuilt from byte arrays in Constants using the platform default charset,
		// and they must be set before either request builds its payload.
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);

		// get data by searching
		getSearchedData();

		// hide list view
		listView.setVisibility(View.INVISIBLE);

		// ask the user for permission to use the location
		if (!locationAllowed) {
			// dialogbox
			dialogBoxInUIthread(
					"Shop finder",
					"Ralvilix would like to use your current location.",
					context, true);

		}

		// Closes any keyboard opened for the search field while the screen starts.
		hidesoftKeyboard();
	}

	private void hidesoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchBg.getWindowToken(), 0);

	}

	/**
	 * Public and taking a View, the form that a layout onClick attribute binds to. It passes
	 * showAllMaps as true together with the shown shops, which is null if nothing has loaded yet.
	 */
	public void showallMaps(View v) {
		showAllMaps = true;
		Intent intent = new Intent(getApplicationContext(),
				GreegsShopsMap.class);
		intent.putExtra("showAllMaps", showAllMaps);
		intent.putExtra("data", ShowAdpterData);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	private void getSearchedData() {

		// Only the keyboard's Search action is handled. It closes the keyboard and then either
		// starts HitToGoogleServer with the searchLocation action or, if the field is empty, shows
		// a prompt. Returning true consumes that action; any other action returns false and gets
		// the default handling.
		searchBg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchBg.getWindowToken(), 0);

							if (!(searchBg.getText().toString().equals(""))) {
								new HitToGoogleServer()
										.execute("searchLocation");
							} else {
								showMessageDialog(
										"Ralvilix",
										"Please enter your search query.",
										ShopHomeScreen.this, false);
							}

							handled = true;
						}
						return handled;
					}
				});

	}

	/**
	 * Runs only from HitToGoogleServer.onPostExecute after its status check. It builds the search
	 * URL and payload into Constants, hashes the payload, and fetches on a new thread; the body
	 * goes to getJsonData on the UI thread.
	 */
	private void serchLocation() throws NoSuchAlgorithmException {

		try {
			// get serched data
			search = searchBg.getText().toString();
			// Spaces become '+' for the query string. Other characters but letters, digits and
			// _-!.~'()* are percent-encoded.
			search = Uri.encode(search, " ");
			// For example, "Park Lane & Co" is encoded to "Park Lane %26 Co" and then becomes
			// "Park+Lane+%26+Co".
			search = search.replace(" ", "+");
			// The list is shown before results arrive, so earlier results stay visible until a new
			// adapter is set.
			listView.setVisibility(View.VISIBLE);
			if (Network.haveNetworkConnection(context)) {
				// Cleared first so that a request that throws leaves null, which the UI-thread
				// block below turns into a timeout dialog.
				Constants.response = null;
				// The bracketed names are percent-encoded, with %5B and %5D standing for [ and ].
				// The key part is PublicKey, PublicKey and PrivateKey, each followed by a bar,
				// while the URL carries only the public key.
				Constants.payLoad = "GeoSearch%5BLocationSearch%5D=" + search
						+ "&GeoSearch%5BSearchRadius%5D=" + ShopRadius
						+ "&PublicKey=" + Constants.PublicKey + "|"
						+ Constants.PublicKey + "|" + Constants.PrivateKey + "|";
				Constants.url = new StringBuilder();
				Constants.url
						.append(Constants.WEB_URL_PREFIX)
						.append("/Store?GeoSearch%5BLocationSearch%5D="
								+ search + "&GeoSearch%5BSearchRadius%5D="
								+ ShopRadius + "&PublicKey="
								+ Constants.PublicKey);

				// Overwrites Constants.payLoad with the 128-character hex SHA-512 of the string
				// above, so it has to run after the payload is built and before the thread reads
				// it.
				Sha512StringConversion(Constants.payLoad);

				// The thread blocks on the network. showLoading and hideLoading post to the UI
				// thread, so their dialogs open and close in the order they are called.
				Thread th = new Thread() {
					public void run() {
						showLoading();
						try {

							// with httpcode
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

									// Any status other than 200 leaves the list as it was and
									// shows nothing; a null response, from a request that threw,
									// falls into the catch below.
									if (Integer.parseInt(Constants.response[0]) == 200) {// Check
																							// if
																							// status
																							// is
																							// 200
										recList.clear();
										// Because recList is cleared just before this call, the
										// shown list reflects only this query's stores.
										getJsonData(Constants.response[1]);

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
				showMessageDialog(Constants.error, Constants.noInternetMessage,
						context, false);
				NoInternetConnection();
			}
		} catch (NullPointerException e) {

			// Any NullPointerException while building the request is reported as a lost
			// connection.
			showMessageDialog(Constants.error, Constants.noInternetMessage, context,
					false);
			NoInternetConnection();

		}

	}

	// load the shops near the current location
	private void loadDataOntrue() throws NoSuchAlgorithmException {

		// get component
		ralvilixShop_header = (TextView) findViewById(R.id.header_text);
		listView = (ListView) findViewById(R.id.shop_recListView);

		// visible list view
		listView.setVisibility(View.VISIBLE);

		// set font in the view component
		loadFonts();
		// Get data For Lat and Lng
		if (!myLat.equals("0.0") && !myLng.equals("0.0")) {
			// A coordinate string of exactly "0.0" on either axis skips the request and leaves the
			// list empty; for example, latitude 0.0 with longitude 51.4 loads nothing.
			new HitToGoogleServer().execute("getStoreData");
		}

	}

	/**
	 * Styles shopDecription, which only FetchUI assigns, so FetchUI must have run first.
	 */
	private void loadFonts() {
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");

		ralvilixShop_header.setTypeface(roboto_bold);
		shopDecription.setTypeface(roboto_regular);
	}

	// dailog
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(String title, String msg, Context context,
			final boolean completed) {

		// Two-button prompt. The button labelled "Don`t allow" is wired as the positive button and
		// only closes the dialog. "OK" is the negative button and, when completed is true, turns
		// on location use. FetchUI passes true; HitToGoogleServer's no-network call passes false,
		// so there OK only closes.
		AlertDialog.Builder alertbox;

		try {
			alertbox = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			// older SDKs lack the themed Builder constructor
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}

		alertbox.setTitle(title);
		alertbox.setMessage(msg);

		// set positive button handler
		alertbox.setPositiveButton("Don`t allow",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		// set negative button handler
		alertbox.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (completed) {

					locationAllowed = true;

					try {
						// Starts the lookup at once, without waiting for the next launch.
						getMyCurrentLoction();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}

					// locationAllowed is already true here, so the stored flag skips the prompt on
					// later launches.
					saveLocationAllowed();
				}

			}
		});

		alertbox.show();

	}

	@SuppressLint("NewApi")
	private void showMessageDialog(String title, String msg,
			Context context, final boolean completed) {

		// Single neutral OK button that only closes the dialog; used for errors, empty queries and
		// empty results.
		AlertDialog.Builder alertbox;

		try {
			alertbox = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			// older SDKs lack the themed Builder constructor
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}

		alertbox.setTitle(title);
		alertbox.setMessage(msg);

		// set neutral button handler
		alertbox.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}

				});

		alertbox.show();

	}

	/**
	 * Writes the current locationAllowed to the checkiftrue key that onCreate reads; commit writes
	 * synchronously on the calling thread.
	 */
	private void saveLocationAllowed() {
		SharedPreferences readSPre = getSharedPreferences("ralvilix", MODE_PRIVATE);
		SharedPreferences.Editor editor = readSPre.edit();

		editor.putBoolean("checkiftrue", locationAllowed);

		editor.commit();
	}

	/**
	 * The same request path as serchLocation, but keyed by the device position. It also runs only
	 * from HitToGoogleServer.onPostExecute, and it appends parsed stores to recList.
	 */
	private void getStoreData() throws NoSuchAlgorithmException {

		try {
			if (Network.haveNetworkConnection(context)) {
				// LocationContext is latitude, longitude and a trailing comma, with %2C for each
				// comma; myLat 51.5 and myLng -0.12 give 51.5%2C-0.12%2C.
				Constants.payLoad = "GeoSearch%5BLocationContext%5D=" + myLat
						+ "%2C" + myLng + "%2C&GeoSearch%5BSearchRadius%5D="
						+ ShopRadius + "&PublicKey=" + Constants.PublicKey
						+ "|" + Constants.PublicKey + "|" + Constants.PrivateKey + "|";

				Constants.response = null;
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append(
						"/Store/?GeoSearch%5BLocationContext%5D=" + myLat
								+ "%2C" + myLng
								+ "%2C&GeoSearch%5BSearchRadius%5D="
								+ ShopRadius + "&PublicKey="
								+ Constants.PublicKey);

				// As in the search path, hashing replaces the payload after the URL is built and
				// before the thread sends it.
				Sha512StringConversion(Constants.payLoad);

				Thread th = new Thread() {
					public void run() {
						showLoading();
						try {

							// with httpcode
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

									if (Integer.parseInt(Constants.response[0]) == 200) {// Check
																							// if
																							// status
																							// is
																							// 200
										// got to json parser get store info

										getJsonData(Constants.response[1]);
									}
								} catch (NullPointerException e) {
									// A null response means the fetch threw, and it is reported as
									// a timeout, not as lost connectivity.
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
				showMessageDialog(Constants.error, Constants.noInternetMessage,
						context, false);
				NoInternetConnection();
			}
		} catch (NullPointerException e) {

			showMessageDialog(Constants.error, Constants.noInternetMessage, context,
					false);
			NoInternetConnection();

		}

	}

	// loading
	private void hideLoading() {
		// Posts to the UI thread, so the worker threads can call it directly.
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
				// ProgressDialog.show creates and displays the dialog, and setCancelable(false)
				// then keeps Back from dismissing it, so only hideLoading closes it.
				pDialogTh = ProgressDialog.show(ShopHomeScreen.this, "",
						"Loading...", true, true);
				pDialogTh.setCancelable(false);

				if (!pDialogTh.isShowing()) {
					pDialogTh.show();
				}
			}
		});
	}

	private void Sha512StringConversion(String sha512Str)
			throws NoSuchAlgorithmException {
		// getInstance throws NoSuchAlgorithmException if SHA-512 is unavailable, which is why the
		// callers declare it.
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(sha512Str.getBytes());

		byte[] byteData = md.digest();

		// convert the bytes to hex format
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Each byte is masked to 0..255 and offset by 0x100, so its base-16 form has three
			// digits; dropping the first digit keeps a zero-padded pair. Byte 0x0A gives 266,
			// "10a", then "0a"; byte -1 gives 511, "1ff", then "ff". The 64 digest bytes thus give
			// 128 characters.
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}

		// The result is stored, not returned, so callers read it from Constants.payLoad.
		Constants.payLoad = sb.toString();
	}

	/**
	 * Expects an items array of store objects whose Name, Street, Town, Postcode, Latitude,
	 * Longitude, Telephone and DistanceFrom are read as strings. A missing key throws
	 * JSONException, which is only logged, so the adapter is not replaced; stores added before the
	 * failure stay in recList.
	 */
	private void getJsonData(String Json) {

		try {
			JSONObject jsonObject = new JSONObject(Json);

			JSONObject itemsObject = jsonObject.optJSONObject("items");

			// optJSONObject returns null unless items is an object, so only the array form, or a
			// missing key, reaches this branch; an object-valued items changes nothing.
			if (itemsObject == null) {

				JSONArray items = jsonObject.getJSONArray("items");
				if (items.length() != 0) {
					for (int i = 0; i < items.length(); i++) {

						JSONObject store = items
								.getJSONObject(i);

						shop_Dname = store.getString("Name");
						shop_DAddress_1 = store.getString("Street");
						shop_DAddress_2 = store.getString("Town");
						shop_DAddress_3 = store.getString("Postcode");
						serviceLat = store.getString("Latitude");
						serviceLng = store.getString("Longitude");
						mobNumber = store.getString("Telephone");
						distance = store.getString("DistanceFrom");
						// decode html form to string
						shop_Dname = Html.fromHtml(shop_Dname).toString();
						shop_DAddress_1 = Html.fromHtml(shop_DAddress_1)
								.toString();
						shop_DAddress_2 = Html.fromHtml(shop_DAddress_2)
								.toString();
						shop_DAddress_3 = Html.fromHtml(shop_DAddress_3)
								.toString();

						recList.add(new RalvilixShopRec(shop_Dname,
								"(Ralvilix Shop)", shop_DAddress_1,
								shop_DAddress_2, shop_DAddress_3, distance,
								serviceLat, serviceLng, mobNumber));

					}

					// sort the array
					Collections.sort(recList, new CustomComparator());

					// keep at most the first ten shops
					ShowAdpterData = new ArrayList<RalvilixShopRec>();

					// With 14 stores the ten nearest are shown; with 3, all three are shown.
					int totalCount = recList.size();
					if (totalCount > 10) {
						totalCount = 10;

					}
					for (int i = 0; i < totalCount; i++) {
						ShowAdpterData.add(recList.get(i));
					}

					// A new adapter over the capped list replaces whatever the list showed before.
					listView.setAdapter(new ShopDescCustomClass(
							ShowAdpterData, this));
				} else {

					// Reached only for an empty items array; recList and the current adapter are
					// left as they were.
					showMessageDialog("Ralvilix",
							"No shop found in your area", this, false);

				}

			}

		} catch (JSONException JE) {
			JE.printStackTrace();
		}

	}

	/**
	 * Orders shop records by the distance in getDistance(), as a number. getJsonData sorts
	 * with it before keeping the first ten.
	 */
	public static class CustomComparator implements
			Comparator<RalvilixShopRec> {
		@Override
		public int compare(RalvilixShopRec o1, RalvilixShopRec o2) {

			// Parses both distances on every comparison, so 0.4 sorts before 2.1. Equal values
			// compare as 0, and Collections.sort is stable, so such stores keep their response
			// order.
			return Double.compare(Double.parseDouble(o1.getDistance()),
					Double.parseDouble(o2.getDistance()));
		}

	}

	// convert latitude and longitude to distance
	private void convertlatLongtoDistance(String mMylat, String mMylng,
			String mWeblat, String mWebLng) {

		// parse the coordinates

		double mylat = Double.parseDouble(mMylat);
		double mylng = Double.parseDouble(mMylng);
		double weblat = Double.parseDouble(mWeblat);
		double webLng = Double.parseDouble(mWebLng);

		// The differences are converted to radians because Math's trigonometric functions take
		// radians.
		double dLat = Math.toRadians(weblat - mylat);
		double dLon = Math.toRadians(webLng - mylng);

		// haversine formula
		double c = 2 * Math.asin(Math.sqrt(Math.sin(dLat / 2) * Math.sin(dLat
				/ 2)
				+ Math.cos(Math.toRadians(mylat)) * Math.cos(Math.toRadians(weblat))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2)));
		// c is the central angle in radians. Two points one degree of latitude apart on the same
		// meridian give c ≈ 0.017453 and 3963.1676 × 0.017453 ≈ 69.17.
		double valueResult = Radius * c;
		Log.d("Distance Value", Double.toString(valueResult));

		// The distance is kept as text in mDistance, not returned.
		mDistance = Double.toString(valueResult);

	}

	// hit To Server Connection
	private class HitToGoogleServer extends AsyncTask<String, Void, String> {

		/**
		 * onPreExecute clears this when there is no connection; doInBackground then skips the
		 * request and onPostExecute does nothing.
		 */
		private boolean running = true;

		@Override
		protected String doInBackground(String... params) {

			// Fetches Constants.googleUrl. If it throws, Constants.response stays null as
			// onPreExecute set it, and the message is kept for the error report.
			if (running) {

				try {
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

			// Returns the action name it was given, getStoreData or searchLocation, so
			// onPostExecute knows which request to start next.
			return params[0];

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			if (running) {

				// Closes the dialog that onPreExecute opened before the next request opens its
				// own.
				hideLoading();
				try {

					// The body is not parsed here: a 200 status only gates the follow-up request,
					// status 0 shows a connection-timeout dialog, and any other status shows
					// nothing.
					if (Integer.parseInt(Constants.response[0]) == 200) {// Check
						// if
						// status
						// is
						// 200

						responseTime = Constants
								.getResponseTime(currentDateForServerResponse);

						try {
							if (result.equals("getStoreData")) {
								getStoreData();

							} else if (result.equals("searchLocation")) {

								serchLocation();

							}
						} catch (NoSuchAlgorithmException e) {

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
					// show time out buy dialoge box
					Constants.dialogBoxInUIthread_timeOut(Constants.error,
							Constants.timeoutError, context, true);
					// post data to server to show that request time out

					responseTime = Constants
							.getResponseTime(currentDateForServerResponse);
					Log.d(Constants.Tag + "Tag_failure", responseTime);
					// Sends the report in the background, with the timing, network type, device
					// and exception text gathered above.
					new postDataForErrormessage().execute("");
				}
			}

		}

		@Override
		protected void onPreExecute() {
			// Shows the dialog first. Without a connection, the task is disabled, the prompt is
			// shown with completed false, and the dialog is closed again.
			showLoading();
			if (Network.haveNetworkConnection(context)) {

				networkClassName = Network.getNetworkClass(context);
				// A network type of "Unknown" is reported as "Wifi".
				if (networkClassName.equals("Unknown")) {
					networkClassName = "Wifi";
				}
				// Start mark that getResponseTime measures from in onPostExecute.
				currentDateForServerResponse = getCurrentTime();
				Constants.response = null;
			} else {
				running = false;
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
						false);
				NoInternetConnection();
				hideLoading();
			}

		}

	}

	/**
	 * Posts the JSON from createJsonObjectForRequestTimeOut to Constants.webUrlToPostError and
	 * drops the outcome: onPostExecute parses the status only to discard it, and a null response
	 * is swallowed. It writes the shared Constants.response, the same field the request paths
	 * read.
	 */
	private class postDataForErrormessage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String jsonData = createJsonObjectForRequestTimeOut();

			try {
				Constants.response = Network.getInstance()
						.dohttpPostTOPushData(
								Constants.webUrlToPostError,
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

		@Override
		protected void onProgressUpdate(Void... values) {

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
			if (Network.haveNetworkConnection(context)) {
				Constants.response = null;
			}

		}

	}

	/**
	 * Builds the error report, sending UserId and userName as empty strings. org.json's put
	 * removes the key when the value is null, so a field that is still null, such as errorMessage
	 * when nothing was caught, is left out.
	 */
	private String createJsonObjectForRequestTimeOut() {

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
	 * Local device time in the default time zone, day-month-year with a 24-hour clock; used both
	 * as the request start mark and as the report's dateTime.
	 */
	private String getCurrentTime() {
		// get current time from mobile
		Calendar c = Calendar.getInstance();
		String pattern = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String currentSystemDateTime = dateFormat.format(c.getTime());
		return currentSystemDateTime;
	}

}
