/*
 * Shows the menu's top-level product categories in a list, under a bottom tab bar that switches to
 * the other main screens. On a first visit it runs HitToGoogleServer, a GET to
 * Constants.googleUrl. A 200 reply leads to getProductData, which sends a SHA-512 signed request
 * on a plain thread and passes the body to parseMenuCategories. That method fills the static
 * myObject and the adapter's recList, and later visits reuse them while
 * ApplicationState.menuCategoriesLoaded is set. All requests share the static Constants.response
 * array: element 0 is read as the status code and element 1 as the body, so each request nulls it
 * first and a null left behind is handled as a timeout.
 */
package com.pelrabex.Ralvilix.Menu;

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
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Ralvilix.CustomClasses.CatagoryMainAdapter;
import com.pelrabex.Ralvilix.CustomClasses.GregsMenuItemsRec;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.ModelClasses.MainCatModelClass;
import com.pelrabex.Ralvilix.ModelClasses.SubcatagoryModelClass;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ralvilix_Menu_Activity extends Activity {
	/**
	 * Tab labels, all set in bold with gray text except the menu label; they are hidden entirely
	 * when the screen is exactly 1080 pixels wide.
	 */
	TextView Tab1, Tab2, Tab3, Tab4, Tab5;
	ImageView homeTab, rewardTab, menuTab, shopTab, accountTab;

	Typeface roboto_bold;
	Typeface roboto_regular;
	private ProgressDialog pDialogTh;
	Context context = this;
	Activity activity = this;
	private ListView listView;
	List<GregsMenuItemsRec> recList;
	/**
	 * Static, so the category tree outlives this activity and feeds the cached path in fetcUI;
	 * list positions index it directly, matching recList order.
	 */
	public static ArrayList<MainCatModelClass> myObject;
	String responseTime, errorMessage, currentDateForServerResponse,
			networkClassName;
	/**
	 * Set in onResume and cleared in onPause, so showDialogue has a context only while this screen
	 * is in the foreground.
	 */
	public static Ralvilix_Menu_Activity mRalvilix_Menu_Activity;

	String ImageURL;
	private String Title;
	private static MainCatModelClass mainCatObj;
	private String expiryDate;
	TextView header_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(0); // disable the animation
		setContentView(R.layout.menu_detail_page);

		getFlurryEvents();
		setUpTabBar();
		// Must run before fetcUI, because the product response handler reads expiryDate.
		getSharedPrefrence();
		try {
			fetcUI();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

	}

	private void getFlurryEvents() {
		// Each view is logged once as a plain event and once as a timed one; the timed event is
		// closed in onStop.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Product");
		FlurryAgent.logEvent("View Page", parameters);
		FlurryAgent.logEvent("View Page", parameters, true);
	}

	// No internet Connection
	private void NoInternetConnection() {
		// Called on the no-network paths; its timed event is also ended in onStop.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Product");
		parameters.put("Internet not available", Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", parameters);
		FlurryAgent.logEvent("No Internet Connection", parameters, true);
	}

	// Low Internet Connection
	private void lowInternetConnection() {
		// Called when the product request leaves Constants.response null.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "My Card");
		parameters.put("Low Internet coverage", Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", parameters);
		FlurryAgent.logEvent("Low Internet Connection", parameters, true);
	}

	private void getSharedPrefrence() {
		SharedPreferences pref = getSharedPreferences("ralvilix",
				Context.MODE_PRIVATE);
		// Stays empty when no date has been stored, and an empty value makes getProductData skip
		// the NFC check.
		expiryDate = pref.getString("ExpiryDate", "");
	}

	@Override
	protected void onStart() {

		super.onStart();

		// The session opens here and closes in onStop, so it matches the activity's visible
		// lifetime.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the three timed events that may have been started while this screen was visible.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	}

	private void setUpTabBar() {
		// Only the menu tab gets the selected drawable and a white label, marking this screen as
		// current; it gets no click listener, so tapping it does nothing.
		homeTab = (ImageView) findViewById(R.id.home_Tab);
		homeTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.homeunselected_tab));

		rewardTab = (ImageView) findViewById(R.id.reward_Tab);
		rewardTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rewardunselected_tab));

		menuTab = (ImageView) findViewById(R.id.menu_Tab);
		menuTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menuselected_tab));

		shopTab = (ImageView) findViewById(R.id.shop_Tab);
		shopTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shopunselected_tab));

		accountTab = (ImageView) findViewById(R.id.account_Tab);
		accountTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.accountunselected_tab));

		Tab1 = (TextView) findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
		Tab4 = (TextView) findViewById(R.id.shops_tab_Tv);
		Tab5 = (TextView) findViewById(R.id.accout_tab_Tv);

		loadTabFonts();
		setTabTextColor();
		// Each helper attaches one tab's listener; each listener starts its screen with
		// FLAG_ACTIVITY_CLEAR_TOP and then finishes this activity, so it does not stay on the back
		// stack.
		goAccountTab();
		gotoHome();
		gotoRewards();
		goShopTab();
		Constants.getScreenDimenssion(activity);
		// Constants.width is filled by getScreenDimenssion just above; only an exact width of 1080
		// hides the labels and leaves the icons alone.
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

	private void setTabTextColor() {
		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		Tab3.setTextColor(getResources().getColor(R.color.white));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.text_gray));
	}

	private void gotoHome() {
		homeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplication(),
						HomeController.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
		});
	}

	private void gotoRewards() {
		rewardTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(),
						SignIn_Rewards.class);
				intent.putExtra("isFromReg_1", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
		});
	}

	private void goShopTab() {
		shopTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ShopHomeScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
		});
	}

	private void goAccountTab() {
		accountTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						HomeScreenAccounts.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();

			}
		});
	}

	/**
	 * Shows the cached category list when ApplicationState.menuCategoriesLoaded is set, otherwise first runs
	 * the connectivity request, whose success then calls getProductData. The static myObject must
	 * already be filled when menuCategoriesLoaded is true.
	 */
	private void fetcUI() throws NoSuchAlgorithmException {
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		recList = new ArrayList<GregsMenuItemsRec>();
		listView = (ListView) findViewById(R.id.listView1);
		header_text = (TextView) findViewById(R.id.header_text);
		header_text.setTypeface(roboto_bold);
		// Key strings are rebuilt from the byte arrays with the platform default charset before
		// any request reads them; getProductData builds its payload from both.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		if (ApplicationState.menuCategoriesLoaded) {

			// Cached path: recList is rebuilt from myObject in the same order, so list positions
			// still map to myObject entries in gotoCatagories.
			for (int i = 0; i < myObject.size(); i++) {
				recList.add(new GregsMenuItemsRec(myObject.get(i).Title,
						myObject.get(i).ImageURL));

				Log.d("ObjectSiz", "" + myObject.size());
			}

			listView.setAdapter(new CatagoryMainAdapter(recList, context));
			gotoCatagories();

		} else {
			// The action name passed here comes back as onPostExecute's result and selects
			// getProductData.
			new HitToGoogleServer().execute("getProductData");
		}

	}

	private void gotoCatagories() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A category with no children opens the product page directly with its Id;
				// otherwise the category itself goes to MenuCatagory. Both pass the full list as
				// data_1.
				if (myObject.get(position).sub_class_obj.size() == 0) {
					Intent intent = new Intent(getApplicationContext(),
							ProductDetail.class);
					intent.putExtra("productId", myObject.get(position).Id);
					intent.putExtra("data_1", myObject);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							MenuCatagory.class);
					intent.putExtra("data", myObject.get(position));
					intent.putExtra("data_1", myObject);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
	}

	private void getProductData() throws NoSuchAlgorithmException {
		try {

			if (Network.haveNetworkConnection(context)) {
				// Cleared so a failed request leaves null, which the parse step below turns into a
				// NullPointerException and the timeout dialog.
				Constants.response = null;

				// The string to sign is the public key twice, then the private key, each followed
				// by a pipe; with keys P and K it reads PublicKey=P|P|K| until hashing replaces
				// it.
				Constants.payLoad = "PublicKey=" + Constants.PublicKey + "|"
						+ Constants.PublicKey + "|" + Constants.PrivateKey
						+ "|";
				Constants.url = new StringBuilder();
				// The public key also travels in clear as a query parameter, while the payload
				// carries only the digest.
				Constants.url.append(Constants.WEB_URL_PREFIX).append(
						"/ProductCategory?PublicKey=" + Constants.PublicKey);
				// Must run after payLoad is built and before the thread starts, since the thread
				// sends whatever Constants.payLoad holds at that moment.
				Sha512StringConversion(Constants.payLoad);
				Thread th = new Thread() {
					public void run() {
						// showLoading and hideLoading both post to the main thread in call order,
						// so the dialog is always shown before it is hidden.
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
							@Override
							public void run() {
								try {
									// Only status 200 is parsed; other codes end here with no
									// message.
									if (Integer
											.parseInt(Constants.response[0]) == 200) {
										parseMenuCategories(Constants.response[1]);
										// The NFC check needs a stored expiry date and KitKat or
										// later, the release that added the host card emulation
										// feature it queries.
										if (!expiryDate.equals("")) {
											if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
												determineCapabilities();
											}

										}
									}
								} catch (NullPointerException e) {
									// Reached when the request threw and left Constants.response
									// null.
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
				// Not connected: no request is made, and the dialog and the analytics event are
				// the only result.
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,
						context, false);
				NoInternetConnection();
			}
		} catch (NullPointerException e) {
			// Covers a NullPointerException anywhere above, including from the connectivity check,
			// and treats it as no network.
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
					false);
			NoInternetConnection();
		}

	}

	private void hideLoading() {

		// Posted to the main thread because the request thread calls it and dialogs must be
		// changed from the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (pDialogTh.isShowing() && pDialogTh != null) {
					pDialogTh.cancel();
				}
			}
		});

	}

	private void showLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaced at once by ProgressDialog.show, which creates and displays a dialog;
				// setCancelable(false) then stops the back key from dismissing it, overriding the
				// cancelable true passed to show.
				pDialogTh = new ProgressDialog(context);
				pDialogTh = ProgressDialog.show(Ralvilix_Menu_Activity.this, "",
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
		// Hashes the payload's bytes in the platform default charset and stores the lowercase hex
		// digest back into Constants.payLoad, replacing the plain text.
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(sha512Str.getBytes());
		byte byteData[] = md.digest();
		// convert the bytes to hex format
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair: byte
			// 0x0A gives 266, "10a", then "0a"; byte -1 masks to 255, gives 511, "1ff", then "ff".
			// The 64 digest bytes make 128 characters.
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}
		Constants.payLoad = sb.toString();
	}

	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(String title, String msg,
			Context context, boolean completed) {
		AlertDialog.Builder alertbox;
		try {
			// The themed two-argument constructor throws NoSuchMethodError on platforms that lack
			// it, so the plain builder is used there.
			alertbox = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e1) {
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}
		alertbox.setTitle(title);
		alertbox.setMessage(msg);
		// OK has an empty handler; the neutral button dismisses the dialog on its own.
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});

		alertbox.show();
	}

	/**
	 * Builds myObject and recList from an "items" array. Top-level categories are items whose ID
	 * equals their RootCategoryID; each gets as subcategories the items whose ParentID equals its
	 * ID, so only one level is kept. Only a whole list sets ApplicationState.menuCategoriesLoaded, so a later
	 * visit asks again after a failed parse. When "items" is an object instead of an array, nothing
	 * is parsed and the list stays as it was.
	 */
	private void parseMenuCategories(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// optJSONObject returns null when items is missing or is not an object, so the array
			// path runs; a missing items then throws JSONException and nothing changes.
			JSONObject itemsObject = jsonObject.optJSONObject("items");
			if (itemsObject == null) {
				JSONArray items = jsonObject.getJSONArray("items");
				// Replaced rather than appended, so a reload does not duplicate categories;
				// recList is not cleared here, but fetcUI gives it a fresh list on each create.
				myObject = new ArrayList<MainCatModelClass>();
				for (int i = 0; i < items.length(); i++) {

					JSONObject menuObject = items.getJSONObject(i);
					// Example: items {ID 1, Root 1}, {ID 2, Root 1, Parent 1} and {ID 3, Root 1,
					// Parent 2} give one category 1 with subcategory 2; item 3 is dropped, since
					// only direct children of a top-level item are collected.
					if (menuObject.getString("ID").equals(
							menuObject.getString("RootCategoryID"))) {
						mainCatObj = new MainCatModelClass();
						mainCatObj.sub_class_obj = new ArrayList<SubcatagoryModelClass>();
						mainCatObj.Id = menuObject.getString("ID");
						ImageURL = menuObject.getString("MobileImageURL");
						mainCatObj.ImageURL = ImageURL;
						mainCatObj.Title = menuObject.getString("Title");
						mainCatObj.RootId = menuObject
								.getString("RootCategoryID");
						mainCatObj.ParentId = menuObject.getString("ParentID");
						Title = menuObject.getString("Title");
						recList.add(new GregsMenuItemsRec(mainCatObj.Title,
								mainCatObj.ImageURL));

						// Each top-level item rescans the whole array, so n items cost up to n×n
						// ParentID checks.
						JSONArray allItems = jsonObject
								.getJSONArray("items");

						for (int j = 0; j < allItems.length(); j++) {
							JSONObject subMenuObject = allItems
									.getJSONObject(j);
							if (mainCatObj.Id.equals(subMenuObject
									.getString("ParentID"))) {

								SubcatagoryModelClass subCatObj = new SubcatagoryModelClass();
								subCatObj.Id = subMenuObject.getString("ID");
								ImageURL = subMenuObject
										.getString("MobileImageURL");
								subCatObj.ImageURL = ImageURL;
								subCatObj.Title = subMenuObject
										.getString("Title");
								subCatObj.RootId = subMenuObject
										.getString("RootCategoryID");
								subCatObj.ParentId = subMenuObject
										.getString("ParentID");
								mainCatObj.sub_class_obj.add(subCatObj);

							}
						}
						// Added after its children, so each object in myObject is complete;
						// recList got its row above in the same order.
						myObject.add(mainCatObj);
					}

				}
				// The listener and adapter are set only when the whole array parsed; a
				// JSONException from any item skips them and the flag.
				gotoCatagories();
				listView.setAdapter(new CatagoryMainAdapter(recList, context));
				ApplicationState.menuCategoriesLoaded = true;

			}

		} catch (JSONException JE) {
			JE.printStackTrace();
		}
	}

	private class HitToGoogleServer extends AsyncTask<String, Void, String> {

		/**
		 * Cleared in onPreExecute when offline, which makes doInBackground skip the request and
		 * onPostExecute do nothing.
		 */
		private boolean running = true;

		@Override
		protected String doInBackground(String... params) {
			if (running) {
				try {
					// Writes the shared Constants.response; a null return makes the log line below
					// throw, and the catch stores that as errorMessage for the error report.
					Constants.response = Network.getInstance()
							.doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
					Log.d(Constants.Tag + "response", Constants.response.toString());

				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = e.toString();
					Log.d(Constants.Tag + "error message", errorMessage);
				}
			}
			// Returns the action name, not the response, so onPostExecute can choose what to run
			// next.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (running) {
				hideLoading();
				try {
					// Status 200 continues to the product request and 0 shows the connection
					// timeout dialog; any other code only hides the spinner.
					if (Integer.parseInt(Constants.response[0]) == 200) {

						responseTime = Constants
								.getResponseTime(currentDateForServerResponse);
						if (result.equals("getProductData")) {
							try {
								getProductData();
								Log.d(Constants.Tag, "getProductData()");
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}

						}
						Log.d(Constants.Tag + "Tag_success",
								responseTime.toString());
					} else if (Integer.parseInt(Constants.response[0]) == 0) {
						Constants.dialogBoxInUIthreadConnectionTimeOut(
								Constants.error,
								Constants.socketConnectionTimeOutMessage,
								context, true);
					}
				} catch (NullPointerException NPE) {
					NPE.printStackTrace();
					// A null response lands here: it shows the timeout dialog, derives
					// responseTime from the start time set in onPreExecute, and posts an error
					// report that carries errorMessage.
					Constants.dialogBoxInUIthread_timeOut(Constants.error,
							Constants.timeoutError, context, true);

					responseTime = Constants
							.getResponseTime(currentDateForServerResponse);
					Log.d(Constants.Tag + "Tag_failure", responseTime);
					new postDataForErrormessage().execute("");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the spinner and the start time are
			// in place before the request.
			showLoading();
			if (Network.haveNetworkConnection(context)) {
				networkClassName = Network.getNetworkClass(context);
				// An unknown network class is reported as Wifi in the error report.
				if (networkClassName.equals("Unknown"))
					networkClassName = "Wifi";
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

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	private class postDataForErrormessage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Built on the background thread from fields left by the failed request: responseTime,
			// networkClassName and errorMessage.
			String jsonData = createJsonObjectForRequestTimeOut();

			try {

				// Overwrites Constants.response, the same array the other requests use.
				Constants.response = Network.getInstance()
						.dohttpPostTOPushData(Constants.webUrlToPostError,
								jsonData, "");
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
				// The status is read but not acted on, and a null response is ignored.
				Integer.parseInt(Constants.response[0]);

			} catch (NullPointerException NPE) {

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
	}

	private String createJsonObjectForRequestTimeOut() {
		JSONObject jsonObject = new JSONObject();

		String currentTimeforApi = getCurrentTime();
		try {
			// UserId and userName are sent empty; device is the manufacturer and model joined by a
			// space.
			jsonObject.put("UserId", "");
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

	private String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		// Day first with a 24-hour clock, in the default time zone; the value taken in
		// onPreExecute is the start point for responseTime.
		String pattern = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String currentSystemDateTime = dateFormat.format(c.getTime());
		return currentSystemDateTime;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so showDialogue cannot build a dialog on a paused activity.
		mRalvilix_Menu_Activity = null;
	}

	@SuppressLint("NewApi")
	private void determineCapabilities() {
		Log.d("EESNFCPlaygroundActivity", "Determining device capabilities");

		PackageManager pkmgr = getPackageManager();

		// Results are stored in static Constants flags rather than returned.
		Constants.bNFCSupported = pkmgr
				.hasSystemFeature(PackageManager.FEATURE_NFC);
		Log.i("EESNFCPlaygroundActivity",
				"NFC is " + (Constants.bNFCSupported ? "" : "not ")
						+ "supported");

		if (Constants.bNFCSupported) {
			Constants.bNFCHCESupported = pkmgr
					.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
			Log.i("EESNFCPlaygroundActivity",
					"HCE is " + (Constants.bNFCHCESupported ? "" : "not ")
							+ "supported");

			if (Constants.bNFCHCESupported) {
				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
				Constants.bNFCEnabled = nfcAdapter.isEnabled();
				if (!Constants.bNFCEnabled) {
					// NFC is supported but not enabled: prompt the user once
					Constants.IS_First_Time_NFC = getSharedPreferences(
							"ralvilix", MODE_PRIVATE).getBoolean(
							"isFirstTime_NFC", true);
					// The flag defaults to true and this method never writes it, so the prompt
					// opens on every qualifying load until the preference is set to false.
					if (Constants.IS_First_Time_NFC) {
						Intent intent = new Intent(this,
								NFCCustomDialogBox.class);
						intent.putExtra("activityName", "");
						startActivity(intent);
					}

				}
				Log.i("EESNFCPlaygroundActivity",
						"NFC is " + (Constants.bNFCEnabled ? "" : "not ")
								+ "enabled");
			}
		}
	}

	public static void showDialogue(String title, String message) {
		// Uses the instance saved by onResume; call it only between onResume and onPause, while
		// that field is set.
		new AlertDialog.Builder(mRalvilix_Menu_Activity).setTitle(title)
				.setMessage(message)
				.setNegativeButton(R.string.ok, null)
				.create().show();
	}

	@Override
	protected void onResume() {

		super.onResume();
		mRalvilix_Menu_Activity = Ralvilix_Menu_Activity.this;
	}

}
