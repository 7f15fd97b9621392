/*
 * Lists the products of one category, identified by the "productId" extra, under that category's
 * title. The title is looked up in the "data_1" tree passed with the intent. onCreate sets up the
 * tab bar, then fetcUI fills the header and starts HitToGoogleServer; on a 200 reply that task
 * calls getProductDetail. getProductDetail hashes a payload, sends the GET on a worker thread and
 * passes the JSON to parseString on the UI thread, which appends to recList and binds the list. A
 * tap on a row opens TweetActivity with that row's picture and title. Requests share the static
 * Constants.response, payLoad and url fields.
 */
package com.pelrabex.Ralvilix.Menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.pelrabex.Ralvilix.CustomClasses.GregsMenuItemsRec;
import com.pelrabex.Ralvilix.CustomClasses.Gregs_Menu_Custom_Adapter;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.ModelClasses.MainCatModelClass;
import com.pelrabex.Ralvilix.ModelClasses.SubcatagoryModelClass;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Ralvilix.Twitter.TweetActivity;
import com.pelrabex.Utils.Constants;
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

/**
 * The products of the category passed in "productId", under that category's title (looked up in
 * the "data_1" tree). Tapping a product shares its picture and title through TweetActivity.
 */
public class ProductDetail extends Activity {
	Context context = this;
	Activity activity = this;
	TextView header_text, Tab1, Tab2, Tab3, Tab4, Tab5;
	ImageView homeTab, rewardTab, menuTab, shopTab, accountTab;
	Typeface roboto_bold;
	private ListView listView;
	private ProgressDialog pDialogTh;
	List<GregsMenuItemsRec> recList;
	String productId;
	ArrayList<MainCatModelClass> data_1;
	String responseTime, errorMessage, currentDateForServerResponse,
			networkClassName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// productId names the category both for the title lookup and for the Product query. When
		// "data_1" is absent, the tree is null and the header stays empty.
		productId = getIntent().getStringExtra("productId");
		data_1 = (ArrayList<MainCatModelClass>) getIntent()
				.getSerializableExtra("data_1");
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.menu_detail_page);
		getFlurryEvents();
		// setUpTabBar must run before fetcUI, because it loads roboto_bold, which fetcUI applies
		// to the header.
		setUpTabBar();
		try {
			fetcUI();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	private void getFlurryEvents() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Product Detail");
		FlurryAgent.logEvent("View Page", parameters);
		// Logged once untimed and once timed; onStop ends the timed event.
		FlurryAgent.logEvent("View Page", parameters, true);
	}

	private void NoInternetConnection() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Product Detail");
		parameters.put("Internet not available", Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", parameters);
		FlurryAgent.logEvent("No Internet Connection", parameters, true);
	}

	private void lowInternetConnection() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Product Detail");
		parameters.put("Low Internet coverage", Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", parameters);
		FlurryAgent.logEvent("Low Internet Connection", parameters, true);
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

	private void setUpTabBar() {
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

		// Loaded from the app's assets; this screen doesn't use the typeface held in
		// ApplicationState.
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		Tab1.setTypeface(roboto_bold);
		Tab2.setTypeface(roboto_bold);
		Tab3.setTypeface(roboto_bold);
		Tab4.setTypeface(roboto_bold);
		Tab5.setTypeface(roboto_bold);

		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		Tab3.setTextColor(getResources().getColor(R.color.white));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.text_gray));

		homeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						HomeController.class));
				finish();
			}
		});
		rewardTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SignIn_Rewards.class);
				intent.putExtra("isFromReg_1", false);
				startActivity(intent);
				finish();
			}
		});
		menuTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						Ralvilix_Menu_Activity.class));
				finish();
			}
		});
		shopTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						ShopHomeScreen.class));
				finish();
			}
		});
		accountTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						HomeScreenAccounts.class));
				finish();
			}
		});

		// Fills Constants.width; when it is exactly 1080, the tab labels are hidden.
		Constants.getScreenDimenssion(activity);
		if (Constants.width == 1080) {
			Tab1.setVisibility(View.GONE);
			Tab2.setVisibility(View.GONE);
			Tab3.setVisibility(View.GONE);
			Tab4.setVisibility(View.GONE);
			Tab5.setVisibility(View.GONE);
		}
	}

	private void fetcUI() throws NoSuchAlgorithmException {
		recList = new ArrayList<GregsMenuItemsRec>();
		header_text = (TextView) findViewById(R.id.header_text);
		listView = (ListView) findViewById(R.id.listView1);
		header_text.setTypeface(roboto_bold);
		header_text.setText(getCategoryTitle());
		// Rebuilt before the request, because getProductDetail reads Constants.PublicKey and
		// PrivateKey.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		shareProduct();
		// The probe runs first, and on a 200 reply with "getProductDetail" it calls
		// getProductDetail.
		new HitToGoogleServer().execute("getProductDetail");
	}

	/**
	 * The title of category productId: a top-level category or one of its subcategories.
	 */
	private String getCategoryTitle() {
		if (data_1 != null) {
			for (MainCatModelClass main : data_1) {
				// Each top-level category is checked before its subcategories, and the first match
				// wins. Example: if productId equals a main category's Id, that title is returned
				// even if a later subcategory has the same Id.
				if (main.Id.equals(productId)) {
					return main.Title;
				}
				for (SubcatagoryModelClass sub : main.sub_class_obj) {
					if (sub.Id.equals(productId)) {
						return sub.Title;
					}
				}
			}
		}
		// No tree or no match leaves the header empty.
		return "";
	}

	/**
	 * A tap on a product tweets its picture with its title.
	 */
	private void shareProduct() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getApplicationContext(),
						TweetActivity.class);
				intent.putExtra("Share", true);
				// position indexes recList directly, because the adapter is built over that same
				// list.
				intent.putExtra("picture", recList.get(position).getURL());
				intent.putExtra("menutitle", recList.get(position).getName());
				startActivity(intent);
			}
		});
	}

	private void getProductDetail() throws NoSuchAlgorithmException {
		try {
			if (Network.haveNetworkConnection(context)) {
				Constants.response = null;
				// No token is sent: the payload ends with an empty fourth field after the last
				// "|".
				String query = "ProductCategoryID=" + productId + "&PublicKey="
						+ Constants.PublicKey;
				Constants.payLoad = query + "|" + Constants.PublicKey + "|"
						+ Constants.PrivateKey + "|";
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append(
						"/Product?" + query);
				// Overwrites Constants.payLoad with its 128-character hex SHA-512 digest before
				// the thread sends it.
				Sha512StringConversion(Constants.payLoad);
				Thread th = new Thread() {
					public void run() {
						// Called off the UI thread; showLoading and hideLoading post to the UI
						// queue in order, so this dialog is the one hidden after the call.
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
									// Only a 200 reply fills the list. A null response, left when
									// the call threw, throws here and shows the timeout dialog.
									if (Integer.parseInt(Constants.response[0]) == 200) {
										parseString(Constants.response[1]);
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
						Constants.noInternetMessage, context, false);
				NoInternetConnection();
			}
		} catch (NullPointerException e) {
			Constants.dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,
					context, false);
			NoInternetConnection();
		}
	}

	/**
	 * {"items":[{"ID","Title","MobileImageURL"}]}
	 */
	private void parseString(String json) {
		try {
			// Only Title and MobileImageURL are read. On a JSONException, items already appended
			// stay, and the adapter is set either way.
			JSONArray items = new JSONObject(json).getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject product = items.getJSONObject(i);
				recList.add(new GregsMenuItemsRec(product.getString("Title"),
						product.getString("MobileImageURL")));
			}
		} catch (JSONException JE) {
			JE.printStackTrace();
		}
		listView.setAdapter(new Gregs_Menu_Custom_Adapter(context,
				R.layout.menulist_rec, recList));
	}

	private void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The guard covers a dialog that was never created or is already closed.
				if (pDialogTh != null && pDialogTh.isShowing()) {
					pDialogTh.cancel();
				}
			}
		});
	}

	private void showLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaces pDialogTh with a new indeterminate dialog that the user can't cancel.
				pDialogTh = ProgressDialog.show(context, "", "Loading...",
						true, false);
			}
		});
	}

	// replaces the payload with its hex-encoded SHA-512 digest
	private void Sha512StringConversion(String sha512Str)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(sha512Str.getBytes());
		byte byteData[] = md.digest();
		StringBuffer sb = new StringBuffer();
		// Masking to 0..255 and adding 0x100 gives three hex digits, and substring(1) keeps the
		// last two. Example: 0x0a becomes 266, then "10a", then "0a".
		for (int i = 0; i < byteData.length; i++) {
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}
		Constants.payLoad = sb.toString();
	}

	private String createJsonObjectForRequestTimeOut() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The user id is sent empty; the other values come from the probe, and a null value
			// makes put drop that key.
			jsonObject.put("UserId", "");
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
		// Day-month-year with a 24-hour clock; serves as the report time stamp and as the probe's
		// start time.
		return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar
				.getInstance().getTime());
	}

	private class postDataForErrormessage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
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
			// With no connection, running becomes false and the background and post steps do
			// nothing.
			if (Network.haveNetworkConnection(context)) {
				networkClassName = Network.getNetworkClass(context);
				// A network class of "Unknown" is reported as "Wifi".
				if (networkClassName.equals("Unknown"))
					networkClassName = "Wifi";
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
		protected String doInBackground(String... params) {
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
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (running) {
				hideLoading();
				try {
					// A status of 0 gets the socket timeout dialog, and other statuses are
					// ignored. A null response throws and goes to the catch.
					if (Integer.parseInt(Constants.response[0]) == 200) {
						responseTime = Constants
								.getResponseTime(currentDateForServerResponse);
						if (result.equals("getProductDetail")) {
							try {
								getProductDetail();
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
				} catch (NullPointerException NPE) {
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
