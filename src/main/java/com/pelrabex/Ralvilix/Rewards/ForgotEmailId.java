/*
 * Lets a user who forgot their email address enter a UK mobile number and ask the server to send
 * that address to the phone, alongside the shared bottom tab bar and Flurry page analytics. A
 * submit click validates the number, then HitToGoogleServer runs a connectivity GET; on status 200
 * its onPostExecute calls getUserEmailId, which builds the request, hashes it and posts it on a
 * plain thread before showing the result dialog. Requests pass state through static fields in
 * Constants (response, jsonObject, payLoad, url), so each must be written before the next step
 * reads it. A timed-out probe also sends an error report through postDataForErrormessage.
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

/**
 * Activity for the forgot-email screen; the inner tasks and thread write request state into its
 * fields and into Constants.
 */
public class ForgotEmailId extends Activity {
	ImageView	homeTab, rewardTab, menuTab, shopTab, accountTab;
	TextView	Tab1, Tab2, Tab3, Tab4, Tab5, header_text, email_body_Text;

	Button						mob_no_submit;

	EditText					forgot_email_mobNo;

	Typeface					roboto_bold, roboto_regular;
	/**
	 * Both alias this activity so anonymous listeners, tasks and helpers can reach it without
	 * qualifying the outer class.
	 */
	Context						context	= this;
	Activity					activity   = this;

	/**
	 * Filled while a request runs and read later by createJsonObjectForRequestTimeOut when
	 * building the error report.
	 */
	String						networkClassName, errorMessage, responseTime;

	/**
	 * Replaced by every showLoading call; hideLoading cancels whichever dialog was created last.
	 */
	private ProgressDialog		pDialogTh;

	/**
	 * Start timestamp set in onPreExecute; Constants.getResponseTime measures elapsed time from
	 * it.
	 */
	String	currentDateForServerResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot_email_id);
		getFlurryEvents();
		setUpTabBar();
		fetchUi();
	}
	
	
	
	/**
	 * Logs a plain and a timed "View Page" event; onStop ends the timed one.
	 */
	private void getFlurryEvents() {
		HashMap<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Title of page",  "Forgot Email");
		FlurryAgent.logEvent("View Page",articleParams);
		
		// Flurry timed events
		FlurryAgent.logEvent("View Page", articleParams, true);
	
	}
	
	private void NoInternetConnection() {
		HashMap<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Title of page",  "Forgot Email");
		// The noInternetMessage text is sent as the parameter value, so the event carries the
		// message the user saw.
		articleParams.put("Internet not available", Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection",articleParams);
		
		// Flurry timed events
		FlurryAgent.logEvent("No Internet Connection", articleParams, true);
	
	}
	
	private void lowInternetConnection() {
		HashMap<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Title of page",  "Forgot Email");
		articleParams.put("Low Internet coverage", Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection",articleParams);
		
		// Flurry timed events
		FlurryAgent.logEvent("Low Internet Connection", articleParams, true);
	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens the analytics session here and closes it in onStop, so it matches the activity's
		// visible lifetime.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Ends all three timed events, including ones that never started during this visit.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Marks the rewards tab as selected and the other four as unselected, then sets fonts, colours
	 * and click handlers.
	 */
	private void setUpTabBar() {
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
		// Fills Constants.width, so it must run before the width check below.
		Constants.getScreenDimenssion(activity);
		// Labels are hidden only when the width is exactly 1080; every other width keeps them.
		if(Constants.width==1080){
		hideTabLabels();
	}}
	
	private void hideTabLabels() {
		Tab1.setVisibility(View.GONE);
		Tab2.setVisibility(View.GONE);
		Tab3.setVisibility(View.GONE);
		Tab4.setVisibility(View.GONE);
		Tab5.setVisibility(View.GONE);
	}
	
	private void loadTabFonts() {
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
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
	 * Unlike the other tabs, this intent sets no FLAG_ACTIVITY_CLEAR_TOP; finish() still removes
	 * this screen.
	 */
	private void gotoHome() {
		homeTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplication(), HomeController.class);
				startActivity(i);
				finish();
			}
		});
	}

	private void fetchUi() {
		header_text					= (TextView) findViewById(R.id.header_text);
		mob_no_submit				= (Button) findViewById(R.id.mob_no_submit);
		email_body_Text				= (TextView) findViewById(R.id.email_body_Text);
		forgot_email_mobNo			= (EditText) findViewById(R.id.forgot_email_mobNo);
		// The key strings come from byte arrays using the platform default charset; getJsonObject
		// and getUserEmailId read them later.
		Constants.PublicKey			= new String(Constants.PublicKeybyte);
		Constants.PrivateKey		= new String(Constants.PrivateKeybyte);
		loadfonts();
		submitMobileNumber();

	}

	private void loadfonts() {
		roboto_bold				=	Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular			=	Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		header_text.setTypeface(roboto_bold);
		mob_no_submit.setTypeface(roboto_regular);
		email_body_Text.setTypeface(roboto_regular);
	}

	private void submitMobileNumber() {
		mob_no_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
		// Checks for empty input first and then the UK format, so each failure gets its own
		// message; the text is not trimmed, so a lone space counts as filled.
		if (!forgot_email_mobNo.getText().toString().equals("")) {
			if (Constants.isUkMobileNumber(forgot_email_mobNo.getText()
					.toString())) {
			 
				// The action name goes in as params[0], and doInBackground returns it unchanged so
				// onPostExecute can dispatch on it.
				new HitToGoogleServer().execute(new String[]{"getUserEmailId"});
			  }
			else{
				dialogBoxInUIthread("Ralvilix", "Invalid phone number. Please try again.",context,false);
			     
			}
		}else{
			dialogBoxInUIthread("Ralvilix", "Please complete mobile number field",context,false);
		
		}}
		});
	}
	 
		private void gotoShop() {
			shopTab.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(),ShopHomeScreen.class);
					// CLEAR_TOP reuses an existing ShopHomeScreen in the back stack and removes
					// the activities above it.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			});
			}
		private void gotoAccont() {
			accountTab.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(),HomeScreenAccounts.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			});
			}
		
		private void gotoMenu() {
			menuTab.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(),Ralvilix_Menu_Activity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			});
			}
		
		@Override
		public void onBackPressed() {
			// super.onBackPressed already finishes this activity; the intent then opens
			// SignIn_Reward2 with the same empty email and IsFromReg_2=false as the success
			// dialog.
			super.onBackPressed();
			Intent i = new Intent(getApplicationContext(),SignIn_Reward2.class);
			i.putExtra("Email_Address", "");
			i.putExtra("IsFromReg_2", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}

		/**
		 * Connectivity probe before the real request; running turns false when there is no
		 * network, so doInBackground and onPostExecute do nothing.
		 */
		private class HitToGoogleServer extends AsyncTask<String, Void, String> {
		private boolean running = true;
		@Override
		protected void onPreExecute() {
			showLoading();
			if (Network.haveNetworkConnection(context)) {
				networkClassName = Network.getNetworkClass(context);
				// A network class of "Unknown" is recorded as "Wifi"; any other value is kept as
				// returned.
				if(!networkClassName.equals("Unknown"))	{	
				}else{
					networkClassName = "Wifi";
				}
				currentDateForServerResponse =  getCurrentTime();
				// Clears the shared response so a result from an earlier request cannot be read as
				// this one's.
				Constants.response = null;
			} else {
				running=false;
			dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,context,false);
			NoInternetConnection();
			hideLoading();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			if(running){
				try {
				// Constants.response holds the status code as a string in element 0; any exception
				// leaves it null and records the text in errorMessage.
				Constants.response = Network.getInstance().doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
				Log.d(Constants.Tag+"response", Constants.response.toString());
				} catch(Exception e) {
					e.printStackTrace();
					errorMessage = e.toString();
					Log.d(Constants.Tag+"error message", errorMessage);
				}
			}
			// Returns the action name whether or not the request succeeded; success is judged from
			// Constants.response.
			return params[0];
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
		@Override
		protected void onPostExecute(String result) {
			if(running){
				
			hideLoading();
			try {
				// 200 goes on to the real request, and 0 shows the socket-timeout dialog; a null
				// response from a failed request throws NullPointerException and ends up in the
				// catch below.
				if (Integer.parseInt(Constants.response[0]) == 200) {
					responseTime = Constants
							.getResponseTime(currentDateForServerResponse);
					if (result.equals("getUserEmailId")) {
						try {
							getUserEmailId(forgot_email_mobNo.getText()
									.toString());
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
				// Shows the timeout dialog, records the elapsed time and posts an error report
				// that carries responseTime and errorMessage.
				Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError,context,true);
				responseTime = Constants
						.getResponseTime(currentDateForServerResponse);
				Log.d(Constants.Tag + "Tag_failure", responseTime);
				new postDataForErrormessage().execute(new String[] { "" });
			}}
			
		}
		}

		/**
		 * The order is fixed: build jsonObject, join it with both keys as
		 * "<json>|<PublicKey>|<PrivateKey>|", then replace payLoad with its SHA-512 hex, which the
		 * thread sends next to the plain JSON body.
		 */
		private void getUserEmailId(String uMobile) throws NoSuchAlgorithmException {
			try {
				if (Network.haveNetworkConnection(context)) {
					getJsonObject(uMobile);
					Constants.payLoad = Constants.jsonObject.toString() + "|" + Constants.PublicKey + "|"+ Constants.PrivateKey + "|";
					Constants.url = new StringBuilder();
					Constants.url.append(Constants.WEB_URL_PREFIX).append("/Member/lostEmail");
					Sha512StringConversion(Constants.payLoad);
					      // The post runs off the main thread, and every UI step goes back through
					      // runOnUiThread.
					      Thread th = new Thread() {
					      @Override
					      public void run() {
					      // showLoading and hideLoading post to the UI thread themselves, so
					      // calling them from this worker thread is allowed.
					      showLoading();
					       try { 
					    	   Constants.response=null; 
					    	   Constants.response = Network.getInstance().dohttpPostWithCode(Constants.url.toString(),Constants.jsonObject.toString(),Constants.payLoad);
					       } catch (Exception e) {
					       e.printStackTrace(); } 
					       hideLoading();
					       runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
					        	try {
					        	
					      	       
					        		// 200 shows the success dialog with completed=true, whose OK
					        		// returns to sign-in; any other status reports an invalid
					        		// number and stays here; a null response gives the timeout
					        		// dialog.
					        		if (Integer.parseInt(Constants.response[0]) == 200){
					        			dialogBoxInUIthread("Ralvilix", "You email address has been sent to your mobile number.",ForgotEmailId.this,true);
					        	}else{
					        			dialogBoxInUIthread("Ralvilix", "Invalid phone number. Please try again.",ForgotEmailId.this,false);
					        		
					        	}
					        	} catch (NullPointerException e) {
									 Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError,context,true);
									 lowInternetConnection();
								}
					        }
					       });
					      }
					      };
					      th.start();
				} else {
					dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,this,false);
					NoInternetConnection();
				}
			}catch (NullPointerException e) {
				dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,this,false);
				NoInternetConnection();
			}
		}
		/**
		 * Builds and shows the dialog on the calling thread, so callers must already be on the UI
		 * thread, as every call in this class is.
		 */
		@SuppressLint("NewApi")
		private void dialogBoxInUIthread(String title, String msg,Context context,final boolean completed) {
			AlertDialog.Builder alertbox;
			try{
				// The themed constructor does not exist on older platforms; the NoSuchMethodError
				// falls back to the default builder.
				alertbox=new AlertDialog.Builder(context,android.R.style.Theme_DeviceDefault_Dialog);
			}catch (NoSuchMethodError e) {
				alertbox=new AlertDialog.Builder(context);
			}
			
			alertbox.setTitle(title);
			alertbox.setMessage(msg);
			alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() { 
				// do something when the button is clicked
				public void onClick(DialogInterface arg0, int arg1) {
					// completed is true only after a successful lookup; OK then leaves for
					// SignIn_Reward2, otherwise it just closes the dialog.
					if(completed) {
						Intent i = new Intent(getApplicationContext(),SignIn_Reward2.class);
						i.putExtra("Email_Address",  "");
						i.putExtra("IsFromReg_2", false);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				}
			});
			alertbox.show();
		}

		// Replaces the payload with its SHA-512 digest as lowercase hex
		private void Sha512StringConversion(String sha512Str) throws NoSuchAlgorithmException {
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			md.update(sha512Str.getBytes());
			byte byteData[] = md.digest();
			StringBuffer sb = new StringBuffer();
			// Each byte is masked to 0..255 and 0x100 is added to force three hex digits, then the
			// leading 1 is dropped; 0x0a gives 266, "10a", "0a". The 64-byte digest becomes 128
			// characters.
			for (int i = 0; i < byteData.length; i++) {
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
						.substring(1));
			}
			Constants.payLoad = sb.toString();

		}

		/**
		 * Starts a new shared object each call; Surname and DOB are fixed placeholders, and
		 * PublicKey must already be set by fetchUi.
		 */
		private void getJsonObject(String jMobile) {
			Constants.jsonObject = new JSONObject();
			try {
				Constants.jsonObject.put("MobileNumber", jMobile);
				Constants.jsonObject.put("Surname", "temp");
				Constants.jsonObject.put("DOB", "temp_1");
				Constants.jsonObject.put("PublicKey", Constants.PublicKey);
			} catch (JSONException e) {
			}
		}

		private void hideLoading() {
		runOnUiThread(new Runnable() {
		public void run() {
		 if (pDialogTh.isShowing() && pDialogTh != null) {
		      pDialogTh.cancel();
		 
		  }
		 }
		});
		}
			/**
			 * Creates a new dialog that cannot be cancelled; ProgressDialog.show already displays
			 * it, so the later isShowing branch is normally skipped.
			 */
			private void showLoading() {
			
		runOnUiThread(new Runnable() {
		public void run() {  
		pDialogTh = new ProgressDialog(context);
		pDialogTh = ProgressDialog.show(ForgotEmailId.this, "", "Loading...",true, true);
		pDialogTh.setCancelable(false);
		if (!pDialogTh.isShowing()) {
		pDialogTh.show();
		}
		
		}
		});
		}


		/**
		 * Sends the timeout report to Constants.webUrlToPostError; its result only overwrites the
		 * shared Constants.response.
		 */
		private class postDataForErrormessage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			if (Network.haveNetworkConnection(context)) {
				 Constants.response = null;
				}

		}

		@Override
		protected String doInBackground(String... params) {
			// The JSON is built on the worker thread from field values set before the task
			// started.
			String jsonData = createJsonObjectForRequestTimeOut();
		try {
			Constants.response = Network.getInstance().dohttpPostTOPushData(Constants.webUrlToPostError,jsonData,"");
			Log.d(Constants.Tag+"response", Constants.response.toString());
			} catch(Exception e) {
				e.printStackTrace();
				errorMessage = e.toString();
				Log.d(Constants.Tag+"error message", errorMessage);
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
			} catch(NullPointerException e) {
				
			}
		}

		}

		/**
		 * UserId and userName are empty, and device is manufacturer and model joined by a space;
		 * if errorMessage is null, JSONObject.put removes the "error" key instead of storing null.
		 */
		private String createJsonObjectForRequestTimeOut() {
		JSONObject jsonObject = new JSONObject();
		String currentTimeforApi = getCurrentTime();
		try {
		jsonObject.put("UserId","");
		jsonObject.put("responseTime",responseTime);
		jsonObject.put("dateTime",currentTimeforApi);
		jsonObject.put("connectivityType",networkClassName);
		jsonObject.put("userName","" );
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
		 * Formats the current moment as day-month-year with 24-hour time, using the default time
		 * zone and locale.
		 */
		private String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		String pattern = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String currentSystemDateTime = dateFormat.format(c.getTime());
	    return currentSystemDateTime;
		}
}
