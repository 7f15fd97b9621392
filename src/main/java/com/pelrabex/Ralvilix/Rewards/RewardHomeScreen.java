/*
 * Drives the rewards tab of the app: it shows the cached or freshly fetched rewards balance, the
 * number of available offers and a QR code the member can spend, and links to the other tabs.
 * onCreate reads the launching intent and the "ralvilix" preferences, then FetchUI binds the views
 * and starts HitToGoogleServer tasks. Each task runs a connectivity check and then dispatches by
 * command name, typically along getMemberData, getOffersAvailable, getQRCode and generateQRCode.
 * Requests pass their URL, hashed payload and result through static fields of Constants. Responses
 * come back on worker threads and are handed to the UI thread, while fields such as
 * QRCodeFromService, tokenExpiryDate, RewardsBalance and dNow are shared across handlers and
 * written back by saveUserDetail. The card switches between its spend face and its code face
 * through a two-stage rotationY flip built from a pair of ObjectAnimators.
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
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Accounts.ShowCards;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.RalvilixUnitData;
import com.pelrabex.Utils.NFCCustomDialogBox;
import com.pelrabex.Utils.Network;
import com.pelrabex.Utils.QRCodeEncoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anonymous Runnables that showCodeSide and showSpendButton post through new Handler instances
 * run on the main looper; this annotation only silences the lint check about handler inner
 * classes.
 */
@SuppressLint("HandlerLeak")
public class RewardHomeScreen extends Activity {

	/**
	 * Represents the context of this activity.
	 */
	Context context = this;

	/**
	 * String variables used for shared preferences.
	 */
	String email, password;

	/**
	 * RalvilixUnitData instance.
	 */
	RalvilixUnitData ralvilix = new RalvilixUnitData();

	/**
	 * TextView instances used.
	 */
	TextView ralvilix_rewards_1;
	/**
	 * Receives the "Your balance: ..." text; yourAmount_TV beside it is hidden in FetchUI and is
	 * only read for log output.
	 */
	TextView yourBalance_TV;
	TextView yourAmount_TV;
	TextView lastUpdate_TV;
	TextView time_date_TV;
	TextView topUp_TV;
	TextView scanText;
	/**
	 * Static, so every instance shares one slot, which holds the view bound by the most recent
	 * FetchUI call; it shows the raw code string under the QR image.
	 */
	public static TextView scanCode;
	TextView closeBtnText;
	TextView Tab1, Tab2, Tab3, Tab4, Tab5;

	/**
	 * AccelerateInterpolator and DecelerateInterpolator instances.
	 */
	private AccelerateInterpolator accelerator = new AccelerateInterpolator();
	/**
	 * The accelerator eases the first half of every flip (0 to 90 degrees) and the decelerator the
	 * second half (-90 to 0), so the card speeds up toward edge-on and slows into place.
	 */
	private DecelerateInterpolator decelerator = new DecelerateInterpolator();

	/**
	 * Integer variables used for height, width and random.
	 */
	int height, width, random = 1234567;

	/**
	 * Button instances used.
	 */
	Button spendNowBtn, topUpBtn, offeravailable, barCodeBG;

	/**
	 * Variables for Tokens, UI and server.
	 */
	String Token_S, UID_S, Provicer_S, AutoTopupAmount, currentDateForServerResponse, tokenExpiryDate, dob;

	/**
	 * Relative layout object.
	 */
	RelativeLayout flipView;

	/**
	 * Variables to hold the values for different Providers.
	 */
	String MemberId_S, QRCodeFromService;

	/**
	 * ImageView object.
	 */
	ImageView barCode,usingNfcImageView,homeTab,rewardTab,menuTab,shopTab,accountTab;
	TextView usingNfcTextView;
	
	/**
	 * Variable holds the memberId.
	 */
	String memberId;

	/**
	 * Variables used to hold the amount.
	 */
	String RewardsBalance, mtempBalance;

	/**
	 * String variable used to hold the date values.
	 */
	String ExpiryDate, LastVisiteddate = "2012-10-28 10:48:24", from;

	/**
	 * Intent variable.
	 */
	Intent getValue_1;

	/**
	 * String array instance.
	 */
	String[] SplitString;

	/**
	 * Date object used.
	 */
	Date dNow, dWithFiveMinutesNow;

	/**
	 * long variable used to hold the current System date and the stored date.
	 */
	Long DTime, DCurrentTime;

	/**
	 * Integer var used as a counter.
	 */
	int counter;

	/**
	 * Integer variable
	 */
	int tempBalance;

	/**
	 * double variable
	 */
	double balanceInPounds;

	/**
	 * String to hold the QR code values.
	 */
	String QRToken, generatedToken;

	/**
	 * Error message.
	 */
	String errorMessage;

	/**
	 * String object to return the responseTime.
	 */
	String responseTime;

	/**
	 * Holds the activity name passed to the NFC dialog.
	 */
	String activityName;

	/**
	 * String object to hold the network class ex:2G/3G etc..
	 */
	String networkClassName;

	/**
	 * String object to get device UDID.
	 */
	String deviceUUID;

	/**
	 * Used in debugging.
	 */
	private static final String TAG = "EESNFCPlaygroundRewardsScreen";

	/**
	 * Returns the instance
	 */
	private static RewardHomeScreen mRewardHomeScreen;


	/**
	 * Progress dialog shown while loading.
	 */
	private ProgressDialog pDialogTh;

	/**
	 * Typefaces used
	 */
	Typeface roboto_bold, roboto_regular;

	/**
	 * boolean variable. 
	 */
	boolean genCodeValue;
	
	/**
	 * Intent variable that was used to catch the updated MemberId
	 */
	Intent fromFb,fromTwitter,fromGoogle,frompayPal,fromAccount;
	
	/**
	 * Flag variable check whether screen has been redirected from rewardsScreen
	 */
	boolean fromRewrdScreen = false;
	
	/**
	 * Activity instance.
	 */
	Activity activity = this;
	
	/**
	 * getSharedPrefrences must run before the provider branch below, so that extras from a fresh
	 * sign-in overwrite the member id and token just loaded from storage; loadFonts must run after
	 * FetchUI because it styles views that FetchUI looks up.
	 */
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; the platform rejects it once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(0);
		setContentView(R.layout.rewardhomescreen);
		// Keeps the display on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Logs the page view to Flurry; the timed copy of the event is ended in onStop.
		getFlurryEvents();
		
		//fetches the value from HomeController screen
		Intent getValue = getIntent();
		// getIntent returns the same Intent object each time, so fromAccount and the four provider
		// fields below are one intent under different names; fromAccount is checked later for a
		// "from" value of "Account".
		fromAccount = getIntent();

		//fetches the SharedPreferences
		getSharedPrefrences();

		//fetches the Screen dimenssion
		getScreenDimenssion();

		// The chain below tests the single "from" extra against each provider name in turn; the
		// first match copies that intent's member id and token into both memberId/MemberId_S and
		// Token_S/generatedToken, and these values reach storage at the next saveUserDetail. When
		// nothing matches, the values from preferences stay in place.
		fromFb = getIntent();
		fromTwitter = getIntent();
		fromGoogle = getIntent();
		frompayPal = getIntent();
		
		// Only the side effect is used here: the computed id is kept in deviceUUID and the
		// returned string is dropped.
		deviceUDID();

		// Only the "FB" branch reads the "DoB" extra; on every other path dob stays null, and
		// saveUserDetail writes it under "DummyDob" in either case.
		if (fromFb.getStringExtra("from").equals("FB")) {
			MemberId_S = fromFb.getStringExtra("MemberId");
			memberId = fromFb.getStringExtra("MemberId");
			Token_S = fromFb.getStringExtra("TokenValue");
			generatedToken = fromFb.getStringExtra("TokenValue");
			dob = fromFb.getStringExtra("DoB");

		}

		else if (fromGoogle.getStringExtra("from").equals("Google")) {
			MemberId_S = fromGoogle.getStringExtra("MemberId");
			memberId = fromGoogle.getStringExtra("MemberId");
			Token_S = fromGoogle.getStringExtra("TokenValue");
			generatedToken = fromGoogle.getStringExtra("TokenValue");
		}

		else if (fromTwitter.getStringExtra("from").equals("Twitter")) {
			MemberId_S = fromTwitter.getStringExtra("MemberId");
			memberId = fromTwitter.getStringExtra("MemberId");
			Token_S = fromTwitter.getStringExtra("TokenValue");
			generatedToken = fromTwitter.getStringExtra("TokenValue");
		}
		else if(frompayPal.getStringExtra("from").equals("paypal")){
			
			MemberId_S = frompayPal.getStringExtra("MemberId");
			memberId = frompayPal.getStringExtra("MemberId");
			Token_S = frompayPal.getStringExtra("TokenValue");
			generatedToken = frompayPal.getStringExtra("TokenValue");
		}
		// Defaults to false when the extra is absent; checkIfClicked uses it to choose between
		// flipping straight to the stored code and showing the spend face.
		genCodeValue = getValue.getBooleanExtra("fromQR",false);
		setUpTabBar();
		
		//fetches clickable objects 
		try {
			// Any exception thrown by FetchUI or by the setup it chains (checkIfClicked,
			// loadQRFromService) is printed and swallowed, so onCreate still returns even if setup
			// stops partway.
			FetchUI();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Also reloads both typefaces that loadTabFonts created a moment earlier.
		loadFonts();
	}

	/**
	 * Fetches SharedPreferences
	 */
	private void getSharedPrefrences() {
		// Missing string keys come back as "" and the timestamp as 0; the rest of the class reads
		// "" as never stored and DTime == 0 as never fetched.
		SharedPreferences settings = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
		email = settings.getString("email", "");
		password = settings.getString("pass", "");
		from = settings.getString("from", "");
		UID_S = settings.getString("UID", "");
		Provicer_S = settings.getString("Provider", "");
		memberId = settings.getString("MemberId", "");
		LastVisiteddate = settings.getString("LastVisited", "");
		ExpiryDate = settings.getString("ExpiryDate", "");
		// Token_S and generatedToken are both filled from the same "TokenValue" key;
		// generatedToken is the one sent in every request.
		Token_S = settings.getString("TokenValue", "");
		generatedToken = settings.getString("TokenValue", "");
		
		// The last code returned by the generateCode endpoint, together with its expiry string
		// below; either may have been cleared to "" after the code was shown.
		QRCodeFromService = settings.getString("QRCODE", "");
		tokenExpiryDate = settings.getString("QrTokenExpiryDate", "");
		RewardsBalance = settings.getString("RewardsBalance", "");
		// Millisecond time that saveUserDetail took from dNow; FetchUI and checkIfNotExpire
		// compare it with the current time against a 300000 ms (five-minute) window.
		DTime = settings.getLong("CurrentSystemDate", 0);
	}

	/**
	 * Requests a new QRCode when none is stored or the stored one has expired,
	 * otherwise shows the stored one.
	 */
	private void getQRCode() {
		// An empty expiry means no code is held, so a connectivity check is started with command
		// "getQRCode", which leads to generateQRCode. When an expiry is stored but the code string
		// is empty, neither branch runs and nothing is requested.
		if (tokenExpiryDate.equals("")) {
			try {
				new HitToGoogleServer().execute("getQRCode");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (!tokenExpiryDate.equals("") && !QRCodeFromService.equals("")) {
			Calendar c = Calendar.getInstance();
			String pattern = "dd-MM-yyyy HH:mm:ss";
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			// Formatting the current time and parsing it back with the same pattern drops the
			// milliseconds, so the expiry comparison below works at whole-second precision.
			String mCurrentDate = dateFormat.format(c.getTime());
			try {
				// The stored expiry is parsed in year-month-day order and then rewritten into the
				// field in day-month-year order; the rewritten form stays in memory until the next
				// saveUserDetail.
				Date tokenDate = serverFormat.parse(tokenExpiryDate);
				tokenExpiryDate = displayFormat.format(tokenDate);
				Date currentDate = dateFormat.parse(mCurrentDate);
				
				// token has expired -- request a new one.
				if (tokenDate.compareTo(currentDate) <= 0) {
					try {
						new HitToGoogleServer().execute("getQRCode");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// The stored code is still valid; spendNowAnimationForAccount draws its image
					// and flips only when the screen was opened with "from" set to "Account".
					spendNowAnimationForAccount();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the stored QRCode when it is still valid, otherwise requests a new one.
	 */
	private void showQRCodeToSpend() {
		// Called from the spend button after preferences have been reloaded. A valid stored code
		// is shown directly. A missing or expired code is replaced through command
		// "generateQRCode_1", whose handler in generateQRCodeToSpend draws the new code and flips
		// the card.
		if (!tokenExpiryDate.equals("") && !QRCodeFromService.equals("")) {
			Calendar c = Calendar.getInstance();
			String pattern = "dd-MM-yyyy HH:mm:ss";
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			String mCurrentDate = dateFormat.format(c.getTime());
			try {
				Date tokenDate = serverFormat.parse(tokenExpiryDate);
				tokenExpiryDate = displayFormat.format(tokenDate);
				Date currentDate = dateFormat.parse(mCurrentDate);
				
				// token has expired -- request a new one.
				if (tokenDate.compareTo(currentDate) <= 0) {
					try {
						// Expired: the replacement code is drawn and flipped to by
						// generateQRCodeToSpend once the response arrives.
						new HitToGoogleServer().execute("generateQRCode_1");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (fromAccount.getStringExtra("from").equals("Account")) {
					spendNowAnimationForAccount();
				}
				else if (!QRCodeFromService.equals("") && !tokenExpiryDate.equals("")) {
					// Two-stage flip: the card turns from 0 to 90 degrees in 500 ms, and at
					// edge-on the listener hides the button, starts the -90 to 0 half and swaps to
					// the code face. The face change therefore happens while the card is
					// invisible, and the whole turn takes about 1000 ms.
					ObjectAnimator visToInvis = ObjectAnimator.ofFloat(flipView, "rotationY",0f, 90f);
					visToInvis.setDuration(500);
					visToInvis.setInterpolator(accelerator);
					final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(flipView, "rotationY",-90f, 0f);
					invisToVis.setDuration(500);
					invisToVis.setInterpolator(decelerator);
					visToInvis.addListener(new AnimatorListenerAdapter() {
						public void onAnimationEnd(Animator anim) {
							spendNowBtn.setVisibility(View.INVISIBLE);
							invisToVis.start();
							showCodeSide();
						}
					});
					visToInvis.start();
					
					// The shown code and its expiry are cleared and saved right away, so the next
					// press of the spend button finds nothing stored and asks the server for a
					// fresh code.
					QRCodeFromService = "";
					tokenExpiryDate = "";
					saveUserDetail();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				new HitToGoogleServer().execute("generateQRCode_1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handly Flurry events 
	 */
	private void getFlurryEvents(){
		// Flurry gets the event twice: once as a plain event and once as a timed event (third
		// argument true), which onStop ends with endTimedEvent.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Rewards");
		FlurryAgent.logEvent("View Page", parameters);
		FlurryAgent.logEvent("View Page", parameters, true);
	}
	
	/**
	 * Same two-event pattern, and it records the no-internet message shown to the user; this is
	 * called wherever a no-network dialog appears.
	 */
	private void NoInternetConnection(){
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Rewards");
		parameters.put("Internet not available", Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", parameters);
		FlurryAgent.logEvent("No Internet Connection", parameters, true);
	}
	
	/**
	 * Called when a response comes back null; it records the timeout message alongside the page
	 * title.
	 */
	private void lowInternetConnection()
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Rewards");
		parameters.put("Low Internet coverage", Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", parameters);
		FlurryAgent.logEvent("Low Internet Connection", parameters, true);
	}

	/**
	 * Starts the Flurry session.
	 */
   @Override
    protected void onStart() {
        super.onStart();
        // Opens the Flurry session that the logEvent calls in this class report into; onStop
        // closes it.
        FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the three timed events that the logEvent calls with the true flag may have started,
        // before the session itself is closed.
        FlurryAgent.endTimedEvent("View Page");
        FlurryAgent.endTimedEvent("No Internet Connection");
        FlurryAgent.endTimedEvent("Low Internet Connection");
        FlurryAgent.onEndSession(this);
    }
	
 /**
  * Based on the value from HomeController Screen -- launches type of QRCode
  * @throws Exception
  */
	private void checkIfClicked() throws Exception {

		// based on the value from HomeScreen activity -- launches type of QRCode.
		if(genCodeValue)
		{
			// loads new QRCode.
			loadQRCOde(memberId);
		}
		else
		{
			// shows the spend button.
			showSpendButton();
		}
	}
	
	/**
	 * Marks the rewards tab as selected (selected drawable and a white label) and the other four
	 * as unselected (gray), then wires the four navigation handlers.
	 */
	private void setUpTabBar() {
		homeTab = (ImageView)findViewById(R.id.home_Tab);
		homeTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.homeunselected_tab));
		rewardTab = (ImageView)findViewById(R.id.reward_Tab);
		rewardTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rewardselected_tab));
		menuTab = (ImageView)findViewById(R.id.menu_Tab);
		menuTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.menuunselected_tab));
		shopTab = (ImageView)findViewById(R.id.shop_Tab);
		shopTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.shopunselected_tab));
		accountTab = (ImageView)findViewById(R.id.account_Tab);
		accountTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.accountunselected_tab));
		
		Tab1 = (TextView)findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView)findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView)findViewById(R.id.menu_tab_Tv);
		Tab4 = (TextView)findViewById(R.id.shops_tab_Tv);
		Tab5 = (TextView)findViewById(R.id.accout_tab_Tv);
		
		loadTabFonts();
		setTabTextColor();
		gotoHome();
		gotoMenu();
		gotoShop();
		gotoAccont();
		
		Constants.getScreenDimenssion(activity);
		// Constants.width is filled by the call just above. Only a width of exactly 1080 hides the
		// labels: a 1080-pixel-wide screen shows icons only, while 720 or 1440 keep the text.
		if(Constants.width==1080)
		{
			hideTabLabels();
		}
	}
	
	private void hideTabLabels(){
		Tab1.setVisibility(View.GONE);
		Tab2.setVisibility(View.GONE);
		Tab3.setVisibility(View.GONE);
		Tab4.setVisibility(View.GONE);
		Tab5.setVisibility(View.GONE);
	}

	/**
	 * Only the bold face is applied to the tab labels; the regular face is created here as well.
	 */
	private void loadTabFonts() {
		roboto_bold = Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");
		// Typefaces used in this screen
		Tab1.setTypeface(roboto_bold);
		Tab2.setTypeface(roboto_bold);
		Tab3.setTypeface(roboto_bold);
		Tab4.setTypeface(roboto_bold);
		Tab5.setTypeface(roboto_bold);
	}

	private void setTabTextColor() {
		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.white));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.text_gray));
	}

	/**
	 * This method fetches the clickable objects in RewardsHomeScreen.
	 */
	private void FetchUI() throws Exception {

		 // The views bound here must exist before loadFonts, the click wiring and
		 // determineCapabilities run, since each of these dereferences them.
		 spendNowBtn = (Button) findViewById(R.id.spendNow);

		//fetches labels from XML hierarchy
		yourBalance_TV = (TextView) findViewById(R.id.balanceTV);
		yourAmount_TV = (TextView) findViewById(R.id.balance_amount);
		lastUpdate_TV = (TextView) findViewById(R.id.latestUpdateTxt);
		time_date_TV = (TextView) findViewById(R.id.date_timeTv);
		topUp_TV = (TextView) findViewById(R.id.autotopUp);
		topUpBtn = (Button) findViewById(R.id.topUpBtn);

		offeravailable = (Button) findViewById(R.id.offeravailable);
		barCodeBG = (Button) findViewById(R.id.ScanCodeBG);

		scanText = (TextView) findViewById(R.id.scanText);
		barCode = (ImageView) findViewById(R.id.barCode);
		scanCode = (TextView) findViewById(R.id.scanCode);

		closeBtnText = (TextView) findViewById(R.id.closeBtnText);

		ralvilix_rewards_1 = (TextView) findViewById(R.id.ralvilix_rewards_1);
		offeravailable = (Button) findViewById(R.id.offeravailable);

		flipView = (RelativeLayout) findViewById(R.id.flipView);

		usingNfcImageView = (ImageView) findViewById(R.id.usingNfcImageView);

		usingNfcTextView = (TextView) findViewById(R.id.usingNfcTextView);
    
		// Intialize the vibrator
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		// Every payload and JSON body built later reads Constants.PublicKey and
		// Constants.PrivateKey, so these strings must be built from their byte arrays, with the
		// platform default charset, before any request starts.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		
		// get private key from where it was stored.
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		
		Log.d("Current Balance",yourAmount_TV.getText().toString());
		// The balance views stay hidden until a value is known, whether from the cache just below
		// or from parseMemberData.
		yourBalance_TV.setVisibility(View.GONE);
		yourAmount_TV.setVisibility(View.GONE);
		topUp_TV.setVisibility(View.GONE);
		
		// A cached balance is shown at once, already formatted in pounds, for example "12.50"
		// gives "Your balance: £12.50". With no cache, a connectivity check runs and then
		// getMemberData.
		if (!RewardsBalance.equals("")) { 
			Log.d("Current Balance_1",yourAmount_TV.getText().toString());
			yourBalance_TV.setVisibility(View.VISIBLE);
			topUp_TV.setVisibility(View.VISIBLE);
			yourBalance_TV.setText("Your balance: "+ '\u00a3' +""	+ RewardsBalance);
			topUp_TV.setText("(This may take up to 5 minutes to update)");
		}
		else
		{
			new HitToGoogleServer().execute("getMemberData");
		}
		
		// With a stored fetch time, the elapsed time picks the refresh. At 10 minutes, 600000 ms
		// is at least 300000, so member data is fetched again; at 4 minutes, 240000 ms is below
		// it, so only offers are fetched. An empty cached balance together with a stored time
		// starts a task here and one above.
		if (DTime != 0) {
			dNow = new Date(System.currentTimeMillis());
			DCurrentTime = dNow.getTime();
			if ((DCurrentTime - DTime) >= 300000) {
				new HitToGoogleServer().execute("getMemberData");
			}
			else {
				new HitToGoogleServer().execute("getOffersAvailable");
			}
		}
		
		// fetches the activity name.
		activityName = Constants.getForegroundActivityName(context);
		
		//get the boolean value whether the App is launched from RewardsScreen or not.
		Constants.isNFCFromRewardScreen = getSharedPreferences("ralvilix", Context.MODE_PRIVATE).getBoolean("isNFCFromRewardScreen", true);
		
		// try to determine if NFC is available, supported and enabled on device
		determineCapabilities();
    
		// Runs after the views, keys and NFC state are set up: it picks the initial card face,
		// then the offers, spend and top-up clicks are wired.
		checkIfClicked();
		offersAvailable();
		// Only registers the spend button listener; no code is loaded at this point.
		loadQRFromService();
		topUpClick();
	}


	private void loadQRFromService() throws Exception {
			// The spend button reads preferences again when pressed, so it sees codes saved by
			// background responses after this registration.
			spendNowClick();
	}

	private void topUpClick() {
		// ShowCards is opened with "RewardsTopUp" set to true. This activity is not finished, so
		// Back returns to the rewards screen.
		topUpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fromRewrdScreen = true;
				Intent intent = new Intent(getApplicationContext(),ShowCards.class);
				intent.putExtra("RewardsTopUp",fromRewrdScreen);
				startActivity(intent);
			}
		});
	}

	/**
	 * Flips the card and loads the stored QRCode.
	 * @param MemberId
	 * @throws Exception
	 */
	private void loadQRCOde(String MemberId) throws Exception {
		// showSpendButton schedules the spend face for 100 ms from now, before the 500 ms first
		// half of the flip ends. The listener then hides the button and calls showCodeSide, so the
		// card settles on the code face.
		showSpendButton();
		ObjectAnimator visToInvis = ObjectAnimator.ofFloat(flipView, "rotationY",0f, 90f);
		visToInvis.setDuration(500);
		visToInvis.setInterpolator(accelerator);
		final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(flipView, "rotationY",-90f, 0f);
		invisToVis.setDuration(500);
		invisToVis.setInterpolator(decelerator);
		visToInvis.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator anim) {
				spendNowBtn.setVisibility(View.INVISIBLE);
				invisToVis.start();
				showCodeSide();
			}
		});
		visToInvis.start();
		// The image is drawn from whatever code string is currently stored, either from
		// preferences or from a previous response.
		loadQRIMAge(QRCodeFromService);
		// Wires the close label so it flips the card back and requests a replacement code.
		CloseButtonClick();
	}

	/**
	 * Load the Typefaces used
	 * 
	 */
	private void loadFonts() {

		// Must run after FetchUI, since each view styled below is null until FetchUI has looked it
		// up.
		roboto_bold = Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");

		// Typefaces used in this screen
		spendNowBtn.setTypeface(roboto_bold);
		ralvilix_rewards_1.setTypeface(roboto_bold);
		yourBalance_TV.setTypeface(roboto_bold);
		yourAmount_TV.setTypeface(roboto_bold);
		lastUpdate_TV.setTypeface(roboto_regular);
		time_date_TV.setTypeface(roboto_regular);
		topUp_TV.setTypeface(roboto_regular);
		topUpBtn.setTypeface(roboto_regular);
		offeravailable.setTypeface(roboto_regular);
		scanText.setTypeface(roboto_regular);
		scanCode.setTypeface(roboto_bold);
		closeBtnText.setTypeface(roboto_regular);
	}

	/**
	 * This method helps in performing the Flip animation on Top of QR Code.
	 * @throws Exception 
	 */
	private void spendNowClick() throws Exception {

		// Each press reloads every field from preferences, which picks up codes stored by
		// background responses, and draws the stored code before showQRCodeToSpend decides whether
		// to flip to it or fetch a new one.
		spendNowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//fetches the SharedPreferences
				getSharedPrefrences();
				loadQRIMAge(QRCodeFromService);
				showQRCodeToSpend();
			}
		});
	}

	/**
	 * Changes the background image of the QRCode Button.
	 */
	private void showCodeSide() {
		// The button becomes an unclickable backdrop holding the QR artwork, so a second tap
		// cannot restart the flow while the code is shown.
		spendNowBtn.setVisibility(View.VISIBLE);
		spendNowBtn.setClickable(false);
		spendNowBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.qr_code_image));
		spendNowBtn.setText("");
		Handler handler = new Handler();
		// With a zero delay the code views appear on the next pass of the main loop, after the
		// animation callback that called this method has returned.
		handler.postDelayed(new Runnable() {
			public void run() {
				scanText.setVisibility(View.VISIBLE);
				barCode.setVisibility(View.VISIBLE);
				scanCode.setVisibility(View.VISIBLE);
				closeBtnText.setVisibility(View.VISIBLE);
			}
		},0);
	}

	/**
	 * Handles the click on close Button
	 */
	private void CloseButtonClick() {
		// Flips back to the spend face and, when a network is available, asks for a new code in
		// the background. That code is stored for the next spend press and not shown now. Without
		// a network, nothing is requested and no message appears.
		closeBtnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ObjectAnimator visToInvis = ObjectAnimator.ofFloat(flipView, "rotationY", 0f, 90f);
				visToInvis.setDuration(500);
				visToInvis.setInterpolator(accelerator);
				final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(flipView,"rotationY", -90f, 0f);
				invisToVis.setDuration(500);
				invisToVis.setInterpolator(decelerator);
				visToInvis.addListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator anim) {
						spendNowBtn.setVisibility(View.INVISIBLE);
						// showSpendButton calls CloseButtonClick again, which replaces this
						// listener with an equivalent one.
						showSpendButton();
						invisToVis.start();
					}
				});
				visToInvis.start();
				if (Network.haveNetworkConnection(context)) 
				{
					try 
					{
						generateQRCode(memberId);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Changes the QRCode back to the default QRCODE Image
	 */
	private void showSpendButton()
	{
		// The code views are hidden at once, but the spend face is restored only after 100 ms;
		// loadQRCOde depends on this delay being shorter than the 500 ms first half of the flip.
		scanText.setVisibility(View.INVISIBLE);
		barCode.setVisibility(View.INVISIBLE);
		scanCode.setVisibility(View.INVISIBLE);
		closeBtnText.setVisibility(View.INVISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				spendNowBtn.setVisibility(View.VISIBLE);
				spendNowBtn.setClickable(true);
				spendNowBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.spend_button));
				spendNowBtn.setText(getResources().getText(R.string.spen_now));
			}
		}, 100);
		// setOnClickListener replaces any earlier listener, so calling this repeatedly leaves a
		// single close handler.
		CloseButtonClick();
	}
	
	/**
	 * This will be used to loadQR Code IMAGE
	 * @param QRString
	 */
	private void loadQRIMAge(String QRString) {
		// The text under the image is updated before encoding, so if encoding throws
		// WriterException the text shows the new string while the ImageView keeps its previous
		// bitmap.
		scanCode.setText(QRString);
		// Side length in pixels passed to QRCodeEncoder for the bitmap.
		int qrCodeDimention = 500;
		QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(QRString,
				null,
				"TEXT_TYPE",
				BarcodeFormat.QR_CODE.toString(),
				qrCodeDimention);
		try {
			Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
			barCode.setImageBitmap(bitmap);
		} 
		catch (WriterException e) 
		{
			e.printStackTrace();
		}
	}

	private void gotoHome() {
		// Each tab handler starts its screen and finishes this one, so switching tabs does not
		// pile rewards screens onto the back stack.
		homeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), HomeController.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private void gotoMenu() {
		menuTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), Ralvilix_Menu_Activity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private void gotoShop() {
		shopTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),ShopHomeScreen.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, if the shop screen is already in the task, the
				// activities above it are closed instead of a new copy being stacked; the home and
				// menu tabs do not set this flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	private void gotoAccont() {
		accountTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),HomeScreenAccounts.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * Starts the Offers Available ListActivity
	 */
	private void offersAvailable() {
		offeravailable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The rewards screen finishes when the offers list opens, so returning from that
				// list does not come back here via Back.
				Intent intent = new Intent(getApplicationContext(),OffersAvailable.class);
				startActivity(intent);
				finish();
			}
		});
	}


	/**
	 * This method helps in grabbing the details like PublicKey,PrivateKey, MemberId and Token and it performs a HTTPPost operation.
	 * @param Id
	 * @throws Exception
	 */
	private void generateQRCode(String Id) throws Exception
	{
		// Builds Constants.jsonObject (PublicKey and Token), assembles a payload from the JSON,
		// both keys and the token, hashes it with SHA-512, and POSTs the JSON with the digest to
		// /Member/me/generateCode on a worker thread. The result is handled on the UI thread,
		// where a 200 stores the code without flipping the card.
		try 
		{
			// check Network availablity, if available perform below mentioned operation, else alert a dialog box.
			if (Network.haveNetworkConnection(context)) 
			{

				// Cleared first so that a failed request leaves null; the status parse then throws
				// NullPointerException, and the handler turns that into the timeout dialog.
				Constants.response = null;
				createJsonObject(Id);
				
				// Sha512StringConversion below overwrites Constants.payLoad with its digest, so
				// only the 128-character hex hash of this concatenation reaches
				// dohttpPostWithCode.
				Constants.payLoad = Constants.jsonObject.toString() + "|"+ Constants.PublicKey + "|" + Constants.PrivateKey + "|"+ generatedToken;
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append("/Member/me/generateCode");
					Sha512StringConversion(Constants.payLoad);
					// The network call must stay off the main thread, and every view update
					// happens inside runOnUiThread.
					Thread th = new Thread() {
						@Override
						public void run() {
							try 
							{
								// The response is read as a status string at [0] and a body at
								// [1]; an exception is only printed and leaves the response null.
								Constants.response = Network.getInstance().dohttpPostWithCode(Constants.url.toString(), Constants.jsonObject.toString(),Constants.payLoad);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try 
									{
		    							// Status 200 parses the token and expiry, which
		    							// getQRCodeToken already saves and draws, and saves once
		    							// more. Status codes other than 200, 400 and 401 cause no
		    							// visible reaction.
		    							if (Integer.parseInt(Constants.response[0]) == 200) {
		    								getQRCodeToken(Constants.response[1]);
											saveUserDetail();
		    							} 
	    								else if (Integer.parseInt(Constants.response[0]) == 400) 
	    								{
	    									dialogBoxInUIthread("Ralvilix","Cannot create code for user that is not in EE.",context,false);
	    								} 
	    								else if (Integer.parseInt(Constants.response[0]) == 401) 
	    								{
	    									// 401 logs the user out: stored login and cache values
	    									// are blanked, social sessions are cleared, and the
	    									// app returns to HomeController while this screen
	    									// finishes.
	    									clearSharedPreferences();
	    									Intent intent = new Intent(getApplicationContext(),HomeController.class);
	    									startActivity(intent);
	    									finish();
	    								}
    								
									} 
									catch (NullPointerException NP) 
									{
											// Reached when the response is null, meaning the
											// request threw or returned nothing: the timeout
											// dialog is shown and a low-connection event is
											// logged.
											Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError,context,true);
											lowInternetConnection();
									}
								}
							});
						}
					};th.start();
			} 
			else 
			{
					// Without a network, the dialog appears here on the calling thread, which is
					// the UI thread for both callers.
					dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,context,false);
					NoInternetConnection();
			}
		} 
		catch (NullPointerException NP)
		{
			dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,context,false);
			NoInternetConnection();
		}

	}

	
	/**
	 * This method helps in grabbing the details like PublicKey,PrivateKey, MemberId and Token and it performs a HTTPPost operation.
	 * @param Id
	 * @throws Exception
	 */
	private void generateQRCodeToSpend(String Id) throws Exception
	{
		// Same request as generateQRCode, but a 200 here also flips the card to the new code and
		// then clears it from storage so it is shown only once. When there is no network, this
		// method shows the timeout dialog, not the no-internet message.
		try 
		{
			// check Network availablity, if available perform below mentioned operation, else alert a dialog box.
			if (Network.haveNetworkConnection(context)) 
			{

				Constants.response = null;
				createJsonObject(Id);
				Constants.payLoad = Constants.jsonObject.toString() + "|"+ Constants.PublicKey + "|" + Constants.PrivateKey + "|"+ generatedToken;
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append("/Member/me/generateCode");
					Sha512StringConversion(Constants.payLoad);
					Thread th = new Thread() {
						@Override
						public void run() {
							try 
							{
								Constants.response = Network.getInstance().dohttpPostWithCode(Constants.url.toString(), Constants.jsonObject.toString(),Constants.payLoad);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try 
									{
		    							if (Integer.parseInt(Constants.response[0]) == 200) {
		    								getQRCodeToken(Constants.response[1]);
		    								// getQRCodeToken has already drawn this code, and
		    								// drawing it again leaves the same image in place
		    								// before the flip starts.
		    								loadQRIMAge(QRCodeFromService);
		    								
		    								ObjectAnimator visToInvis = ObjectAnimator.ofFloat(flipView, "rotationY",0f, 90f);
		    								visToInvis.setDuration(500);
		    								visToInvis.setInterpolator(accelerator);
		    								final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(flipView, "rotationY",-90f, 0f);
		    								invisToVis.setDuration(500);
		    								invisToVis.setInterpolator(decelerator);
		    								visToInvis.addListener(new AnimatorListenerAdapter() {
		    									public void onAnimationEnd(Animator anim) {
		    										spendNowBtn.setVisibility(View.INVISIBLE);
		    										invisToVis.start();
		    										showCodeSide();
		    									}
		    								});
		    								visToInvis.start();
		    								
		    								// Clearing after the flip has started means the next
		    								// spend press finds nothing stored and requests a new
		    								// code.
		    								QRCodeFromService ="";
		    								tokenExpiryDate="";
		    								saveUserDetail();
		    							} 
	    								else if (Integer.parseInt(Constants.response[0]) == 400) 
	    								{
	    									dialogBoxInUIthread("Ralvilix","Cannot create code for user that is not in EE.",context,false);
	    								} 
	    								else if (Integer.parseInt(Constants.response[0]) == 401) 
	    								{
	    									clearSharedPreferences();
	    									Intent intent = new Intent(getApplicationContext(),HomeController.class);
	    									startActivity(intent);
	    									finish();
	    								}
    								
									} 
									catch (NullPointerException NP) 
									{
											Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError,context,true);
											lowInternetConnection();
									}
								}
							});
						}
					};th.start();
			} 
			else 
			{
				// Logs a low-connection event rather than a no-internet one.
				Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError,context,true);
				lowInternetConnection();
			}
		} 
		catch (NullPointerException NP)
		{
			Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError,context,true);
			lowInternetConnection();
		}

	}
	
	private void spendNowAnimationForAccount(){
		// The image is always redrawn from the stored code, but the card flips only when the
		// "from" extra equals "Account"; otherwise the new image sits behind the spend face until
		// a flip.
		loadQRIMAge(QRCodeFromService);
		if(fromAccount.getStringExtra("from").equals("Account")){
			
			ObjectAnimator visToInvis = ObjectAnimator.ofFloat(flipView, "rotationY",0f, 90f);
			visToInvis.setDuration(500);
			visToInvis.setInterpolator(accelerator);
			final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(flipView, "rotationY",-90f, 0f);
			invisToVis.setDuration(500);
			invisToVis.setInterpolator(decelerator);
			visToInvis.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator anim) {
					spendNowBtn.setVisibility(View.INVISIBLE);
					invisToVis.start();
					showCodeSide();
				}
			});
			visToInvis.start();
		}
	}

	/**
	 * This method helps in creating a JSON string which app(Client) pass it to the server for processing the request.
	 * @param Id
	 */
	private void createJsonObject(String Id) 
	{
		// Writes into the static Constants.jsonObject, which the caller then reads both as the
		// POST body and as the first part of the hashed payload. The object holds just the
		// PublicKey and Token keys.
		Constants.jsonObject = new JSONObject();
		try {
			Constants.jsonObject.put("PublicKey", Constants.PublicKey);
			Constants.jsonObject.put("Token", generatedToken);
		} 
		catch (JSONException JE) 
		{
			JE.printStackTrace();
		}
	}

	/**
	 * This method helps in grabbing the generated QR Code and load that in UI.
	 * @param Json
	 */
	private void getQRCodeToken(String Json) {
		
		// Cleared first, so if the body is not valid JSON or lacks "Token", the code stays empty
		// while the old expiry remains. If "Token" parses but "Expires" is missing, the new code
		// exists only in memory because the exception comes before saveUserDetail.
		QRCodeFromService = "";
		try 
		{
			JSONObject jsonObject = new JSONObject(Json);
			
			// fetches QRCode token.
			QRCodeFromService = jsonObject.getString("Token");
			
			tokenExpiryDate = jsonObject.getString("Expires");
			
			saveUserDetail();
			
			loadQRIMAge(QRCodeFromService);
		} 
		catch (JSONException JE) 
		{
			JE.printStackTrace();
		}
	}

	/**
	 * Method used to show Alertdialog, which has been called from runonuithread.
	 * @param title
	 * @param msg
	 * @param context
	 * @param completed
	 */
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(String title, String msg, Context context,
			boolean completed) {

		AlertDialog.Builder alertbox;

		try 
		{
			// The themed Builder constructor needs API 11. On older platforms the call fails with
			// NoSuchMethodError, which is caught so the plain constructor can be used.
			alertbox = new AlertDialog.Builder(context,	android.R.style.Theme_DeviceDefault_Dialog);
		} 
		catch (java.lang.NoSuchMethodError e) 
		{
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}

		alertbox.setTitle(title);
		alertbox.setMessage(msg);
		// The OK handler does nothing, so pressing it simply dismisses the dialog.
		alertbox.setNeutralButton("OK",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.show();

	}

	/**
	 * This method helps in handling the runonUithread to hideLoading.
	 */
	private void hideLoading() {
		// Goes through runOnUiThread so background threads and AsyncTask callbacks can both call
		// it; it cancels only the dialog currently held in pDialogTh, and only if it is showing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try 
				{
					if (pDialogTh != null && pDialogTh.isShowing()) 
					{
						pDialogTh.cancel();
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * This method helps in handling the runonUithread to showLoading.
	 */
	private void showLoading() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Each call creates a new dialog and overwrites pDialogTh, so hideLoading can
				// reach only the latest one. ProgressDialog.show already displays it, so the
				// isShowing branch below normally does nothing, and setCancelable(false) leaves
				// hideLoading as the only way to close it.
				pDialogTh = new ProgressDialog(context);
				pDialogTh = ProgressDialog.show(context, "", "Loading...", true,true);
				pDialogTh.setCancelable(false);
				if (!pDialogTh.isShowing()) 
				{
					pDialogTh.show();
				}
			}
		});
	}

	/**
	 * This method helps in converting the string to Sha512 format.
	 * @param sha512Str
	 * @throws NoSuchAlgorithmException
	 */
	private void Sha512StringConversion(String sha512Str)
			throws NoSuchAlgorithmException {
		// The string's bytes in the default charset are hashed into a 64-byte digest, and the hex
		// text is written to Constants.payLoad instead of being returned.
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(sha512Str.getBytes());

		byte byteData[] = md.digest();

		// convert the byte to hex format
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 always gives three hex digits, and dropping the first leaves a
			// two-digit, zero-padded byte: 0x0a becomes 266, "10a", then "0a"; -1 becomes 255 +
			// 256 = 511, "1ff", then "ff". The 64 bytes therefore give 128 characters.
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}
		Constants.payLoad = sb.toString();

	}

	/**
	 * This method fetches the deive UDID.
	 * @return
	 */
	private String deviceUDID() {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// The "" prefix turns a null result into the string "null", so hashCode below never
		// receives null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The Android id's hash forms the high 64 bits of the UUID; the low 64 bits OR the device
		// id's hash, shifted left by 32, with the SIM serial's hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		deviceUUID = deviceId;
		Log.d("Device Id", deviceId);
		return deviceId;
	}

	/**
	 * This method helps in performing the operation to check the expire date of the Token and updated
	 * the balance.
	 */
	private void checkIfNotExpire()
	{

		// Fallback shown after a failed or skipped member-data fetch. With no stored fetch time
		// (DTime == 0), nothing changes. When the last save is at least five minutes old, the
		// balance shows "N/A" even if a cached value exists; for example, 600000 ms elapsed is at
		// least 300000.
		if (DTime != 0) {
			dNow = new Date(System.currentTimeMillis());
			DCurrentTime = dNow.getTime();
			if ((DCurrentTime - DTime) >= 300000) {
					yourBalance_TV.setVisibility(View.VISIBLE);
					Log.d("Current Balance_3",yourAmount_TV.getText().toString());
					topUp_TV.setVisibility(View.VISIBLE);
					yourBalance_TV.setText("Your balance:  "+ "N/A");
					topUp_TV.setText("(This may take up to 5 minutes to update)");
			}
			else 
			{
				// Within the five-minute window, the cached balance is used if one exists;
				// otherwise "N/A" is shown.
				if (!RewardsBalance.equals("")) {
					Log.d("Current Balance_4",yourAmount_TV.getText().toString());
					yourBalance_TV.setVisibility(View.VISIBLE);
					topUp_TV.setVisibility(View.VISIBLE);
					yourBalance_TV.setText("Your balance: " + '\u00a3' + ""+ RewardsBalance);
					topUp_TV.setText("(This may take up to 5 minutes to update)");
				} 
				else
				{
					Log.d("Current Balance_5",yourAmount_TV.getText().toString());
					yourBalance_TV.setVisibility(View.VISIBLE);
					topUp_TV.setVisibility(View.VISIBLE);
					yourBalance_TV.setText("Your balance:  "+ "N/A");
					topUp_TV.setText("(This may take up to 5 minutes to update)");
				}
			}
		}
		

	}
	/**
	 * This method fetches the member data (rewards balance) from the server.
	 * @throws NoSuchAlgorithmException
	 */
	private void getMemberData() throws NoSuchAlgorithmException {
		// GETs /Member/me with the public key and token in the query string and the SHA-512 digest
		// of the payload, as in the other requests. A 200 parses the balance and then chains
		// getOffersAvailable, a 401 logs the user out, and any other status falls back to
		// checkIfNotExpire.
		try {
			if (Network.haveNetworkConnection(context)) {

				Constants.response = null;

				// The query string, followed by both keys and the token, is only the input to the
				// hash below; Constants.payLoad is replaced by its digest before the request is
				// sent.
				Constants.payLoad = "PublicKey=" + Constants.PublicKey + "&Token="
										+ generatedToken + "|" + Constants.PublicKey + "|" + Constants.PrivateKey + "|"
										+ generatedToken;

				Constants.url = new StringBuilder();

				Constants.url.append(Constants.WEB_URL_PREFIX).append("/Member/me?PublicKey="+ Constants.PublicKey + "&Token="+ generatedToken);

					Sha512StringConversion(Constants.payLoad);

					Thread th = new Thread() {
						@Override
						public void run() {
							// HitToGoogleServer has already closed its loading dialog before this
							// runs, so a new one is opened here. On success it stays open through
							// the chained offers request and is closed in getOffersAvailable's
							// thread.
							showLoading();
							try {

								Constants.response = Network.getInstance().doHttpGetWithPayLoad(Constants.url.toString(),Constants.payLoad);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try 
									{
										if (Integer.parseInt(Constants.response[0]) == 200) 
										{
											// getOffersAvailable starts its own thread, and on a
											// 200 that leads on to getQRCode, completing the
											// balance, offers and code chain.
											parseMemberData(Constants.response[1]);
											try {
												getOffersAvailable();

											} catch (NoSuchAlgorithmException e) {
												e.printStackTrace();
											}
										} 
										else if(Integer.parseInt(Constants.response[0]) == 401)
										{
											hideLoading();
					    					clearSharedPreferences();
					    					Intent intent = new Intent(getApplicationContext(),HomeController.class);
											startActivity(intent);
											finish();
										}
										else
										{
											hideLoading();
											Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError,context,true);
											checkIfNotExpire();
										}
									} 
									catch (NullPointerException NP) 
									{
										hideLoading();
										Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError,context,true);
										checkIfNotExpire();
										lowInternetConnection();
									}
								}
							});

						}
					};th.start();

			} 
			else 
			{
				dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,context,false);
				NoInternetConnection();
				checkIfNotExpire();
			}
		} 
		catch (NullPointerException NP) {
			dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,context,false);
			NoInternetConnection();
			checkIfNotExpire();
		}

	}

	/**
	 * This method helps in parsing the Json String.
	 * @param Json
	 */
	private void parseMemberData(String Json) 
	{
		try 
		{
			// Both "RewardsBalance" and "AutoTopupAmount" must be present, or the JSONException is
			// printed and no display or storage change happens.
			JSONObject jsonObject = new JSONObject(Json);   
			
			// fetches the rewards balance
			RewardsBalance = jsonObject.getString("RewardsBalance");
			
			// fetches the auto topup ammount
			AutoTopupAmount = jsonObject.getString("AutoTopupAmount");

			topUp_TV.setVisibility(View.VISIBLE);
			Log.d("Current Balance_6",yourAmount_TV.getText().toString());
			yourBalance_TV.setVisibility(View.VISIBLE);

			// An exact "0" or an empty value shows and stores "0.00". Any other value goes through
			// the division below, so "0.0" also ends up as "0.00".
			if (RewardsBalance.equalsIgnoreCase("0") ||  RewardsBalance.equals("")) {
				yourBalance_TV.setText("Your balance: " + '\u00a3'+ "0.00");
				RewardsBalance = "0.00";
				topUp_TV.setText("(This may take up to 5 minutes to update)");

			} 
			else
			{
				if (!AutoTopupAmount.equalsIgnoreCase("")) {
					topUp_TV.setVisibility(View.VISIBLE);
				}
				Log.d("Current Balance_7",yourAmount_TV.getText().toString());
				yourBalance_TV.setVisibility(View.VISIBLE);
				// The server value is divided by 100 and shown with two decimals: "1250" becomes
				// 12.5, then "12.50", displayed as "Your balance: £12.50". A value that is not
				// numeric throws NumberFormatException, which the JSON catch does not handle.
				balanceInPounds = Double.parseDouble(RewardsBalance);
				balanceInPounds = balanceInPounds / 100;
				RewardsBalance = String.format("%.2f", balanceInPounds);
				yourBalance_TV.setText("Your balance: " + '\u00a3'+ "" + RewardsBalance);
				topUp_TV.setText("(This may take up to 5 minutes to update)");
			}
			// dNow marks this fetch; saveUserDetail stores it as CurrentSystemDate, and the
			// five-minute checks in FetchUI and checkIfNotExpire measure elapsed time from it.
			dNow = new Date(System.currentTimeMillis());
			saveUserDetail();
		} 
		catch (JSONException JE) 
		{
			JE.printStackTrace();
		}
	}

	/**
	 * This method helps in getting the ScreenDimenssion.
	 */
	private void getScreenDimenssion() {
		// Fills the height and width fields in pixels from the default display; the tab-label
		// check uses Constants.width, not these fields.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
	}

	/**
	 * This method helps in storing the updated values to Shared Preferences.
	 */
	private void saveUserDetail() {
		// Writes the in-memory state back to "ralvilix". dNow must be non-null when this runs; it
		// is set in FetchUI when a fetch time was stored and in parseMemberData.
		SharedPreferences readSP = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = readSP.edit();
		editor.putString("RewardsBalance", RewardsBalance);
		editor.putString("AutoTopupAmount", AutoTopupAmount);
		// LastVisited is overwritten with this fixed literal on every save, whatever was read from
		// preferences.
		LastVisiteddate = "2012-10-28 10:48:24";
		editor.putString("from", from);
		editor.putString("LastVisited", LastVisiteddate);
		editor.putString("ExpiryDate", ExpiryDate);
		editor.putString("QrTokenExpiryDate",tokenExpiryDate);
		editor.putString("DummyDob",dob);
		editor.putString("QRCODE", QRCodeFromService);
		editor.putLong("CurrentSystemDate", dNow.getTime());
		// "from" here comes from preferences, not from the intent. For social and PayPal logins,
		// an existing UID and Provider are kept; if UID is empty, they are seeded with MemberId_S
		// and Token_S.
		if (from.equalsIgnoreCase("FB") || from.equalsIgnoreCase("Google")|| from.equalsIgnoreCase("Twitter") || from.equalsIgnoreCase("paypal")) 
		{
			if (!UID_S.equals("")) 
			{
				editor.putString("UID", UID_S);
				editor.putString("Provider", Provicer_S);
			} 
			else 
			{
				editor.putString("UID", MemberId_S);
				editor.putString("Provider", Token_S);
			}
		}
		editor.putString("MemberId", memberId);
		editor.putString("TokenValue", generatedToken);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}

	/**
	 * This method helps in getting offers available for the user.
	 * @throws NoSuchAlgorithmException
	 */
	private void getOffersAvailable() throws NoSuchAlgorithmException 
	{
		// GETs /Member/{memberId}/offers with the same digest scheme as getMemberData. A 200
		// updates the offer count and then runs getQRCode, which may start another connectivity
		// check and a code request. A 401 logs the user out; other statuses are ignored.
		try 
		{
			if (Network.haveNetworkConnection(context)) 
			{
				Constants.payLoad = "PublicKey=" + Constants.PublicKey + "&Token="
										+ generatedToken + "|" + Constants.PublicKey + "|" + Constants.PrivateKey + "|"
										+ generatedToken;
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append(
						"/Member/"+ memberId + "/offers?PublicKey="+ Constants.PublicKey + "&Token="+ generatedToken);

					Sha512StringConversion(Constants.payLoad);

					Thread th = new Thread() {
					
						@Override
						public void run() {
							
							try 
							{
								Constants.response = Network.getInstance().doHttpGetWithPayLoad(Constants.url.toString(),Constants.payLoad);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Called whether or not the request succeeded, it closes the loading
							// dialog that getMemberData opened for the whole chain.
							hideLoading();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									try {
										if (Integer.parseInt(Constants.response[0]) == 200) {
											showOffersCount(Constants.response[1]);
											getQRCode();
											
										} else if(Integer.parseInt(Constants.response[0]) == 401){
											clearSharedPreferences();
											Intent intent = new Intent(getApplicationContext(),HomeController.class);
											startActivity(intent);
											finish();
										}
									} catch (NullPointerException NP) {
										dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,context,false);
										NoInternetConnection();
									}
								}

							});
						}
					};th.start();

			} else {
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,	context, false);
				NoInternetConnection();
			}
		} catch (NullPointerException NP) {
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,	context, false);
			NoInternetConnection();
		}
	}

	/**
	 * This method helps in parsing the Json String which is actually an offers available.
	 * @param Json
	 */
	private void showOffersCount(String Json)
	{
		
		// Only an "items" value that is a JSON array updates the label. An "items" object leaves
		// it unchanged, and a missing "items" throws JSONException, which is caught. The loop
		// counts array entries, so counter ends equal to the array length.
		counter = 0;
		try 
		{
			JSONObject jsonObject = new JSONObject(Json);
			
			// fetches Json object
			JSONObject jsonObject_ = jsonObject.optJSONObject("items");
			
			// "items" is expected to be an array.
			if (jsonObject_ == null) {
				// fetches Json Array Object
				JSONArray messagesJsonArray = jsonObject.getJSONArray("items");
				if (messagesJsonArray.length() != 0) {
					for (int i = 0; i < messagesJsonArray.length(); i++) {
						counter++;
					}
					
					// The counts use two strings: 1 item gives "1 " plus the singular string, 3
					// give "3 " plus rewards_available_1, and an empty array gives "0 " plus the
					// singular string.
					if (counter ==1 )
					{
						offeravailable.setText(counter+" "+getResources().getString(R.string.no_or_single_rewards_available));
					}
					else
					{
						offeravailable.setText(counter+" "+getResources().getString(R.string.rewards_available_1));
					}

				} else {
					offeravailable.setText("0 "+getResources().getString(R.string.no_or_single_rewards_available));
				}
			}
			
		} 
		catch (JSONException JE)
		{
			JE.printStackTrace();
		}
	}

	/**
	 * This method helps in clearing the SharedPreferences.
	 */
	private void clearSharedPreferences() {
		// Blanks the login, token, cached balance and QR keys, resets the fetch time to 0 and sets
		// the NFC prompt flag back to true, so the next launch refetches everything and can show
		// the NFC dialog again. Facebook and Twitter credentials are cleared afterwards.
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
		editor.putString("QRCODE","");
		editor.putString("QrTokenExpiryDate", "");
		editor.putString("QRCODE","");
		editor.putLong("CurrentSystemDate", 0);
		editor.putBoolean("isNFCFromRewardScreen", true);
		editor.commit();
		ClearFaceBookCredetials();
		clearTwitterCredentials();
	}

	/**
	 * Facebook credentials are cleared from the system.
	 */
	private void ClearFaceBookCredetials() {

		// Only an active Facebook session is closed, and its cached token is cleared with it; with
		// no active session, nothing happens.
		Session session = Session.getActiveSession();
		if (session != null) 
		{
			session.closeAndClearTokenInformation();
		}
	}
	/**
	 * Clear the twitter credentials
	 */
	private void clearTwitterCredentials()
	{
		SharedPreferences readSPT = getSharedPreferences("twitterPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = readSPT.edit();
        editor.remove("accessToken");
        editor.remove("accessTokenSecret");
        // clear removes every key in "twitterPrefs", so the two remove calls just above add
        // nothing to the result.
        editor.clear();
        editor.commit();
    }
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The static reference holds this screen only between onResume and onPause; showDialogue
		// builds its dialog with it, so it must only be called while this screen is in the
		// foreground.
		mRewardHomeScreen = this;
	}


	@Override
	protected void onPause() {
		super.onPause();
		mRewardHomeScreen = null;
	}

	
	
	/*
	 * NFC capability flags set by determineCapabilities().
	 */
	private boolean bNFCSupported = false;
	/**
	 * Set by determineCapabilities; bNFCEnabled becomes true as soon as HCE is reported, before
	 * the adapter's on/off state is read.
	 */
	private boolean bNFCHCESupported = false;
	private boolean bNFCEnabled = false;


	private Vibrator mVibrator;

	/**
	 * Tries to determine the device's NFC capabilities and updates the NFC views.
	 */
	@SuppressLint("NewApi")
	private void determineCapabilities() {
		// With no NFC feature, the NFC views are made invisible but still take up space. With NFC
		// but no HCE, they are shown without a click handler. With HCE, an enabled adapter makes
		// the text open Constants.webURLForContactless, while a disabled one opens
		// NFCCustomDialogBox if the stored flag, true by default, allows it.
		Log.d(TAG, "Determining device capabilities");
		PackageManager pkmgr = getPackageManager();

		// is NFC supported
		bNFCSupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC);
		Log.i(TAG, "NFC is " + (bNFCSupported ? "" : "not ") + "supported");
		if (bNFCSupported) 
		{
			usingNfcImageView.setVisibility(View.VISIBLE);
			usingNfcTextView.setVisibility(View.VISIBLE);
			// is HCE supported
			bNFCHCESupported = pkmgr.hasSystemFeature("android.hardware.nfc.hce");
			Log.i(TAG, "HCE is " + (bNFCHCESupported ? "" : "not ") + "supported");
			if (bNFCHCESupported) 
			{
				bNFCEnabled = true;

				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
				// Check whether NFC is enabled on device
				if (nfcAdapter.isEnabled()) 
				{
					usingNfcTextView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.webURLForContactless));
							startActivity(browserIntent);
							
						}
					});
				}
				else if(Constants.isNFCFromRewardScreen)
				{
					// activityName, taken from the foreground activity in FetchUI, is passed so
					// the dialog knows which screen opened it.
					Intent intent = new Intent(this,NFCCustomDialogBox.class);
					intent.putExtra("activityName", activityName);
					startActivity(intent);
				}
				Log.i(TAG, "NFC is " + (bNFCEnabled ? "" : "not ") + "enabled");
			}
		}
		else 
		{
			// NFC is not supported on device, just hide everything related to it
			usingNfcImageView.setVisibility(View.INVISIBLE);
			usingNfcTextView.setVisibility(View.INVISIBLE);
		}


	}

	/**
	 * Static so that other classes can raise a dialog on the rewards screen; it needs
	 * mRewardHomeScreen, which is non-null only while the screen is resumed.
	 */
	public static void showDialogue(String title, String message) {
		new AlertDialog.Builder(mRewardHomeScreen)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton(R.string.ok, null)
		.create()
		.show();
	}

	/**
	 * This method helps in performing the operation for sending the details to the server, which helps in
	 * tracking the issues on Backend.
	 * @return
	 */
	private String createJsonObjectForRequestTimeOut() 
	{
		// Builds the diagnostic report that postDataForErrormessage sends after a failed
		// connectivity check. responseTime, networkClassName and errorMessage come from the
		// HitToGoogleServer run, and org.json's put drops a key whose value is null.
		final JSONObject jsonObject = new JSONObject();
		String currentTimeforApi = getCurrentTime();

		try 
		{
			// Both branches yield the same result: an empty memberId is written as "" either way.
			if(!memberId.equals("")){
			jsonObject.put("UserId", memberId);
			}
			else
			{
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
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * This method fetches the current time.
	 * @return
	 */
	private String getCurrentTime() 
	{
		// Day-month-year with a 24-hour clock in the device's default time zone; it is used for
		// the report's dateTime and as the start time for responseTime.
		Calendar c = Calendar.getInstance();
		String pattern = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(c.getTime());
	}
	
	/**
	 * Checks internet access by requesting the Google URL, then runs the requested operation.
	 *
	 */
	private class HitToGoogleServer extends AsyncTask<String, Void, String> {

		/**
		 * Cleared in onPreExecute when there is no network; the task then skips the request and
		 * its result handling, so only the no-internet dialog is shown.
		 */
		private boolean running = true;
		
		@Override
		protected String doInBackground(String... params) {
			// Without braces, this if covers only the try statement that follows, so params[0] is
			// returned even when the request was skipped.
			if (running)

				try {
					// url passed into the network class for GET request.
					Constants.response = Network.getInstance().doHttpGetWithCodeGoogle(Constants.googleUrl.toString());

					// just for logging
					Log.d(Constants.Tag + "response", Constants.response.toString());

				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = e.toString();
					Log.d(Constants.Tag + "error message", errorMessage);
				}
			// The command name is passed on unchanged so that onPostExecute can choose which
			// follow-up request to run.
			return params[0];

		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(String result) {

			if (running) {
				// Closes the dialog opened in onPreExecute before dispatching; getMemberData then
				// opens its own.
				hideLoading();
				try 
				{
					// After a 200 from the check, the command is dispatched: "getMemberData" runs
					// getMemberData, "getOffersAvailable" starts OffersAvailableInBackground,
					// "getQRCode" runs generateQRCode and "generateQRCode_1" runs
					// generateQRCodeToSpend. Any other status code except 0 produces no reaction.
					if (Integer.parseInt(Constants.response[0]) == 200) 
					{
						responseTime = Constants.getResponseTime(currentDateForServerResponse);
						try 
						{
							if (result.equals("getMemberData")) 
						{
								getMemberData();
								Log.d(Constants.Tag, "GetMemberData()");
						} 
						else if (result.equals("getOffersAvailable")) 
						{
								new OffersAvailableInBackground().execute("");
								Log.d(Constants.Tag,"GetOffersAvailable()");
						} 
						else if (result.equals("getQRCode")) 
						{
							generateQRCode(memberId);
							Log.d(Constants.Tag, "getQRCode()");
						} 
						else if (result.equals("generateQRCode_1")) 
						{
							generateQRCodeToSpend(memberId);
							Log.d(Constants.Tag, "generateQRCode_1()");
						}

						} catch (NoSuchAlgorithmException e) {
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.d(Constants.Tag + "Tag_success", responseTime .toString());
					} 
					else if (Integer.parseInt(Constants.response[0]) == 0) 
					{
						Constants.dialogBoxInUIthreadConnectionTimeOut(Constants.error,Constants.socketConnectionTimeOutMessage,context,true);
					}

				} 
				catch (NullPointerException NP) 
				{
					// A null response means the check itself failed: the timeout dialog is shown,
					// the elapsed time is measured, and a diagnostic report is posted in the
					// background.
					Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError,context,true);
					responseTime = Constants.getResponseTime(currentDateForServerResponse);
					Log.d(Constants.Tag + "Tag_failure", responseTime);
					new postDataForErrormessage().execute("");
				}
			}

		}

		@Override
		protected void onPreExecute() {
			showLoading();
			if (Network.haveNetworkConnection(context))
			{
				
				// A network class of "Unknown" is reported as "Wifi".
				networkClassName = Network.getNetworkClass(context);
				if (networkClassName.equals("Unknown")) 
				{
					networkClassName = "Wifi";
				}
				
				// The start time recorded here is what Constants.getResponseTime measures from in
				// onPostExecute.
				currentDateForServerResponse = getCurrentTime();
				Constants.response = null;
			} 
			else 
			{
				running = false;
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,	false);
				NoInternetConnection();
				hideLoading();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
	
		}
	}
	
	/**
	 * This code retrieve the Offers available for the user in background.
	 *
	 */
	private class OffersAvailableInBackground extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			try 
			{
				Constants.response = null;
				// Reads Constants.url and Constants.payLoad as onPreExecute left them, with the
				// same offers endpoint and digest as getOffersAvailable.
				Constants.response = Network.getInstance().doHttpGetWithPayLoad(Constants.url.toString(),Constants.payLoad);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			return "Executed";
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// Unlike getOffersAvailable, a null response here shows the timeout dialog
				// directly instead of relying on a caught NullPointerException. A 200 updates the
				// count and runs getQRCode; a 401 logs out.
				if (Constants.response != null) {
					if (Integer.parseInt(Constants.response[0]) == 200) 
					{
						showOffersCount(Constants.response[1]);
						getQRCode();
					} 
					else if(Integer.parseInt(Constants.response[0]) == 401)
					{
						clearSharedPreferences();
						Intent intent = new Intent(getApplicationContext(),HomeController.class);
						startActivity(intent);
						finish();
					}
				} else {
					Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError,context,true);
				}
			} catch (NullPointerException NP) {
			}

		}

		@Override
		protected void onPreExecute() {
			try 
			{
				if (Network.haveNetworkConnection(context)) 
				{
					// Built on the UI thread before the background GET; this task does not show or
					// hide the loading dialog.
					Constants.payLoad = "PublicKey=" + Constants.PublicKey + "&Token="
											+ generatedToken + "|" + Constants.PublicKey + "|" + Constants.PrivateKey + "|"
											+ generatedToken;
					Constants.url = new StringBuilder();
					Constants.url.append(Constants.WEB_URL_PREFIX).append(
							"/Member/"+ memberId + "/offers?PublicKey="+ Constants.PublicKey + "&Token="+ generatedToken);
					try 
					{
						Sha512StringConversion(Constants.payLoad);
					} 
					catch (NoSuchAlgorithmException e) 
					{
						e.printStackTrace();
					}
				} 
				else 
				{
					dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,	context, false);
					NoInternetConnection();
				}
			} 
			catch (NullPointerException NP) 
			{
				NoInternetConnection();
			}

		}
	}
	
	/**
	 * This code Post data to server in background.
	 *
	 */
    private class postDataForErrormessage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) 
		{
			// The report JSON is built off the main thread and POSTed to
			// Constants.webUrlToPostError with an empty payload.
			String jsonData = createJsonObjectForRequestTimeOut();
			try 
			{
				// url and data passed into the network class for POST request.
				Constants.response = Network.getInstance().dohttpPostTOPushData(Constants.webUrlToPostError, jsonData, "");
				// just for logging
				Log.d(Constants.Tag + "response", Constants.response.toString());
			} 
			catch (Exception e) {
				e.printStackTrace();
				errorMessage = e.toString();
				Log.d(Constants.Tag + "error message", errorMessage);
			}
			
			return "Execute";
			
		}

		@Override
		protected void onPostExecute(String result) {
			
			try 
			{
				// The response status is parsed but not acted on; a null response is caught and
				// ignored, so a failed report goes unnoticed.
				Integer.parseInt(Constants.response[0]);
			} catch (NullPointerException NP) 
			{
			}
		}

		@Override
		protected void onPreExecute() {
			// Resets the shared response slot only when a network is present; the POST in
			// doInBackground runs in either case.
			if (Network.haveNetworkConnection(context)) 
			{
				Constants.response = null;
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
    }		
	
}
