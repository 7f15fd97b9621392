/*
 * Shows the account home screen, switching between a logged-in and a logged-out layout based on
 * the member id stored in the "ralvilix" preferences. onCreate reads the screen width, then
 * fetchUI binds views, fonts and click listeners and applies the login state. The tab bar is
 * rebound on every resume with the account tab marked as selected. Tab and section clicks start
 * other screens. Logging out fills static Constants fields with a JSON body and a SHA-512 hashed
 * payload, posts them on a background thread, and on HTTP 200 wipes stored credentials and returns
 * to HomeController.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.PopUpWindow;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.OffersAvailable;
import com.pelrabex.Ralvilix.Rewards.RewardHomeScreen;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.NFCCustomDialogBox;
import com.pelrabex.Utils.Network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenAccounts extends Activity{

	/**
	 * Both alias this, so anonymous listeners, runnables and the logout thread can reach the
	 * activity without HomeScreenAccounts.this.
	 */
	Activity activity = this; 
	Context context = this;
	ImageView homeTab , rewardTab ,  menuTab ,  shopTab ,  accountTab;
	TextView Tab1 , Tab2 , Tab3 , Tab4 , Tab5 , mydetail;
	ImageView dividerLine , desc_divder_1 , desc_divder_2 , desc_divder_3 , desc_divder_4;
	TextView password , history , help , social , personalDetail , GettingStarted , faq , myCC;
	TextView faceBook , twitter , pinterest , termsnCond , privacyPolicy;
	Typeface roboto_bold , roboto_regular;
	TextView header_text , ralvilixAppVersionTextView ;
	Button login_logout_btn , registerBtn;
	private Button topUpBtn;
	/**
	 * Filled from preferences by getSharedPrefrences, with "" for any missing key. An empty
	 * MemberId means logged out, and generatedToken is the token sent to the expire-token call on
	 * logout.
	 */
	String email , pass , MemberId , from , generatedToken;
	private ProgressDialog pDialogTh;
	ScrollView ScrolView;
	RelativeLayout sublayout_1  , sublayout_2 , sublayout_3;
	String lastVisitedDate , storedExpiryDate;
	/**
	 * Points at this instance only between onResume and onPause, so the static showDialogue can
	 * build a dialog on the screen that is currently in front.
	 */
	public static HomeScreenAccounts  mHomeScreenAccounts;
	ImageView dividerLine_regBtn;
	/**
	 * Pixel width of the display, read in onCreate before fetchUI, because hideUi picks its
	 * scroll-view margin from it.
	 */
	int width; 
	private byte[] TestByte1;
	private byte[] testByte2;
	String Resp;
	TextView ralvilixRewards , balance_account , offers_account , rewards_account  , spend_account;
	private boolean fromAcconutHome;
	/**
	 * Set to true just before the details or getting-started screens open; the getting-started
	 * click passes it on as the noDialog extra.
	 */
	boolean nomessage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.home_screen_accounts);
		
		// The order matters: width must be known before fetchUI runs, since fetchUI ends up
		// calling hideUi, which reads it.
		getFlurryEvents();
		getScreenDimenssion();
		fetchUI();
	}

	/**
	 * Caches the stored session values into fields and applies the matching layout. It runs from
	 * fetchUI after every view is bound, because hideUi and SHOWui touch those views.
	 */
	private void getSharedPrefrences() {

		SharedPreferences settings = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
		email 				= settings.getString("email", "");
		pass 				= settings.getString("pass","");
		MemberId 			= settings.getString("MemberId","");	
		from				= settings.getString("from","");
		generatedToken 		= settings.getString("TokenValue","");
		lastVisitedDate 	= settings.getString("LastVisited","");
		storedExpiryDate 		= settings.getString("ExpiryDate","");

		// Logout stores "" for MemberId rather than removing it, so both a fresh install and a
		// logged-out user take the hidden-account branch.
		if(MemberId.equals("")){
			hideUi();
		}
		else{
			SHOWui();
		}
	}

	private void hideUi() {

		sublayout_1.setVisibility(View.GONE);
		sublayout_3.setVisibility(View.GONE);
		
		// New WRAP_CONTENT params replace the XML params only for widths of exactly 480 or 720.
		// For example, a 720-pixel-wide screen gets a 200-pixel top margin; any other width keeps
		// the layout's own params.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(width == 480 ){
			params1.setMargins(0, 150, 0, 0);
			ScrolView.setLayoutParams(params1);
		}
		else if(width == 720){
			params1.setMargins(0, 200, 0, 0);
			ScrolView.setLayoutParams(params1);
		}
		
		// loginlogout compares the button text to this exact string to decide what a click does,
		// so the two must stay identical.
		login_logout_btn.setText("Log in");
		registerBtn.setVisibility(View.VISIBLE);
		dividerLine_regBtn.setVisibility(View.VISIBLE);
	}

	private void SHOWui() {

		sublayout_1.setVisibility(View.VISIBLE);
		sublayout_3.setVisibility(View.VISIBLE);

		login_logout_btn.setText("Log out");
		registerBtn.setVisibility(View.GONE);
		dividerLine_regBtn.setVisibility(View.GONE);
	}

	private void getFlurryEvents() {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Account Home");

		// Logged once as a plain event and once as a timed event; the timed copy is closed by
		// endTimedEvent in onStart.
		FlurryAgent.logEvent("View Page", parameters);
		FlurryAgent.logEvent("View Page", parameters , true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Ends any timed events still open under these names before the Flurry session for this
		// screen starts.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		// start Flurry
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	private void NoInternetConnection() {
		// Same plain-plus-timed Flurry pattern as the page view, carrying
		// Constants.noInternetMessage as the reason.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Account Home");
		parameters.put("Internet not available", Constants.noInternetMessage);

		FlurryAgent.logEvent("No Internet Connection", parameters);
		FlurryAgent.logEvent("No Internet Connection", parameters , true);
	}

	private void lowInternetConnection() {
		// Logged when the logout request comes back with no response, with Constants.timeoutError
		// as the reason.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Account Home");
		parameters.put("Low Internet coverage", Constants.timeoutError);

		FlurryAgent.logEvent("Low Internet Connection", parameters);
		FlurryAgent.logEvent("Low Internet Connection", parameters , true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// end Flurry session
		FlurryAgent.onEndSession(this);
	}

	private void setTabTextColor() {

		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		// The first four tab labels are gray and the account label is white, marking this tab as
		// the current one.
		Tab5.setTextColor(getResources().getColor(R.color.white));
	}

	private void rewardTab() {
		
		rewardTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Opens the rewards sign-in with isFromReg_1 false, then finishes this screen so
				// Back does not come back here; the other tab handlers also finish.
				Intent intent = new Intent(getApplicationContext(),SignIn_Rewards.class);
				intent.putExtra("isFromReg_1",false);
				startActivity(intent);
				finish();
			}
		});		
	}

	private void MenuTab() {
		menuTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),Ralvilix_Menu_Activity.class);
				startActivity(intent);
				finish();
			}
		});			
	}

	private void HomeTab() {
		homeTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),HomeController.class);				
				startActivity(intent);	
				finish();
			}
		});
	}

	private void ShopTab() {
		shopTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),ShopHomeScreen.class);
				startActivity(intent);	
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tab bar is rebuilt on every resume, resetting icons, label colors, fonts and
		// listeners.
		setUpTabBar();
		mHomeScreenAccounts = this;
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

		// the account tab is shown as selected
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
		
		// Fills the static Constants.width. On a display exactly 1080 pixels wide the tab labels
		// are hidden and only the icons show.
		Constants.getScreenDimenssion(activity);
		if(Constants.width == 1080)
			hideTabLabels();

	}

	private void hideTabLabels() {
		Tab1.setVisibility(View.GONE);
		Tab2.setVisibility(View.GONE);
		Tab3.setVisibility(View.GONE);
		Tab4.setVisibility(View.GONE);
		Tab5.setVisibility(View.GONE);
	}

	private void loadTabFonts() {
		// Creates its own Typeface objects from the bundled assets, separately from loadFonts.
		roboto_bold = Typeface.createFromAsset(getAssets(),
				"Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");

		Tab1.setTypeface(roboto_bold);
		Tab2.setTypeface(roboto_bold);
		Tab3.setTypeface(roboto_bold);
		Tab4.setTypeface(roboto_bold);
		Tab5.setTypeface(roboto_bold);
	}

	private void fetchUI() {
		mydetail = (TextView) findViewById(R.id.mydetail);
		password = (TextView) findViewById(R.id.password);
		history = (TextView) findViewById(R.id.history);
		help = (TextView) findViewById(R.id.help);
		personalDetail = (TextView) findViewById(R.id.personalDetail);
		GettingStarted = (TextView) findViewById(R.id.GettingStarted);
		faq = (TextView) findViewById(R.id.faq);
		social = (TextView) findViewById(R.id.social);
		faceBook = (TextView) findViewById(R.id.faceBook);
		twitter = (TextView) findViewById(R.id.twitter);
		pinterest = (TextView) findViewById(R.id.pinterest);
		termsnCond = (TextView) findViewById(R.id.termsnCond);
		privacyPolicy = (TextView) findViewById(R.id.privacyPolicy);
		header_text = (TextView) findViewById(R.id.header_text);
		myCC = (TextView) findViewById(R.id.myCC);
		login_logout_btn = (Button) findViewById(R.id.login_logout_btn);
		desc_divder_4 = (ImageView) findViewById(R.id.desc_divder_4);
		desc_divder_3 = (ImageView) findViewById(R.id.desc_divder_3);
		desc_divder_2 = (ImageView) findViewById(R.id.desc_divder_2);
		desc_divder_1 = (ImageView) findViewById(R.id.desc_divder_1);
		dividerLine = (ImageView) findViewById(R.id.dividerLine);	
		sublayout_1 = (RelativeLayout) findViewById(R.id.sublayout_1);
		sublayout_2 = (RelativeLayout) findViewById(R.id.sublayout_2);
		ScrolView = (ScrollView)findViewById(R.id.ScrolView);

		dividerLine_regBtn =(ImageView) findViewById(R.id.dividerLine_regBtn);
		registerBtn = (Button)findViewById(R.id.registerBtn);

		ralvilixRewards = (TextView)findViewById(R.id.ralvilixRewards);
		spend_account =(TextView)findViewById(R.id.spend_account);
		rewards_account =(TextView)findViewById(R.id.rewards_account);
		balance_account =(TextView)findViewById(R.id.balance_account);
		offers_account =(TextView)findViewById(R.id.offers_account);
		sublayout_3 = (RelativeLayout)findViewById(R.id.sublayout_3);
		ralvilixAppVersionTextView =(TextView)findViewById(R.id.ralvilixAppVersionTextView);	
		topUpBtn = (Button)findViewById(R.id.topUpBtn);
		// The top-up button is always hidden on this screen; balance top-up goes through
		// balance_account instead.
		topUpBtn.setVisibility(View.GONE);
		
		// Builds the key strings from the stored byte arrays using the platform default charset.
		// clearDataonLogOut reads them later, so this must run before any logout.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);

		getAppVersion();
		// Runs after every findViewById above, because it immediately calls hideUi or SHOWui on
		// those views.
		getSharedPrefrences();
		loadFonts();
		loadMyCard();
		loadDetail();
		GettingStarted();
		loadPassword();
		loadHistory();
		loadFAQ();
		loadPrivacyPolicy();		
		loginlogout();
		TermsnCondition();
		getRegistration();
		OffersButton();
		TopUp();
		RalvilixRewardButtonBalance();
		SpendButton();
		
		// The NFC capability check runs only when an ExpiryDate is stored and the device is at API
		// 19 or higher, the level that defines the host card emulation feature constant.
		if(!storedExpiryDate.equals("")){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				determineCapabilities();
			}
		}
		
	}

	private void loadFonts() {

		// Bold is used for headings, regular for the clickable rows beneath them.
		roboto_bold = Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");

		header_text.setTypeface(roboto_bold);
		mydetail.setTypeface(roboto_regular);
		help.setTypeface(roboto_bold);
		social.setTypeface(roboto_bold);
		password.setTypeface(roboto_regular);
		history.setTypeface(roboto_regular);
		personalDetail.setTypeface(roboto_bold);
		GettingStarted.setTypeface(roboto_regular);
		faq.setTypeface(roboto_regular);
		faceBook.setTypeface(roboto_regular);
		twitter.setTypeface(roboto_regular);
		pinterest.setTypeface(roboto_regular);
		termsnCond.setTypeface(roboto_regular);
		privacyPolicy.setTypeface(roboto_regular);

		ralvilixRewards.setTypeface(roboto_bold);
		spend_account.setTypeface(roboto_regular);
		rewards_account.setTypeface(roboto_regular);
		balance_account.setTypeface(roboto_regular);
		offers_account.setTypeface(roboto_regular);
	}

	private void loadMyCard() {
		myCC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sub-screens opened from this list do not call finish, so Back returns to this
				// screen.
				Intent intent = new Intent(getApplicationContext(),AccountCard.class);
				startActivity(intent);
			}
		});		
	}

	private void loadDetail() {

		mydetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nomessage = true;
				Intent intent = new Intent(getApplicationContext(),AccountDetails.class);
				startActivity(intent);
			}
		});		
	}

	private void GettingStarted() {

		GettingStarted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nomessage = true;
				Intent i = new Intent(getApplicationContext(), PopUpWindow.class);
				// With CLEAR_TOP, if a PopUpWindow is already in the task, the activities above it
				// are removed instead of stacking a new copy.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("noDialog", nomessage);
				startActivity(i);
			}
		});
	}
	
	private void loadPassword() {
		password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accounts whose stored "from" value is FB, Google, Twitter or paypal
				// (case-insensitive) get an explanatory dialog instead of the change-password
				// screen.
				if (from.equalsIgnoreCase("FB") || from.equalsIgnoreCase("Google") || from.equalsIgnoreCase("Twitter") || from.equalsIgnoreCase("paypal")){
					dialogBoxInUIthread("Ralvilix", "If you want to change your password, first login from local account", HomeScreenAccounts.this,false);
				} 
				else {
					Intent intent = new Intent(getApplicationContext(),ChangeMypassword.class);
					startActivity(intent);
				}
			}
		});		
	}

	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(final String title, final String msg, final Context context, final boolean completed) {

		AlertDialog.Builder alertbox = null;
		try{
			// The theme-taking Builder constructor is missing on old API levels; the
			// NoSuchMethodError is caught and the plain constructor is used instead.
			alertbox = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);
		}
		catch(NoSuchMethodError e1){
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}

		alertbox.setTitle(title);
		alertbox.setMessage(msg);
		// The OK listener is empty; the dialog dismisses itself when the button is pressed.
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		alertbox.show();
	}

	private void loadHistory() {
		history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),AccountHistory.class);
				startActivity(intent);
			}
		});		
	}

	private void loadFAQ() {
		faq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),AccoutFaq.class);
				startActivity(intent);
			}
		});		
	}

	private void loadPrivacyPolicy() {
		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),PrivacyPolicy.class);
				startActivity(intent);
			}
		});		
	}

	private void TermsnCondition() {
		termsnCond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),TermsAndConditions.class);
				startActivity(intent);
			}
		});		
	}

	private void loginlogout() {
		login_logout_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action depends on the label set by hideUi or SHOWui: "Log in" opens sign-in,
				// "Log out" asks for confirmation, and any other text does nothing.
				if (login_logout_btn.getText().toString().equals("Log in")) {
					Intent intent = new Intent(getApplicationContext(),SignIn_Rewards.class);
					intent.putExtra("isFromReg_1",false);
					startActivity(intent);
					finish();
				} else {
					if (login_logout_btn.getText().toString().equals("Log out")) {
						logoutdialog();

					}
				}
			}
		});
	}

	private void logoutdialog() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Do you want to log out?");
		// Sign Out starts the logout request. If the SHA-512 algorithm cannot be found, the
		// exception is only printed and the user stays logged in.
		alertbox.setNeutralButton("Sign Out", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				try {
					clearDataonLogOut();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
		});
		alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertbox.show();
	}

	/**
	 * Resets every session key to an empty value instead of removing it, so a later
	 * getSharedPrefrences reads "" and shows the logged-out layout.
	 */
	private void clearSharedPreferences() {

		SharedPreferences readSP = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = readSP.edit();
		editor.putString("email","");
		editor.putString("pass","");
		editor.putString("phone_id","");
		editor.putString("MemberId","");
		editor.putString("TokenValue","");
		editor.putString("from","");
		editor.putString("UID","");
		editor.putString("Provider","");
		editor.putString("RewardsBalance","");
		editor.putString("AutoTopupAmount","");
		editor.putString("LastVisited","");
		editor.putString("ExpiryDate","");
		editor.putString("QrTokenExpiryDate","");
		editor.putString("QRCODE","");
		// The NFC flags go back to true, so the first-time NFC prompt in determineCapabilities can
		// appear again for the next login.
		editor.putLong("CurrentSystemDate",0L);
		editor.putBoolean("isNFCFromRewardScreen" ,true );
		editor.putBoolean("isFirstTime_NFC", true);
		editor.commit();		

		// Also drops any third-party login state so a later social sign-in starts fresh.
		ClearFaceBookCredetials();
		clearTwitterCredentials();			
	}

	/**
	 * Expires the server token, then clears local data. Local data is cleared only after the
	 * server answers 200, so a failed request leaves the user logged in.
	 */
	private void clearDataonLogOut() throws NoSuchAlgorithmException {

		try{

			if(Network.haveNetworkConnection(context)){

				// Writes Token and PublicKey into the static Constants.jsonObject, which is also
				// the request body posted below.
				createJsonObject(generatedToken,Constants.PublicKey);

				// Joins the pieces with pipes: the JSON text, the public key, the private key and
				// the token. The result is hashed on the next call before it is sent.
				Constants.payLoad = Constants.jsonObject.toString()+"|"+Constants.PublicKey + "|"+ Constants.PrivateKey + "|"+ generatedToken;
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX  + "/Member/expireToken");

				// Replaces Constants.payLoad with the 128-character lowercase hex SHA-512 digest
				// of the joined string; that digest is what dohttpPostWithCode receives.
				Sha512StringConversion(Constants.payLoad);			

				// The network call runs off the UI thread. It reads the static Constants fields at
				// the moment it runs, not at the moment it was created.
				Thread th = new Thread() {
					@Override
					public void run() {
						
						showLoading();
						
						try {
							// Reset first, so a failed post leaves response null. Reading
							// response[0] then throws the NullPointerException handled below as a
							// timeout.
							Constants.response = null;

							Constants.response = Network.getInstance().dohttpPostWithCode(Constants.url.toString(),
									Constants.jsonObject.toString(), Constants.payLoad);
						}

						catch (Exception e) {
							e.printStackTrace();
						}
						
						 hideLoading();
						
						runOnUiThread(new Runnable() {

							public void run() {

								try {

									// Only status 200 clears the session and goes home; any other
									// code leaves the screen unchanged with no message.
									if (Integer.parseInt(Constants.response[0]) == 200) {
										clearSharedPreferences();
										Intent intent = new Intent(getApplicationContext(),HomeController.class);
										startActivity(intent);
										finish();
									}
								} catch (NullPointerException e) {
									// A null response is treated as a slow or dropped connection:
									// a timeout dialog is shown and the low-connection event is
									// logged.
									Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError, context,true);
									lowInternetConnection();
								}
							}
						});
					}
				};
				th.start();
			}
			else {
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,false);
				NoInternetConnection();
			}
		}
		catch(NullPointerException e ){
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,false);
			NoInternetConnection();
		}
	}
	private void createJsonObject(String Token,String Publickey) {

		Constants.jsonObject = new JSONObject();
		// A JSONException is ignored, leaving the object with whatever keys were added before it
		// was thrown.
		try	{
			
			Constants.jsonObject.put("PublicKey", Publickey);
			Constants.jsonObject.put("Token", Token);
			
		} catch (JSONException e) {
		}
	}

	private void ClearFaceBookCredetials() {
		Session session = Session.getActiveSession();
		// Clears the token only when an active Facebook session exists; otherwise nothing happens.
		if (session != null) {
			session.closeAndClearTokenInformation();
		}

	}

	private void clearTwitterCredentials() {
		SharedPreferences readSPT = getSharedPreferences("twitterPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = readSPT.edit();
		editor.remove("accessToken");
		editor.remove("accessTokenSecret");
		// On commit the whole twitterPrefs file is emptied, including both token keys.
		editor.clear();
		editor.commit();

	}

	private void getScreenDimenssion() {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Width in pixels for the display's current orientation, compared against exact values in
		// hideUi.
		width = displaymetrics.widthPixels;
	}
	private void getRegistration() {

		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),SignIn_Rewards.class);
				// Unlike the Log in path, this sends a "from" extra of "" instead of isFromReg_1.
				intent.putExtra("from", "");
				startActivity(intent);
				finish();
			}
		});
	}

	private void Sha512StringConversion(String sha512Str)throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		// getBytes uses the platform default charset, so the digest depends on how that charset
		// encodes the key strings.
		md.update(sha512Str.getBytes());
		byte byteData[] = md.digest();
		// convert the byte to hex format
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 keeps every byte at three hex digits, and substring(1) drops the
			// leading 1, which zero-pads the result. For example, byte 0x0a becomes 10 + 256 =
			// 266, which is "10a" and then "0a".
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}
		Constants.payLoad = sb.toString();
	}

	private void hideLoading() {

		// Both loading helpers post to the UI queue from the logout thread in order, so the dialog
		// created by showLoading already exists when this runnable runs.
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

				// The dialog is created cancelable, then setCancelable(false) overrides that, so
				// Back cannot dismiss it while the request is running.
				pDialogTh = ProgressDialog.show(context, "", "Loading...",true, true);
				pDialogTh.setCancelable(false);
				if (!pDialogTh.isShowing()) {
					pDialogTh.show();
				}
			}
		});
	}

	private void SpendButton() {
		spend_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,RewardHomeScreen.class);
				// Spend and Rewards both open RewardHomeScreen; they differ only in the "from"
				// extra, "Account" here and "" for rewards.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("from", "Account");
				startActivity(intent);
				finish();
			}
		});	
	}

	private void RalvilixRewardButtonBalance() {

		rewards_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,RewardHomeScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("from", "");
				startActivity(intent);
				finish();
			}
		});
	}

	private void TopUp() {

		balance_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Balance opens the card list in top-up mode, identifying this screen as
				// "accountHome" in the extras.
				Intent intent = new Intent(context,ShowCards.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("from", "accountHome");
				intent.putExtra("RewardsTopUp",true);
				startActivity(intent);
				finish();
			}
		});
	}

	private void OffersButton() {

		offers_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OffersAvailable.class);
				// CLEAR_TOP removes the activities above an existing OffersAvailable in the task,
				// and this screen then finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	private void getAppVersion() {

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String version = pInfo.versionName;
			// Shows versionName prefixed with "v". If the package lookup fails, the error is only
			// printed and the view keeps its layout text.
			ralvilixAppVersionTextView.setText("v"+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onPause() { 
		super.onPause();
		// Clearing the reference here keeps showDialogue from building a dialog on a screen that
		// is no longer in front.
		mHomeScreenAccounts = null;
	}

	@SuppressLint("NewApi")
		private void determineCapabilities() {

			Log.d("EESNFCPlaygroundActivity", "Determining device capabilities");
	
			final PackageManager pkmgr = getPackageManager();
	
			// Does the device have NFC support?
			Constants.bNFCSupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC);
	
			Log.i("EESNFCPlaygroundActivity", "NFC is " + (Constants.bNFCSupported ? "" : "not ") + "supported");
	
			if (Constants.bNFCSupported) {
	
				// How about HCE support?
				Constants.bNFCHCESupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
	
				Log.i("EESNFCPlaygroundActivity", "HCE is " + (Constants.bNFCHCESupported ? "" : "not ") + "supported");
	
				if (Constants.bNFCHCESupported) {
	
					// Is NFC enabled?
					NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
					if (!nfcAdapter.isEnabled()) {
											
						// Defaults to true when the key is absent; clearSharedPreferences also
						// resets it to true on logout.
						Constants.IS_First_Time_NFC = getSharedPreferences("ralvilix", Context.MODE_PRIVATE).getBoolean("isFirstTime_NFC", true);

						// The custom NFC prompt opens only when NFC is switched off and the
						// first-time flag is still true.
						if(Constants.IS_First_Time_NFC){
							
							Intent intent = new Intent(this,NFCCustomDialogBox.class);
							intent.putExtra("activityName", "");
							startActivity(intent);
						}
					} 
					Log.i("EESNFCPlaygroundActivity", "NFC is " + (Constants.bNFCEnabled ? "" : "not ") + "enabled");
				}	
			}
		}
	/**
	 * Static entry point that builds the dialog on mHomeScreenAccounts, which is set only while
	 * this screen is resumed. The OK button has a null listener and simply dismisses the dialog.
	 */
	public static void showDialogue(String title , String message) {
		 new AlertDialog.Builder(mHomeScreenAccounts).setTitle( title ).setMessage(message).setNegativeButton(
				R.string.ok, null).create().show();
	}
	
}
