/*
 * Runs a rewards sign-up form that is filled in by hand or prefilled from a Facebook, Google,
 * Twitter or PayPal login, depending on the launching intent's "from" extra. onCreate reads the
 * provider extras, binds the views, wires the listeners and asks the server for the registration
 * mode, which can close the form. On submit, hand-entered data goes on to Registeration_2, while a
 * provider sign-up first makes a reachability call and then posts a member record; a 400 reply is
 * turned into field-specific dialogs. Every request passes its URL, hashed payload and [code,
 * body] result through static fields of Constants, so each new request overwrites the previous
 * one's values. A postcode lookup lets the user pick from a list of results to fill the address
 * fields.
 */
package com.pelrabex.Ralvilix.Rewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Ralvilix.CustomClasses.PostCodeAnywhereListAdapter;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.ModelClasses.PostCodeModelClass;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.Network;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields because listeners, worker threads and dialogs set and read it across
 * separate callbacks; on submit, the form values are first copied into f_name, l_name and the
 * other public strings, which the request builders then read.
 */
public class Registration extends Activity { 

	EditText firstname, lastName, mobile, emailAddress, dob, homePsotCode, gender,Countryname;
	EditText dummyfield, AddressLine1, AddressLine2, TownCityName;
	ImageView homeTab, shopTab, rewardTab, menuTab, accountTab,closeButton;
	Button registerNextBtn;
	/**
	 * Number of empty required fields found by the most recent CheckEntriesValidation run.
	 */
	int counter;
	Context context = this;
	Activity activity=this;
	TextView Tab1, Tab2, Tab3, Tab4, Tab5,headerText,whyReg;
	Typeface roboto_bold, roboto_regular;
	public String PostCode, Gender, Addressline1, Addressline2, townCity,
			      countryString;
	/**
	 * mUrl carries the next lookup URL to GetPostCodeAnyWhere and briefly holds a search term
	 * while a narrower search is being built; Next holds the step type of the last lookup result
	 * parsed.
	 */
	String mUrl,Next;
	private ProgressDialog pDialogTh;
	/**
	 * registrationMode comes from the site configuration; Responsemessage is the message of the
	 * first error entry; missingField names the last empty field found by validation.
	 */
	String registrationMode,respMessage,Responsemessage,missingField;
	/**
	 * Code of the first error entry, set by parseMessage and read by checkForSocial.
	 */
	private String CodeMsg;
	/**
	 * Snapshot of the form taken on submit, read by createSocialJsonString and saveUserDetail.
	 */
	public String f_name,l_name,mob_numb,email_Add,DOB;
	Intent getValue,gPlus,tweet;
	boolean fromScial=false;
	/**
	 * Holds the first error entry's code once parseMessage succeeds; checkForSocial compares it
	 * with "BAD" in its fallback path.
	 */
	StringBuilder respMsg;
	EditText post_address;
	ListView postCodeAnyWhereList;
	/**
	 * Index 0 is Male and index 1 is Female; genderChoice keeps the index last picked so the
	 * chooser reopens with it ticked.
	 */
	final CharSequence[] choiceList = {"Male", "Female"};AlertDialog.Builder singlechoicedialog;
	int genderChoice=0;EditText mConfirmEmail;Button findAddress;
	/**
	 * Rows of the address result list; each new search clears it before new rows are added.
	 */
	List<PostCodeModelClass> recList;
	public boolean fromReg;
	/**
	 * from is compared case-insensitively against FB, Google, Twitter, Paypal, Account and the
	 * empty string to choose prefill, button label, submit path and back navigation.
	 */
	String from,FBUserID,FBfirstName,FBLastname,FBGender,FBEmail,FBDateofBirth;
	String GFirstName,GLastName,GDob,GEmail,GId;String gGender,TweetID,Tweetname;
	String ppFnamme,ppLname,ppDob,ppEmail,ppPhone,ppPostcode,ppStreetAddress,ppStreetAddress_1,ppID;
	/**
	 * Timing and network details kept from the reachability call, reused when a timeout report is
	 * posted.
	 */
	String currentDateForServerResponse,networkClassName,responseTime,errorMessage;
	SpannableString whyRegSpann;
	public Calendar c;
	DatePickerDialog.OnDateSetListener date;
	private DatePickerDialog datePickerDialog;
	/**
	 * Today's date with a zero-based month; the date picker starts here when there is no provider
	 * birthday.
	 */
	private int year,month,day;
	static final int DATE_DIALOG_ID = 999;String forgotEmail;
	Calendar myCalendar;
	/**
	 * Sday, Smonth and Syear hold a provider birthday with a one-based month; Syear stays 0 when
	 * none was parsed.
	 */
	private int myNewDay,myNewMonth,mynewYear,Sday,Smonth,Syear;
	private String[] SplitString;
	
	/**
	 * Provider extras are read before fetchUI because fetchUI and loadFont branch on from and copy
	 * these fields into the form. Listeners are wired only after fetchUI has bound the views they
	 * attach to, and the site-configuration request runs last.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_ralvilix);	
		getFlurryEvents();
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");
		getValue = getIntent();
		// Set when coming back from Registeration_2; checkifFromReg2 then refills the form from
		// this intent's extras.
		fromReg = getValue.getBooleanExtra("fromReg_2", false);	
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		if (from.equalsIgnoreCase("FB")) {
			FBUserID = intent.getStringExtra("userID");
			FBfirstName = intent.getStringExtra("firstName");
			FBLastname = intent.getStringExtra("lastName");
			FBGender = intent.getStringExtra("Gender");
			FBEmail = intent.getStringExtra("Email");
			FBDateofBirth = intent.getStringExtra("DoB");
			
			try {
				// A literal "null" string means Facebook gave no birthday; a missing extra makes
				// equals throw, which is caught and also leaves the field empty.
				if (FBDateofBirth.equals("null")) {
					FBDateofBirth = "";
				} else {
					// Reformats FBDateofBirth in place and seeds Sday, Smonth and Syear for the
					// date picker.
					convertDateFormatForFb(FBDateofBirth);
				}
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				FBDateofBirth = "";

			}

		} else if (from.equalsIgnoreCase("Google")) {
			GFirstName = intent.getStringExtra("Gname");
			GLastName = intent.getStringExtra("GSurname");
			GDob = intent.getStringExtra("gDob");
			GId=intent.getStringExtra("GID");
			GEmail = intent.getStringExtra("gEmial");
			// Read as an int with -1 as the default, then mapped: 0 gives Male, 1 gives Female,
			// and anything else, including a missing extra, leaves the field empty.
			gGender = String.valueOf(intent.getIntExtra("gGender", -1));
			if (gGender.equals("0")) {
				gGender = "Male";
			} else if (gGender.equals("1")) {
				gGender = "Female";
			} else {
				gGender = "";
			}

		} else if (from.equalsIgnoreCase("Twitter")) {
			Tweetname = intent.getStringExtra("screenNamT");
			TweetID = intent.getStringExtra("UserId");
		} else if (from.equalsIgnoreCase("Paypal")) {
			ppFnamme = intent.getStringExtra("firstName");
			ppLname = intent.getStringExtra("lastName");
			ppDob = intent.getStringExtra("DoB");
			ppEmail = intent.getStringExtra("Email");
			ppID = intent.getStringExtra("userID");
			ppPhone = intent.getStringExtra("phone");
			ppPostcode = intent.getStringExtra("post_code");
			ppStreetAddress = intent.getStringExtra("address");
			ppStreetAddress_1 = intent.getStringExtra("address_1");
			// Rewrites ppDob to dd/MM/yyyy and seeds the picker fields.
			convertDateFormatForPayPal(ppDob);
		}
		setUpTabBar();
		fetchUI();
		getRegistered();
		gotoHome();
		gotoMenu();
		gotoShop();
		gotoAccont();
		getGender();
		try {
			getSiteConfigurationForInviteMode();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		
	}
	
	
	/**
	 * Turns a PayPal date such as "25-07-1990" (dd-MM-yyyy) into "25/07/1990" and sets Sday 25,
	 * Smonth 7, Syear 1990. On a parse failure ppDob and the seed fields stay as they were.
	 */
	private void convertDateFormatForPayPal(String DateString) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date;
		try {
			date = inputFormat.parse(DateString);
			String outputDateStr = outputFormat.format(date);
			ppDob = outputDateStr;
			SplitString = ppDob.split("/");
			Sday=Integer.parseInt(SplitString[0]);
			Smonth=Integer.parseInt(SplitString[1]);
			Syear=Integer.parseInt(SplitString[2]);
		 
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the PayPal conversion but for month-first input: "07/25/1990" becomes "25/07/1990",
	 * with Sday 25, Smonth 7 and Syear 1990. On a failure FBDateofBirth and the seeds keep their
	 * previous values.
	 */
	private void convertDateFormatForFb(String DateString) {
		SimpleDateFormat inputFormat  = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date;
		try {			
			date = inputFormat.parse(DateString);
			String outputDateStr = outputFormat.format(date);
			FBDateofBirth = outputDateStr;
			SplitString = FBDateofBirth.split("/");
			Sday=Integer.parseInt(SplitString[0]);
			Smonth=Integer.parseInt(SplitString[1]);
			Syear=Integer.parseInt(SplitString[2]);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		catch(NullPointerException e){
			e.printStackTrace();
		}
	}


	/**
	 * Fetches the site configuration on a worker thread; if the reply's mode is "none", a dialog
	 * is shown whose OK returns to sign-in. The payload string "PublicKey=...|public|private|" is
	 * written to Constants.payLoad and then replaced by its SHA-512 hex digest. Constants.url must
	 * be set before the thread starts because the thread reads it.
	 */
	private void getSiteConfigurationForInviteMode()
			throws NoSuchAlgorithmException {
		
		try{
			if (Network.haveNetworkConnection(context)) {
				Constants.payLoad = "PublicKey="+ Constants.PublicKey + "|"+ Constants.PublicKey + "|" + Constants.PrivateKey + "|";
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append("/SiteConfig/1/?PublicKey="+Constants.PublicKey);
				
				// Replaces Constants.payLoad with the 128-character hex digest, so the request
				// carries the hash and not the raw key string.
				Sha512StringConversion(Constants.payLoad);															
				Thread th = new Thread(){
					@Override
					public void run(){
						// showLoading and hideLoading post to the UI thread, so calling them from
						// this worker thread still touches the dialog only on the UI thread.
						showLoading();
						try {
							// Cleared first so that a failed call leaves null, and the UI step
							// lands in its NullPointerException branch instead of reading an older
							// reply.
							Constants.response = null;
							Constants.response = Network.getInstance().doHttpGetWithPayLoad(Constants.url.toString(),Constants.payLoad);												
						} catch (Exception e) {
							e.printStackTrace();
						}
						hideLoading();
						// The reply is handled on the UI thread because the handlers show dialogs.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								try{
									// A non-200 code is ignored and the form stays usable.
									if(Integer.parseInt(Constants.response[0]) == 200){
										parseJsonString(Constants.response[1]);
										// "open" and "invite" leave the form usable. Only "none"
										// closes registration and sends the user back to sign-in.
										// If the body had no RegistrationMode, registrationMode is still null
										// and this throws into the timeout path.
										if(registrationMode.equals("open")){
											
										}
										else if(registrationMode.equals("invite")){
											
										}
										else if(registrationMode.equals("none")){
											dialogBoxInUIthreadforInvitation("Bakehouse","Bakehouse Perks registration is currently closed", context,true);
											
											
										}
										
									}
									
								}catch(NullPointerException e){
									// Reached when the request left Constants.response null; the
									// timeout dialog is shown and the event is logged.
									Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError, context, true);
									lowInternetConnection();
								}
								
							}
							});
						}
					};
					th.start();
						
			}
			else {
				// When offline, an error dialog is shown and no request is made.
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
				NoInternetConnection();
			}
			
		}catch(NullPointerException npe){
			npe.printStackTrace();
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
			NoInternetConnection();
		}
			
		
		
		
	}


	/**
	 * Stores RegistrationMode in registrationMode; on a parse failure it keeps its previous value.
	 */
	private String parseJsonString(String Json) {

		String message = "";

		try {
			JSONObject json = new JSONObject(Json);
			message = json.getString("RegistrationMode");
			registrationMode = message;
		} catch (JSONException ex) {
			ex.printStackTrace();

		}
		// Returns the mode, or an empty string when the body could not be parsed.
		return message;	
		
	}


	/**
	 * Logs the page view twice under the same name: once as a plain event and once as a timed
	 * event that onStop ends.
	 */
	private void getFlurryEvents() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Registration");
		FlurryAgent.logEvent("View Page", parameters);
		FlurryAgent.logEvent("View Page", parameters, true);
		
	}
	/**
	 * Logs an offline event as the same plain-plus-timed pair; onStop ends the timed one.
	 */
	private void NoInternetConnection() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page","Registration");
		parameters.put("Internet not available", Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", parameters);
		FlurryAgent.logEvent("No Internet Connection", parameters, true);
		
	}
	/**
	 * Same pair, logged when a request left no usable response.
	 */
	private void lowInternetConnection() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page","Registration");
		parameters.put("Low Internet coverage", Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", parameters);
		FlurryAgent.logEvent("Low Internet Connection", parameters, true);
		
	}
	/**
	 * Opens the analytics session that onStop closes; the events logged while the screen is
	 * visible fall between the two.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	
		
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// Ends each of the three timed events this screen may have started, before the session is
		// closed.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	 }
	
	
	
	/**
	 * Clears stored Twitter tokens, then routes by source: an empty from returns to the rewards
	 * sign-in screen, "Account" goes to the accounts home, and any other source just finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ClearTwitter();
		if (from.equalsIgnoreCase("")) {
			Intent intent=new Intent(getApplicationContext(),SignIn_Rewards.class);
			intent.putExtra("isFromReg_1", false);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and drops
			// the activities above it in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (from.equalsIgnoreCase("Account")) {
			Intent intent=new Intent(getApplicationContext(),HomeScreenAccounts.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
		
	}
	/**
	 * Highlights the rewards tab and greys the others. Labels are hidden only when
	 * Constants.width, filled by getScreenDimenssion just before the check, is exactly 1080.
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

	//Checking the data obtained from the Activity Registration_2 when on back pressed.
	private void checkifFromReg2() {
		//Checking for the boolean value i.e when on backPressed.
		//Fetching the data and then populating it to the fields
		if (fromReg) {
			// These keys differ from the ones submitEntries sends, for example "fName" rather than
			// "First_Name".
			Intent j = getIntent();
			Bundle data=j.getExtras();
			f_name=data.getString("fName");
			l_name=data.getString("Lname");
			mob_numb=data.getString("Mob");
			email_Add=data.getString("EmailAdd");
			DOB=data.getString("DOB");
			PostCode=data.getString("PostCode");
			Gender=data.getString("Gender");
			Addressline1=data.getString("HouseAdd");
			Addressline2=data.getString("StreetAdd");
			townCity=data.getString("Town");
			countryString=data.getString("Country");
			firstname.setText(f_name);
			lastName.setText(l_name);
			mobile.setText(mob_numb);
			emailAddress.setText(email_Add);
			// The returned DOB is expected as yyyy-MM-dd and becomes dd/MM/yyyy, so "1990-07-25"
			// turns into "25/07/1990"; if it does not parse, it is shown as received.
			ConvertDOb(DOB);
			dob.setText(DOB);	
			homePsotCode.setText(PostCode);
			gender.setText(Gender);
			AddressLine1.setText(Addressline1);
			AddressLine2.setText(Addressline2);
			TownCityName.setText(townCity);
			Countryname.setText(countryString);
			
			
		} else {
			//if not from registere2 i.e when opened freshly the Registration form fields are set empty.
			firstname.setText("");
			lastName.setText("");
			mobile.setText("");
			emailAddress.setText("");
			dob.setText("");	
			homePsotCode.setText("");
			gender.setText("");
			AddressLine1.setText("");
			AddressLine2.setText("");
			TownCityName.setText(townCity);
			Countryname.setText(countryString);
			
		}
		
	}
	/**
	 * Rewrites DOB from yyyy-MM-dd to dd/MM/yyyy; on a parse failure DOB keeps its old value.
	 */
	private void ConvertDOb(String DateofBirth) {
		SimpleDateFormat inputFormat  = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date;
		try {
			date = inputFormat.parse(DateofBirth);
			String outputDateStr = outputFormat.format(date);
			DOB=outputDateStr;
			//getting the data according to server side.that is the format is "yyyy-MM-dd".
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		
	}

	private void loadTabFonts() {
		Tab1.setTypeface(roboto_bold);
		Tab2.setTypeface(roboto_bold);
		Tab3.setTypeface(roboto_bold);
		Tab4.setTypeface(roboto_bold);
		Tab5.setTypeface(roboto_bold);
		
	}

	/**
	 * Only the rewards label is white, to match the selected rewards tab image.
	 */
	private void setTabTextColor() {
		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.white));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.text_gray));
	}

	/**
	 * Binds every view, builds the keys and today's date, then fills the form. The Registeration_2
	 * return extras are applied first and the provider data second, so provider values overwrite
	 * returned ones for the same field.
	 */
	private void fetchUI() {
		
		registerNextBtn = (Button) findViewById(R.id.register_Next_Button);
		headerText=(TextView)findViewById(R.id.register_ralvilix);
		firstname = (EditText) findViewById(R.id.firstname);
		lastName = (EditText) findViewById(R.id.lastName);
		mobile = (EditText) findViewById(R.id.mobile);
		emailAddress = (EditText) findViewById(R.id.emailAddress);
		dob = (EditText) findViewById(R.id.dob);
		homePsotCode = (EditText) findViewById(R.id.homePsotCode);
		gender = (EditText) findViewById(R.id.gender);
		dummyfield=(EditText)findViewById(R.id.dummyfield);
		AddressLine1=(EditText)findViewById(R.id.housname);
		AddressLine2=(EditText)findViewById(R.id.Streetname);	
		TownCityName=(EditText)findViewById(R.id.townCity);
		Countryname=(EditText)findViewById(R.id.country);	
		whyReg=(TextView)findViewById(R.id.why_reg);
		postCodeAnyWhereList= (ListView)findViewById(R.id.postCodeAnyWhereList);
		closeButton=(ImageView)findViewById(R.id.closeBtn);
		post_address=(EditText)findViewById(R.id.post_address);
		findAddress=(Button)findViewById(R.id.findAddress);		
		mConfirmEmail=(EditText)findViewById(R.id.emailAddress_confirm);
		recList = new ArrayList<PostCodeModelClass>();		
		 myCalendar = Calendar.getInstance();
		// The keys are built from their byte arrays here, before any request reads them; the
		// site-configuration call in onCreate runs after this method.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		checkifFromReg2();
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
	    month = c.get(Calendar.MONTH);
	    day = c.get(Calendar.DAY_OF_MONTH);
		if (from.equalsIgnoreCase("FB")) {
			loadFBdata();
		} else if (from.equalsIgnoreCase("Google")) {
			loadGPlusData();
		} else if (from.equalsIgnoreCase("Twitter")) {
			loadTwitterData();
		}else if(from.equalsIgnoreCase("Paypal")){
			loadPaypalData();
			
		}
		findAddressButton();
		loadFont();
		setCurrentDateOnView();
		getDOBListener();
		// Removes any stored Twitter tokens each time the form opens.
		ClearTwitter();
		WhyRegisterLink();
	}

	/**
	 * The Find address button searches with whatever is in the postcode field. The built URL
	 * reaches GetPostCodeAnyWhere through mUrl, which its onPreExecute copies into Constants.url.
	 */
	private void findAddressButton() {
		findAddress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String requestUrl = Constants.postCodeAnywhereUrl + "Find/v2.00/json.ws?";
				requestUrl += "&Key=" + URLEncoder.encode("YOUR_POSTCODEANYWHERE_KEY");		
				requestUrl += "&SearchTerm=" + URLEncoder.encode(homePsotCode.getText().toString());
				requestUrl += "&LastId=" + URLEncoder.encode("");
				requestUrl += "&SearchFor=" + URLEncoder.encode("Everything");
				requestUrl += "&Country=" + URLEncoder.encode("UK");
				requestUrl += "&LanguagePreference=" + URLEncoder.encode("EN");
				mUrl = requestUrl;
				
					new GetPostCodeAnyWhere().execute("");	
					
				
			}
		});
		
	}

	/**
	 * Turns a JSON array of lookup results into recList rows and shows them in a list with a close
	 * button. Each result has Id, Description, Text and Next. Clicking a row whose Next is "Find"
	 * runs a narrower search; any other Next retrieves the full address by Id. The caller must
	 * clear recList first, as GetPostCodeAnyWhere does, or old rows stay in the list.
	 */
	private void parsePostCodeData(String response) {
		String Id;String Address;String Text;
		try {
		JSONArray messagesJsonArray = new JSONArray(response);
		for (int i = 0; i < messagesJsonArray.length(); i++) {
		JSONObject AddressObject = messagesJsonArray.getJSONObject(i);
		Id = AddressObject.getString("Id");		
		Address = AddressObject.getString("Description");
		Text = AddressObject.getString("Text");
		// Next is an activity field, so after the loop it holds the last row's value; the click
		// handler reads each row's own value from recList.
		Next = AddressObject.getString("Next");
	
		recList.add(new PostCodeModelClass(Id, Address,Text,Next));
		}
		postCodeAnyWhereList.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		ClosetheList();
		// Hides the keyboard so the result list is not covered.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(AddressLine1.getWindowToken(), 0);
		postCodeAnyWhereList.setAdapter(new PostCodeAnywhereListAdapter(recList,context));
		postCodeAnyWhereList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		 String addressId = recList.get(position).getId();
		 if (recList.get(position).getNext().equals("Find")) {
			 // A Text containing "..." is searched again by its Id; otherwise the Text itself
			 // becomes the new search term. mUrl holds that term only until the full URL replaces
			 // it.
			 if (recList.get(position).getText().contains("...")) {
					mUrl = recList.get(position).getId();
					
				} else { 
					mUrl = recList.get(position).getText();
				}
			 String requestUrl = Constants.postCodeAnywhereUrl + "Find/v2.00/json.ws?";
				requestUrl += "&Key=" + URLEncoder.encode("YOUR_POSTCODEANYWHERE_KEY");		
				requestUrl += "&SearchTerm=" + URLEncoder.encode(mUrl);
				requestUrl += "&LastId=" + URLEncoder.encode("");
				requestUrl += "&SearchFor=" + URLEncoder.encode("Everything");
				requestUrl += "&Country=" + URLEncoder.encode("UK");
				requestUrl += "&LanguagePreference=" + URLEncoder.encode("EN");
				mUrl = requestUrl;
				
					// recList is reused here; GetPostCodeAnyWhere clears it before adding the new
					// results.
					new GetPostCodeAnyWhere().execute("");	
			} else {
		
			String requestUrl = Constants.postCodeAnywhereUrl + "Retrieve/v2.00/json.ws?";
		
			requestUrl += "&Key=" + URLEncoder.encode("YOUR_POSTCODEANYWHERE_KEY");		
			requestUrl += "&Id=" + URLEncoder.encode(addressId);
			
			try {	
				// On success GetParsedAddress fills the address fields and hides the list.
				GetParsedAddress(requestUrl);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			Log.d("FinalAddress", addressId);
		}
		}
		});
		}
		catch (JSONException JE) {
		JE.printStackTrace();
		}
	}

	/**
	 * The close button hides the list and itself; the listener is set again each time results
	 * arrive.
	 */
	private void ClosetheList() {
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  postCodeAnyWhereList.setVisibility(View.GONE);
			  closeButton.setVisibility(View.GONE);
				
			}
		});
		
	}

	/**
	 * Retrieves one full address on a worker thread and, on HTTP 200, fills the form through
	 * ParseJsonObjet. The URL goes through Constants.url like every other request here, so it is
	 * set before the thread starts.
	 */
	private void GetParsedAddress(String url) throws NoSuchAlgorithmException {
		try{
			if (Network.haveNetworkConnection(context)) {
				// Cleared so that a failed call shows up as null in the UI step.
				Constants.response = null;					
				Constants.url = new StringBuilder();
				Constants.url.append(url);
				Thread th = new Thread(){
					@Override
					public void run(){
						showLoading();
						try {
							Constants.response = Network.getInstance().doHttpGetWithCode(Constants.url.toString());												
						} catch (Exception e) {
							e.printStackTrace();
						}
						hideLoading();
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								try{
									// Other codes leave the form and the list as they were.
									if(Integer.parseInt(Constants.response[0]) == 200){
										ParseJsonObjet(Constants.response[1]);
										postCodeAnyWhereList.setVisibility(View.GONE);
										  closeButton.setVisibility(View.GONE);
										
									}
									
								}catch(NullPointerException e){
									Constants.dialogBoxInUIthread_timeOut(Constants.error,
											Constants.timeoutError, context, true);
									lowInternetConnection();
								}
								
							}
							});
				}
			};
			th.start();		
		}
		else {
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
					false);
			NoInternetConnection();
		}
	}
		catch(NullPointerException e){ 
		dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
				false);
		NoInternetConnection();
	}
		
	}

	
	/**
	 * Empties the address fields first, so a reply that fails to parse leaves them blank rather
	 * than mixing old and new values. With several entries, each one overwrites the previous one
	 * and the last wins. Province goes into the country field, which createSocialJsonString later
	 * sends as County.
	 */
	private void ParseJsonObjet(String json) {
		post_address.setText("");
		AddressLine1.setText("");
		AddressLine2.setText("");
		homePsotCode.setText("");
		TownCityName.setText("");
		Countryname.setText("");
		
		try {
		JSONArray messagesJsonArray = new JSONArray(json);
		for (int i = 0; i < messagesJsonArray.length(); i++) {
		JSONObject AddressObject = messagesJsonArray.getJSONObject(i);
		String Line1=AddressObject.getString("Line1");
				
		String Line2=AddressObject.getString("Line2");
				
		String  City=AddressObject.getString("City");
		
				
		String Country=AddressObject.getString("Province");

		String PostCode=AddressObject.getString("PostalCode");
		AddressLine1.setText(Line1);
		AddressLine2.setText(Line2);
		TownCityName.setText(City);
		Countryname.setText(Country);
		homePsotCode.setText(PostCode);
		
		}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Facebook supplies name, email, birthday and gender; mobile, postcode and address are left
	 * for the user to fill in.
	 */
	private void loadFBdata() {
		firstname.setText(FBfirstName);
		lastName.setText(FBLastname);
		emailAddress.setText(FBEmail);
		dob.setText(FBDateofBirth);
		gender.setText(FBGender);

		}

	/**
	 * Only the screen name is available, and it goes into the first-name field.
	 */
	private void loadTwitterData() {
		firstname.setText(Tweetname);
	}
	private void loadGPlusData() {
		firstname.setText(GFirstName);
		lastName.setText(GLastName);
		// gDob is shown as received, without reformatting, and the picker opens on today for this
		// source.
		dob.setText(GDob);
		gender.setText(gGender);
		emailAddress.setText(GEmail);

	}

	/**
	 * A plain sign-up shows the Next label because a second form follows; a provider sign-up shows
	 * Register because submitting creates the member directly.
	 */
	private void loadFont() {
		headerText.setTypeface(roboto_bold);	
		if (!from.equalsIgnoreCase("FB") && !from.equalsIgnoreCase("Google") && !from.equalsIgnoreCase("Twitter")
				&& !from.equalsIgnoreCase("Paypal")) {
			registerNextBtn
					.setText(getResources().getString(R.string.next_ralvilix));
		} else {
			registerNextBtn.setText("Register");
		}
		registerNextBtn.setTypeface(roboto_regular);
		
	}
	private void loadPaypalData() {
			firstname.setText(ppFnamme);
			lastName.setText(ppLname);
			emailAddress.setText(ppEmail);
			// ppDob is already dd/MM/yyyy here if it parsed in onCreate, otherwise it is shown as
			// received.
			dob.setText(ppDob);
			mobile.setText(ppPhone);
			homePsotCode.setText(ppPostcode);
			AddressLine1.setText(ppStreetAddress);
			AddressLine2.setText(ppStreetAddress_1);
	}
	
	
	/**
	 * The main button runs validation, which either shows a dialog or submits.
	 */
	private void getRegistered() {

		registerNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					CheckEntriesValidation();
				} catch (NoSuchAlgorithmException e) {

					e.printStackTrace();
				}
			}
		});
	}
	

	/**
	 * Each tab handler opens its screen and finishes this activity, so any unsubmitted form
	 * entries are lost.
	 */
	private void gotoHome() {
		homeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(),
						HomeController.class);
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

	private void CheckEntriesValidation() throws NoSuchAlgorithmException {
		 counter = 0;
	
		
			
		if (firstname.getText().toString().equals(""))
		{ counter++;
		missingField="First name";
		}

		if (lastName.getText().toString().equals(""))
		{ counter++;
		missingField="Last name";
		}
		if (mobile.getText().toString().equals("")) {
			counter++;
			missingField="Mobile number";
		}
		if (emailAddress.getText().toString().equals("")) {
			counter++;
			missingField="Email address";
		}
		if (dob.getText().toString().equals("")) {
			counter++;
			missingField="Date of Birth";
		}
		if (gender.getText().toString().equals("")) {
			counter++;
			missingField="Gender";
			
		}
		if (AddressLine1.getText().toString().equals("")) {
			counter++;
			missingField="Address line 1";
			
		}
		if (homePsotCode.getText().toString().equals("")) {
			counter++;
			missingField="Post code";
			
		}
		if (mConfirmEmail.getText().toString().equals("")) {
			counter++;
			missingField=" Confirm email address";
		}
		if (TownCityName.getText().toString().equals("")) {
			counter++;
			missingField=" Town/city";
			
		}
		
		if (counter == 0) {
		
			if( emailAddress.getText().toString().equals(mConfirmEmail.getText().toString()))
			{
			f_name = firstname.getText().toString();
			l_name = lastName.getText().toString();
			mob_numb = mobile.getText().toString();
			email_Add = emailAddress.getText().toString();
			// dob holds dd/MM/yyyy from the picker or a provider; ConvertDOb_forSocial later
			// reformats it for the server.
			DOB = dob.getText().toString();
			PostCode = homePsotCode.getText().toString();
			// PostCode is reassigned to upper case before submitEntries reads it, so "ab1 2cd" is
			// sent as "AB1 2CD"; the text field keeps the typed case.
			convertoUpperCasePostCode(PostCode);
			Gender = gender.getText().toString();
			Addressline1 = AddressLine1.getText().toString();
			Addressline2 = AddressLine2.getText().toString();
			townCity = TownCityName.getText().toString();
			countryString = Countryname.getText().toString();
			submitEntries(f_name, l_name, mob_numb, email_Add, DOB, PostCode,
					Gender, Addressline1, Addressline2, townCity, countryString);
			}
			else
			{
				dialogBoxInUIthread("Bakehouse", "Email addresses do not match", context, false);
				
			}

		} else if (counter==1) {
			dialogBoxInUIthread("Bakehouse", "Please complete "+missingField+" field", context, false);
		} else if(counter>=2){
			dialogBoxInUIthread("Bakehouse", "All fields are mandatory.", context, false);
		}

	}

	/**
	 * Writes the upper-cased value to the PostCode field rather than returning it.
	 */
	private void convertoUpperCasePostCode(String postCode) {
		
		PostCode = postCode.toUpperCase();
	}

	/**
	 * Opens the date dialog on every touch event; returning false lets the EditText handle the
	 * touch as well.
	 */
	private void getDOBListener() {
		 dob.setOnTouchListener(new View.OnTouchListener(){

	        	@Override
	        	public boolean onTouch(View v, MotionEvent event){
	        		showDialog(DATE_DIALOG_ID);
	        		return false;
	        	}
	     });
	}

	/**
	 * Activity-managed dialogs are built once per id and reused by showDialog, so the start date
	 * chosen here is fixed on the first open. Both listeners format the pick as dd/MM/yyyy and add
	 * one to the zero-based month: day 5, month 2, year 1990 gives "05/03/1990". Cancel dismisses
	 * the dialog and returns focus to the DOB field.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
        switch (id) {
        
        case DATE_DIALOG_ID:
        		// FB and PayPal open the picker on the date taken from the provider. Smonth is
        		// one-based, so 1 is subtracted for the zero-based picker. Every other source, and
        		// a provider that gave no readable date (Syear still 0), opens on today.
        		if ((from.equalsIgnoreCase("FB")||from.equalsIgnoreCase("Paypal")) && Syear != 0) {
        			datePickerDialog = new DatePickerDialog(context,
        				new DatePickerDialog.OnDateSetListener()
        					 {
        				        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay){
        				        	mynewYear = selectedYear;
        			        		myNewMonth = selectedMonth;
        			        		myNewDay = selectedDay;
        			        		String tempDay; String tempMonth;
        			        		if(myNewDay<10){
        			        			tempDay = "0"+myNewDay;
        			        		}else
        			        			tempDay = Integer.toString(myNewDay);
        			        		// Zero-based months 0 to 8 are January to September and need a
        			        		// leading zero; 9 and above become 10 to 12.
        			        		if((myNewMonth)<9){
        			        			tempMonth = "0"+(myNewMonth + 1);
        			        		}else
        			        			tempMonth = Integer.toString(myNewMonth + 1);
        			        		dob.setText(new StringBuilder().append(tempDay).append('/')
        			                        .append(tempMonth).append('/').append(mynewYear));
        			        		// Moving focus to the gender field opens its chooser through
        			        		// the focus listener set in getGender.
        			        		gender.requestFocus();
        				        }
        					 }, Syear, Smonth-1, Sday );
        		} else{
        			datePickerDialog = new DatePickerDialog(context,
            				new DatePickerDialog.OnDateSetListener()
            					 {
            				        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay){
            				        	mynewYear = selectedYear;
            			        		myNewMonth = selectedMonth;
            			        		myNewDay = selectedDay;
            			        		String tempDay; String tempMonth;
            			        		if(myNewDay<10){
            			        			tempDay = "0"+myNewDay;
            			        		}else
            			        			tempDay = Integer.toString(myNewDay);
            			        		if((myNewMonth)<9){
            			        			tempMonth = "0"+(myNewMonth + 1);
            			        		}else
            			        			tempMonth = Integer.toString(myNewMonth + 1);
            			        		dob.setText(new StringBuilder().append(tempDay).append('/')
            			                        .append(tempMonth).append('/').append(mynewYear));
            			        		gender.requestFocus();
            				        }
            					 }, year, month, day );
        		}
        
        		
        		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel), new DialogInterface.OnClickListener() {
        		   
        			public void onClick(DialogInterface dialog, int which) {
        				
        		        if (which == DialogInterface.BUTTON_NEGATIVE) {
        		        	 dialog.dismiss();
        		             dob.requestFocus();
        		        }
        		    }
        		});
        		
                    break;
        
        }
        
        return datePickerDialog;
    }
	
	/**
	 * A provider sign-up ignores these arguments and relies on the fields CheckEntriesValidation
	 * has just set, starting with the reachability call in HitToGoogleServer. A plain sign-up
	 * passes every value to Registeration_2, with DOB still in dd/MM/yyyy, and finishes.
	 */
	public void submitEntries(String fName, String lName, String mob,
			String Email, String myDob, String myPsotCode, String myGender,
			String HouseName, String StreetName, String townName,
			String CountryName) throws NoSuchAlgorithmException {
		
		getStringData();
		if (from.equalsIgnoreCase("FB")) {
			// The provider tag passes through execute to onPostExecute, which uses it to choose
			// the OAuth ID: FBUserID, GId, TweetID or ppID.
			new HitToGoogleServer().execute("FB");
		} else if (from.equalsIgnoreCase("Google")) {
			new HitToGoogleServer().execute("Google");
		} else if (from.equalsIgnoreCase("Twitter")) {
			new HitToGoogleServer().execute("Twitter");
		}else if (from.equalsIgnoreCase("Paypal")) {
			new HitToGoogleServer().execute("Paypal");
		}else {
		Intent intent = new Intent(getApplicationContext(), Registeration_2.class);
		intent.putExtra("First_Name", fName);
    	intent.putExtra("Last_Name", lName);
    	intent.putExtra("Mobile", mob);
    	intent.putExtra("Email", Email);
    	intent.putExtra("Date_of_Birth", myDob);
    	intent.putExtra("Post_Code", myPsotCode);
    	intent.putExtra("Gender", myGender);
    	intent.putExtra("HouseAdd", HouseName);
    	intent.putExtra("StreetAdd", StreetName);
    	intent.putExtra("Town", townName);
    	intent.putExtra("Country", CountryName);
    	
    	startActivity(intent);
    	finish();
		}

	}

	private void getStringData() {
	}

	/**
	 * Each time the gender field gains focus, a single-choice dialog opens. Picking an item writes
	 * Male or Female, stores the index in genderChoice and moves focus to the postcode field. The
	 * builder's initial selection of 1 is replaced after show by setItemChecked with genderChoice,
	 * which is 0 before the first pick, so Male is ticked at first.
	 */
	private void getGender() {
		gender.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus){
					singlechoicedialog = new AlertDialog.Builder(Registration.this);
					singlechoicedialog.setTitle("Gender");

					singlechoicedialog.setSingleChoiceItems(choiceList, 1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									genderChoice = which;
									gender.setText(choiceList[which]);
									dialog.dismiss();
									homePsotCode.requestFocus();

								}

							});
					AlertDialog alert_dialogForProfiles = singlechoicedialog.create();

					alert_dialogForProfiles.show();
					// Getting list view from AlertDialog
					alert_dialogForProfiles.getListView().setItemChecked(
							genderChoice, true);
					gender.requestFocus();
				}
					}
			
		});
		
	}

	
	/**
	 * Offers password recovery when the email is already registered. The positive button is
	 * labelled No and only closes the dialog; the negative button, labelled Yes, opens
	 * ForgotPassword with the entered email and finishes when completed is true.
	 */
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread_ForgetEmail(String title, String msg,
			Context context, final boolean completed) {
		AlertDialog.Builder alertbox;
		try {
			// The themed two-argument constructor does not exist on older platform levels, so the
			// NoSuchMethodError fallback builds an unthemed dialog there.
			alertbox = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}
		alertbox.setTitle(title);
		alertbox.setMessage(msg);
	
		alertbox.setPositiveButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});

		alertbox.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (completed) {
					Intent intent = new Intent(getApplicationContext(),ForgotPassword.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EmailAdd", email_Add);
					intent.putExtra("isFromReg", true);
					startActivity(intent);
					finish();
				}
				
			}
		});

		alertbox.show();	
		
	}

	/**
	 * Shows a one-button message; when completed is true, OK also saves the user details to
	 * preferences and opens the home screen.
	 */
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(String title, String msg,Context context, final boolean completed) {

		AlertDialog.Builder alertbox;
		try {
			alertbox = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}
		alertbox.setTitle(title);
		alertbox.setMessage(msg);
	
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				if (completed) {
					saveUserDetail();
					Intent intent = new Intent(getApplicationContext(),HomeController.class);
					startActivity(intent);
					finish();
				}
			}
		});
		

		alertbox.show();

	}

	/**
	 * Closed-registration notice: with completed true, OK opens the rewards sign-in screen with
	 * isFromReg_1 false and finishes.
	 */
	@SuppressLint("NewApi")
	private void dialogBoxInUIthreadforInvitation(String title, String msg,Context context, final boolean completed) {

		AlertDialog.Builder alertbox;
		try {
			alertbox = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}
		alertbox.setTitle(title);
		alertbox.setMessage(msg);
	
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				if (completed) {
					Intent intent = new Intent(getApplicationContext(),SignIn_Rewards.class);
					intent.putExtra("isFromReg_1", false);
					startActivity(intent);
					finish();
				}
			}
		});
		

		alertbox.show();

	}
	
	/**
	 * Success notice: with completed true, OK opens sign-in with isFromReg_1 true, clears the
	 * activities above it and finishes.
	 */
	@SuppressLint("NewApi")
	private void SuccessfullyRegisteredSocially(String title, String msg,
			Context context, final boolean completed) {
		AlertDialog.Builder alertbox;
		try {
			alertbox = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}
		alertbox.setTitle(title);
		alertbox.setMessage(msg);

		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				if (completed) {
					Intent intent = new Intent(getApplicationContext(),SignIn_Rewards.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isFromReg_1", true);
					startActivity(intent);
					finish();
				}
			}
		});

		alertbox.show();

	}

	public void setCurrentDateOnView() {

	}

	private void gotoMenu() {
		menuTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplication(),
						Ralvilix_Menu_Activity.class);
				startActivity(intent);
				finish();
			}
		});

	}
	/**
	 * Reachability check before a provider sign-up. onPreExecute shows the loading dialog and
	 * records the network class and start time; the background step fetches Constants.googleUrl;
	 * onPostExecute creates the member for the provider named by the tag. When offline, running is
	 * cleared so the other two steps do nothing.
	 */
	private class HitToGoogleServer extends AsyncTask<String, Void, String>{
		private boolean running = true;
		@Override
		protected String doInBackground(String... params) {
			if(running){
				try {
					Constants.response = Network.getInstance().doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
					Log.d(Constants.Tag+"response", Constants.response.toString());
				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = e.toString();
					Log.d(Constants.Tag+"error message", errorMessage);
				}
			}
			
			// The tag passed to execute is returned unchanged so onPostExecute knows which
			// provider ID to send.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if(running){
			hideLoading();
			try{
				// Code 200 creates the member, code 0 shows the connection-timeout dialog, and any
				// other code only hides the loading dialog.
				if (Integer.parseInt(Constants.response[0]) == 200) {
					responseTime = Constants
							.getResponseTime(currentDateForServerResponse);
					try {
						if (result.equals("FB")) {
							createSocialUser(FBUserID, "facebook");
						} else if (result.equals("Google")) {
							createSocialUser(GId, "google");
						} else if (result.equals("Twitter")) {

							// Concatenating with "" turns a null TweetID into the string "null"
							// instead of passing null.
							createSocialUser(TweetID + "", "twitter");
						} else if (result.equals("Paypal")) {

							createSocialUser(ppID, "paypal");
						}
						
					} catch (NoSuchAlgorithmException e) {
					}
					
					Log.d(Constants.Tag+ "Tag_success", responseTime
							.toString());

				}
				else if (Integer.parseInt(Constants.response[0]) == 0) {
					Constants.dialogBoxInUIthreadConnectionTimeOut(
							Constants.error,
							Constants.socketConnectionTimeOutMessage, context,
							true);
				}

			}catch(NullPointerException e){
				// A null response is treated as a timeout: the dialog is shown, the elapsed time
				// is computed and an error report is posted.
				Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError, context, true);
				responseTime = Constants.getResponseTime(currentDateForServerResponse);
				Log.d(Constants.Tag+"Tag_failure", responseTime);
				new postDataForErrormessage().execute("");
			}
			
			}
			
			
			
		}

		@Override
		protected void onPreExecute() {
			showLoading();
			if(Network.haveNetworkConnection(context)){
				networkClassName = Network.getNetworkClass(context);
				// An Unknown network class is reported as Wifi.
				if ((networkClassName.equals("Unknown"))) {
					networkClassName = "Wifi";
				}
				// Start time for getResponseTime in onPostExecute and for the timeout report.
				currentDateForServerResponse = getCurrentTime();	
				// Cleared so that a failed call leaves null for onPostExecute to detect.
				Constants.response = null;
			}
			else{
				running = false;
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
				NoInternetConnection();
				hideLoading();
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	
	
	}
	
	
	/**
	 * Reads the first error entry, the one parseMessage reads the code of, so FieldMsg holds its
	 * field name, or null when that entry has none.
	 */
	private void checkIfValidData(String Json) {

		String  msg = "";
		// Reset first so that a failed parse leaves null rather than an earlier field name.
		FieldMsg = null;
		try {

			JSONArray jArray = new JSONArray(Json);
			msg = jArray.getJSONObject(0).getString("field");
			FieldMsg=msg;
		} catch (JSONException JE) {
			JE.printStackTrace();
		}
	}
	/**
	 * Field name of the first error entry, written by checkIfValidData and read by checkForSocial.
	 */
	private String FieldMsg;
	/**
	 * Posts the member record to /Member/ on a worker thread. The JSON from createSocialJsonString
	 * is both the request body and, with the keys appended, the input to the SHA-512 payload.
	 */
	private void createSocialUser(final String OAuthUID,final String OAuthProvider) throws NoSuchAlgorithmException {
		try{
			if (Network.haveNetworkConnection(context)) {
				// Must run first, since the payload is built from Constants.jsonObject.
				createSocialJsonString(OAuthUID,OAuthProvider);
				Constants.payLoad = Constants.jsonObject.toString() + "|"
						+ Constants.PublicKey + "|" + Constants.PrivateKey + "|";
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append("/Member/");
				
				Sha512StringConversion(Constants.payLoad);																
				Thread th = new Thread(){
					@Override
					public void run(){
						showLoading();
						try {
							Constants.response = null;
							Constants.response = Network.getInstance().dohttpPostWithCode(Constants.url.toString(), Constants.jsonObject.toString(), Constants.payLoad);												
						} catch (Exception e) {
							e.printStackTrace();
						}
						hideLoading();
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								try{
									// 201 and 200 count as a completed registration; 500 is a server
									// failure. 400 carries a JSON array of field errors. Any other
									// code is shown as an unrecognised email.
									if(Integer.parseInt(Constants.response[0]) == 201 || Integer.parseInt(Constants.response[0]) == 200){
									
										SuccessfullyRegisteredSocially("Bakehouse","You have successfully registered", context, true);
										
									}
									else if(Integer.parseInt(Constants.response[0]) == 500){
										dialogBoxInUIthread(Constants.error, Constants.timeoutError, context, false);
									}
									else if(Integer.parseInt(Constants.response[0])  == 400){
										// Stores the first error's code in CodeMsg and respMsg and
										// its message in Responsemessage, which checkForSocial
										// reads.
										parseMessage(Constants.response[1]);
										
										// For PayPal, an already-linked identity is recognised by
										// its exact message text and reported directly; other
										// PayPal errors, and errors for every other provider, go
										// through checkForSocial.
										if(OAuthProvider.equals("paypal")){
											parseFirstErrorMessage(Constants.response[1]);
											if(parseFirstErrorMessage(Constants.response[1]).equals("Your OAuth identity is already linked to an account")){
												dialogBoxInUIthread("Bakehouse", "Your OAuth identity is already linked to an account", context, false);
											}
											else{
												checkForSocial();
											}
										}
											else{
												checkForSocial();
										}
										
									}
									else{
										dialogBoxInUIthread("Bakehouse","'We don't recognise the email address you entered. Please check and try again. If we haven't invited you by email to join Bakehouse Perks, please visit our site to register your interest.",Registration.this,false );
										
									}
									
								}catch(NullPointerException e){
									Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError, context, true);
									lowInternetConnection();
								}
								
							}
							});
				}
			};
			th.start();		
		}
		else {
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
					false);
			NoInternetConnection();
		}
	}
		catch(NullPointerException e){ 
		dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
				false);
		NoInternetConnection();
	}
		}
	
	
	
	
	
	
	/**
	 * Maps the first error entry to a dialog by field and code: MobileNumber or Email with UNIQUE
	 * or INVALID, Email with BETAONLY, and Postcode with INVALID. Any other combination shows
	 * nothing. If FieldMsg is null, calling equals on it throws, and the catch shows the bare
	 * field name from Responsemessage, but only when respMsg holds BAD.
	 */
	private void checkForSocial() {

		try {
			// FieldMsg and CodeMsg both come from the first error entry.
			checkIfValidData(Constants.response[1]);
			if (!FieldMsg.equals(null)) {
				
				if (FieldMsg.equals("MobileNumber")) {
					if (CodeMsg.equals("UNIQUE")) {
						dialogBoxInUIthread("Bakehouse",
								"Account already exists on this mobile number. Please try again.",
								context, false);
					} else if (CodeMsg.equals("INVALID")) {
						dialogBoxInUIthread("Bakehouse",
								"Mobile Number is invalid. Please try again.",
								context, false);
					}
				} else if (FieldMsg.equals("Email")) {
					if (CodeMsg.equals("UNIQUE")) {
						// completed is true so that the Yes button goes on to ForgotPassword.
						dialogBoxInUIthread_ForgetEmail("Bakehouse",
								"Account already exists on this email address. Do you want to recover your password?",
								context, true);
					} else if (CodeMsg.equals("INVALID")) {
						dialogBoxInUIthread(
								"Bakehouse",
								"Email address is invalid. Please try again.",
								context, false);
					}
					else if (CodeMsg.equals("BETAONLY")) {
						showRegisterInterestDialog("Bakehouse",
								"We don't recognise the email address you entered. Please check and try again. If we haven't invited you by email to join Bakehouse Perks, please visit our site to register your interest.",
								context, true);
					}
				} else if (FieldMsg.equals("Postcode")) {
					if (CodeMsg.equals("INVALID")) {
						dialogBoxInUIthread("Bakehouse",
								"Postcode is invalid. Please try again.",
								context, false);
					}
				}

			}
		} catch (NullPointerException e) {
			if (respMsg.toString().equals("BAD")) {
				if (Responsemessage.equals("Email")) {
					dialogBoxInUIthread("Bakehouse", "Email",
							context, false);
				} else if (Responsemessage.equals("MobileNumber")) {

					dialogBoxInUIthread("Bakehouse", "Mobile Number",
							context, false);
				} else if (Responsemessage.equals("Postcode")) {

					dialogBoxInUIthread("Bakehouse", "Postcode", context,
							false);
				}
			} 
		}

	}
	/**
	 * Ok only closes the dialog; Visit site opens the site in a browser when completed is true,
	 * and this activity stays open.
	 */
	private void showRegisterInterestDialog(String title, String msg, Context context,
			final boolean completed) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setTitle(title);
		alertbox.setMessage(msg);

		alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				}
			
		});

		alertbox.setNegativeButton("Visit site", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				if (completed) {
					Intent intent = new Intent("android.intent.action.VIEW",Uri.parse("https://www.bakehouse.example/"));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				
			}
		});

		alertbox.show();
		
	}
	
	//Parsing the server response JSON
	private String parseMessageCodes(String json) {

		String code = "";

		JSONObject json_data;
		try {
			JSONArray jArray = new JSONArray(json);
			Log.i("log_tag", jArray.toString());
			// Loops over every entry, so code and respMessage end with the last entry's code:
			// codes UNIQUE then INVALID give INVALID. A parse error returns whatever was read up
			// to that point, or an empty string.
			for (int i = 0; i < jArray.length(); i++) {
				json_data = jArray.getJSONObject(i);
				code = json_data.getString("code");
				respMessage = code;
				
				Log.i("DARE", code);
			}
		} catch (Exception ex) {
			Log.e("log_tag", "Error getJSONfromURL " + ex.toString());
		}
		return code;
	}


	//creating the social user JSON
	private void createSocialJsonString(String OAuthUID,String OAuthProvider) {

		// A new object replaces the shared Constants.jsonObject, which createSocialUser reads for
		// both the body and the payload.
		Constants.jsonObject = new JSONObject();

		try {
			Constants.jsonObject.put("Email", email_Add);

			Constants.jsonObject.put("FirstName", f_name);

			Constants.jsonObject.put("Surname", l_name);

			Constants.jsonObject.put("MobileNumber", mob_numb);

			Constants.jsonObject.put("Postcode", PostCode);
			// Reformats the DOB field itself to yyyy-MM-dd, so "25/07/1990" becomes "1990-07-25";
			// later readers such as saveUserDetail see the new form.
			ConvertDOb_forSocial(DOB);
			Constants.jsonObject.put("DOB", DOB);

			Constants.jsonObject.put("Gender", Gender);
			Constants.jsonObject.put("OAuthUID",OAuthUID);
			Constants.jsonObject.put("Password", "");
			Constants.jsonObject.put("OAuthProvider",OAuthProvider );
			Constants.jsonObject.put("SignUpToNewsletter", "");
			    
			Constants.jsonObject.put("Address1", Addressline1);
			Constants.jsonObject.put("Address2", Addressline2);
			Constants.jsonObject.put("City", townCity);
			// The country field is sent under County; it holds the Province value when the address
			// came from the lookup.
			Constants.jsonObject.put("County", countryString);
			Constants.jsonObject.put("PublicKey", Constants.PublicKey);
	      
		} catch (JSONException je) {

		}
	}
	//Changing the format of date
		private void ConvertDOb_forSocial(String DateofBirth) {
			SimpleDateFormat inputFormat  = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date;
			try {
				// If DOB is not in dd/MM/yyyy, the parse fails and DOB is sent unchanged.
				date = inputFormat.parse(DateofBirth);
				String outputDateStr = outputFormat.format(date);
				DOB=outputDateStr;
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
			
		}

	/**
	 * Hashes the string's bytes, in the platform default charset, with SHA-512 and stores the
	 * lower-case hex in Constants.payLoad, replacing the input; the 64-byte digest becomes 128
	 * characters.
	 */
	private void Sha512StringConversion(String sha512Str)
			throws NoSuchAlgorithmException {

		MessageDigest md = MessageDigest.getInstance("SHA-512");

		md.update(sha512Str.getBytes());

		byte byteData[] = md.digest();

		// convert the bytes to hex format
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 forces three hex digits, and dropping the first keeps two with a
			// leading zero: byte 0x0A gives 266, then "10a", then "0a".
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}

		Constants.payLoad = sb.toString();

	}

	/**
	 * Cancels the loading dialog on the UI thread if it is showing; callers include worker
	 * threads.
	 */
	private void hideLoading() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (pDialogTh.isShowing() && pDialogTh != null) {
					pDialogTh.cancel();
				}
			}
		});

	}

	/**
	 * Creates and shows a new non-cancelable loading dialog on the UI thread and stores it in
	 * pDialogTh; the request paths here pair it with hideLoading.
	 */
	private void showLoading() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pDialogTh = new ProgressDialog(context);

				pDialogTh = ProgressDialog.show(Registration.this, "",
						"Loading...", true, true);
				pDialogTh.setCancelable(false);
				if (pDialogTh.isShowing()) {

				} else {
					pDialogTh.show();

				}
			}
		});

	}

	/**
	 * Returns the message of the first error entry and also stores it in respMessage; returns an
	 * empty string when parsing fails.
	 */
	private String parseFirstErrorMessage(String json) {

		String code = "";
		JSONObject json_data;
try {
		  JSONArray jArray = new JSONArray(json);
	      Log.i("log_tag",jArray.toString());
	      json_data = jArray.getJSONObject(0);
	      code = json_data.getString("message");
	      respMessage = code;
	      Log.i("DARE",code);
	  }catch(Exception ex)
	  {
		  Log.e("log_tag", "Error getJSONfromURL "+ex.toString());		
	  }
return code;
}
	
	
	//parsing the code and message of the first entry of the error JSONArray.
private String parseMessage(String json) {
	
	String code = "";
	
	JSONObject json_data;
try {
	  JSONArray jArray = new JSONArray(json);
      Log.i("log_tag",jArray.toString());
      // respMsg is replaced only after the array parses, so a malformed body keeps the previous
      // builder.
      respMsg = new StringBuilder("");
		json_data = jArray.getJSONObject(0);
		code = json_data.getString("code");
		String mesesageToDisplay=json_data.getString("message");
		Responsemessage=mesesageToDisplay;
		CodeMsg=code;
		respMsg.append(CodeMsg);
		Log.i("DARE", code);

}catch(Exception ex)
{
	  Log.e("log_tag", "Error getJSONfromURL "+ex.toString());		
}
return code;
}


/**
 * Stores email, surname and DOB in the "ralvilix" preferences. DOB is in whatever format the field
 * held at that moment.
 */
private void saveUserDetail() {
	SharedPreferences readSP = getSharedPreferences("ralvilix", MODE_PRIVATE);
	SharedPreferences.Editor editor = readSP.edit();
	editor.putString("email", email_Add);
	editor.putString("surname", l_name);
	editor.putString("DOB",DOB);
	// commit writes synchronously, before the caller opens the home screen.
	editor.commit();

	}
/**
 * Clears the Twitter tokens and closes the active Facebook session, deleting its cached token.
 */
private void ClearUserData() {
ClearTwitter();
Session session = Session.getActiveSession();
if (session != null) {
	session.closeAndClearTokenInformation();
}
}

private void ClearTwitter() {
	SharedPreferences readSPT = getSharedPreferences("twitterPrefs", MODE_PRIVATE);
	SharedPreferences.Editor editor = readSPT.edit();
	editor.remove("accessToken");
	editor.remove("accessTokenSecret");
	// clear() removes every key in twitterPrefs, including the two named before it; commit then
	// writes synchronously.
	editor.clear();
	editor.commit();
	
}
/**
 * Makes the whole 36-character sentence, from index 0 to 36, one underlined link to WhyRegister;
 * LinkMovementMethod lets the TextView pass the click to the span.
 */
private void WhyRegisterLink() {
	whyRegSpann = new SpannableString("Why do we need all this information?");
	ClickableSpan myActivityLauncher = new ClickableSpan() {
	public void onClick(View view) {
	Intent intent = new Intent(getApplicationContext(),
		WhyRegister.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);
	}
	};
	
	whyRegSpann.setSpan(myActivityLauncher, 0, 36, 0);
	whyReg.setMovementMethod(LinkMovementMethod.getInstance());
	whyRegSpann.setSpan(new UnderlineSpan(), 0, 36, 0);
	whyReg.setText(whyRegSpann, BufferType.SPANNABLE);
	
}

/**
 * Sends a timeout report built by createJsonObjectForRequestTimeOut to
 * Constants.webUrlToPostError. The reply code is checked, but neither branch acts on it. Like the
 * other requests, it overwrites Constants.response.
 */
private class postDataForErrormessage extends AsyncTask<String, Void, String>{

	@Override
	protected String doInBackground(String... params) {
		String jsonData = createJsonObjectForRequestTimeOut();
		try {
			Constants.response = Network.getInstance().dohttpPostTOPushData(Constants.webUrlToPostError,jsonData,"");
			Log.d(Constants.Tag+"response", Constants.response.toString());
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.toString();
			Log.d(Constants.Tag+"error message", errorMessage);
		}		
		return "Execute";
	}

	@Override
	protected void onPostExecute(String result) {	
		try{
			if(Integer.parseInt(Constants.response[0]) == 200){
				
				
			}
			else if(Integer.parseInt(Constants.response[0]) == 400){
				
				
			}
		}catch(NullPointerException e){
				
		}
		
	}

	@Override
	protected void onPreExecute() {
		if(Network.haveNetworkConnection(context)){
		Constants.response = null;
		}
		
	}

	@Override
	protected void onProgressUpdate(Void... values) {		
		
	}
	
	
}

/**
 * The report carries the elapsed time of the failed request, the current time, the network class,
 * the device maker and model, and the last caught exception text; user ID and user name are sent
 * empty.
 */
private String createJsonObjectForRequestTimeOut(){
	JSONObject jsonObject = new JSONObject();
	final String currentTimeforApi = getCurrentTime();
	 try {
		jsonObject.put("UserId", "");
		jsonObject.put("responseTime", responseTime);
		jsonObject.put("dateTime", currentTimeforApi);
		jsonObject.put("connectivityType", networkClassName);
		jsonObject.put("userName", "");						
		final String manufacturer = Build.MANUFACTURER;
		final String model = Build.MODEL;
		jsonObject.put("device",manufacturer+" "+model);
		jsonObject.put("error", errorMessage);
		}
		catch (JSONException e) {
		e.printStackTrace();
		}
		return jsonObject.toString();
	
}

/**
 * Current local time in the pattern dd-MM-yyyy HH:mm:ss, with a 24-hour clock.
 */
private String getCurrentTime(){
	final Calendar c = Calendar.getInstance();
	String pattern="dd-MM-yyyy HH:mm:ss";
	final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
	String currentSystemDateTime = dateFormat.format(c.getTime());
	return currentSystemDateTime ; 
}

/**
 * Runs an address search: onPreExecute copies mUrl into Constants.url when online, the background
 * step fetches it, and on HTTP 200 the UI step empties recList and parses the new results. A null
 * response shows the timeout dialog.
 */
private class GetPostCodeAnyWhere extends AsyncTask<String, Void, String>{

	@Override
	protected String doInBackground(String... params) {

			try {
				Constants.response = Network.getInstance().doHttpGetWithCode(Constants.url.toString());
			} catch (Exception e) {
				
				e.printStackTrace();
			}
						
			return "Execute";
	}

	@Override
	protected void onPostExecute(String result) {
		
		try{
		if(Integer.parseInt(Constants.response[0]) == 200){
			recList.clear();
			parsePostCodeData(Constants.response[1]);
		}
	
		}catch(NullPointerException e){
			Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError, context, true);
			lowInternetConnection();
		}
	}
	
	@Override
	protected void onPreExecute() {
		if(Network.haveNetworkConnection(context)){
			Constants.response = null;					
			Constants.url = new StringBuilder();
			Constants.url.append(mUrl);
			
			}
		}

	@Override
	protected void onProgressUpdate(Void... values) {		
		
	}
	
	
}
}
