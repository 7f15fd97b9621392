/*
 * Presents the rewards sign-in screen and sends the user to the stored account, to registration,
 * or into a social or payment sign-in flow. On creation it reads the saved member record. A saved
 * member id forwards straight to the rewards home; otherwise the tab bar, fonts and button
 * listeners are set up. Each register or provider button first runs HitToGoogleServer, which times
 * a GET request and, on status 200, dispatches on the action string it was given. Token and
 * configuration requests build their body and hashed payload in static Constants fields, run on a
 * worker thread between showLoading and hideLoading, and handle the reply on the UI thread.
 * Because those static fields are shared, a request must finish reading them before the next one
 * overwrites them.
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Ralvilix.CustomClasses.PayPalDialog;
import com.pelrabex.Ralvilix.GooglePlus.googleplusActivity;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Ralvilix.Twitter.TweetActivity;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.CustomTypefaceSpan;
import com.pelrabex.Utils.RalvilixUnitData;
import com.pelrabex.Utils.Network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignIn_Rewards extends Activity {
	/**
	 * Both fields refer to this activity, so anonymous listeners and threads can pass it wherever
	 * a Context or Activity is needed.
	 */
	Context context = this;
	Activity activity = this;
	ImageView homeTab;
	private ProgressDialog pDialogTh;
	ImageView rewardTab;
	ImageView accountTab;
	/**
	 * Timestamp taken in HitToGoogleServer.onPreExecute; it is later handed to
	 * Constants.getResponseTime to compute responseTime.
	 */
	String currentDateForServerResponse;
	/**
	 * Last error code read by parseMessageCodes; signIn compares it with VERIFY after a 400 reply.
	 */
	private String respMessage;
	/**
	 * Copy of the isFromReg_1 extra of the launching intent, read again before each flow that uses
	 * it.
	 */
	boolean isfromReg;

	/* Authentication Token */
	String tokenId, deviceUUID;

	/* Encriptionsd & Decription keys */
	String PKey1 = "PKEY1_PLACEHOLDER";
	String Pkey2 = "PKEY2_PLACEHOLDER";
	ImageView shopTab;
	ImageView menuTab;
	TextView Tab1, Tab2, Tab3, Tab4, Tab5;
	Typeface roboto_bold, roboto_regular;
	SpannableString joinInDesc;
	/**
	 * Value of RegistrationMode from the site-configuration reply. Each of open, invite and none
	 * leads to a different screen or dialog.
	 */
	String registrationMode;

	TextView signInRalvilix_Header, joinIn, joinin_Desc;
	Button signBtn, register, mPayPal;
	ImageView facebookBtn, twitterBtn, googleBtn;
	/**
	 * Result of Constants.getResponseTime for the last HitToGoogleServer request; it is sent in
	 * the error report.
	 */
	String responseTime;

	/* Device Specifications */
	private String mDevice_model;
	private String mOperating_system;
	private String mApp_version;
	private StringBuilder respMsg;
	/**
	 * Connection class reported by Network.getNetworkClass, with Unknown recorded as Wifi.
	 */
	String networkClassName;

	/* Facebook Parameters */
	String email, pass, MemberId, from, UID, pushToken, Provider;
	/**
	 * Profile values taken from the Graph user. Each falls back to an empty string when reading it
	 * throws. All are passed on to Registration when the server does not know the user.
	 */
	String UserID, Lastname, Gender, Email, firstName, DateofBirth;
	boolean fromFB = false, fromTwitter = false;
	WebView dummyWebView;
	String ExpiryDate, AutoTopupAmount, RewardsBalance, Token,
			LastVisiteddate;
	boolean gotError = false;
	WebView mPayPalWebView;
	/**
	 * Intent that started this screen; its isFromReg_1 extra decides where a successful sign-in
	 * leads.
	 */
	Intent fromReg_1Flow;
	/**
	 * Static builder reused by showInviteOnlyDialog; dialogBoxInUIthread uses its own local
	 * builder instead.
	 */
	public static AlertDialog.Builder alertbox;
	/**
	 * Text of the last exception from a HitToGoogleServer or error-report request;
	 * createJsonObjectForRequestTimeOut sends it as the error field.
	 */
	String errorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.sigin_ralvilix);

		getFlurryEvents();
		// Reads the stored member and then either builds this screen or leaves it, so the layout
		// must already be set.
		getSharedPrefrences();
	}

	/**
	 * Loads the saved session from the ralvilix preferences, where missing keys read as empty
	 * strings. An empty MemberId means nobody is signed in, so the tab bar, views and listeners
	 * are set up. Otherwise the user is forwarded to RewardHomeScreen and this activity finishes.
	 * UID and Provider are added to that intent only for FB, Google or Twitter sign-ins.
	 */
	private void getSharedPrefrences() {
		SharedPreferences settings = getSharedPreferences("ralvilix",
				MODE_PRIVATE);
		email = settings.getString("email", "");
		pass = settings.getString("pass", "");
		MemberId = settings.getString("MemberId", "");
		from = settings.getString("from", "");
		UID = settings.getString("UID", "");
		Provider = settings.getString("Provider", "");
		pushToken = settings.getString("pushToken", "");
		// Kept so later flows can read the isFromReg_1 extra.
		fromReg_1Flow = getIntent();
		if (MemberId.equals("")) {
			setUpTabBar();
			fetchUI();
			// This listener is attached after fetchUI because googleBtn is looked up there.
			GooglePlusSignIn();
		} else {
			Intent intent = new Intent(getApplicationContext(),
					RewardHomeScreen.class);
			intent.putExtra("from", "");
			if (from.equalsIgnoreCase("FB") || from.equalsIgnoreCase("Google")
					|| from.equalsIgnoreCase("Twitter")) {
				intent.putExtra("UID", UID);
				intent.putExtra("Provider", Provider);
			}
			// CLEAR_TOP removes any activities above an existing RewardHomeScreen in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/*******************************************************************/
	/* Add Flurry to track application performance. */
	/*******************************************************************/
	private void getFlurryEvents() {
		Map<String, String> PRAMS = new HashMap<String, String>();
		PRAMS.put("Title of page", "SignIn");
		/* Flurry for view pages */
		FlurryAgent.logEvent("View Page", PRAMS);
		FlurryAgent.logEvent("View Page", PRAMS, true);
	}

	/**
	 * Records a no-internet event carrying the shared message text; it accompanies each no-network
	 * dialog.
	 */
	private void NoInternetConnection() {
		Map<String, String> PRAMS = new HashMap<String, String>();
		PRAMS.put("Title of page", "SignIn");
		PRAMS.put("Internet not available", Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", PRAMS);
		FlurryAgent.logEvent("No Internet Connection", PRAMS, true);
	}

	/**
	 * Records a timeout event; it is called when a reply is missing after a request.
	 */
	private void lowInternetConnection() {
		Map<String, String> PRAMS = new HashMap<String, String>();
		PRAMS.put("Title of page", "SignIn");
		PRAMS.put("Low Internet coverage", Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", PRAMS);
		FlurryAgent.logEvent("Low Internet Connection", PRAMS, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session spans onStart to onStop.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the timed events started by the logEvent calls whose third argument is true.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	}

	/* Pre-Loading data */
	private void setUpTabBar() {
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
		/* Tab Text view */
		Tab1 = (TextView) findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
		Tab4 = (TextView) findViewById(R.id.shops_tab_Tv);
		Tab5 = (TextView) findViewById(R.id.accout_tab_Tv);
		loadTabFonts();
		setTabTextColor();
		// Fills Constants.width. At a width of exactly 1080 the tab labels are hidden and only the
		// icons show.
		Constants.getScreenDimenssion(activity);
		if (Constants.width == 1080) {
			hideTabLabels();
		}
	}

	/* Hide TextView. */
	private void hideTabLabels() {
		Tab1.setVisibility(View.GONE);
		Tab2.setVisibility(View.GONE);
		Tab3.setVisibility(View.GONE);
		Tab4.setVisibility(View.GONE);
		Tab5.setVisibility(View.GONE);
	}

	/*******************************************************************/
	/* Load Font Styles. */
	/*******************************************************************/
	/* Load fonts */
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

	/* set Text Color */
	private void setTabTextColor() {
		// White marks the selected rewards tab; the others are gray.
		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.white));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.text_gray));

	}

	/* Fetching data from UI */
	private void fetchUI() {
		signInRalvilix_Header = (TextView) findViewById(R.id.signin_ralvilix);
		joinin_Desc = (TextView) findViewById(R.id.joinin_Desc);
		joinIn = (TextView) findViewById(R.id.joinIn);
		signBtn = (Button) findViewById(R.id.signInBtn);
		register = (Button) findViewById(R.id.registerBtn);
		facebookBtn = (ImageView) findViewById(R.id.facebookLogin);
		twitterBtn = (ImageView) findViewById(R.id.twitterLogin);
		googleBtn = (ImageView) findViewById(R.id.googlLogin);
		mPayPal = (Button) findViewById(R.id.paypalbtn);
		dummyWebView = (WebView) findViewById(R.id.dummyWebVeiw);
		// Must run before any request, because payloads and URLs read Constants.PublicKey and
		// Constants.PrivateKey.
		DeCryptEncriptedKeys();
		loadFonts();
		gotoHome();
		gotoMenu();
		gotoSignIn();
		gotoRegistration();
		gotoShop();
		gotoAccont();
		TwitterSignIn();
		FaceBookSignIn();
		loadSpannableString();
		PayPalActivity();

	}

	/**
	 * Builds the two key strings from the stored byte arrays using the platform default charset.
	 */
	private void DeCryptEncriptedKeys() {
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);

	}

	/*******************************************************************/
	/* Load Font Styles. */
	/*******************************************************************/
	/* Load fonts */

	private void loadFonts() {
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");
		signInRalvilix_Header.setTypeface(roboto_bold);
		joinIn.setTypeface(roboto_bold);
		joinin_Desc.setTypeface(roboto_regular);
		signBtn.setTypeface(roboto_regular);
		register.setTypeface(roboto_regular);

	}

	/* Load SpannableString */
	private void loadSpannableString() {
		joinInDesc = new SpannableString(
				"Sign in if you have an account - or register now");
		joinInDesc.setSpan(new CustomTypefaceSpan("", roboto_bold), 0, 7,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		joinInDesc.setSpan(new CustomTypefaceSpan("", roboto_regular), 6, 35,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		joinInDesc.setSpan(new CustomTypefaceSpan("", roboto_bold), 36, 44,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		joinInDesc.setSpan(new CustomTypefaceSpan("", roboto_regular), 45, 47,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		joinin_Desc.setText(joinInDesc, TextView.BufferType.SPANNABLE);
	}

	/* oN Resume */
	@Override
	protected void onResume() {
		super.onResume();
		setUpTabBar();
	}

	/*******************************************************************/
	/* Tab Buttons. */
	/*******************************************************************/

	/* Go To Home Activity. */
	private void gotoHome() {
		homeTab.setOnClickListener(new OnClickListener() {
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

	/* Goto Menu Activity. */
	private void gotoMenu() {
		menuTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						Ralvilix_Menu_Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	/* Go To Shop Activity. */
	private void gotoShop() {
		shopTab.setOnClickListener(new OnClickListener() {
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

	/* Go To Account TAb. */
	private void gotoAccont() {
		accountTab.setOnClickListener(new OnClickListener() {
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

	/*******************************************************************/
	/* SIGN IN METHODS. */
	/*******************************************************************/
	/* Goto Sign In */
	private void gotoSignIn() {
		signBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SignIn_Reward2.class);
				intent.putExtra("Email_Address", "");
				intent.putExtra("IsFromReg_2", false);
				startActivity(intent);
				finish();
			}
		});
	}

	/* Goto For Registration. */
	private void gotoRegistration() {
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new HitToGoogleServer().execute("getSiteConfigurationForInviteMode");
			}
		});

	}

	/* Get site configuration (registration mode) from Server */
	private void getSiteConfigurationForInviteMode()
			throws NoSuchAlgorithmException {
		try {
			if(Network.haveNetworkConnection(context)){
			Constants.response = null;
			Constants.payLoad = "PublicKey=" + Constants.PublicKey + "&Token="
					+ tokenId + "|" + Constants.PublicKey + "|"
					+ Constants.PrivateKey + "|" + tokenId;
			Constants.url = new StringBuilder();
			Constants.url.append(Constants.WEB_URL_PREFIX).append(
					"/SiteConfig/1/?PublicKey=" + Constants.PublicKey
							+ "&Token=" + tokenId);
			// Overwrites Constants.payLoad with the digest, so the request carries the hash rather
			// than the joined string.
			Sha512StringConversion(Constants.payLoad);
			Thread th = new Thread() {
				public void run() {
					// showLoading and hideLoading post to the UI thread, so this worker can call
					// them.
					showLoading();
					try {
						Constants.response = Network
								.getInstance().doHttpGetWithPayLoad(
										Constants.url.toString(),
										Constants.payLoad);
					} catch (Exception e) {
						e.printStackTrace();
					}
					hideLoading();
					// Construct the GUI
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								// Constants.response holds the status code followed by the body. A
								// null array throws here and ends in the catch below.
								if (Integer.parseInt(Constants.response[0]) == 200) {
									parseJsonString(Constants.response[1]);
									if (registrationMode.equals("open")) {
										Intent intent = new Intent(
												getApplicationContext(),
												Registration.class);
										intent.putExtra("from", "");
										startActivity(intent);
										finish();
									} else if (registrationMode.equals("invite")) {

										showInviteOnlyDialog("Bakery",
												Constants.InviteModeOnly,
												context, true);

									} else if (registrationMode.equals("none")) {

										dialogBoxInUIthread(
												"Bakery",
												"Bakery Rewards registration is currently closed",
												SignIn_Rewards.this, false);

									}
								}

							} catch (NullPointerException NPE) {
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
		}else{
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, this,false);
			NoInternetConnection();
		}
		} catch (NullPointerException NPE) {
			NPE.printStackTrace();
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, this,false);
			NoInternetConnection();
		}

	}

	/**
	 * Stores RegistrationMode in registrationMode and returns it. On a JSON error it returns an
	 * empty string and leaves the field unchanged.
	 */
	private String parseJsonString(String Json) {
		String message = "";
		try {
			JSONObject jsonObj = new JSONObject(Json);
			message = jsonObj.getString("RegistrationMode");
			registrationMode = message;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	/*******************************************************************/
	/* FaceBook METHODS. */
	/*******************************************************************/

	/* FaceBook Sign In */
	@SuppressLint("SetJavaScriptEnabled")
	private void FaceBookSignIn() {
		facebookBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				new HitToGoogleServer().execute("Facebook");
			}
		});

	}

	/* faceBooK Login Method. */
	private void FaceBookLogin() {

		Session currentSession = Session.getActiveSession();
		if (currentSession == null || currentSession.getState().isClosed()) {

			Session session = new Session.Builder(context).build();

			Session.setActiveSession(session);
			currentSession = session;

		}

		if (currentSession.isOpened()) {

			// false means no login UI is shown, since the session is already open.
			Session.openActiveSession(this, false, new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					if (session.isOpened()) {
						Request.executeMeRequestAsync(session,
								new Request.GraphUserCallback() {

									@Override
									public void onCompleted(GraphUser user,
											Response response) {
										if (user != null) {
											fromFB = true;
											try {
												UserID = user.getId();
											} catch (NullPointerException NPE) {
												UserID = "";
											}
											try {
												firstName = user.getFirstName();
											} catch (NullPointerException NPE) {
												firstName = "";
											}
											try {
												Lastname = user.getLastName();
											} catch (NullPointerException NPE) {
												Lastname = "";
											}
											try {
												// A null property value makes toString throw, and
												// the catch then records an empty string.
												Gender = user.getProperty(
														"gender").toString();
											} catch (NullPointerException NPE) {
												Gender = "";
											}
											try {
												Email = user.getProperty(
														"email").toString();
											} catch (NullPointerException NPE) {
												Email = "";
											}
											try {
												DateofBirth = user.getBirthday();
											} catch (NullPointerException NPE) {
												DateofBirth = "";
											}
											
											// HitToGoogleServer runs before getToken, which in
											// turn calls signIn.
											new HitToGoogleServer().execute("getTokenFromFaceBook");

										}
									}
								});
					}
				}

			});

		} else {

			if (!currentSession.isOpened()) {
				Session.OpenRequest op = new Session.OpenRequest(
						(Activity) context);
				op.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
				// No callback is set, so the login result is handled in onActivityResult.
				op.setCallback(null);
				List<String> permissions = new ArrayList<String>();
				permissions.add("publish_actions");
				permissions.add("user_likes");
				permissions.add("email");
				permissions.add("user_birthday");
				op.setPermissions(permissions);
				Session session = new Session.Builder(this).build();
				Session.setActiveSession(session);
				// Publish permissions are requested together with read permissions such as email
				// and user_birthday.
				session.openForPublish(op);

			}

		}

	}

	/* Handle Activity Results */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		}

		Session currentSession = Session.getActiveSession();
		if (currentSession == null || currentSession.getState().isClosed()) {

			Session session = new Session.Builder(context).build();

			Session.setActiveSession(session);
			currentSession = session;

		}

		if (currentSession.isOpened()) {

			// true allows the login UI to appear if the session still needs it.
			Session.openActiveSession(this, true, new Session.StatusCallback() {

				// callback when session changes state
				@SuppressWarnings("deprecation")
				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					if (session.isOpened()) {

						// make request to the /me API
						Request.executeMeRequestAsync(session,
								new Request.GraphUserCallback() {

									// callback after Graph API response with
									// user object
									@Override
									public void onCompleted(GraphUser user,
											Response response) {
										if (user != null) {
											fromFB = true;
											try {
												UserID = user.getId();
											} catch (NullPointerException NPE) {
												UserID = "";
											}
											try {
												firstName = user.getFirstName();
											} catch (NullPointerException NPE) {
												firstName = "";
											}
											try {
												Lastname = user.getLastName();
											} catch (NullPointerException NPE) {
												Lastname = "";
											}
											try {
												Gender = user.getProperty(
														"gender").toString();
											} catch (NullPointerException NPE) {
												Gender = "";
											}
											try {
												Email = user.getProperty(
														"email").toString();
											} catch (NullPointerException NPE) {
												Email = "";
											}
											try {
												DateofBirth = user.getBirthday();
											} catch (NullPointerException NPE) {
												DateofBirth = "";
											}
											
											try {
												getToken();
											} catch (NoSuchAlgorithmException e) {
												e.printStackTrace();
											}

										}
									}
								});
					}
				}

			});

		}
	}

	/* Google+ sign In. */
	@SuppressLint("SetJavaScriptEnabled")
	private void GooglePlusSignIn() {
		googleBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new HitToGoogleServer().execute("Google");
			}
		});

	}

	/* Twitter Sign IN */
	@SuppressLint("SetJavaScriptEnabled")
	private void TwitterSignIn() {
		twitterBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new HitToGoogleServer().execute("Twitter");
			}
		});

	}

	/*******************************************************************/
	/* GET Token : Web Service. */
	/*******************************************************************/

	/* Auto Sign In (Facebook ) */
	private void getToken() throws NoSuchAlgorithmException {
		signIn(UserID, "Facebook");
	}

	/* Sign In (Facebook ) */
	private void signIn(final String uid, final String provider)
			throws NoSuchAlgorithmException {
		try {
			if(Network.haveNetworkConnection(context)){
			// Must run before createJsonObject, which puts deviceUUID into the body.
			deviceUDID();
			createJsonObject(uid, provider);
			/*
			 * passing parameters as JsonObject and http url and PublicKey,
			 * PrivateKey.
			 */
			Constants.payLoad = Constants.jsonObject.toString() + "|"
					+ Constants.PublicKey + "|" + Constants.PrivateKey + "|";
			Constants.url = new StringBuilder();
			Constants.url.append(Constants.WEB_URL_PREFIX).append(
					"/Member/getTokenWithOAuthIdentity");
			Sha512StringConversion(Constants.payLoad);
			Thread th = new Thread() {
				public void run() {
					showLoading();
					try {
						Constants.response = null;
						Constants.response = Network.getInstance()
								.dohttpPostWithCode(Constants.url.toString(),
										Constants.jsonObject.toString(),
										Constants.payLoad);
					} catch (Exception e) {
						e.printStackTrace();
					}
					hideLoading();
					// Construct the GUI
					runOnUiThread(new Runnable() {

						public void run() {
							try {
								if (Integer.parseInt(Constants.response[0]) == 200) {
									// Read at reply time from the intent that launched this
									// screen.
									isfromReg = fromReg_1Flow.getBooleanExtra(
											"isFromReg_1", false);

									parseJsonData(Constants.response[1]);
									// Storing MemberId makes later launches of this screen forward
									// straight to the rewards home.
									saveUserDetail(MemberId, Token);
									if (isfromReg) {

										Intent intent = new Intent(
												getApplicationContext(),
												AllDone.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("MemberId", MemberId);
										intent.putExtra("TokenValue", Token);
										intent.putExtra("from", "FB");
										intent.putExtra("DoB", DateofBirth);
										startActivity(intent);
										finish();
									} else {
										Intent intent = new Intent(
												getApplicationContext(),
												RewardHomeScreen.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("MemberId", MemberId);
										intent.putExtra("TokenValue", Token);
										intent.putExtra("from", "FB");
										intent.putExtra("DoB", DateofBirth);
										startActivity(intent);
										finish();
									}

								} else if (Integer.parseInt(Constants.response[0]) == 400) {

									parseMessageCodes(Constants.response[1]);

									// respMessage holds the last code in the reply array.
									if (respMessage.equals("VERIFY")) {
										dialogBoxInUIthread(
												"Bakery",
												"We've sent you an email to verify your account. Please click the link to log in",
												context, false);
									} else {
										Intent intent = new Intent(
												getApplicationContext(),
												Registration.class);
										intent.putExtra("userID", UserID);
										intent.putExtra("firstName", firstName);
										intent.putExtra("lastName", Lastname);
										intent.putExtra("Gender", Gender);
										intent.putExtra("Email", Email);
										intent.putExtra("DoB", DateofBirth);
										intent.putExtra("from", "FB");
										// Unlike the 200 path, this screen is not finished, so
										// Back returns here.
										startActivity(intent);
									}

								} else {
									String m = parseMessage(Constants.response[1]);
									dialogBoxInUIthread("Bakery", m,
											SignIn_Rewards.this, false);
								}

							} catch (NullPointerException NPE) {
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
		}else{
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,false);
			NoInternetConnection();
		}
		} catch (NullPointerException NPE) {
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,false);
			NoInternetConnection();
		}
	}

	/**
	 * Expects a JSON array of objects that each have a code field. respMsg collects every code and
	 * respMessage keeps the last one. For [{code:A},{code:VERIFY}], respMessage is VERIFY and
	 * respMsg is AVERIFY. On a parse error it returns an empty string and respMessage keeps its
	 * previous value.
	 */
	private String parseMessageCodes(String json) {
		String message = "";
		try {
			JSONArray jArray = new JSONArray(json);
			Log.i("log_tag", jArray.toString());
			respMsg = new StringBuilder("");
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject e = jArray.getJSONObject(i);
				message = e.getString("code");
				respMessage = message;
				respMsg.append(respMessage);

				Log.i("DARE", message);
			}

		} catch (Exception ex) {
			Log.e("log_tag",
					"Error getJSONfromURL " + ex.toString());
		}
		return message;
	}

	/*******************************************************************/
	/* JSONOBJECT PARSE : To MAPNIFY Values */
	/*******************************************************************/

	/* Map the token response into fields */
	private void parseJsonData(String Json) {
		RalvilixUnitData ralvilix = new RalvilixUnitData();
		try {
			JSONObject jsonObject = new JSONObject(Json);
			ralvilix.token = jsonObject.getString("Token");
			ralvilix.ExpiryTime = jsonObject.getString("Expires");
			ralvilix.ID = jsonObject.getString("ID");
			ralvilix.ApplicationID = jsonObject.getString("ApplicationID");
			ralvilix.memberID = jsonObject.getString("MemberID");
			ralvilix.ResourceUUID = jsonObject.getString("ResourceUUID");

			ExpiryDate = ralvilix.ExpiryTime;
			MemberId=ralvilix.memberID;
			Token=ralvilix.token;

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/*******************************************************************/
	/* Save USer Detials in Shared Preference. */
	/*******************************************************************/

	/* Writting to Preference. */
	private void saveUserDetail(String memberId, String tokenValue) {
		SharedPreferences readSP = getSharedPreferences("ralvilix", MODE_PRIVATE);
		SharedPreferences.Editor editor = readSP.edit();
		editor.putString("MemberId", memberId);
		editor.putString("TokenValue", tokenValue);
		editor.putString("userID", UserID);
		editor.putString("Provider", "Facebook");
		editor.putString("from", "FB");
		editor.putString("LastVisited", "2012-10-28 10:48:24");
		editor.putString("ExpiryDate", ExpiryDate);
		editor.commit();

	}

	/*******************************************************************/
	/* Load The DialogBOX */
	/*******************************************************************/
	/* DialogBox in UI thread */
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(String title, String msg,
			Context context, final boolean completed) {
		AlertDialog.Builder alertbox;
		try {
			alertbox = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}
		// Set the message to display
		alertbox.setTitle(title);

		alertbox.setMessage(msg);

		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				if (completed) {

					finish();

				}
			}
		});
		alertbox.show();
	}

	/* DialogBox in UI thread */
	@SuppressLint("NewApi")
	private void showInviteOnlyDialog(String title, String msg,
			Context context, final boolean completed) {
		try {
			alertbox = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}
		// Set the message to display
		alertbox.setTitle(title);

		alertbox.setMessage(msg);
		alertbox.setPositiveButton("Visit site",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						if (completed) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://beta.bakery.example/rewards/register-interest"));
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				});
		alertbox.setNegativeButton("Continue",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (completed) {
							Intent intent = new Intent(
									getApplicationContext(), Registration.class);
							intent.putExtra("from", "");
							startActivity(intent);
							finish();
						}
					}
				});
		alertbox.show();
	}

	/* Hide LOading */
	private void hideLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (pDialogTh.isShowing() && pDialogTh != null) {
					pDialogTh.cancel();
				}

			}
		});
	}

	/* Show Loading */
	private void showLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				pDialogTh = new ProgressDialog(SignIn_Rewards.this);
				pDialogTh.setCancelable(false);
				pDialogTh.setMessage("Loading...");
				if (!pDialogTh.isShowing()) {
					pDialogTh.show();
				}
			}
		});
	}

	/*******************************************************************/
	/* PARSE MESSAGE */
	/*******************************************************************/

	/* PARSE NEW */
	private String parseMessage(String json) {
		String message = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			message = jsonObject.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	// Read String Data Automatically
	private String parseLastErrorMessage(String json) {
		String message = "";
		try {

			JSONArray jArray = new JSONArray(json);
			Log.i("log_tag", jArray.toString());

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject e = jArray.getJSONObject(i);
				message = e.getString("message");

				Log.i("DARE", message);
			}

		} catch (Exception ex) {
			Log.e("log_tag",
					"Error getJSONfromURL " + ex.toString());
		}
		return message;
	}

	/*******************************************************************/
	/* Create JSONOBject */
	/*******************************************************************/
	/* Create a JSONObject */
	private void createJsonObject(String jUid, String jProvider) {
		Constants.jsonObject = new JSONObject();
		try {
			mDevice_model = Constants.getDeviceName();
			mOperating_system = Constants.getOsVersion();
			mApp_version = Constants.getAppVersion(context);
			Constants.jsonObject.put("UID", jUid);
			Constants.jsonObject.put("Provider", jProvider);
			Constants.jsonObject.put("ResourceUUID", deviceUUID);
			Constants.jsonObject.put("PublicKey", Constants.PublicKey);
			Constants.jsonObject.put("PushToken", pushToken);
			Constants.jsonObject.put("DeviceType", "android");
			Constants.jsonObject.put("AccessToken", "");
			Constants.jsonObject.put("DeviceModel", mDevice_model);
			Constants.jsonObject.put("OperatingSystem", mOperating_system);
			Constants.jsonObject.put("AppVersion", mApp_version);

			Log.d("Device Model   Operating System   Appversion", mDevice_model
					+ " " + mOperating_system + "  " + mApp_version);
		} catch (JSONException e) {

		}

	}

	/*******************************************************************/
	/* Un-Single ID of Device */
	/*******************************************************************/

	/* Get Device UUID */
	private String deviceUDID() {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;

		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		deviceUUID = deviceId;
		Log.d("Device Id", deviceId);
		return deviceId;
	}

	/*******************************************************************/
	/* Convert Into Sha512 Payload */
	/*******************************************************************/

	/* PayLoad in SHA 512 conversion */
	private void Sha512StringConversion(String sha512Str)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(sha512Str.getBytes());
		byte byteData[] = md.digest();
		// convert the byte to hex format method 2
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}
		Constants.payLoad = sb.toString();
	}

	// Clearing Shared preference of Twitter
	private void ClearTwitter() {
		SharedPreferences prefs = this.getSharedPreferences("twitterPrefs",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("accessToken");
		editor.remove("accessTokenSecret");
		editor.clear();
		editor.commit();

	}

	// Start Paypal Activity
	private void PayPalActivity() {
		mPayPal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new HitToGoogleServer().execute("Paypal");
			}
		});
	}

	/**
	 * Builds the report sent by postDataForErrormessage: the member id or an empty string, the
	 * last response time, the current time, the network class, the device maker and model, and
	 * errorMessage.
	 */
	private String createJsonObjectForRequestTimeOut() {
		JSONObject jsonObject = new JSONObject();
		String currentTimeforApi = getCurrentTime();
		try {
			if (!MemberId.equals("")) {
				jsonObject.put("UserId", MemberId);
			} else {
				jsonObject.put("UserId", "");
			}
			jsonObject.put("responseTime", responseTime); // responseTime
			jsonObject.put("dateTime", currentTimeforApi); // currentTime
			jsonObject.put("connectivityType", networkClassName); // Network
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
	 * Formats the current local time as day-month-year with a 24-hour clock; the same string is
	 * later passed to Constants.getResponseTime.
	 */
	private String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		String pattern = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String currentSystemDateTime = dateFormat.format(c.getTime()); // givecurrentdate/
																		// time
		return currentSystemDateTime;
	}

	// Async Task for Invite Mode
	private class HitToGoogleServer extends AsyncTask<String, Void, String> {
		private boolean running = true;

		@Override
		protected String doInBackground(String... params) {
			// try to touch the API
			if (running) {
				try {
					Constants.response = Network
							.getInstance()
							.doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
					Log.d(Constants.Tag + "response",
							Constants.response.toString());
				} catch (Exception e) {
					e.printStackTrace();
					// The exception text is kept so the error report can send it.
					errorMessage = e.toString();
					Log.d(Constants.Tag + "error message", errorMessage);
				}
			}
			// Returned even when the request failed; onPostExecute decides by the status.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {

			if (running) {
				hideLoading();
				try {
					// Status 200 runs the named action and status 0 shows the connection-timeout
					// dialog. Any other status only hides the loading dialog.
					if (Integer.parseInt(Constants.response[0]) == 200) {
						// Elapsed time measured from the timestamp taken in onPreExecute.
						responseTime = Constants
								.getResponseTime(currentDateForServerResponse);

						// Registration path: a token is fetched for the Constants credentials, and
						// that reply then triggers the site-configuration request.
						if (result.equals("getSiteConfigurationForInviteMode")) {
							try {
								getTokenForAuthentication(
										Constants.dummyUserEmail,
										Constants.dummyUserPassword);
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}
						} else if (result.equals("getTokenFromFaceBook")) {
							try {
								getToken();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}
						} else if (result.equals("Twitter")) {
							Intent intent = new Intent(
									getApplicationContext(),
									TweetActivity.class);
							intent.putExtra("Share", false);
							isfromReg = fromReg_1Flow.getBooleanExtra(
									"isFromReg_1", false);
							if (isfromReg) {
								intent.putExtra("isFromReg_1", true);

							}
							startActivity(intent);
						} else if (result.equals("Facebook")) {
							FaceBookLogin();
						} else if (result.equals("Google")) {
							Intent intent = new Intent(
									getApplicationContext(),
									googleplusActivity.class);
							isfromReg = fromReg_1Flow.getBooleanExtra(
									"isFromReg_1", false);
							if (isfromReg) {
								intent.putExtra("isFromReg_1", true);

							}

							startActivity(intent);
						} else if (result.equals("Paypal")) {
							Intent intent = new Intent(
									getApplication(), PayPalDialog.class);
							isfromReg = fromReg_1Flow.getBooleanExtra(
									"isFromReg_1", false);
							if (isfromReg) {
								intent.putExtra("isFromReg_1", true);

							}

							startActivity(intent);
						}
						Log.d(Constants.Tag + "Tag_success", responseTime.toString());
					// Time out session facility
					} else if (Integer.parseInt(Constants.response[0]) == 0) {
						Constants.dialogBoxInUIthreadConnectionTimeOut(
								Constants.error,
								Constants.socketConnectionTimeOutMessage,
								context, true);
					}
				} catch (NullPointerException NPE) {
					// A null reply ends here. After the timeout dialog, the elapsed time is logged
					// and the error report is posted.
					NPE.printStackTrace();
					Constants.dialogBoxInUIthread_timeOut(Constants.error,
							Constants.timeoutError, context, true);
					responseTime = Constants
							.getResponseTime(currentDateForServerResponse);
					Log.d(Constants.Tag + "Tag_failure", responseTime); // failure
					new postDataForErrormessage().execute(""); // failure
				}
			}

		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown before the connectivity check, so the offline branch has to hide
			// it again.
			showLoading();
			if (Network.haveNetworkConnection(context)) {
				networkClassName = Network.getNetworkClass(context);
				if(networkClassName.equals("Unknown")){
					networkClassName="Wifi";
				}
				currentDateForServerResponse = getCurrentTime();
				// Clears the previous reply, so a failed request leaves null rather than stale
				// data.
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

	// Get Token for credential mode
	private void getTokenForAuthentication(final String sEmail,
			final String sPassword) throws NoSuchAlgorithmException {
		try {
			if(Network.haveNetworkConnection(context)){
				// deviceUUID must be current before the body is built.
				deviceUDID();
				createJsonObjectForToken(sEmail, sPassword);
				Constants.payLoad = Constants.jsonObject.toString() + "|"
						+ Constants.PublicKey + "|" + Constants.PrivateKey + "|";
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append("/Member/getToken");
				Log.d("Bakery ULR", Constants.url.toString());
				Sha512StringConversion(Constants.payLoad);
				Thread th = new Thread() {
					public void run() {
						showLoading();
						try {
							Constants.response = null;
							Constants.response = Network
									.getInstance()
									.dohttpPostWithCode(Constants.url.toString(),
											Constants.jsonObject.toString(),
											Constants.payLoad);
						} catch (Exception e) {
							e.printStackTrace();
						}
						hideLoading();
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									if (Integer.parseInt(Constants.response[0]) == 200) {

										parseJsonDataForToken(Constants.response[1]);

										try {
											getSiteConfigurationForInviteMode();
										} catch (NoSuchAlgorithmException e) {
											e.printStackTrace();
										}
									} else if (Integer.parseInt(Constants.response[0]) == 400) {
										String msg = parseLastErrorMessage(Constants.response[1]);
										if (msg
												.equals("Sorry, you can't log in until you verify your email address")) {
											dialogBoxInUIthread(
													"Bakery",
													"Sorry, you can't log in until you verify your email address",
													SignIn_Rewards.this, false);
										} else if (msg.equals("PushToken")) {
											dialogBoxInUIthread("Bakery", "Push token Required",
													SignIn_Rewards.this, false);

										} else {

											dialogBoxInUIthread(
													"Bakery",
													"Invalid email address or password. Please try again",
													SignIn_Rewards.this, false);
										}
									} else {
										String m = parseMessage(Constants.response[1]);
										dialogBoxInUIthread("Bakery", m,
												SignIn_Rewards.this, false);
									}
								} catch (NullPointerException NPE) {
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
			}else{
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,false);
				NoInternetConnection();
			}
		} catch (NullPointerException NPE) {
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,false);
			NoInternetConnection();
		}
	}

	/**
	 * Builds the same body as createJsonObject, except Email and Password replace UID, Provider
	 * and AccessToken.
	 */
	private void createJsonObjectForToken(String jEmail, String jPassword) {
		Constants.jsonObject = new JSONObject();
		try {
			mDevice_model = Constants.getDeviceName();
			mOperating_system = Constants.getOsVersion();
			mApp_version = Constants.getAppVersion(context);
			Constants.jsonObject.put("Email", jEmail);
			Constants.jsonObject.put("Password", jPassword);
			Constants.jsonObject.put("ResourceUUID", deviceUUID);
			Constants.jsonObject.put("PublicKey", Constants.PublicKey);
			Constants.jsonObject.put("PushToken", pushToken);
			Constants.jsonObject.put("DeviceType", "android");
			Constants.jsonObject.put("DeviceModel", mDevice_model);
			Constants.jsonObject.put("OperatingSystem", mOperating_system);
			Constants.jsonObject.put("AppVersion", mApp_version);
			Log.d("Bakery", "Create Json Object8787");

			Log.d("Device Model   Operating System   Appversion", mDevice_model
					+ " " + mOperating_system + "  " + mApp_version);
		} catch (JSONException e) {

		}

	}

	/**
	 * When the reply lacks Token, tokenId keeps its previous value.
	 */
	private void parseJsonDataForToken(String Json) {
		try {
			JSONObject jsonObject = new JSONObject(Json);
			tokenId = jsonObject.getString("Token");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the timeout report to Constants.webUrlToPostError with an empty payload. The reply is
	 * stored in Constants.response but not acted on.
	 */
	private class postDataForErrormessage extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// try to touch the API
			String jsonData = createJsonObjectForRequestTimeOut();
			try {
				Constants.response = Network
						.getInstance()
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

		@Override
		protected void onPostExecute(String result) {

			try {
				// The parsed status is discarded, and a null reply is caught and ignored.
				Integer.parseInt(Constants.response[0]);
			} catch (NullPointerException NPE) {

			}
		}

		@Override
		protected void onPreExecute() {

			// Clears Constants.response only when online; the post in doInBackground runs either
			// way.
			if (Network.haveNetworkConnection(context)) {
				Constants.response = null;
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

}
