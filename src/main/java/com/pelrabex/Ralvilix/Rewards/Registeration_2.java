/*
 * Runs the password-and-consent step of member registration. It takes the personal details passed
 * in its launching Intent, adds a password and a newsletter choice, and posts the record to the
 * server's /Member/ endpoint. Pressing Register runs validateFields, which starts
 * HitToGoogleServer; only a 200 from that preliminary GET leads to createUser, which builds the
 * JSON, hashes a payload and posts it on a plain Thread, then turns the status code and error JSON
 * into navigation or a dialog. Request and response data pass through static fields of Constants
 * (jsonObject, payLoad, url, response), so each step reads what the step before it wrote. The
 * personal details go out again as Intent extras to the terms screen and back to the previous
 * registration screen, so the user's entries travel with them.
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
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Accounts.TermsAndConditions;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.Constants;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Registeration_2 extends Activity {
	
	/**
	 * Holds the consent sentence; onCreate's fetchUI makes part of it clickable so it opens the
	 * terms screen.
	 */
	private SpannableString TermsandCondtion;
	private TextView TermsAndCondtionTV;
	private boolean fromFB;
	private boolean fromTwitter;
	private boolean fromGoogle;
	private boolean fromSocial;
	private String SocialId;
	private String SocialType;
	/**
	 * The *_1 fields are the working copy of the user's details: getReg1Data fills them, the
	 * terms-screen path may overwrite them, and they are what gets sent, saved and forwarded.
	 */
	public String f_name_1;
	public String l_name_1;
	public String mob_numb_1;
	public String email_Add_1;
	public String DOB_1;
	public String PostCode_1;
	public String Gender_1;
	private CheckBox newsLetter;
	public String HouseName_1;
	public String StreetName_1;
	public String TownName_1;
	public String CountryName_1;
	Context context = this;
	EditText password;
	EditText confirmPassword;
	Button getRegister;
	TextView headerText;
	/**
	 * Shared static builder, reused by dialogBoxInUIthread and showGoHomeDialog; the other dialog
	 * helpers build their own local builder instead.
	 */
	public static AlertDialog.Builder alertbox;
	Typeface roboto_regular;
	Typeface roboto_bold;
	/**
	 * The Intent that launched this screen; the same object supplies both the first-step extras
	 * and, when returning from the terms screen, the extras saved before leaving.
	 */
	Intent fromTermnCond;
	/**
	 * True when the terms screen relaunched this activity with "register"; fetchUI then restores
	 * passwords and details from its extras.
	 */
	private boolean isFromTnC;
	private String pwdStr;
	private String pwdConfrmtr;
	/**
	 * Sent as "fromReg_2" so the receiving screen can tell it was reached from here; it becomes
	 * true only on the way back to Registration.
	 */
	private boolean isbackPressed = false;
	/**
	 * The plain-named fields hold the values exactly as read from the first step's extras;
	 * getReg1Data copies them into the *_1 fields.
	 */
	public String f_name;
	public String l_name;
	public String mob_numb;
	public String email_Add;
	public String DOB;
	public String PostCode;
	public String Gender;
	public String hName;
	public String stName;
	private CheckBox TermsandCondtionSwitch;
	Activity activity = this;
	ImageView homeTab;
	ImageView rewardTab;
	ImageView menuTab;
	ImageView shopTab;
	ImageView accountTab;
	private ProgressDialog pDialogTh;
	/**
	 * Sent as SignUpToNewsletter. The change listener updates it only when the box is toggled, so
	 * until then the value stays "True".
	 */
	private String newsLetterString = "True";
	private List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	TextView Tab1;
	TextView Tab2;
	TextView Tab3;
	TextView Tab4;
	TextView Tab5;
	/**
	 * CodeMsg, respMsg and Responsemessage come from parseMessage and FieldMsg from
	 * checkIfValidData; together they pick the error dialog after a 400 response.
	 */
	private String CodeMsg;
	StringBuilder respMsg;
	private String EmailMsg;
	private String FieldMsg;
	Intent  social;
	/**
	 * Filled by Constants.getResponseTime from the start stamp below, and reported by
	 * postDataForErrormessage after a failed preliminary request.
	 */
	String responseTime;
	String currentDateForServerResponse;
	/**
	 * Text of the last exception from a background request; sent as the "error" entry of the
	 * timeout report.
	 */
	String errorMessage;
	/**
	 * Connection type captured in HitToGoogleServer.onPreExecute, with "Unknown" stored as "Wifi".
	 */
	String networkClassName;
	String Responsemessage;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	super.onCreate(savedInstanceState);
	 	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_ralvilix_2);
		// Logs the page view before any views are wired, so the view is recorded even if setup
		// later fails.
		getFlurryEvents();
		// Must be read before fetchUI, which uses isFromTnC to decide whether to restore state
		// from the terms screen.
		fromTermnCond = getIntent();
		isFromTnC = fromTermnCond.getBooleanExtra("register", false);

		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");
		// The tab bar is built before fetchUI because both depend on the typefaces loaded just
		// above.
		setUpTabBar();
		fetchUI();
	}
	
	/**
	 * Logs "View Page" twice, once as a plain event and once as a timed event; onStop ends the
	 * timed one.
	 */
	private void getFlurryEvents() {

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Registration_2");

		FlurryAgent.logEvent("View Page", parameters);
		FlurryAgent.logEvent("View Page", parameters, true);

	}
	/**
	 * Records a connectivity failure in Flurry; every caller in this class shows the no-internet
	 * dialog just before it.
	 */
	private void NoInternetConnection() {

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Registration_2");
		parameters.put("Internet not available", Constants.noInternetMessage);

		FlurryAgent.logEvent("No Internet Connection", parameters);
		FlurryAgent.logEvent("No Internet Connection", parameters, true);

	}

	private void lowInternetConnection() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Registration_2");
		parameters.put("Low Internet coverage", Constants.timeoutError);

		FlurryAgent.logEvent("Low Internet Connection", parameters);
		FlurryAgent.logEvent("Low Internet Connection", parameters, true);

	}
	/**
	 * Flurry sessions are opened here and closed in onStop, so events logged between them belong
	 * to this screen's visible lifetime.
	 */
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	protected void onStop() {
		super.onStop();
		// Ends every timed event this screen may have started; ending one that was never started
		// is harmless to the flow here.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Marks the rewards tab as selected (highlighted image, white label) and the other four as
	 * unselected, then attaches click handlers to the home, shop, account and menu tabs; the
	 * rewards tab gets no handler.
	 */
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

		Tab1 = (TextView) findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
		Tab4 = (TextView) findViewById(R.id.shops_tab_Tv);
		Tab5 = (TextView) findViewById(R.id.accout_tab_Tv);
		gotoHome();
		gotoShop();
		gotoAccont();
		gotoMenu();
		loadTabFonts();
		setTabTextColor();
		// Fills Constants.width with the screen size; on a 1080-pixel-wide screen all five tab
		// labels are hidden and only the icons show.
		Constants.getScreenDimenssion(activity);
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
		Tab1.setTypeface(roboto_bold);
		Tab2.setTypeface(roboto_bold);
		Tab3.setTypeface(roboto_bold);
		Tab4.setTypeface(roboto_bold);
		Tab5.setTypeface(roboto_bold);
	}
	 private void setTabTextColor(){
		 Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		 Tab2.setTextColor(getResources().getColor(R.color.white));
		 Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		 Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		 Tab5.setTextColor(getResources().getColor(R.color.text_gray));
	 }

	/**
	 * Wires the form views, restores state when coming back from the terms screen, and attaches
	 * the listeners; it must run after setContentView and after the typefaces are loaded.
	 */
	@SuppressLint("NewApi")
	private void fetchUI(){
     headerText = (TextView) findViewById(R.id.register_ralvilix2);
	 getRegister = (Button) findViewById(R.id.register_2);
	 password = (EditText) findViewById(R.id.password_register);
	 confirmPassword = (EditText) findViewById(R.id.cpassword_register);
	 newsLetter = (CheckBox) findViewById(R.id.newsleter_switch);
	
	 
	 
	 // Builds the key strings from byte arrays in Constants using the default charset; createUser
	 // puts both into the request JSON and payload, so this must run before any submission.
	 Constants.PublicKey = new String(Constants.PublicKeybyte);
     Constants.PrivateKey =  new String(Constants.PrivateKeybyte);
	 // Fills both field sets from the first-step extras; the terms branch below may then overwrite
	 // the *_1 copies.
	 getReg1Data();
	 
	 // Returning from the terms screen uses different extra keys ("fName", "regPwd", and so on)
	 // from the first step ("First_Name", "Mobile", and so on), so those values replace the ones
	 // getReg1Data just set.
	 if(isFromTnC)
	 {
		pwdStr = fromTermnCond.getStringExtra("regPwd");
		pwdConfrmtr = fromTermnCond.getStringExtra("confrmPwd");
	 
		password.setText(pwdStr);
		confirmPassword.setText(pwdConfrmtr);
	 
		f_name_1 = fromTermnCond.getStringExtra("fName");
		l_name_1 = fromTermnCond.getStringExtra("Lname");
		mob_numb_1 = fromTermnCond.getStringExtra("Mob");
		email_Add_1 = fromTermnCond.getStringExtra("EmailAdd");
		DOB_1 = fromTermnCond.getStringExtra("DOB");
		PostCode_1 = fromTermnCond.getStringExtra("PostCode");
		Gender_1 = fromTermnCond.getStringExtra("Gender");
		
		HouseName_1 = fromTermnCond.getStringExtra("HouseAdd");
		StreetName_1 = fromTermnCond.getStringExtra("StreetAdd");
		TownName_1 = fromTermnCond.getStringExtra("Town");
		CountryName_1 = fromTermnCond.getStringExtra("Country");
		
	 }
	 
	 TermsandCondtionSwitch = (CheckBox) findViewById(R.id.TermsandCondtionSwitch);
	 TermsAndCondtionTV=(TextView)findViewById(R.id.TermsnCondition);
	 TermsandCondtion = new SpannableString("I agree to the terms and conditions");
	
	 // Before opening the terms screen, stores both password boxes (empty string when blank) and
	 // every detail as extras, so fetchUI can restore them when the terms screen relaunches this
	 // activity.
	 ClickableSpan clickfor = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
		Intent intent = new Intent(getApplicationContext(), TermsAndConditions.class);
		intent.putExtra("register",true);
		if(!password.getText().toString().equals(""))
		{
			if(!confirmPassword.getText().toString().equals(""))
			{
				intent.putExtra("regPwd", password.getText().toString());
				intent.putExtra("confrmPwd", confirmPassword.getText().toString());
			}else
			{
				intent.putExtra("regPwd", password.getText().toString());
				intent.putExtra("confrmPwd", "");
				
			}
			
		}else
		{
			if(!confirmPassword.getText().toString().equals(""))
			{
				intent.putExtra("confrmPwd", confirmPassword.getText().toString());
				intent.putExtra("regPwd", "");
			}else
			{
				intent.putExtra("regPwd","");
				intent.putExtra("confrmPwd", "");
				
			}
		}
		
		intent.putExtra("fromReg_2", isbackPressed);
		
		intent.putExtra("fName",f_name_1);
		intent.putExtra("Lname",l_name_1);
		intent.putExtra("Mob",mob_numb_1);
		intent.putExtra("EmailAdd",email_Add_1);
		intent.putExtra("DOB",DOB_1);
		intent.putExtra("PostCode",PostCode_1);
		intent.putExtra("Gender",Gender_1);
		
		intent.putExtra("HouseAdd",HouseName_1);
		intent.putExtra("StreetAdd",StreetName_1);
		intent.putExtra("Town",TownName_1);
		intent.putExtra("Country",CountryName_1);
		startActivity(intent);
		}
	};
	TermsandCondtion.setSpan(clickfor,15,35,0);
	// LinkMovementMethod is what lets the TextView pass taps to the ClickableSpan; without it the
	// span would not respond.
	TermsAndCondtionTV.setMovementMethod(LinkMovementMethod.getInstance());
	TermsAndCondtionTV.setText(TermsandCondtion, TextView.BufferType.SPANNABLE);
	submitRegistration();
	checkValueofNewsLetter();
	
	loadFonts();
	
	}

	/**
	 * Clears activities above the shop screen if it is already in the stack, then finishes this
	 * one so Back does not return here.
	 */
	private void gotoShop() {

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
	
	private void gotoAccont() {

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
	 * Assumes the launching Intent carries an extras bundle; without one, data is null and the
	 * first getString throws.
	 */
	private void getReg1Data(){
		
		Intent j = getIntent();
		Bundle data = j.getExtras();
		f_name = data.getString("First_Name");
		l_name = data.getString("Last_Name");
		mob_numb = data.getString("Mobile");
		email_Add = data.getString("Email");
		DOB = data.getString("Date_of_Birth");
		PostCode = data.getString("Post_Code");
		Gender = data.getString("Gender");
		
		hName = data.getString("HouseAdd");
		stName = data.getString("StreetAdd");
		// Town and country go straight into the *_1 fields; every other value is first kept in its
		// plain-named field and then copied below.
		TownName_1 = data.getString("Town");
		CountryName_1 = data.getString("Country");
		f_name_1 = f_name;
		l_name_1 = l_name;
		mob_numb_1 = mob_numb;
		email_Add_1 = email_Add;
		DOB_1 = DOB;
		PostCode_1 = PostCode;
		Gender_1 = Gender;
		HouseName_1 = hName;
		StreetName_1 = stName;
		
	}
	private void loadFonts() {
		headerText.setTypeface(roboto_bold);
		getRegister.setTypeface(roboto_regular);
	}
private void submitRegistration(){
		
		getRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				validateFields();
				
				
				
			}
		});
		
	}
/**
 * Keeps newsLetterString in step with the checkbox as "True" or "False", the text form the server
 * request expects.
 */
private void checkValueofNewsLetter(){
	newsLetter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			if (newsLetter.isChecked()) {

				newsLetterString = "True";

			} else {

				newsLetterString = "False";

			}
			
		}
	});
	
}
/**
 * Checks in order: both passwords empty, password empty, confirmation empty, mismatch, terms
 * unticked; only when every check passes does it start HitToGoogleServer with "createUser". For
 * example, "abc" and "abd" reach the mismatch dialog, while matching non-empty values with the box
 * unticked reach the consent dialog.
 */
private void validateFields(){
	 
	 if(password.getText().toString().equals("")&& confirmPassword.getText().toString().equals("")){
	
		  dialogBoxInUIthread("Bakehouse", "All fields are mandatory.", context, false);
	  }else if(!password.getText().toString().equals("")){
		  
		  if(!confirmPassword.getText().toString().equals("")){
			  
			  if(password.getText().toString().equals(confirmPassword.getText().toString()))
			  {
				  if(TermsandCondtionSwitch.isChecked())
					{
						new HitToGoogleServer().execute("createUser");
					}else {
						dialogBoxInUIthread("Bakehouse", "Please agree to the terms and conditions to continue.", context, false);
			     }
			 }else{
	    
				  dialogBoxInUIthread("Bakehouse", "Passwords not matching. Please try again", context, false);
			 }
		  
		  }else{
			  
			  dialogBoxInUIthread("Bakehouse", "Please complete Confirm Password field ", context, false);

		  }
	  
	  }else{
	  
       dialogBoxInUIthread("Bakehouse", "Please complete Password field ", context, false);

	  }
	  
}
/**
 * Shows a single-button message; the themed Builder constructor throws NoSuchMethodError on older
 * platforms, so the fallback builds an unthemed one. With completed true, OK returns to
 * HomeController; every call in this class passes false, so OK just closes the dialog.
 */
@SuppressLint("NewApi")
private void dialogBoxInUIthread(String title,String msg,Context context,final boolean completed) {
	
	try {
		alertbox = new AlertDialog.Builder(context,android.R.style.Theme_DeviceDefault_Dialog);
	} catch (NoSuchMethodError e) {
	  Log.e("TAG","Older SDK, using old Builder");
	  alertbox = new AlertDialog.Builder(context);
	}
	
    alertbox.setTitle(title);
    alertbox.setMessage(msg);
    alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
	
    	 public void onClick(DialogInterface arg0, int arg1) {
    		 
    		 if(completed){
    			 Intent intent = new Intent(getApplicationContext(), HomeController.class);
    			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			 intent.putExtra("from", "");
    	         startActivity(intent);
    	         finish();
    	         
    	    }
    	 }
   });
     alertbox.show();
	
  }

	/**
	 * Yes/No variant of the message dialog: Yes goes to HomeController when completed is true, and
	 * No only closes the dialog.
	 */
	@SuppressLint("NewApi")
	private void showGoHomeDialog(String title, String msg, Context context, final boolean completed) {
	
	try {
		alertbox = new AlertDialog.Builder(context,android.R.style.Theme_DeviceDefault_Dialog);
	} catch (NoSuchMethodError e) {
	  Log.e("TAG","Older SDK, using old Builder");
	  alertbox = new AlertDialog.Builder(context);
	}
	
    alertbox.setTitle(title);
    alertbox.setMessage(msg);
    alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	
    	 public void onClick(DialogInterface arg0, int arg1) {
    		 
    		 if(completed){
    			 Intent intent = new Intent(getApplicationContext(), HomeController.class);
    			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			 intent.putExtra("from", "");
    	         startActivity(intent);
    	         finish();
    	         
    	    }
    	 }
   });
    alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface arg0, int arg1) {

		}
	});
     alertbox.show();
	
  }

	/**
	 * Offers "Visit site", which opens a web page in the browser when completed is true; "Ok" only
	 * closes the dialog. Used for the BETAONLY email code.
	 */
	@SuppressLint("NewApi")
	private void showRegisterInterestDialog(String title, String msg, Context context, final boolean completed) {
	
	AlertDialog.Builder alertbox;
	try {
		alertbox = new AlertDialog.Builder(context,android.R.style.Theme_DeviceDefault_Dialog);
	} catch (NoSuchMethodError e) {
	  Log.e("TAG","Older SDK, using old Builder");
	  alertbox = new AlertDialog.Builder(context);
	}
	
    alertbox.setTitle(title);
    alertbox.setMessage(msg);
    alertbox.setPositiveButton("Visit site", new DialogInterface.OnClickListener() {
	
    	 public void onClick(DialogInterface arg0, int arg1) {
    		 
    		 if(completed){
    		
    			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bakehouse.example/rewards/register-interest"));
                 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     	         startActivity(intent);
    	    }
    	 }
   });
    alertbox.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

		}
	});
     alertbox.show();
	
  }

	
	
	/**
	 * Used for server rejections of details typed on the previous screen: with completed true, Ok
	 * returns to Registration carrying all details, so the user can correct the named field.
	 */
	@SuppressLint("NewApi")
	private void showBackToRegistrationDialog(String title,String msg,Context context,final boolean completed) {
		 
	AlertDialog.Builder	alertbox;
	try {
		alertbox = new AlertDialog.Builder(context,android.R.style.Theme_DeviceDefault_Dialog);
	} catch (NoSuchMethodError e) {
	  Log.e("TAG","Older SDK, using old Builder");
	  alertbox = new AlertDialog.Builder(context);
	}
	
    alertbox.setTitle(title);
    alertbox.setMessage(msg);
    alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	
    	 public void onClick(DialogInterface arg0, int arg1) {
    		 
    		 if(completed){
    			 Intent intent = new Intent(getApplicationContext(), Registration.class);
    			 isbackPressed = true;
    			 intent.putExtra("fromReg_2", isbackPressed);
    			 
    			 intent.putExtra("fName",f_name_1);
    			 intent.putExtra("Lname",l_name_1);
    			 intent.putExtra("Mob",mob_numb_1);
    			 intent.putExtra("EmailAdd",email_Add_1);
    			 intent.putExtra("DOB",DOB_1);
    			 intent.putExtra("PostCode",PostCode_1);
    			 intent.putExtra("Gender",Gender_1);
    			 
    			 intent.putExtra("HouseAdd",HouseName_1);
    			 intent.putExtra("StreetAdd",StreetName_1);
    			 intent.putExtra("Town",TownName_1);
    			 intent.putExtra("Country",CountryName_1);
    			 intent.putExtra("from", "");
    			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			 startActivity(intent);
    	         finish();
    			
    			 
        	}
    	 }
   });
    
     alertbox.show();
		
  }

/**
 * Button labels are reversed relative to their roles: the positive button reads "No" and does
 * nothing, while the negative one reads "Yes" and opens ForgotPassword with the entered email.
 */
@SuppressLint("NewApi")
private void dialogBoxInUIthread_ForgetEmail(String title,String msg,Context context,final boolean completed) {
	 
	AlertDialog.Builder	alertbox;
	try {
    	alertbox = new AlertDialog.Builder(context,android.R.style.Theme_DeviceDefault_Dialog);
    } catch (NoSuchMethodError e) {
      Log.e("TAG","Older SDK, using old Builder");
    alertbox = new AlertDialog.Builder(context);
    }
	
    alertbox.setTitle(title);
    alertbox.setMessage(msg);
    alertbox.setPositiveButton("No", new DialogInterface.OnClickListener() {
	
    	 public void onClick(DialogInterface arg0, int arg1) {
    		 

    	 }
   });
    alertbox.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			 if(completed){
	    		
	    			 Intent intent = new Intent(getApplicationContext(), ForgotPassword.class);
	    			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			 intent.putExtra("EmailAdd",email_Add_1);
	    			 intent.putExtra("isFromReg", true);
	    	         startActivity(intent);
	    	         finish();
	    	    }
	    	 }
   });
     alertbox.show();
	
  }
	/**
	 * super.onBackPressed finishes this activity, and the explicit Intent then reopens
	 * Registration with every detail and "fromReg_2" true, so the first step can show the values
	 * again.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isbackPressed = true;
		Intent intent = new Intent(getApplicationContext(), Registration.class);
		intent.putExtra("fromReg_2", isbackPressed);
		intent.putExtra("fName",f_name_1);
		intent.putExtra("Lname",l_name_1);
		intent.putExtra("Mob",mob_numb_1);
		intent.putExtra("EmailAdd",email_Add_1);
		intent.putExtra("DOB",DOB_1);
		intent.putExtra("PostCode",PostCode_1);
		intent.putExtra("Gender",Gender_1);
		intent.putExtra("HouseAdd",HouseName_1);
		intent.putExtra("StreetAdd",StreetName_1);
		intent.putExtra("Town",TownName_1);
		intent.putExtra("Country",CountryName_1);
		intent.putExtra("from", "");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
        finish();
	}

	
	/**
	 * Opens the home screen without clearing flags and finishes this screen, so Back does not
	 * return to the half-filled form.
	 */
	private void gotoHome() {

		homeTab.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unused")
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

			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), Ralvilix_Menu_Activity.class);
				startActivity(intent);
				finish();
			}
		});

	}
	
	/**
	 * Builds and sends the sign-up request. The JSON is stored in Constants.jsonObject, the
	 * request uses json|PublicKey|PrivateKey| hashed to SHA-512 hex as its payload, and the POST
	 * runs on a new Thread because it blocks. The result is then handled on the UI thread: 200 or
	 * 201 saves details and opens sign-in, 500 shows the timeout message, 400 maps the error JSON
	 * to a dialog, and any other code shows the no-internet message.
	 */
	private void createUser(final String password) throws NoSuchAlgorithmException {
		
		try {
			
			if (Network.haveNetworkConnection(context)) {
				
				createJsonString(password);
				// This concatenation is not sent as is: Sha512StringConversion below replaces
				// Constants.payLoad with its hex digest.
				Constants.payLoad = Constants.jsonObject.toString() + "|" + Constants.PublicKey + "|" + Constants.PrivateKey +"|";
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append("/Member/");
				// Runs before the thread starts, so the thread sees the hashed payload, not the
				// raw text.
				Sha512StringConversion(Constants.payLoad);
				Thread th = new Thread() {
					public void run() {
						// showLoading and hideLoading both post to the UI queue, so the spinner is
						// created before this blocking call's matching cancel runs.
						showLoading();
						try {
							// Cleared first so a thrown exception leaves response null; the UI
							// block then hits the NullPointerException path and shows the timeout
							// dialog.
							Constants.response = null;
							Constants.response = Network.getInstance().dohttpPostWithCode(Constants.url.toString(),Constants.jsonObject.toString(),Constants.payLoad);
						} catch (Exception e) {
							e.printStackTrace();
						}
						hideLoading();
						runOnUiThread(new Runnable() {
							
							@SuppressLint("NewApi")
							@Override
							public void run() {
								try {

									// 201 and 200 are handled the same way: save the details
									// locally and open SignIn_Reward2 with the email and a flag
									// marking arrival from here.
									if (Integer.parseInt((Constants.response[0])) == 201) {
									
										saveUserDetail(password);
										Intent intent = new Intent(context, SignIn_Reward2.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("Email_Address",email_Add_1);
										intent.putExtra("IsFromReg_2", true);
										startActivity(intent);
										finish();

									}else if (Integer.parseInt(Constants.response[0]) == 200) {
										saveUserDetail(password);
										Intent intent = new Intent(context, SignIn_Reward2.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("Email_Address",email_Add_1);
										intent.putExtra("IsFromReg_2", true);
										startActivity(intent);
										finish();
									
									}else if (Integer.parseInt(Constants.response[0]) == 500) {
										dialogBoxInUIthread(Constants.error,Constants.timeoutError,context,false);
										
									}else if (Integer.parseInt(Constants.response[0]) == 400) {
										
										// Fills CodeMsg, Responsemessage and respMsg from the
										// first element of the error array. For example, a body of
										// [{"field":"Email","code":"UNIQUE","message":"..."}]
										// leads to the password-recovery dialog.
										parseMessage(Constants.response[1]);
										try {
											checkIfValidData(Constants.response[1]);
											// If the first error has no "field" entry, FieldMsg
											// stays null and this call throws, which sends control
											// to the catch below that handles password codes.
											if (!FieldMsg.equals(null)) {

												if (FieldMsg.equals("MobileNumber")) {

													if (CodeMsg.equals("UNIQUE")) {

								            showBackToRegistrationDialog
															("Bakehouse",
																	"Account already exists on this mobile number. Please try again.",
																	context,
																	true);

													} else if (CodeMsg.equals("INVALID")) {

														showBackToRegistrationDialog("Bakehouse","Mobile Number is invalid. Please try again.",context,true);

													} else if (CodeMsg.equals("BAD")) {

														showBackToRegistrationDialog("Bakehouse","Mobile Number",context,true);

													}

												} else if (FieldMsg.equals("Email")) {

													if (CodeMsg.equals("UNIQUE")) {

														// Instead of returning to the previous screen, this
														// offers password recovery for the
														// already-registered email.
														dialogBoxInUIthread_ForgetEmail	("Bakehouse","Account already exists on this email address. Do you want to recover your password?",context,true);

													} else if (CodeMsg.equals("INVALID")) {

														showBackToRegistrationDialog("Bakehouse","Email address is invalid. Please try again.",context,true);

													} else if (CodeMsg.equals("BAD")) {

														showBackToRegistrationDialog("Bakehouse","Email",context,true);

													}
													else if (CodeMsg.equals("BETAONLY")) {
														
														
														showRegisterInterestDialog("Bakehouse","We don't recognise the email address you entered. Please check and try again. If we haven't invited you by email to join Bakehouse Rewards, please visit our site to register your interest.",Registeration_2.this,true);

													}
												} else if (FieldMsg.equals("Postcode")) {

													if (CodeMsg.equals("INVALID")) {

														showBackToRegistrationDialog("Bakehouse","Postcode is invalid. Please try again.",context,true);

													} else if (CodeMsg.equals("BAD")) {

														showBackToRegistrationDialog("Bakehouse","Postcode",context,true);

													}
												}
											}

										}catch (NullPointerException e){
											
											
											// Codes are compared as exact strings; the combined
											// value is a single code string, and respMsg holds
											// only the one appended code.
											if (respMsg.toString().equals("TOO_SHORTLOW_CHARACTER_STRENGTH")) {
												dialogBoxInUIthread("Bakehouse","Your password must be eight or more characters long. Your password must include at least one number.",context,false);
											} else if (respMsg.toString().equals("TOO_SHORT")) {
												dialogBoxInUIthread("Bakehouse","Your password must be eight or more characters long. ",context,false);
											} else if (respMsg.toString().equals("LOW_CHARACTER_STRENGTH")) {
												dialogBoxInUIthread("Bakehouse","Your password must include at least one number.",context,false);
											}else if (respMsg.toString().equals("BAD")) {

												// For a field-less "BAD" code, the message text
												// names the field, and that text decides which field
												// the dialog reports.
												if(Responsemessage.equals("Email")){
												
					 								showBackToRegistrationDialog("Bakehouse","Email",context,true);
					 								
												}else if(Responsemessage.equals("MobileNumber")){
													
													showBackToRegistrationDialog("Bakehouse","Mobile Number",context,true);
						 								
												}else if(Responsemessage.equals("Postcode")){
						 								
													 showBackToRegistrationDialog("Bakehouse","Postcode",context,true);
												 }
			 							
				 							}
	
									}
								}else{
										
										// Reached for any status other than 200, 201, 500 or 400.
										dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,Registeration_2.this,false);
										NoInternetConnection();

									}
								} catch (NullPointerException e) {
									// Caught when Constants.response is null because the POST
									// threw, so the failure is reported as a slow or lost
									// connection.
									Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError,context, true);
									lowInternetConnection();

								}
								
								
							}
							
						});
					}
				};
				th.start();
				
			} else {
				// Offline before any work is done: nothing is built or sent.
				dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,context, false);
				NoInternetConnection();

			}
		} catch (NullPointerException e) {
			dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,context, false);
			NoInternetConnection();

		}
	}
	/**
	 * Reads "field" from the first object of a JSON array into FieldMsg. It resets FieldMsg to
	 * null first, so a body that fails to parse or lacks the key leaves null, not the previous
	 * value.
	 */
	private void checkIfValidData(String Json) {
		FieldMsg = null;
		try {
			JSONArray root = new JSONArray(Json);
			JSONObject notification = root.getJSONObject(0);
			FieldMsg = (notification.getString("field"));
			

		} catch (JSONException JE) {

			JE.printStackTrace();
		}

	}

	/**
	 * Creates a fresh Constants.jsonObject holding every detail, the password, the newsletter flag
	 * and the public key; a JSONException is swallowed, leaving the entries added so far.
	 */
	private void createJsonString(String mPassword) {
		Constants.jsonObject = new JSONObject();
		try {

			Constants.jsonObject.put("Email", email_Add_1);
			Constants.jsonObject.put("FirstName", f_name_1);
			Constants.jsonObject.put("Surname", l_name_1);
			Constants.jsonObject.put("MobileNumber", mob_numb_1);
			Constants.jsonObject.put("Postcode", PostCode_1);
			// Rewrites DOB_1 in place before it is added, so later extras and saved preferences
			// carry the yyyy-MM-dd form.
			ConvertDOb(DOB_1);
			Constants.jsonObject.put("DOB", DOB_1);
			Constants.jsonObject.put("Gender", Gender_1);
			Constants.jsonObject.put("Password", mPassword);
			Constants.jsonObject.put("SignUpToNewsletter", newsLetterString);
			Constants.jsonObject.put("Address1", HouseName_1);
			Constants.jsonObject.put("Address2", StreetName_1);
			Constants.jsonObject.put("City", TownName_1);
			Constants.jsonObject.put("County", CountryName_1);
		    Constants.jsonObject.put("PublicKey", Constants.PublicKey);
			

		} catch (JSONException e) {

		}

	}
		
	/**
	 * Converts a dd/MM/yyyy date to yyyy-MM-dd, for example "25/12/1990" to "1990-12-25". If
	 * parsing fails, for instance because the value was already converted, DOB_1 is left
	 * unchanged.
	 */
	private void ConvertDOb(String DateofBirth){
		DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
		DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date date = inputFormat.parse(DateofBirth);
			String outputDateStr = outputFormat.format(date);
			DOB_1=(outputDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Preliminary GET to Constants.googleUrl that gates the sign-up. The action name given to
	 * execute is returned from doInBackground so onPostExecute knows to call createUser, and the
	 * running flag lets onPreExecute cancel the work when offline.
	 */
	private class HitToGoogleServer extends AsyncTask<String, Void, String> {
		private boolean running = true;

		@Override
		protected String doInBackground(String... params) {
			// Skipped when onPreExecute found no network; in that case response stays as it was
			// and onPostExecute does nothing.
			if (running) {
				try {
					Constants.response = Network.getInstance().doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
					Log.d(Constants.Tag + "response",Constants.response.toString());
				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = e.toString();
					Log.d(Constants.Tag + "error message", errorMessage);
				}
			}
			return params[0];
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			if (running) {
				
				// Closes the spinner from onPreExecute before branching, so dialogs are not hidden
				// behind it.
				hideLoading();
				try {
					if (Integer.parseInt((Constants.response[0])) == 200) {
						// Measured from the start stamp taken in onPreExecute.
						responseTime = Constants.getResponseTime(currentDateForServerResponse);
						// createUser starts its own request and spinner, so a new loading dialog
						// appears after this one closes.
						if (result.equals("createUser")) {

							try {
								Log.d(Constants.Tag, "creteUser()");
								createUser(password.getText().toString());
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}
						} 
						Log.d(Constants.Tag + "Tag_success",responseTime.toString());
					}else if (Integer.parseInt((Constants.response[0])) == 0) {

						// A status of 0 is treated as a socket connection timeout.
						Constants.dialogBoxInUIthreadConnectionTimeOut(Constants.error,Constants.socketConnectionTimeOutMessage, context, true);
					}
				} catch (NullPointerException e) {

					// A null response means the GET threw; the timeout dialog is shown and a
					// report with the timing, connection type and exception text is posted.
					Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError, context, true);
					responseTime = Constants.getResponseTime(currentDateForServerResponse);
					Log.d(Constants.Tag + "Tag_failure", responseTime);
					new postDataForErrormessage().execute("");
				}
			}
		}

		/**
		 * Runs on the UI thread before the request: shows the spinner, records connection type and
		 * start time, and clears the shared response so a failed request cannot leave a stale one
		 * behind.
		 */
		@Override
		protected void onPreExecute() {
			showLoading();
			if (Network.haveNetworkConnection(context)) {
				networkClassName = Network.getNetworkClass(context);
				if (networkClassName.equals("Unknown")) {
					networkClassName = "Wifi";
				}
				currentDateForServerResponse = getCurrentTime();

				Constants.response = null;

			} else {
				// Stops both later stages; the dialog and Flurry event report the missing
				// connection at once.
				running = false;
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,false);
				NoInternetConnection();
				hideLoading();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}

/**
 * Hashes the text with SHA-512 using the default charset and stores the lowercase hex in
 * Constants.payLoad, replacing the input; 64 digest bytes give 128 hex characters.
 */
private void Sha512StringConversion(String sha512Str) throws NoSuchAlgorithmException{
		
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		 md.update(sha512Str.getBytes());
			 
		byte byteData[] = md.digest();
		 
		// convert the bytes to hex format
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
		  // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which keeps
		  // the zero padding: byte 0x0A becomes "10a", then "0a"; byte -1 becomes 255 + 256 =
		  // "1ff", then "ff".
		  sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
		 
		 
		}
		 
		Constants.payLoad = sb.toString();
	}

/**
 * Cancels the spinner on the UI thread; it relies on showLoading having already assigned
 * pDialogTh.
 */
private void hideLoading(){
	runOnUiThread(new Runnable() {
		
		@Override
		public void run() {
            if(pDialogTh.isShowing() && pDialogTh !=null){
            	
            	 pDialogTh.cancel();
			}
           
		}
	});
 
  }
  
  /**
   * Creates the spinner on the UI thread, since callers include a background thread.
   */
  private void showLoading(){
	
	  runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				pDialogTh = new ProgressDialog(context);
				pDialogTh = ProgressDialog.show(Registeration_2.this, "", "Loading...", true, true);
				// Overrides the cancelable true passed to show, so the user cannot dismiss the
				// spinner while a request runs.
				pDialogTh.setCancelable(false);
				if(!pDialogTh.isShowing()){
					 pDialogTh.show();
				}
			}
		});
  }
  
  /**
   * Reads "code" and "message" from the first array element into CodeMsg, Responsemessage and a
   * fresh respMsg, and returns the code. On a parse error it logs and returns an empty string; the
   * fields keep their earlier values, or respMsg is left unset if the array itself fails to parse.
   */
  private String parseMessage(String json) {
		String message = "";
		try {
			JSONArray jArray = new JSONArray(json);
			Log.i("log_tag", jArray.toString());
			respMsg = new StringBuilder("");
			JSONObject json_data = jArray.getJSONObject(0);
			
			message = json_data.getString("code");
			Responsemessage = json_data.getString("message");
			CodeMsg = message;
			respMsg.append(CodeMsg);
			
			Log.i("DARE", message);
		} catch (Exception e) {
			Log.e("log_tag", "Error getJSONfromURL " + e.toString());
		}
		return message;
	}

  /**
   * Stores email, surname and date of birth in the private "ralvilix" preferences, with "pass"
   * written as an empty string; commit writes synchronously before the next screen starts.
   */
  private  void saveUserDetail(String password)
  {
  	SharedPreferences readSP = Registeration_2.this.getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
  	SharedPreferences.Editor editor = readSP.edit();
  	editor.putString( "email", email_Add_1);
  	editor.putString("surname", l_name_1);
  	editor.putString("pass","");
  	editor.putString("DOB",DOB_1);
  	editor.commit();
  	
  }
  /**
   * Posts a timeout report built by createJsonObjectForRequestTimeOut to
   * Constants.webUrlToPostError; it writes into the shared Constants.response, and nothing is
   * shown to the user whatever the outcome.
   */
  private class postDataForErrormessage extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... arg0) {

			// Built off the UI thread, from responseTime, networkClassName and errorMessage as set
			// by the failed request.
			String jsonData = createJsonObjectForRequestTimeOut();
			try {
				
				Constants.response = Network.getInstance().dohttpPostTOPushData(Constants.webUrlToPostError, jsonData, "");
				Log.d(Constants.Tag + "response", Constants.response.toString());

			} catch (Exception e) {

				e.printStackTrace();
				errorMessage = e.toString();
				Log.d(Constants.Tag + "error message", errorMessage);

			}
			return "Execute";

		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {

			try {
				if (Integer.parseInt((Constants.response[0])) == 200) {

			

				}
			} catch (NullPointerException exception) {

			}

		}

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {

			if (Network.haveNetworkConnection(context)) {

				Constants.response = null;

			} else {

			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}
  /**
   * Builds the timeout report: empty user fields, measured response time, current time, connection
   * type, device manufacturer and model, and the last exception text; a JSONException leaves the
   * object partly filled.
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
   * Formats the current local time as day-month-year with a 24-hour clock; used for the request
   * start stamp and the report's dateTime.
   */
  private String getCurrentTime() {

		Calendar c = Calendar.getInstance();
		String pattern = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String currentSystemDateTime = dateFormat.format(c.getTime());
		return currentSystemDateTime;

	}

	
}
