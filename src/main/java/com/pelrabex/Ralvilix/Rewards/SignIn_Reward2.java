/*
 * Runs a sign-in screen that checks an email and password, tests connectivity with a GET to a
 * Google URL, then requests a member token and stores it. A tap on the sign-in button calls
 * checkFieldValidation, which starts HitToGoogleServer; on a 200 it calls getToken, and signIn
 * builds the request JSON, hashes a payload and posts it from a plain thread. The reply is handled
 * on the UI thread. Requests and replies pass through static Constants fields (jsonObject,
 * payLoad, url, response), so each step overwrites the previous one's values. A failed probe sends
 * an error report through postDataForErrormessage.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.RalvilixUnitData;
import com.pelrabex.Utils.Network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields carry state between the connectivity probe, the token request and its
 * reply, since these run on different threads and callbacks.
 */
public class SignIn_Reward2 extends Activity{
	Context		   context 		= this;
	Activity	 activity		= this;
	EditText       email,password;
	TextView	   forgotEmail,forgotPassword,headerText;
	Button		   sigin_1;
	Typeface	   roboto_bold,roboto_regular;
	ImageView	   homeTab,rewardTab,menuTab,shopTab,accountTab;
	TextView	   Tab1,Tab2,Tab3,Tab4,Tab5;
	RalvilixUnitData ralvilix;
	/**
	 * Static, so the last parsed member id and token stay visible to other classes after this
	 * activity finishes; parseJsonData fills them and saveUserDetail persists them.
	 */
	public static String memberId,TokenValue;
	String 		   ExpiryDate;
	Intent          getIntentValue;
	private String  mDevice_model,mOperating_system,mApp_version;
	/**
	 * Shared by showLoading and hideLoading; each showLoading call replaces the reference, so
	 * hideLoading only cancels the most recent dialog.
	 */
	private ProgressDialog pDialogTh;
	/**
	 * pushToken comes from shared preferences and deviceUUID from deviceUDID; the rest are filled
	 * by HitToGoogleServer and read when building an error report.
	 */
	String pushToken,deviceUUID,networkClassName,errorMessage,responseTime,emailAddress,currentDateForServerResponse;
	/**
	 * Chooses where a successful sign-in goes: AllDone when true, RewardHomeScreen otherwise.
	 */
	boolean isFromReg_page_2;
	Intent   intent;
	public SignIn_Reward2()
	{
		// Holder for the parsed token reply, created before onCreate so parseJsonData can always
		// write into it.
		ralvilix = new RalvilixUnitData();
	}
	@Override
	public void onBackPressed() {
		// Back always returns to SignIn_Rewards with isFromReg_1 false, clearing activities above
		// it, instead of only popping this screen.
		Intent 		intent	= new Intent(getApplicationContext(), SignIn_Rewards.class);
		intent.putExtra("isFromReg_1", false);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signin_2_reward);
		// setUpTabBar must run before fetchUI because loadTabFonts creates the Roboto typefaces
		// that loadFonts applies; getSharedPrefrences loads the push token before any sign-in can
		// be sent.
		getFlurryEvents();
		setUpTabBar();
		fetchUI();
		forgotPassword();
		forgetEmailID();
		getSharedPrefrences();
	}
	private void getFlurryEvents()
	{
		HashMap<String, String> parameters 		 = new HashMap<String, String>();
	    parameters.put("Title of page", "SignIn_2");
	    // The untimed and the timed event are both logged; the timed one stays open until onStop
	    // ends it with endTimedEvent.
	    FlurryAgent.logEvent("View Page", parameters);	  
		FlurryAgent.logEvent("View Page",parameters, true);
	}
    private void NoInternetConnection()
    {
    	 HashMap<String, String> parameters = new HashMap<String, String>();
 	    parameters.put("Title of page", "SignIn_2");
 	    parameters.put("Internet not available", Constants.noInternetMessage);
 	    FlurryAgent.logEvent("No Internet Connection", parameters);	  
 		FlurryAgent.logEvent("No Internet Connection",parameters, true);
    }
    private void lowInternetConnection()
    {
    	HashMap<String, String> parameters 		 = new HashMap<String, String>();
	    parameters.put("Title of page", "SignIn_2");
	    parameters.put("Low Internet coverage", Constants.timeoutError);
	    FlurryAgent.logEvent("Low Internet Connection", parameters);	  
		FlurryAgent.logEvent("Low Internet Connection",parameters, true);
    }
	@Override
	protected void onStart()
	{
		super.onStart();
		// Opens the Flurry session each time the screen becomes visible; onStop closes it and ends
		// the three timed events this screen may have begun.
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
	/**
	 * Runs from both onCreate and onResume, so on first launch the views are looked up and the
	 * listeners set twice; only the reward tab is drawn as selected.
	 */
	private void setUpTabBar()
	{
		homeTab	         = (ImageView)findViewById(R.id.home_Tab);
		homeTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.homeunselected_tab));
		rewardTab	     = (ImageView)findViewById(R.id.reward_Tab);
		rewardTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rewardselected_tab));
		menuTab	         = (ImageView)findViewById(R.id.menu_Tab);
		menuTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.menuunselected_tab));
		shopTab	         = (ImageView)findViewById(R.id.shop_Tab);
		shopTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.shopunselected_tab));
		accountTab		 = (ImageView)findViewById(R.id.account_Tab);
		accountTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.accountunselected_tab));
		Tab1        	 = (TextView)findViewById(R.id.home_tab_Tv);
		Tab2        	 = (TextView)findViewById(R.id.reward_tab_Tv);
		Tab3        	 = (TextView)findViewById(R.id.menu_tab_Tv);
		Tab4        	 = (TextView)findViewById(R.id.shops_tab_Tv);
		Tab5        	 = (TextView)findViewById(R.id.accout_tab_Tv);
		loadTabFonts();
    	setTabTextColor();
		gotoHome();
		gotoMenu();
		gotoShop();
		gotoAccont();
		// Constants.width is read right after getScreenDimenssion is called with this activity;
		// the labels are hidden only when it equals exactly 1080.
		Constants.getScreenDimenssion(activity);
		if(Constants.width == 1080)
    	{
    		hideTabLabels();
    	}
	}
	private void hideTabLabels()
    {
    	Tab1.setVisibility(TextView.GONE);
    	Tab2.setVisibility(TextView.GONE);
    	Tab3.setVisibility(TextView.GONE);
    	Tab4.setVisibility(TextView.GONE);
    	Tab5.setVisibility(TextView.GONE);
    }
	private void loadTabFonts()
	{
		roboto_bold    = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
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
	private void fetchUI()
    {
    	headerText	   		= (TextView) findViewById(R.id.header_text_signin_2);
    	email	  	   		= (EditText) findViewById(R.id.email);
    	password   	       	= (EditText) findViewById(R.id.password);
    	sigin_1	 	        = (Button) findViewById(R.id.sigin_1);
    	forgotPassword 		= (TextView) findViewById(R.id.forgot_password);
    	forgotEmail 		= (TextView) findViewById(R.id.forgotEmail);
    	// The key strings are built from byte arrays with the platform default charset; both later
    	// go into the request JSON and the hashed payload.
    	Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
    	loadFonts();
    	gotoRewardScreen();
    	getIntentValue 		= getIntent();
    	// A missing extra gives false, so Email_Address is read and pre-filled only when the
    	// previous registration page set IsFromReg_2.
    	isFromReg_page_2    = getIntentValue.getBooleanExtra("IsFromReg_2", false);
    	if(isFromReg_page_2)
    	{
    		emailAddress	    = getIntentValue.getStringExtra("Email_Address");
    		email.setText(emailAddress);
    	}
    }
	private void loadFonts()
    {
    	headerText.setTypeface(roboto_bold);
    	forgotEmail.setTypeface(roboto_regular);
    	email.setTypeface(roboto_regular);
    	password.setTypeface(roboto_regular);
    	sigin_1.setTypeface(roboto_regular);
    	forgotPassword.setTypeface(roboto_regular);
    	forgotEmail.setTypeface(roboto_regular);
    }
	@Override
	protected void onResume() {
		super.onResume();
		setUpTabBar();
	}
	private void gotoRewardScreen()
	{
		sigin_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation is the only path to a network request; nothing is sent unless every
				// check passes.
				checkFieldValidation();
			}
		});
	}
	private void gotoHome()
    {
    	 homeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(getApplication(), HomeController.class);
	            startActivity(intent);
	            finish();
			}
		});
    }
    private void gotoMenu()
    {
    	 menuTab.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				Intent intent  = new Intent(getApplication(), Ralvilix_Menu_Activity.class);
 	            startActivity(intent);
 	           finish();
 			}
 		});
    }
    private void gotoShop()
    {
    	shopTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent            intent  = new Intent(getApplicationContext(), ShopHomeScreen.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		        startActivity(intent);
		        finish();
			}
		});
    }
    private void gotoAccont()
    {
    	accountTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent            intent	= new Intent(getApplicationContext(), HomeScreenAccounts.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	            startActivity(intent);
	            finish();
			}
		});
    }
    private void forgotPassword()
	{
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent 		intent	= new Intent(getApplicationContext(), ForgotPassword.class);
				intent.putExtra("EmailAdd", "");
				intent.putExtra("isFromReg", false);
				startActivity(intent);
				finish();
			}
		});
	}
    private void forgetEmailID()
	{
		forgotEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent 		intent	= new Intent(getApplicationContext(), ForgotEmailId.class);
				startActivity(intent);
				finish();
			}
		});
	}
    /**
     * Checks run in a fixed order and show one dialog: both empty gives the mandatory message,
     * then an empty email, then an invalid email, then an empty password. For example, a valid
     * email with an empty password shows only "Please complete password field."
     */
    private void checkFieldValidation()
    {
    	if(email.getText().toString().equals("")&&password.getText().toString().equals(""))
    	{
    		dialogBoxInUIthread("Ralvilix", "All fields are mandatory", context,false);
    	}
    	else
    	{
    		if(!email.getText().toString().equals(""))
    		{
    			if(Constants.isValidEmail(email.getText().toString()))
    			{
    				if(!password.getText().toString().equals(""))
    				{
    					new HitToGoogleServer().execute("SignIn");
    				}
    				else
    				{
    					dialogBoxInUIthread("Ralvilix", "Please complete password field.", context,false);
    				}
    			}
    			else
    			{
    				dialogBoxInUIthread("Ralvilix", "Invalid email address. Please try again.", context,false);
    			}
    			
    		}
    		else
    		{
    			dialogBoxInUIthread("Ralvilix", "Please complete email field.", context,false);
    		}
    	}
    }
    @SuppressLint("NewApi")
	private void dialogBoxInUIthread(final String title,final String msg,Context context,final boolean completed) 
	{                
	  AlertDialog.Builder alertbox;
	  try {
		  alertbox = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);

		} catch (NoSuchMethodError e) {
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}
	  alertbox.setTitle(title);
	  alertbox.setMessage(msg);
	  // The handler is empty; the neutral button dismisses the dialog on its own.
	  alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {

	  public void onClick(DialogInterface dialog, int which)
	  {
		 
	  }
	});
	alertbox.show();
	}
    /**
     * Called only from HitToGoogleServer after a 200 probe; it catches the
     * NoSuchAlgorithmException that signIn passes on from the SHA-512 lookup.
     */
    private void getToken(String getEmail,String getPassword)
    {
    	try
    	{
    		signIn(getEmail,getPassword);
    	}
    	catch (NoSuchAlgorithmException e) 
    	{
			e.printStackTrace();
    	}
    }
    /**
	 *  All users are able to authenticate themselves by making a token request to the server.
	 * @param sEmail
	 * @param sPassword
	 * @throws NoSuchAlgorithmException
	 */
	private void signIn(final String sEmail,final String sPassword) throws NoSuchAlgorithmException
	{
		try
	    {
		    if(Network.haveNetworkConnection(context))
	    	{
				// deviceUDID must run first because it sets deviceUUID, which createJsonObject
				// writes as ResourceUUID.
				deviceUDID();
	    		createJsonObject(sEmail,sPassword);
	    		// The payload is the JSON text followed by the public and private key strings,
	    		// each closed by "|"; Sha512StringConversion then replaces Constants.payLoad with
	    		// its hex digest, and that digest is what gets sent.
	    		Constants.payLoad = Constants.jsonObject.toString() + "|"+Constants.PublicKey+"|"+Constants.PrivateKey+"|";
	    		Constants.url = new StringBuilder();
	    		Constants.url.append(Constants.WEB_URL_PREFIX)
						.append("/Member/getToken");
	    		
	    		Log.d("Ralvilix ULR", Constants.url.toString());
	    		Sha512StringConversion(Constants.payLoad);
	    		
	    	// The POST runs on a plain thread, and showLoading and hideLoading post to the UI
	    	// thread from here, so the dialog is created before it is cancelled.
	    	final Thread th = new Thread()
	    	{  
	            @Override  
	            public void run()
	            {
	            	showLoading();
	            	try 
		    		{
	            		// Clearing response first means a failed call leaves it null, and reading
	            		// it in the UI block throws NullPointerException, which is shown as a
	            		// timeout.
	            		Constants.response = null;
	            		Constants.response = Network.getInstance().dohttpPostWithCode(Constants.url.toString(),Constants.jsonObject.toString(),Constants.payLoad);
		    		} 
		    		catch (Exception e) {
		    			e.printStackTrace();
		    		}
	            	hideLoading();
	            	runOnUiThread(new Runnable() {
		                 public void run() {
		                	try {
		                		// Status 200 parses the token, saves it and leaves the screen; 400
		                		// maps the server message to one of three dialogs; any other
		                		// status shows the reply's "message" field.
		                		if(Integer.parseInt(Constants.response[0]) == 200)
				    			{
		                			parseJsonData(Constants.response[1]);
		                			saveUserDetail(sEmail,sPassword);
				    				if(isFromReg_page_2)
				    				{
				    					Intent         intent			 = new Intent(context, AllDone.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
										startActivity(intent);
										finish();
				    				}
				    				else
				    				{
				    					Intent         intent			 = new Intent(getApplicationContext(), RewardHomeScreen.class);
										intent.putExtra("from", "");
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
										startActivity(intent);
										finish();
				    				}
				    			}
		                		else if(Integer.parseInt(Constants.response[0]) == 400)
				    			{
				    				String msg	= parseLastErrorMessage(Constants.response[1]);
				    				// Only these two exact server texts get their own dialog; any
				    				// other 400 text, including an empty one from unparseable
				    				// JSON, shows the generic invalid-credentials message.
				    				if(msg.equals("Sorry, you can't log in until you verify your email address"))
				    					dialogBoxInUIthread("Ralvilix","Sorry, you can't log in until you verify your email address",SignIn_Reward2.this, false);
				    				else if(msg.equals("PushToken"))
				    					dialogBoxInUIthread("Ralvilix","Push token Required",SignIn_Reward2.this, false);
				    				else
				    					dialogBoxInUIthread("Ralvilix","Invalid email address or password. Please try again",SignIn_Reward2.this, false);
				    			}
		                		else
		                		{
		                			String msg	= parseMessage(Constants.response[1]);
		                			dialogBoxInUIthread("Ralvilix", msg, SignIn_Reward2.this, false);
		                		}
				    			
							} catch (NullPointerException e) {
								Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context,true);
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
	    		dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,false);
	    		NoInternetConnection();
	    	}
	    }
		catch(NullPointerException e)
		{
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,false);
			NoInternetConnection();
		}
	}
	
	private void hideLoading()
	{
		runOnUiThread(new Runnable() {
            public void run() {
            	if(pDialogTh.isShowing()&&pDialogTh!=null)
            	{
            		pDialogTh.cancel();
            	}
            }
		});
	}
	private void showLoading()
	{
		runOnUiThread(new Runnable() {
            public void run() {
            pDialogTh=new ProgressDialog(context);
            // The dialog built on the line before is replaced by the one ProgressDialog.show
            // returns; it is then made non-cancelable so Back cannot dismiss it while the request
            // runs.
            pDialogTh=ProgressDialog.show(SignIn_Reward2.this, "", "Loading...", true,true);
            pDialogTh.setCancelable(false);
       		if(!pDialogTh.isShowing())
       		{
       			pDialogTh.show();
       		}
            }
		});
	}
	/**
	 * Returns "" when the body is not a JSON object or has no "message" key.
	 */
	private String parseMessage(String json)
    {
    	JSONObject jsonObject;
    	String message	= "";
		try 
		{
			jsonObject = new JSONObject(json);
			message	= jsonObject.getString("message");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
    	return message;
    }
    /**
     * Expects a JSON array of objects; each "message" overwrites the last, so the final element's
     * message wins. An empty array or any parse error returns "".
     */
    private String parseLastErrorMessage(String json)
	{

			String message	= "";
	    try{
	            JSONArray jArray = new JSONArray(json);
	            Log.i("log_tag", jArray.toString());
	        
	            for(int i=0; i < jArray.length(); i++) 
	            {
	                JSONObject jObject = jArray.getJSONObject(i);
	                message	 			= jObject.getString("message");
					Log.i("DARE", message);
	             
	            }
	        }catch(Exception e)
	        {
	            Log.e("log_tag", "Error getJSONfromURL " + e.toString());
	        }
		return message;
	}
	/**
	 * Replaces Constants.jsonObject each time, so the POST and the payload hash always use the
	 * fields of the latest attempt.
	 */
	private void createJsonObject(String jEmail,String jPassword)
	{
		Constants.jsonObject = new JSONObject();
		 try{
			mDevice_model        	 = Constants.getDeviceName();
			mOperating_system        = Constants.getOsVersion();
			mApp_version		 	 = Constants.getAppVersion(context);
			Constants.jsonObject.put("Email", jEmail);
			Constants.jsonObject.put("Password", jPassword);
			Constants.jsonObject.put("ResourceUUID", deviceUUID);
			Constants.jsonObject.put("PublicKey",Constants.PublicKey);
			Constants.jsonObject.put("PushToken",pushToken);
			Constants.jsonObject.put("DeviceType","android");
			Constants.jsonObject.put("DeviceModel",mDevice_model);
			Constants.jsonObject.put("OperatingSystem",mOperating_system);
			Constants.jsonObject.put("AppVersion",mApp_version);
			Log.d("Ralvilix", "Create Json Object8787");
			Log.d("Device Model   Operating System   Appversion", mDevice_model+ " "+mOperating_system+"  "+mApp_version);
		 }
		 catch(JSONException e){}
	}
	private String deviceUDID()
	{
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    final String tmDevice, tmSerial, androidId;
	    // String concatenation turns a null result into the text "null", so hashCode is never
	    // called on null.
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + Settings.Secure.getString(context.getContentResolver(), 
	        Settings.Secure.ANDROID_ID);
	    // The high 64 bits come from the Android ID hash; the low 64 bits put the device-id hash
	    // in the upper half and OR in the SIM-serial hash.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    String deviceId = deviceUuid.toString();
	    deviceUUID	= deviceId;
	    Log.d("Device Id", deviceId);
		return deviceId;
	}
	/**
	 * Writes the result into Constants.payLoad and returns nothing, so the caller must read that
	 * field afterwards.
	 */
	private void Sha512StringConversion(String sha512Str) throws NoSuchAlgorithmException { 
		MessageDigest md = MessageDigest.getInstance("SHA-512");
	    md.update(sha512Str.getBytes());
	 
	    byte byteData[] = md.digest();
	 
	    //convert the byte to hex format
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < byteData.length; i++) {
	     // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair: byte -1
	     // gives 255+256=511, "1ff", "ff"; byte 5 gives 261, "105", "05". SHA-512's 64 bytes give
	     // 128 characters.
	     sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
	    }
	 
	    Constants.payLoad = sb.toString();
	}
	private void saveUserDetail(String sEmail,String sPassword)
	{
		SharedPreferences readSP = getSharedPreferences("ralvilix", Context.MODE_PRIVATE); 	
		SharedPreferences.Editor editor = readSP.edit();
		// Writes the static fields set by parseJsonData; commit writes synchronously on the UI
		// thread before the next screen starts.
		editor.putString("MemberId",memberId);
		editor.putString("TokenValue",TokenValue);
		editor.putString("ExpiryDate", ExpiryDate);
		editor.putString("", "");
		editor.commit();
	}
	private void getSharedPrefrences()
	{
		SharedPreferences readSP   = getSharedPreferences("ralvilix", Context.MODE_PRIVATE); 
		// Falls back to "" when no push token was stored.
		pushToken             = readSP.getString("pushToken", "");
	}
	/**
	 * Function to get member ID and  Token. 
	 * @param Json
	 */
	private void parseJsonData(String Json) {
		JSONObject mainObject = null;
		try {
			mainObject = new JSONObject(Json);
			ralvilix.token = mainObject.getString("Token");
			ralvilix.ExpiryTime = mainObject.getString("Expires");
			// getString throws on a missing key, so a partial reply stops here and the remaining
			// holder fields keep their old values.
			ralvilix.ID = mainObject.getString("ID");
			ralvilix.ApplicationID = mainObject.getString("ApplicationID");
			ralvilix.memberID = mainObject.getString("MemberID");
			ralvilix.ResourceUUID = mainObject.getString("ResourceUUID");
			// These are assigned only after all six keys were read, so a partial reply leaves the
			// previous member id, token and expiry unchanged.
			memberId           	   		= ralvilix.memberID;
		 	TokenValue				   	= ralvilix.token;
		 	ExpiryDate					= ralvilix.ExpiryTime;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	  /**
     *Function to create JSON Object for storing request timeout, error etc..
     */
    private String createJsonObjectForRequestTimeOut()
    {
    	// Describes a failed probe for postDataForErrormessage, using responseTime,
    	// networkClassName and errorMessage set by HitToGoogleServer.
    	JSONObject jsonObject  = new JSONObject();
    	String currentTimeforApi	 = getCurrentTime();
    	try {
    		jsonObject.put("UserId", "");
			jsonObject.put("responseTime", responseTime);
			jsonObject.put("dateTime",currentTimeforApi);
			jsonObject.put("connectivityType", networkClassName);
			jsonObject.put("userName", "");
			String manufacturer 	=  Build.MANUFACTURER;
			String model 			=  Build.MODEL;
			jsonObject.put("device",manufacturer+" "+model);
			// With org.json, putting a null value removes the key, so when no exception was caught
			// the report has no error field.
			jsonObject.put("error",errorMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
    }
  private String getCurrentTime()
  {
  	// Formats local time as day-month-year with a 24-hour clock; HitToGoogleServer stores it as a
  	// start time for getResponseTime.
  	Calendar c = Calendar.getInstance(); 
  	String pattern = "dd-MM-yyyy HH:mm:ss";
  	SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
	String currentSystemDateTime	= dateFormat.format(c.getTime());
	return currentSystemDateTime;
  }
/**
 * AsyncTask to check connectivity against Google before requesting the sign-in token.
 *
 */
private class HitToGoogleServer extends AsyncTask<String, Void, String>
{ 
	/**
	 * Set to false in onPreExecute when there is no network, which skips the request and result
	 * handling; the loading dialog is already hidden by then.
	 */
	private boolean running = true;
	  @Override
      protected void onPreExecute() {
		  showLoading();
		  if(Network.haveNetworkConnection(context))
    	  {
			  networkClassName	= Network.getNetworkClass(context);
			  // A class reported as "Unknown" is recorded as "Wifi" in error reports.
			  if(networkClassName.equals("Unknown"))
				  networkClassName	= "Wifi";
			  currentDateForServerResponse	= getCurrentTime();
			  Constants.response = null;
    	  }
    	  else
    	  {
    		  running = false;
    		  dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,false);
    		  NoInternetConnection();
    		  hideLoading();
    	  }
      }
      @Override
      protected String doInBackground(String... params) 
      {
      	if(running)
      	{
      		try
  			{
      			Constants.response =  Network.getInstance().doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
      			Log.d(Constants.Tag+"response", Constants.response.toString());
      			
  			}
  			catch (Exception e) 
  			{
  				e.printStackTrace();
  				errorMessage		= e.toString();
  				Log.d(Constants.Tag+"error message", errorMessage);
  			}
      	}
         // Passes the action name ("SignIn") through to onPostExecute, which checks it before
         // requesting a token.
         return params[0];
      }

      @Override
      protected void onProgressUpdate(Void... values) {

      }
         
      @Override
      protected void onPostExecute(String result) 
      {
    	 if(running)
    	 {
    		 hideLoading();
    		 try
    			{
    				// A null response from a failed GET makes response[0] throw
    				// NullPointerException, which leads to the timeout path below; a status other
    				// than 200 or 0 shows nothing.
    				if(Integer.parseInt( Constants.response[0]) == 200)
    					
    				{
    						 responseTime				= Constants.getResponseTime(currentDateForServerResponse);
    		    			 if(result.equals("SignIn"))
 		    				 {
			    				 	getToken(email.getText().toString(), password.getText().toString());
			    				 	Log.d(Constants.Tag, "getTokenSigin_2");
 		    				 }
    		    			 Log.d(Constants.Tag+"Tag_success", responseTime.toString());
    				}
    				else if(Integer.parseInt( Constants.response[0]) == 0)
    				{
    					 Constants.dialogBoxInUIthreadConnectionTimeOut(Constants.error, Constants.socketConnectionTimeOutMessage, context,true);
    				}
    				
    			} catch (NullPointerException e)
    			{
    				Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context,true);
    				responseTime	 =  Constants.getResponseTime(currentDateForServerResponse);
    				Log.d(Constants.Tag+"Tag_failure", responseTime);
    				// Only the null-response path sends an error report; a status of 0 just shows
    				// the connection-timeout dialog.
    				new postDataForErrormessage().execute(new String[] {""});
    			}
    	 }
      }
  }

/**
 * Async Task to push the Time out and other error messages to server which are not handled by the client.
 *
 */
  private class postDataForErrormessage extends AsyncTask<String, Void, String>
  {
  	@Override
      protected void onPreExecute()
      {
		  // response is cleared only when a network is present; doInBackground posts the report
		  // either way.
		  if(Network.haveNetworkConnection(context))
    	  {
			Constants.response = null;
    	  } 
  	  }
  
  @Override
	protected String doInBackground(String... params) 
	{
		// The report is built on the background thread from fields the probe callbacks set.
		String jsonData = createJsonObjectForRequestTimeOut();
		{
			try 
			{
				Constants.response =  Network.getInstance().dohttpPostTOPushData(Constants.webUrlToPostError,jsonData,"");
				Log.d(Constants.Tag+"response", Constants.response.toString());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				errorMessage= e.toString();
				Log.d(Constants.Tag+"error message", errorMessage);
			}
		}
		return "Execute";
	}
  
  @Override
  protected void onProgressUpdate(Void... values) {
	
  }
	@Override
    protected void onPostExecute(String result)
    {
		try
		{
			// The parsed status is discarded and a null response is ignored, so a failed report
			// gives the user no feedback.
			Integer.parseInt( Constants.response[0]);
		}
		catch (NullPointerException e) {}
    }

  }
}
