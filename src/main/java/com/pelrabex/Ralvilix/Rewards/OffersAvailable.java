/*
 * Shows the signed-in member's reward balance and the list of available offers, with a bottom tab
 * bar for moving to other screens. onCreate reads the cached balance and the time it was saved
 * from the "ralvilix" preferences. fetchUI then starts a HitToGoogleServer connectivity check, and
 * the finished task calls getMemberData or getOffersAvailable by name. Each of those builds a URL
 * and a payload in static Constants fields, replaces the payload with its SHA-512 hex digest, and
 * runs the GET on a plain thread that hands the status and body back to the UI thread. A 200 for
 * member data parses and caches the balance and then requests offers, while a 401 on either call
 * wipes stored login data and returns to HomeController.
 */
package com.pelrabex.Ralvilix.Rewards;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Ralvilix.CustomClasses.ModelClassOffers;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.CustomTypefaceSpan;
import com.pelrabex.Utils.NFCCustomDialogBox;
import com.pelrabex.Utils.Network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersAvailable extends Activity
{
	/**
	 * DTime holds the CurrentSystemDate preference: the millisecond time the balance was last
	 * saved, or 0 when none is stored. DCurrentTime is the current time that gets compared against
	 * it.
	 */
	private long DTime, DCurrentTime;
	ListView listView;
	String tokenId, MemberId, lastVisitedDate, storedExpiryDate,
			RewardsBalance, AutoTopupAmount, Title, Desc, ImageURL,
			networkClassName, currentDateForServerResponse, responseTime,
			expireDate, errorMessage;
	private ProgressDialog pDialogTh;
	/**
	 * Set in onResume and cleared to null in onPause.
	 */
	public static OffersAvailable mOffersAvailable;
	Context context = this;
	TextView balanceTV, balance_amount, latestUpdateTxt, date_timeTv,
			autotopUp, ralvilix_rewards_1, your_rewards, heading, expires,
			description_offer, heading_1, expires_1, description_offer_1,
			OffersText;
	/**
	 * Static, so once the generate-code button sets it to true it stays true for any later reader
	 * in the process.
	 */
	public static boolean genCode = false;
	Typeface roboto_bold, roboto_regular, HelveticaNeue;
	Button generateCode;
	SpannableString your_Reward_Claim;
	Activity activity = this;
	int width, height;
	/**
	 * Filled by showOffers and shown through OffersAvailableBaseAdapter. It is created once in
	 * fetchUI, so each successful offers response appends to the same list.
	 */
	ArrayList<ModelClassOffers> offers;
	double tempBalance, balanceInPounds;
	private SpannableString noOffersText;
	Date dNow, convertedDate;
	DateFormat formatter, parser;
	// For Bottom Menu
	ImageView homeTab, rewardTab, menuTab, shopTab, accountTab;
	TextView Tab1, Tab2, Tab3, Tab4, Tab5;
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling. It also opens RewardHomeScreen with an empty
		// "from" extra, and CLEAR_TOP removes any activities above an existing instance of it in
		// the task.
		Intent i = new Intent(getApplicationContext(), RewardHomeScreen.class);
		i.putExtra("from", "");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.offersavailable);
		getFlurryEvents();
		setUpTabBar();
		// Must run before fetchUI, which reads RewardsBalance, tokenId, MemberId and DTime as
		// loaded here.
		getSharedPrefrences();
		try
		{
			fetchUI();
		}
		catch (NoSuchAlgorithmException e)
		{

			e.printStackTrace();
		}

	}

	private void getFlurryEvents() {
		HashMap<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Title of page", "Offers");
		// Logs the page view twice: once as a plain event and once as a timed event that onStop
		// ends through endTimedEvent("View Page").
		FlurryAgent.logEvent("View Page", articleParams);
		FlurryAgent.logEvent("View Page", articleParams, true);
	}

	private void NoInternetConnection() {
		HashMap<String, String> articleParams1 = new HashMap<String, String>();
		articleParams1.put("Title of page", "Offers");
		articleParams1.put("Internet not available", Constants.noInternetMessage);
		// Logged as a plain event and as a timed event, and the timed one is ended in onStop.
		FlurryAgent.logEvent("No Internet Connection", articleParams1);
		FlurryAgent.logEvent("No Internet Connection", articleParams1, true);
	}

	private void lowInternetConnection() {
		HashMap<String, String> articleParams1 = new HashMap<String, String>();
		articleParams1.put("Title of page", "Offers");
		articleParams1.put("Low Internet coverage", Constants.timeoutError);
		// Same pattern as NoInternetConnection, with the timeout message as the parameter value.
		FlurryAgent.logEvent("Low Internet Connection", articleParams1);
		FlurryAgent.logEvent("Low Internet Connection", articleParams1, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends all three timed events before closing the session opened in onStart.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Marks the reward tab as selected, with its selected drawable and a white label, while the
	 * other four get unselected art and gray labels. Then it wires the click handlers for the
	 * other tabs; the reward tab itself gets no listener.
	 */
	private void setUpTabBar()
	{
		// Initializing all bottom menu Layout section
		homeTab = (ImageView) findViewById(R.id.home_Tab);
		homeTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.homeunselected_tab));
		rewardTab = (ImageView) findViewById(R.id.reward_Tab);
		rewardTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rewardselected_tab));

		menuTab = (ImageView) findViewById(R.id.menu_Tab);
		menuTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menuunselected_tab));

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

		// Bottom menu functionality
		loadTabFonts();
		setTabTextColor();
		gotoHome();
		gotoMenu();
		gotoShop();
		gotoAccont();

		Constants.getScreenDimenssion(activity);
		// Only a screen width of exactly 1080, as read from Constants after getScreenDimenssion,
		// hides the labels. Every other width keeps them.
		if (Constants.width == 1080)
		{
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

	private void loadTabFonts()
	{
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");

		Tab1.setTypeface(roboto_bold);
		Tab2.setTypeface(roboto_bold);
		Tab3.setTypeface(roboto_bold);
		Tab4.setTypeface(roboto_bold);
		Tab5.setTypeface(roboto_bold);
	}

	private void setTabTextColor()
	{
		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.white));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.text_gray));
	}

	// On Home Button action
	private void gotoHome()
	{
		homeTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Unlike the other three tabs, this intent sets no CLEAR_TOP flag.
				Intent i = new Intent(getApplication(), HomeController.class);
				startActivity(i);
				OffersAvailable.this.finish();
			}
		});
	}

	// On Menu Button action
	private void gotoMenu()
	{
		menuTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(),
						Ralvilix_Menu_Activity.class);
				// CLEAR_TOP removes the activities above an existing Ralvilix_Menu_Activity in the
				// task, and this screen finishes either way.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				OffersAvailable.this.finish();
			}
		});
	}

	// On Shop Button action
	private void gotoShop()
	{
		shopTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(),
						ShopHomeScreen.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				OffersAvailable.this.finish();
			}
		});
	}

	// On Account Button action
	private void gotoAccont()
	{
		accountTab.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(),
						HomeScreenAccounts.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				OffersAvailable.this.finish();
			}
		});
	}
	private void fetchUI() throws NoSuchAlgorithmException
	{

		// Binds the views, hides the balance area until there is something to show, and picks
		// which request chain to start from the cached balance and its age.
		balanceTV = (TextView) findViewById(R.id.balanceTV);
		balance_amount = (TextView) findViewById(R.id.balance_amount);
		latestUpdateTxt = (TextView) findViewById(R.id.latestUpdateTxt);
		date_timeTv = (TextView) findViewById(R.id.date_timeTv);
		autotopUp = (TextView) findViewById(R.id.autotopUp);
		ralvilix_rewards_1 = (TextView) findViewById(R.id.ralvilix_rewards_1);
		your_rewards = (TextView) findViewById(R.id.your_rewards);
		heading = (TextView) findViewById(R.id.heading);
		expires = (TextView) findViewById(R.id.expires);
		description_offer = (TextView) findViewById(R.id.description_offer);
		heading_1 = (TextView) findViewById(R.id.heading_1);
		expires_1 = (TextView) findViewById(R.id.expires_1);
		description_offer_1 = (TextView) findViewById(R.id.description_offer_1);
		generateCode = (Button) findViewById(R.id.genereteCode);
		listView = (ListView) findViewById(R.id.listView1);
		offers = new ArrayList<ModelClassOffers>();
		OffersText = (TextView) findViewById(R.id.offeRText);
		// Rebuilds the key strings from the byte arrays using the platform default charset.
		// getMemberData and getOffersAvailable read them when building every URL and payload, so
		// this has to run before any request.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);

		// These stay hidden until a cached balance, a parsed response or checkIfDateNotExpires
		// makes them visible.
		OffersText.setVisibility(View.GONE);
		balanceTV.setVisibility(View.GONE);
		balance_amount.setVisibility(View.GONE);
		autotopUp.setVisibility(View.GONE);
		loadFonts();

		generateCodeClick();
		
		// A non-empty cached balance is shown at once. An empty one starts a connectivity check
		// that ends in getMemberData.
		if(!RewardsBalance.equals(""))
		{
			balanceTV.setVisibility(View.VISIBLE);
			autotopUp.setVisibility(View.VISIBLE);
			autotopUp.setText("(This may take up to 5 minutes to update)");
			balanceTV.setText("Your balance: \u00A3" + RewardsBalance);
		}
		else
		{
			new HitToGoogleServer().execute("getMemberData");
		}
		//If Time is not null then validate the member
		if(DTime != 0)
		{
			dNow = new Date(System.currentTimeMillis());
			DCurrentTime = dNow.getTime();
			if (DCurrentTime - DTime >= 300000L)
			{
				new HitToGoogleServer().execute("getMemberData");
			}
			else
			{
				new HitToGoogleServer().execute("getOffersAvailable");
			}
		}
	}

	private void saveUserDetail() 
	{
        // Caches the formatted balance, the auto top-up amount and dNow's time. dNow must be set
        // first, because that stored time is what fetchUI and checkIfDateNotExpires later compare
        // against the 5-minute window.
        SharedPreferences pref = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Add values in the shared prefrences
		editor.putString("RewardsBalance", RewardsBalance);
		editor.putString("AutoTopupAmount", AutoTopupAmount);
		editor.putLong("CurrentSystemDate", dNow.getTime());
		editor.commit();
	}

	private void loadFonts()
	{
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");
		HelveticaNeue = Typeface.createFromAsset(getAssets(),
				"HelveticaNeueMed.ttf");
		balanceTV.setTypeface(roboto_bold);
		balance_amount.setTypeface(roboto_bold);
		latestUpdateTxt.setTypeface(roboto_regular);
		date_timeTv.setTypeface(roboto_regular);
		autotopUp.setTypeface(roboto_regular);
		ralvilix_rewards_1.setTypeface(roboto_bold);
		your_rewards.setTypeface(roboto_regular);
		heading.setTypeface(roboto_bold);
		expires.setTypeface(roboto_regular);
		description_offer.setTypeface(roboto_regular);
		heading_1.setTypeface(roboto_bold);
		expires_1.setTypeface(roboto_regular);
		description_offer_1.setTypeface(roboto_regular);
		generateCode.setTypeface(HelveticaNeue);
		loadSpannableString();
	}

	private void loadSpannableString()
	{
		your_Reward_Claim = new SpannableString(getResources().getString(
				R.string.claim_ralvilix_reward));
		// The spans assume claim_ralvilix_reward is at least 96 characters long, because setSpan
		// throws past the end of the text. Characters 0 to 30 are bold and 30 to 96 are regular.
		your_Reward_Claim.setSpan(new CustomTypefaceSpan("", roboto_bold), 0,
				30, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		your_Reward_Claim.setSpan(new CustomTypefaceSpan("", roboto_regular),
				30, 96,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		your_rewards.setText(your_Reward_Claim, TextView.BufferType.SPANNABLE);

	}

	/**
	 * Opens the reward home screen so that the code gets generated there
	 */
	private void generateCodeClick()
	{
		generateCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// genCode goes to RewardHomeScreen as the fromQR extra, so that screen
				// generates the code.
				genCode = true;
				Intent i = new Intent(getApplicationContext(),
						RewardHomeScreen.class);
				i.putExtra("from", "");
				i.putExtra("fromQR", genCode);
				startActivity(i);
				OffersAvailable.this.finish();
			}
		});
	}

	private void getSharedPrefrences()
	{
		// Get Shared Prefrences here
		SharedPreferences settings = getSharedPreferences(
				"ralvilix", Context.MODE_PRIVATE);
		// Missing keys fall back to empty strings and a time of 0. fetchUI treats these as no
		// cached balance and no save time.
		RewardsBalance = settings.getString("RewardsBalance", "");
		tokenId = settings.getString("TokenValue", "");
		MemberId = settings.getString("MemberId", "");
		lastVisitedDate = settings.getString("LastVisited", "");
		storedExpiryDate = settings.getString("ExpiryDate", "");
		DTime = settings.getLong("CurrentSystemDate", 0);
	}

	/**
	 * This function will be used for getting the Member Data
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	private void getMemberData() throws NoSuchAlgorithmException
	{
		try
		{
			if (Network.haveNetworkConnection(context))
			{
				// Clears the shared response so that a failed request leaves it null. The UI
				// callback then hits a NullPointerException on it and shows the timeout dialog.
				Constants.response = null;
				// The payload joins the query string with the public key, private key and token,
				// separated by "|". Sha512StringConversion then replaces Constants.payLoad with
				// its hex digest, so doHttpGetWithPayLoad receives only the digest.
				Constants.payLoad = "PublicKey=" + Constants.PublicKey
						+ "&Token=" + tokenId + "|" + Constants.PublicKey
						+ "|" + Constants.PrivateKey + "|" + tokenId;
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX)
						.append("/Member/me?PublicKey=" + Constants.PublicKey
								+ "&Token=" + tokenId);
				Sha512StringConversion(Constants.payLoad);

				// The request runs on a plain thread. showLoading and hideLoading post to the UI
				// thread themselves, and the result handling is posted back with runOnUiThread
				// because it touches views.
				Thread th = new Thread()
				{
					public void run()
					{
						showLoading();
						try
						{
							// Reads Constants.url and Constants.payLoad only after the thread
							// starts, so they must still hold this request's values at that
							// moment.
							Constants.response = Network.getInstance()
									.doHttpGetWithPayLoad(
											Constants.url.toString(),
											Constants.payLoad);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						hideLoading();
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								try
								{
									// response[0] is the status text and response[1] is the body.
									// Statuses other than 200 and 401 fall through with no change
									// on screen.
									if (Integer.parseInt(Constants.response[0]) == 200)
									{
										
										parseMemberData(Constants.response[1]);
										try
										{
											// The capability check uses the host card emulation
											// feature constant from API 19 (KITKAT), so it only
											// runs there. The offers request follows either way.
											if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
											{
												determineCapabilities();
											}
											
											getOffersAvailable();
										}
										catch (NoSuchAlgorithmException e)
										{
											e.printStackTrace();
										}
									}
									else if (Integer.parseInt(Constants.response[0]) == 401)
									{
										// A 401 (unauthorized) wipes all saved login and balance
										// data before returning to HomeController.
										clearSharedPreferences();
										Intent intent = new Intent(getApplicationContext(), HomeController.class);
										startActivity(intent);
										finish();
									}
								}catch(NullPointerException e) 
							      {
								// Reached when the response array is null, which happens when the
								// request threw. Shows the timeout dialog and logs the
								// low-coverage event.
								Constants.dialogBoxInUIthread_timeOut(
										Constants.error,
										Constants.timeoutError, context, true);
								lowInternetConnection();
							}
							}
						});
					}
				};
				th.start();
			}
			else
			{
				// Without a network, checkIfDateNotExpires shows the cached balance according to
				// its age instead.
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
						false);
				NoInternetConnection();
				checkIfDateNotExpires();
			}
		}catch (NullPointerException e1) 
		{
		// The same offline handling also covers a NullPointerException thrown while the request is
		// being prepared.
		dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
				false);
		NoInternetConnection();
	    checkIfDateNotExpires();
	}
	}

	private void checkIfDateNotExpires() 
	{
		// Does nothing when no save time is stored. Otherwise only a non-empty balance saved under
		// 5 minutes ago is shown in pounds, and both other cases show N/A. For example, a save 6
		// minutes ago gives 360000 >= 300000 and shows N/A even with a cached value.
		if(DTime != 0)
		{
			dNow = new Date(System.currentTimeMillis());
			DCurrentTime = dNow.getTime();
			//This condition will be true only when member was validated at least 5 mins ago
			if (DCurrentTime - DTime >= 300000L)
			{
				balanceTV.setVisibility(View.VISIBLE);
				autotopUp.setVisibility(View.VISIBLE);
				autotopUp.setText("(This may take up to 5 minutes to update)");
				balanceTV.setText("Your balance: N/A");
			}
			//This condition is for if Member is validated less then 5 mins ago and balance is not empty
			else if (!RewardsBalance.equals(""))
			{
				balanceTV.setVisibility(View.VISIBLE);
				autotopUp.setVisibility(View.VISIBLE);
				autotopUp.setText("(This may take up to 5 minutes to update)");
				balanceTV.setText("Your balance: \u00A3" + RewardsBalance);
			}
			//This condition is for if member is validated less then 5 mins ago and there is nothing in Balance also
			else
			{
				balanceTV.setVisibility(View.VISIBLE);
				autotopUp.setVisibility(View.VISIBLE);
				autotopUp.setText("(This may take up to 5 minutes to update)");
				balanceTV.setText("Your balance: N/A");
			}
		}
	}
	
	private void parseMemberData(String Json)
	{
		try
		{
			// A missing RewardsBalance or AutoTopupAmount key throws JSONException before any view
			// changes. The exception is only printed.
			JSONObject jsonObject = new JSONObject(Json);
			RewardsBalance = jsonObject.getString("RewardsBalance");
			AutoTopupAmount = jsonObject.getString("AutoTopupAmount");
			
			balanceTV.setVisibility(View.VISIBLE);
			autotopUp.setVisibility(View.VISIBLE);
			
			// A balance of "0" or "" shows £0.00 and is not saved, so the stored save time is not
			// refreshed. Any other value is treated as hundredths.
			if(!RewardsBalance.equalsIgnoreCase("0") && !RewardsBalance.equals(""))
			{
				if (!AutoTopupAmount.equalsIgnoreCase(""))
				{
					autotopUp.setVisibility(View.VISIBLE);
				}
				// Worked example: "1250" parses to 1250.0, divides to 12.5 and formats with two
				// decimals as "12.50". A non-numeric value throws NumberFormatException, which
				// this method does not catch.
				balanceInPounds = Double.parseDouble(RewardsBalance);
				balanceInPounds /= 100;
				RewardsBalance = String.format("%.2f", balanceInPounds);
				balanceTV.setText("Your balance: \u00A3" + RewardsBalance);
				// dNow must hold the save time before saveUserDetail runs, because that method
				// stores it as CurrentSystemDate.
				dNow = new Date(System.currentTimeMillis());
				saveUserDetail();
				balance_amount.setText(RewardsBalance);
			}
			else
			{
				autotopUp.setText("(This may take up to 5 minutes to update)");
				balanceTV.setText("Your balance: \u00A30.00");
				RewardsBalance = "0.00";
			}
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This function will be requested for getting the offers available
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	private void getOffersAvailable() throws NoSuchAlgorithmException
	{
		try
		{
			if (Network.haveNetworkConnection(context))
			{
				// Same request shape as getMemberData, but the path carries MemberId and the
				// handler fills the offers list.
				Constants.response = null;
				Constants.payLoad = "PublicKey=" + Constants.PublicKey
						+ "&Token=" + tokenId + "|" + Constants.PublicKey
						+ "|" + Constants.PrivateKey + "|" + tokenId;
				Constants.url = new StringBuilder();
				Constants.url
						.append(Constants.WEB_URL_PREFIX)
						.append("/Member/" + MemberId + "/offers?PublicKey="
								+ Constants.PublicKey + "&Token=" + tokenId);
				Sha512StringConversion(Constants.payLoad);

				Thread th = new Thread()
				{
					public void run()
					{
						showLoading();
						try
						{
							Constants.response = Network.getInstance()
									.doHttpGetWithPayLoad(
											Constants.url.toString(),
											Constants.payLoad);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						hideLoading();
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								try
								{
									if (Integer.parseInt(Constants.response[0]) == 200)
									{
										// Only a 200 fills the list, and showOffers parses the
										// body on the UI thread.
										showOffers(Constants.response[1]);
									}
									else if (Integer.parseInt(Constants.response[0]) == 401)
									{
										clearSharedPreferences();
										Intent intent = new Intent(getApplicationContext(), HomeController.class);
										startActivity(intent);
										finish();
									}
								}catch(NullPointerException e) 
							      {
								Constants.dialogBoxInUIthread_timeOut(
										Constants.error,
										Constants.timeoutError, context, true);
								lowInternetConnection();
							}
							}
						});
					}
				};
				th.start();
			}
			else
			{
				// Unlike getMemberData, this offline branch runs no cached-balance fallback.
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
						false);
				NoInternetConnection();
			}
		}catch (NullPointerException e1) 
		{
		dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
				false);
		NoInternetConnection();
	}
	}

	private void Sha512StringConversion(String sha512Str)
			throws NoSuchAlgorithmException
	{
		// getting sha512 conversion
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(sha512Str.getBytes());
		byte byteData[] = md.digest();
		// convert the byte to hex format
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++)
		{
			// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair. Byte
			// 0x0a gives 266, then "10a", then "0a". Byte -1 masks to 255, giving 511, then "1ff",
			// then "ff".
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}
		Constants.payLoad = sb.toString();
	}
	
	private void hideLoading()
	{
		// request done, dismiss dialog
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (pDialogTh.isShowing() && pDialogTh != null)
				{
					pDialogTh.cancel();
				}
			}
		});
	}

	private void showLoading()
	{
		// processing request, show dialog
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				pDialogTh = new ProgressDialog(context);

				pDialogTh = ProgressDialog.show(context, "", "Loading...",
						true, true);
				pDialogTh.setCancelable(false);
				if (!pDialogTh.isShowing())
				{
					pDialogTh.show();
				}

			}
		});
	}
	
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(String header, String msg, Context obj,
			boolean networkFailure) {
		// Must run on the UI thread because it shows the dialog directly. The themed two-argument
		// Builder constructor is missing on older platforms, so a NoSuchMethodError there falls
		// back to the default builder. The OK button only closes the dialog.
		AlertDialog.Builder alertbox = null;
		try {
			alertbox = new AlertDialog.Builder(obj,
					android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e1) {
			alertbox = new AlertDialog.Builder(obj);
		}
		alertbox.setTitle(header);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.show();
	}

	private void showOffers(String Json)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(Json);
			// Expects "items" to be a JSON array. If it is an object, nothing is shown. If it is
			// missing or of another type, getJSONArray throws JSONException, which is printed and
			// leaves the list unchanged.
			JSONObject jsonObject_ = jsonObject.optJSONObject("items");
			if (jsonObject_ == null)
			{
				// items is expected as a json array
				JSONArray messagesJsonArray = jsonObject.getJSONArray("items");
				if (messagesJsonArray.length() != 0)
				{
					// Each item needs Title, Expiry, MobileImageURL and Content. One missing key
					// throws, which stops the loop before the adapter is set, so no offers appear.
					for (int i = 0; i < messagesJsonArray.length(); i++)
					{
						OffersText.setVisibility(View.GONE);
						JSONObject menuObject = messagesJsonArray
								.getJSONObject(i);
						Title = menuObject.getString("Title");
						expireDate = menuObject.getString("Expiry");
						try
						{
							if (!expireDate.equals(null)
									&& !expireDate.equals(""))
							{
								// Reformats the expiry from yyyy-MM-dd to dd/MM/yyyy. An
								// unparseable value keeps its raw server text.
								parser = new SimpleDateFormat("yyyy-MM-dd");
								formatter = new SimpleDateFormat("dd/MM/yyyy");
								convertedDate = null;
								try
								{
									convertedDate = parser.parse(expireDate);
									expireDate = formatter.format(convertedDate);
								}
								catch (ParseException e)
								{
									e.printStackTrace();
								}
							}
						}
						catch (NullPointerException e)
						{
							expireDate = "";
						}

						ImageURL = menuObject.getString("MobileImageURL");
						Desc = menuObject.getString("Content");
						// The "Expires : " prefix is added even when expireDate ends up empty.
						offers.add(new ModelClassOffers(Title, "Expires : "
								+ expireDate, ImageURL, Desc));
					}

					// Base Adapter
					OffersAvailableBaseAdapter adapter = new OffersAvailableBaseAdapter(
							offers, OffersAvailable.this);
					// A new adapter over the whole list is set once after the loop, so the list
					// view shows every item gathered so far.
					listView.setAdapter(adapter);

				}
				else
				{
					OffersText.setVisibility(View.VISIBLE);
					noOffersText = new SpannableString(
							"You have no rewards available."
									+ "\n\nWe regularly add more, so don't forget to check back later!");
					// Bold covers characters 0 to 30, which is exactly "You have no rewards
					// available." at 30 characters long.
					noOffersText.setSpan(new StyleSpan(Typeface.BOLD), 0, 30, 0);
					OffersText.setText(noOffersText, TextView.BufferType.SPANNABLE);
				}
			}
		}
		catch (JSONException JE)
		{
			JE.printStackTrace();
		}
	}

	private void clearSharedPreferences()
	{
		// Blanks the login, balance and QR entries. It also resets the save time to 0, so
		// checkIfDateNotExpires then does nothing, and sets isNFCFromRewardScreen to true.
		SharedPreferences pref = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Add values in the shared prefrences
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
		/**
		 * As user is logged out, These information are no longer needed
		 * therefore clearing it
		 */
		ClearFaceBookCredetials();
		clearTwitterCredentials();
	}

	/**
	 * This function will be used for clearing the facebook credentials
	 */
	private void ClearFaceBookCredetials() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Clearing the twitter credential here
	 */
	private void clearTwitterCredentials() {
		SharedPreferences pref = getSharedPreferences(
				"twitterPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor Ed = pref.edit();
		Ed.remove("accessToken");
		Ed.remove("accessTokenSecret");
		// clear() empties the whole twitterPrefs file on commit, so every key in it goes, not only
		// the two tokens removed first.
		Ed.clear();
		Ed.commit();
	}

	/**
	 * This function will be used for creating the Json object for server
	 * 
	 * @returns Json Object String
	 */
	private String createJsonObjectForRequestTimeOut() {
		// Runs on postDataForErrormessage's background thread. responseTime, networkClassName and
		// errorMessage come from the HitToGoogleServer run that failed, and JSONObject.put drops
		// any key whose value is null.
		JSONObject jsonObject = new JSONObject();
		String currentTimeforApi = getCurrentTime();
		try {

			/**
			 * add values in the json object like UserId,responseTime,datetime,
			 * connectivity type, username,device and error message
			 */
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
		return jsonObject.toString();
	}

	/**
	 * This function will be used for getting the cuirrent system time
	 * 
	 * @returns a String containing the system time
	 */
	private String getCurrentTime() {
		Calendar c = Calendar.getInstance(); // getting system Calendar
		// object,giving time
		String pattern = "dd-MM-yyyy HH:mm:ss"; // format of time
		// Uses the default time zone and locale. The same string marks a check's start and is
		// later passed to Constants.getResponseTime.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(c.getTime());

	}
	
	/**
	 * Checks connectivity by fetching Constants.googleUrl before the real request. Its single
	 * parameter names the follow-up call, "getMemberData" or "getOffersAvailable", and comes back
	 * unchanged as the result.
	 */
	private class HitToGoogleServer extends AsyncTask<String, Void, String> {
		/**
		 * Set to false in onPreExecute when offline, which makes doInBackground skip the fetch and
		 * onPostExecute do nothing.
		 */
		private boolean running = true;

		@Override
		protected String doInBackground(String... params) {
			if (running) {
				try {
					// An exception leaves Constants.response null, since onPreExecute cleared it,
					// and keeps its text in errorMessage for the failure report.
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
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (running) {
				hideLoading();

				try {

					// Status 200 runs the named follow-up, and status 0 shows the
					// connection-timeout dialog. A null response throws NullPointerException here
					// and takes the failure path below.
					if (Integer.parseInt(Constants.response[0]) == 200) {
						// Time elapsed since onPreExecute recorded currentDateForServerResponse.
						responseTime = Constants.getResponseTime(currentDateForServerResponse);
						if (result.equals("getMemberData")) {
							try {
								getMemberData();
								Log.d(Constants.Tag, "getMemberData()");
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}
						} else if (result.equals("getOffersAvailable")) {
							try {
								getOffersAvailable();
								Log.d(Constants.Tag, "getOffersAvailable()");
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

				} catch (NullPointerException e) {

					Constants.dialogBoxInUIthread_timeOut(Constants.error,
							Constants.timeoutError, context, true);
					responseTime = Constants.getResponseTime(currentDateForServerResponse);
					Log.d(Constants.Tag + "Tag_failure", responseTime);

					// Posts the failure report built by createJsonObjectForRequestTimeOut.
					new postDataForErrormessage().execute("");
				}
			}
		}

		@Override
		protected void onPreExecute() {

			// The loading dialog is shown even when offline and is closed again at the end of the
			// offline branch.
			showLoading();
			if (Network.haveNetworkConnection(context)) {

				networkClassName = Network.getNetworkClass(context);
				// A network class reported as "Unknown" is recorded as "Wifi".
				if (networkClassName.equals("Unknown")) {
					networkClassName = "Wifi";
				}
				currentDateForServerResponse = getCurrentTime();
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
		protected void onProgressUpdate(Void... values) {
		}
	}

	private class postDataForErrormessage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Sends the failure report to Constants.webUrlToPostError. Nothing acts on the
			// outcome, and a null response is swallowed in onPostExecute.
			String jsonData = createJsonObjectForRequestTimeOut();
			try {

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

				if (Integer.parseInt(Constants.response[0]) == 200) {

				}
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
	}

	public static void showDialogue(String title, String message) {
		// Callable statically from other classes, but only while this screen is resumed, since the
		// builder is given mOffersAvailable.
		new AlertDialog.Builder(mOffersAvailable)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(R.string.ok,
						null).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOffersAvailable = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mOffersAvailable = null;

	}
	
	@SuppressLint("NewApi")
	private void determineCapabilities() {

		Log.d("EESNFCPlaygroundActivity", "Determining device capabilities");

		// Records NFC and host card emulation support in Constants. When both are present but NFC
		// is switched off and the isFirstTime_NFC preference is true (the default when unset), it
		// opens NFCCustomDialogBox with an empty activityName extra.
		PackageManager pkmgr = getPackageManager();

		Constants.bNFCSupported = pkmgr
				.hasSystemFeature(PackageManager.FEATURE_NFC);
		Log.i("EESNFCPlaygroundActivity",
				"NFC is "
						+ ((Constants.bNFCSupported) ? "" : "not ")
						+ "supported");
		if (Constants.bNFCSupported) {
			Constants.bNFCHCESupported = pkmgr
					.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
			Log.i("EESNFCPlaygroundActivity",
					"HCE is "
							+ ((Constants.bNFCHCESupported) ? "" : "not ")
							+ "supported");
			if (Constants.bNFCHCESupported) {
				NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
				 if(!adapter.isEnabled()){
                     
					 	Constants.IS_First_Time_NFC = getSharedPreferences("ralvilix", Context.MODE_PRIVATE).getBoolean("isFirstTime_NFC", true);
					 	
					 	if(Constants.IS_First_Time_NFC){
					 	
							Intent in = new Intent(this, NFCCustomDialogBox.class);
							in.putExtra("activityName", "");
							startActivity(in);
					 	}
	                }
				 
				Log.i("EESNFCPlaygroundActivity",
						"NFC is "
								+ ((Constants.bNFCEnabled) ? "" : "not ")
								+ "enabled");
			}
		}

	}
}
