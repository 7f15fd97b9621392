/*
 * Lets a user ask for a password reset link by email, inside a screen that also carries the app's
 * five-tab bar. Pressing submit checks the address, then HitToGoogleServer probes
 * Constants.googleUrl. Only a 200 from that probe leads to getUserPassword, which builds JSON,
 * hashes a payload with SHA-512 and posts to "/Member/lostPassword" on a worker thread. The
 * request and its result pass through static fields of Constants (jsonObject, payLoad, url,
 * response), so the steps must run in order, and a null response is caught as a
 * NullPointerException and treated as a timeout. A probe that fails with no response sends device
 * and timing diagnostics through postDataForErrormessage.
 */
package com.pelrabex.Ralvilix.Rewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.pelrabex.Utils.Network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Activity{
	EditText forgot_pwd_email;
	TextView header_text,pwd_body_Text;
	Button email_submit;
	Intent fromRegistrationFlow;
	Typeface roboto_bold,roboto_regular;
	/**
	 * Set from the "isFromReg" intent extra; when true, the email field is prefilled from the
	 * "EmailAdd" extra.
	 */
	boolean isfromReg;
	/**
	 * networkClassName and currentDateForServerResponse are set in HitToGoogleServer.onPreExecute,
	 * responseTime and errorMessage later; createJsonObjectForRequestTimeOut reads all four.
	 */
	String getEmailAdd,networkClassName,currentDateForServerResponse,responseTime,errorMessage;
	Context context=this;
	Activity activity=this;
	//Menu Tab Related code
	ImageView homeTab,rewardTab,menuTab,shopTab,accountTab;
	TextView Tab1,Tab2,Tab3,Tab4,Tab5;
	//Progress dialog
	private ProgressDialog pDialogTh = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot_password);
		// setContentView must come first, since setUpTabBar and fetchUi look up views in this
		// layout.
		getFlurryEvents();
		setUpTabBar();
		fetchUi();
	}

	/**
	 * Logs "View Page" twice: once plain and once as a timed event, which onStop closes with
	 * endTimedEvent.
	 */
	private void getFlurryEvents() {
		HashMap<String, String> parameters1 = new HashMap<String, String>();
		parameters1.put("Title of page", "Forgot Password");
		FlurryAgent.logEvent("View Page", parameters1);
		FlurryAgent.logEvent("View Page",parameters1, true);
	}

	/**
	 * Same two-call pattern as getFlurryEvents; records the no-internet message that was shown.
	 */
	private void NoInternetConnection() {
		HashMap<String, String> parameters1 = new HashMap<String, String>();
		parameters1.put("Title of page", "Forgot Password");
		parameters1.put("Internet not available",Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", parameters1);
		FlurryAgent.logEvent("No Internet Connection",parameters1, true);
	}
	
	/**
	 * Called only when a response is missing after the reset request, recording the timeout text.
	 */
	private void lowInternetConnection() {
		HashMap<String, String> parameters1 = new HashMap<String, String>();
		parameters1.put("Title of page", "Forgot Password");
		parameters1.put("Low Internet coverage",Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", parameters1);
		FlurryAgent.logEvent("Low Internet Connection",parameters1, true);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,Constants.FLURRY_API_KEY);

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	}	

	//Menu Tab Related code
	private void setUpTabBar() {
		// Only the reward tab gets its selected drawable and white label, marking this screen as
		// part of the rewards section.
		homeTab = (ImageView) findViewById(R.id.home_Tab);
		homeTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.homeunselected_tab));

		rewardTab = (ImageView) findViewById(R.id.reward_Tab);
		rewardTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rewardselected_tab));

		menuTab = (ImageView) findViewById(R.id.menu_Tab);
		menuTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.menuunselected_tab));

		shopTab = (ImageView) findViewById(R.id.shop_Tab);
		shopTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.shopunselected_tab));

		accountTab = (ImageView) findViewById(R.id.account_Tab);
		accountTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.accountunselected_tab));

		Tab1 = (TextView) findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
		Tab4 = (TextView) findViewById(R.id.shops_tab_Tv);
		Tab5 = (TextView) findViewById(R.id.accout_tab_Tv);

		loadTabFonts();
		setTabTextColor();
		gotoHome();
		gotoMenu();
		gotoShop();
		gotoAccont();
		
		// getScreenDimenssion fills Constants.width; labels are hidden only when it is exactly
		// 1080, and other widths keep them.
		Constants.getScreenDimenssion(activity);
		if(Constants.width==1080){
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
		roboto_bold = Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");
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
	
	

	private void gotoHome() {
		// Unlike the other tab handlers, this one sets no FLAG_ACTIVITY_CLEAR_TOP; each handler
		// finishes this screen after starting its target.
		homeTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(),HomeController.class);
				startActivity(intent);
				finish();
			}
		});

	}
	private void gotoShop() {
		shopTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),ShopHomeScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
	
	private void gotoAccont() {
		accountTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),HomeScreenAccounts.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	private void fetchUi() {
		header_text=(TextView)findViewById(R.id.header_text);
		forgot_pwd_email=(EditText)findViewById(R.id.forgot_pwd_email);
		pwd_body_Text=(TextView)findViewById(R.id.pwd_body_Text);
		email_submit=(Button)findViewById(R.id.email_submit);
		
		// The String keys are rebuilt from Constants' byte arrays here, because getJsonObject and
		// getUserPassword read the String forms.
		Constants.PublicKey=new String(Constants.PublicKeybyte);
		Constants.PrivateKey=new String(Constants.PrivateKeybyte);
		
		loadfonts();
		submitEmail();
		fromRegistrationFlow=this.getIntent();
		isfromReg=fromRegistrationFlow.getBooleanExtra("isFromReg", false);
		if(isfromReg){
			getEmailAdd=fromRegistrationFlow.getStringExtra("EmailAdd");
			forgot_pwd_email.setText(getEmailAdd);
		}

	}

	private void submitEmail() {
		email_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty check comes first, so an empty field and a malformed address get
				// different messages. Only a valid address starts the probe, and "getUserPassword"
				// tells onPostExecute which action to run next.
				if(!forgot_pwd_email.getText().toString().equals("")){
					if(Constants.isValidEmail(forgot_pwd_email.getText().toString())){
						new HitToGoogleServer().execute("getUserPassword");
					}	
					else{
						dialogBoxInUIthread("Ralvilix", "Invalid email address. Please try again.",ForgotPassword.this, false);
					}
				}
				else
					dialogBoxInUIthread("Ralvilix", "Please complete Email address field",context, false);
			}
		});

	}

	private void loadfonts() {
		roboto_bold = Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");
		header_text.setTypeface(roboto_bold);
		forgot_pwd_email.setTypeface(roboto_regular);
		pwd_body_Text.setTypeface(roboto_regular);
		email_submit.setTypeface(roboto_regular);

	}

	private void gotoMenu() {
		menuTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),Ralvilix_Menu_Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
	
	 public void onBackPressed() {
			// After the default back handling, SignIn_Reward2 opens with an empty email and
			// IsFromReg_2 false, clearing activities above it.
			super.onBackPressed();
			Intent intent = new Intent(getApplicationContext(), SignIn_Reward2.class);
			intent.putExtra("Email_Address", "");
			intent.putExtra("IsFromReg_2", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		 
	  }

	/**
	 * Runs from HitToGoogleServer.onPostExecute on the UI thread. It overwrites the shared
	 * Constants request fields before starting the worker thread.
	 */
	private void getUserPassword(final String uEmail) throws NoSuchAlgorithmException {
		try{
			if(Network.haveNetworkConnection(context)){
				getJsonObject(uEmail);
				// The payload is the JSON text, the public key and the private key, each followed
				// by '|'. Sha512StringConversion then replaces it with its hex digest, so the
				// digest is what gets posted alongside the JSON.
				Constants.payLoad=Constants.jsonObject.toString()+"|"+Constants.PublicKey+"|"+Constants.PrivateKey+"|";
				Constants.url=new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append("/Member/lostPassword");
				Sha512StringConversion(Constants.payLoad);
				// The blocking post runs off the UI thread. showLoading and hideLoading post to
				// the UI thread themselves, and the result dialog is posted back through
				// runOnUiThread.
				Thread th = new Thread() {
					public void run() {
						showLoading(context);
						try {
							Constants.response = null;
							Constants.response=Network.getInstance().dohttpPostWithCode(Constants.url.toString(),Constants.jsonObject.toString(),Constants.payLoad);
						} catch (Exception e) {
							e.printStackTrace();
						}
						hideLoading();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try{
									// response[0] holds the status code as text. On 200,
									// completed=true makes the dialog's OK open the sign-in
									// screen; any other code keeps the user here. A null response,
									// left when the post threw, raises the NullPointerException
									// handled below.
									if(Integer.parseInt(Constants.response[0]) == 200){
										dialogBoxInUIthread("Ralvilix", "Thank you! A reset link has been sent to '"+uEmail+"', provided an account exists for this email address.",ForgotPassword.this, true);	
									}
									else{
										dialogBoxInUIthread("Ralvilix", "Your password has not been changed, Please try again ",ForgotPassword.this, false);
									}
								}catch (NullPointerException e) {
									Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context, true);
									lowInternetConnection();
								}
							}
						});
					}
				};
				th.start();
			}
			else{
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, ForgotPassword.this, false);
				NoInternetConnection();
			}
		}catch (NullPointerException e) {
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, ForgotPassword.this, false);
			NoInternetConnection();
		}
	}

	/**
	 * Each byte is masked to 0..255, then 0x100 is added to force three hex digits, and the first
	 * digit is dropped. For example, byte 0x0A gives 10+256=266, which is "10a" and becomes "0a".
	 * The 64 digest bytes give 128 characters, which are stored in Constants.payLoad rather than
	 * returned.
	 */
	private void Sha512StringConversion(String Sha512Str)throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(Sha512Str.getBytes());
		byte byteData[] = md.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
		}
		Constants.payLoad=sb.toString();
	}

	private void getJsonObject(String jEmail) {

		// Replaces the shared object with Email and PublicKey; a JSONException is ignored, leaving
		// whatever keys were already put.
		Constants.jsonObject = new JSONObject();
		try {
			Constants.jsonObject.put("Email",jEmail);
			Constants.jsonObject.put("PublicKey",Constants.PublicKey);

		} catch (JSONException e) {

		}
		
	}

	private void hideLoading() {
		// Posts to the UI thread so the worker thread in getUserPassword can call it.
		runOnUiThread(new Runnable() {
			public void run() {
				if(pDialogTh.isShowing()){
					if (pDialogTh != null) {
						pDialogTh.cancel();
					}
				}
			}
		});
	}

	private void showLoading(final Context context) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is created cancelable and then made non-cancelable, so back cannot
				// dismiss it while a request runs.
				pDialogTh = ProgressDialog.show(context, "","Loading...", true, true);
				pDialogTh.setCancelable(false);
				if(!pDialogTh.isShowing())
					pDialogTh.show();
			}
		});

	}
	
	private String parseMessage(String json){
		JSONObject jObject;
		// Returns the "message" field, or "" when the text is not valid JSON or has no such key.
		String message = "";
		try {
			jObject = new JSONObject(json);
			message = jObject.getString("message");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
		

	/**
	 * For Alerts Purpose
	 * */
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(String title,String msg,Context context,final boolean completed) {
		android.app.AlertDialog.Builder alertbox;
		try{
			// Tries the themed Builder constructor and falls back to the plain one when the
			// platform lacks it. The dialog is shown directly, so callers invoke this on the UI
			// thread. When completed is true, OK opens SignIn_Rewards and finishes this screen.
			alertbox = new android.app.AlertDialog.Builder( context,android.R.style.Theme_DeviceDefault_Dialog );
		}catch(NoSuchMethodError e){
			 alertbox = new android.app.AlertDialog.Builder( context);
		}
		alertbox.setTitle(title);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				if(completed){
					Intent intent = new Intent(getApplicationContext(), SignIn_Rewards.class);
					intent.putExtra("isFromReg_1", false);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		});
		alertbox.show();	
	}
	
	/**
	 * Hit To Google Server 
	 * */
	
	private class HitToGoogleServer extends AsyncTask<String, Void, String>{
		/**
		 * Set false in onPreExecute when there is no network, so doInBackground and onPostExecute
		 * then do nothing.
		 */
		private boolean running=true;

		@Override
		protected void onPreExecute() {
			showLoading(context);
			if(Network.haveNetworkConnection(context)){
				networkClassName = Network.getNetworkClass(context);
				// An "Unknown" network class is recorded as "Wifi" in the diagnostics.
				if(networkClassName.equals("Unknown")){
					networkClassName="Wifi";
				}
				currentDateForServerResponse=getCurrentTime();
				Constants.response=null;
			}
			else{
				running = false;
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
				NoInternetConnection();
				hideLoading();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if(running){
				try{
					// Reachability probe. If it throws, response stays null and errorMessage keeps
					// the exception text for the diagnostics post.
					Constants.response=Network.getInstance().doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
					Log.d(Constants.Tag+"response",Constants.response.toString());

				}catch(Exception e){
					e.printStackTrace();
					errorMessage=e.toString();
					Log.d(Constants.Tag+"error message",errorMessage);

				}
			}
			// Hands the action name given to execute straight to onPostExecute.
			return params[0];
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(running){
				hideLoading();
				try{
					// On 200, the response time is measured and the named action runs. On 0, a
					// connection-timeout dialog shows. Other codes do nothing besides hiding the
					// loader.
					if(Integer.parseInt(Constants.response[0]) == 200){
						responseTime=Constants.getResponseTime(currentDateForServerResponse);
						if(result.equals("getUserPassword")){
							try {
								getUserPassword(forgot_pwd_email.getText().toString());	
							}catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}
						}
						Log.d(Constants.Tag+"Tag_success",responseTime.toString());

					}
					else if(Integer.parseInt(Constants.response[0]) == 0){
						Constants.dialogBoxInUIthreadConnectionTimeOut(Constants.error, Constants.socketConnectionTimeOutMessage, context, true);
					}
				}catch (NullPointerException e) {
					// A null response means the probe threw, so a timeout dialog shows and the
					// measured time plus the error go to postDataForErrormessage.
					Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context, true);
					responseTime=Constants.getResponseTime(currentDateForServerResponse);
					Log.d(Constants.Tag+"Tag_failure",responseTime);
					new postDataForErrormessage().execute("");
				}
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {}
	}
	
	/**
	 * Hit And Push The Data If Got Error
	 * */
	
	
	private class postDataForErrormessage extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			// Clears the shared response only when a network is available.
			if(Network.haveNetworkConnection(context)){
				Constants.response=null;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The JSON is built on the background thread from fields set during the failed probe.
			String jsonData=createJsonObjectForRequestTimeOut();
			try{
				Constants.response=Network.getInstance().dohttpPostTOPushData(Constants.webUrlToPostError,jsonData,"");
				Log.d(Constants.Tag+"response",Constants.response.toString());

			}catch(Exception e){
				e.printStackTrace();
				errorMessage=e.toString();
				Log.d(Constants.Tag+"error message",errorMessage);

			}
			return "Execute";
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				Integer.parseInt(Constants.response[0]);
			}catch(NullPointerException e){
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {}
 	}
	
	private String createJsonObjectForRequestTimeOut() {
		// UserId and userName are sent empty. With org.json, putting a null value removes the key,
		// so "error" is left out when errorMessage is null.
		JSONObject jsonObject = new JSONObject();
		String currentTimeforApi=getCurrentTime();
		try {
			jsonObject.put("UserId","");
			jsonObject.put("responseTime",responseTime);
			jsonObject.put("dateTime",currentTimeforApi);
			jsonObject.put("connectivityType",networkClassName);
			jsonObject.put("userName","");
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			jsonObject.put("device",manufacturer+" "+model);
			jsonObject.put("error",errorMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	private String getCurrentTime(){
		// Formats the current time as day-month-year with a 24-hour clock, using the default time
		// zone; HitToGoogleServer compares it against a later reading to get responseTime.
		Calendar c = Calendar.getInstance(); 
		String pattern = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String currentSystemDateTime=dateFormat.format(c.getTime());
		return currentSystemDateTime;
	}
}
