/*
 * Shows and edits the signed-in member's profile on a screen that also carries the app's five-tab
 * bar. Every network step has two stages: HitToGoogleServer first checks connectivity and times a
 * round trip, and only when that check returns 200 does its onPostExecute call getMemberData to
 * load the profile or postDatamember to save it. Both requests are signed with a SHA-512 hex
 * digest of the request data joined with the public key, private key and token. They share static
 * state in Constants (url, payLoad, response, jsonObject), so each step overwrites what the
 * previous one left there. A 401 from either request wipes the stored credentials and returns to
 * HomeController.
 */
package com.pelrabex.Accounts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.ApplicationState;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.NFCCustomDialogBox;
import com.pelrabex.Utils.Network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity shows the member's details read-only and switches to edit mode from editDetailButton. It
 * loads and saves through signed requests, and each request is preceded by a connectivity probe.
 */
public class AccountDetails extends Activity {

	static final int DATE_DIALOG_ID = 999;
	TextView Tab1, Tab2, Tab3, Tab4, Tab5;
	public static AlertDialog.Builder alertbox;
	/**
	 * Set in onResume and cleared in onPause, so it points at this activity only while it is in
	 * the foreground; showDialogue relies on it.
	 */
	public static AccountDetails mAccountDetails;

	/**
	 * Chooses the date the picker opens at: 0 uses the loaded DOB (year, month, day), 1 uses the
	 * last picked date. It is static, so it outlives this instance; fetchUI and a successful save
	 * reset it to 0.
	 */
	public static int count = 0;

	TextView gender_TV;
	EditText gender_des_TV;
	TextView dob_TV;
	EditText dob_des_TV;
	EditText lastname_des_TV;
	TextView lastname_TV;
	EditText mobile_des_TV;
	TextView mobil_TV;
	TextView email_TV;
	TextView firstname_TV;
	EditText email_des_TV;
	EditText firstname_des_TV;
	TextView postcod_TV;
	EditText postcode_des_TV;
	TextView addressLineOneTextView;
	EditText addressLineOneEditText;
	TextView addressLineTwoTextView;
	EditText addressLineTwoEditText;
	TextView townCityTextView;
	EditText townCityEditText;
	TextView countyTextView;
	EditText countyEditText;

	Button editDetailButton;
	private ProgressDialog pDialogTh;
	boolean isEditing = false;
	Context context = this;
	/**
	 * Loaded DOB parts from parseJsonData. month is 1-based here (March is 3), which is why the
	 * picker is opened with month - 1.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Last date chosen in the picker. myNewMonth is 0-based as the picker reports it. All three
	 * stay 0 until a date is picked, and showDobAndSave treats 0/0/0 as "nothing picked".
	 */
	private int myNewDay;
	private int myNewMonth;
	private int mynewYear;
	private int curryear;
	private int currmonth;
	private int currday;
	String output, Email, Password, getToken, getID, lastVisitedDate,
			storedExpiryDate, convertedDob, DummyDob;
	String networkClassName;
	DatePickerDialog obj;
	private String mStringSpliter[];
	CustoMDatePickerDialogForDetail dpd;
	String currentDateForServerResponse, errorMessage, responseTime;
	public Calendar c;
	Calendar myCalendar;
	/**
	 * DOB text as last shown, either the loaded date in dd/MM/yyyy or the padded text of the last
	 * pick. showDobAndSave restores it when no new date was picked.
	 */
	private String shownDobText;
	TextView header_text;

	String respMessage, respCode;
	/**
	 * Field name and error code taken from the first element of a 400 response body by
	 * checkIfValidData and CheckForCode. They keep their previous values if that parse fails.
	 */
	private String FieldMsg, CodeMsg;
	String emptyFieldName;
	int counter;
	ImageView homeTab, shopTab, menuTab, rewardTab, accountTab;
	AlertDialog.Builder singlechoicedialog;
	/**
	 * Index into choiceList, 0 for Male and 1 for Female. It is used to pre-check the gender
	 * dialog.
	 */
	int genderChoice = 0;
	final CharSequence[] choiceList = { "Male", "Female" };
	String PostCode;
	Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The window feature must be requested before setContentView, otherwise the platform
		// throws.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.account_detail);

		getFlurryEvents();
		// Preferences are read before fetchUI because the first request started from fetchUI needs
		// getToken and getID.
		getSharedPrfrences();
		try {
			fetchUI();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	// Flurry Code
	private void getFlurryEvents() {
		HashMap<String, String> flurryParamMap = new HashMap<String, String>();
		flurryParamMap.put("Title of page", "My Detail");
		// The event is logged twice, once untimed and once timed; onStop ends the timed one with
		// endTimedEvent.
		FlurryAgent.logEvent("View Page", flurryParamMap);
		FlurryAgent.logEvent("View Page", flurryParamMap, true);
	}

	private void NoInternetConnection() {
		HashMap<String, String> flurryParamMap = new HashMap<String, String>();
		flurryParamMap.put("Title of page", "My Detail");
		flurryParamMap.put("Internet not available",
				Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", flurryParamMap);
		// Logged as both an untimed and a timed event, like the page view; the timed copy is ended
		// in onStop.
		FlurryAgent.logEvent("No Internet Connection", flurryParamMap, true);
	}

	private void lowInternetConnection() {
		HashMap<String, String> flurryParamMap = new HashMap<String, String>();
		flurryParamMap.put("Title of page", "My Detail");
		flurryParamMap.put("Low Internet coverage",
				Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", flurryParamMap);
		FlurryAgent.logEvent("Low Internet Connection", flurryParamMap, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with onEndSession in onStop, so analytics sessions follow the activity's visible
		// lifetime.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the timed events started by getFlurryEvents, NoInternetConnection and
		// lowInternetConnection. Ending an event that was never started has no effect to rely on
		// here.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	}

	private void getSharedPrfrences() {
		// Missing keys read as empty strings, so a signed-out state shows up as an empty token and
		// member id in later requests.
		SharedPreferences readSP = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
		Email = (readSP.getString("email", ""));
		Password = (readSP.getString("pass", ""));
		getID = readSP.getString("MemberId", "");
		getToken = readSP.getString("TokenValue",
				"");
		lastVisitedDate = readSP.getString(
				"LastVisited", "");
		storedExpiryDate = readSP.getString(
				"ExpiryDate", "");
	}

	private void fetchUI() throws NoSuchAlgorithmException {
		editDetailButton = (Button) findViewById(R.id.editDetail);
		firstname_des_TV = (EditText) findViewById(R.id.firstname_des_TV);
		firstname_TV = (TextView) findViewById(R.id.firstname_TV);
		lastname_TV = (TextView) findViewById(R.id.lastname_TV);
		lastname_des_TV = (EditText) findViewById(R.id.lastname_des_TV);
		mobil_TV = (TextView) findViewById(R.id.mobil_TV);
		mobile_des_TV = (EditText) findViewById(R.id.mobile_des_TV);
		email_TV = (TextView) findViewById(R.id.email_TV);
		email_des_TV = (EditText) findViewById(R.id.email_des_TV);
		dob_TV = (TextView) findViewById(R.id.dob_TV);
		dob_des_TV = (EditText) findViewById(R.id.dob_des_TV);
		postcod_TV = (TextView) findViewById(R.id.postcodeTextView);
		postcode_des_TV = (EditText) findViewById(R.id.postcode_Des_TV);
		gender_TV = (TextView) findViewById(R.id.gender_TV);
		gender_des_TV = (EditText) findViewById(R.id.gender_des_TV);
		header_text = (TextView) findViewById(R.id.header_text);

		addressLineOneTextView = (TextView) findViewById(R.id.address_line_1);
		addressLineOneEditText = (EditText) findViewById(R.id.addressline1_Des_TV);

		addressLineTwoTextView = (TextView) findViewById(R.id.address_line_2);
		addressLineTwoEditText = (EditText) findViewById(R.id.addressline2_des_TV);

		townCityTextView = (TextView) findViewById(R.id.town_city_textview);
		townCityEditText = (EditText) findViewById(R.id.towncity_des_TV);

		countyTextView = (TextView) findViewById(R.id.county_textview);
		countyEditText = (EditText) findViewById(R.id.county_des_TV);

		// The key strings are rebuilt from the byte arrays with the platform default charset each
		// time the screen opens; both requests and their digests read them from Constants.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);

		// Today's date is kept so parseJsonData can open the picker at today when no DOB is
		// stored.
		c = Calendar.getInstance();
		curryear = c.get(Calendar.YEAR);
		currmonth = c.get(Calendar.MONTH);
		currday = c.get(Calendar.DAY_OF_MONTH);

		// With TYPE_NULL the soft keyboard does not open for the DOB field, so the date can only
		// change through the picker listener.
		dob_des_TV.setInputType(InputType.TYPE_NULL);

		// count is static, so it is reset here to stop a pick from an earlier instance deciding
		// where the picker opens.
		count = 0;

		editDetail();

		loadFonts();
		// Loading starts with the connectivity check; its onPostExecute receives "getMemberData"
		// back from doInBackground and only then calls getMemberData.
		new HitToGoogleServer().execute("getMemberData");

	}

	private void getDOBListener() {
		// The picker opens on focus rather than on click. onDateSet moves focus to the postcode
		// field, so focusing the DOB field again reopens it.
		dob_des_TV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (count == 0) {
						try {
							// The field holds a 1-based month, so month - 1 converts it to the
							// picker's 0-based month. For example, a stored DOB of 1990-03-05
							// opens the picker at year 1990, month 2, day 5.
							dpd = new CustoMDatePickerDialogForDetail(context,
									android.R.style.Theme_Holo_Light_Dialog,
									datePickerListener, year, month - 1, day);
							dpd.setButton(DialogInterface.BUTTON_POSITIVE,
									"Set", dpd);
							dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "",
									dpd);
						} catch (NoSuchMethodError e) {

							// If the themed constructor is missing at runtime, the
							// NoSuchMethodError drops to the unthemed constructor with the same
							// date.
							dpd = new CustoMDatePickerDialogForDetail(context,
									datePickerListener, year, month - 1, day);
						}
					} else if (count == 1) {
						try {
							dpd = new CustoMDatePickerDialogForDetail(context,
									android.R.style.Theme_Holo_Light_Dialog,
									datePickerListener, mynewYear, myNewMonth,
									myNewDay);
						} catch (NoSuchMethodError e) {

							dpd = new CustoMDatePickerDialogForDetail(context,
									datePickerListener, mynewYear, myNewMonth,
									myNewDay);
						}

					}
					// dpd only wraps the dialog; the DatePickerDialog it returns is what is
					// actually shown.
					obj = dpd.getPicker();
					obj.show();
				}
			}
		});
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// From now on the picker reopens at this pick instead of the loaded DOB.
			count = 1;
			// A picked year of exactly 1900 is replaced by the loaded DOB, with the month made
			// 0-based to match the other myNew fields.
			if (selectedYear == 1900) {

				mynewYear = year;
				myNewMonth = month - 1;
				myNewDay = day;
			} else {

				mynewYear = selectedYear;
				myNewMonth = selectedMonth;
				myNewDay = selectedDay;
			}

			String tempDay;
			// Day and month are zero-padded to two digits. myNewMonth < 9 means the 1-based month
			// is below 10; for example, day 5 and month index 2 become "05" and "03", giving
			// "05/03/1990".
			if (myNewDay < 10) {
				tempDay = "0" + myNewDay;
			} else {
				tempDay = Integer.toString(myNewDay);
			}

			String tempMonth;
			if (myNewMonth < 9) {
				tempMonth = "0" + (myNewMonth + 1);
			} else {
				tempMonth = Integer.toString((myNewMonth + 1));
			}

			dob_des_TV.setText(new StringBuilder().append(tempDay).append('/')
					.append(tempMonth).append('/').append(mynewYear));
			shownDobText = dob_des_TV.getText().toString();
			// Moving focus away lets the next focus on the DOB field fire onFocusChange again.
			postcode_des_TV.requestFocus();
		}
	};

	private void showDobAndSave(String fName, String lName, String mob,
			String Email, String myDob, String myPostCode, String myGender,
			String addressOne, String addressTwo, String townCity, String county)
			throws NoSuchAlgorithmException {

		// 0/0/0 means no date was picked in this instance, so the field gets back the last shown
		// text.
		if (myNewDay == 0 && myNewMonth == 0 && mynewYear == 0) {

			dob_des_TV.setText(shownDobText);
		} else {

			// No padding is applied here, so a pick of 5 March 1990 is shown as "5/3/1990". The
			// JSON for the save was already built in validateDatamember.
			dob_des_TV.setText(new StringBuilder().append(myNewDay).append('/')
					.append(myNewMonth + 1).append('/').append(mynewYear));
		}

		// The save runs as a second stage: the connectivity check's onPostExecute gets
		// "postMemberData" and calls postDatamember only after a 200.
		new HitToGoogleServer().execute("postMemberData");

	}

	private void getGender() {
		// Registered from showUI, so the dialog appears only in edit mode; registering again
		// replaces the previous listener.
		gender_des_TV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					singlechoicedialog = new AlertDialog.Builder(
							AccountDetails.this);
					singlechoicedialog.setTitle("Gender");
					// The item at genderChoice starts checked. Picking an item stores the index,
					// writes the label into the field and cancels the dialog.
					singlechoicedialog.setSingleChoiceItems(choiceList,
							genderChoice,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									genderChoice = which;
									gender_des_TV
											.setText(choiceList[which]);

									dialog.cancel();
								}
							});
					AlertDialog alert_dialogForProfiles = singlechoicedialog
							.create();
					alert_dialogForProfiles.show();
					alert_dialogForProfiles.getListView().setItemChecked(
							genderChoice, true);
					// Focus moves away right after the dialog appears, so the gender field can
					// gain focus again and reopen the dialog later.
					addressLineOneEditText.requestFocus();
				}
			}
		});
	}

	private void loadFonts() {
		header_text.setTypeface(ApplicationState.roboto_bold);
		firstname_des_TV.setTypeface(ApplicationState.roboto_regular);
		firstname_TV.setTypeface(ApplicationState.roboto_bold);
		lastname_TV.setTypeface(ApplicationState.roboto_bold);
		lastname_des_TV.setTypeface(ApplicationState.roboto_regular);
		mobil_TV.setTypeface(ApplicationState.roboto_bold);
		mobile_des_TV.setTypeface(ApplicationState.roboto_regular);
		email_TV.setTypeface(ApplicationState.roboto_bold);
		email_des_TV.setTypeface(ApplicationState.roboto_regular);
		dob_TV.setTypeface(ApplicationState.roboto_bold);
		dob_des_TV.setTypeface(ApplicationState.roboto_regular);
		postcod_TV.setTypeface(ApplicationState.roboto_bold);
		postcode_des_TV.setTypeface(ApplicationState.roboto_regular);
		gender_TV.setTypeface(ApplicationState.roboto_bold);
		gender_des_TV.setTypeface(ApplicationState.roboto_regular);

		addressLineOneTextView.setTypeface(ApplicationState.roboto_bold);
		addressLineOneEditText.setTypeface(ApplicationState.roboto_regular);
		addressLineTwoTextView.setTypeface(ApplicationState.roboto_bold);
		addressLineTwoEditText.setTypeface(ApplicationState.roboto_regular);
		townCityTextView.setTypeface(ApplicationState.roboto_bold);
		townCityEditText.setTypeface(ApplicationState.roboto_regular);
		countyTextView.setTypeface(ApplicationState.roboto_bold);
		countyEditText.setTypeface(ApplicationState.roboto_regular);

	}

	private void editDetail() {
		// A single button toggles between unlocking the fields and submitting them; isEditing
		// records which role the next tap plays.
		editDetailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The first tap unlocks the fields. Later taps validate and save until a save
				// result resets isEditing.
				if (!isEditing) {
					isEditing = true;
					showUI();
				} else if (isEditing) {

					try {
						validateDatamember();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}

				}

			}
		});
	}

	/**
	 * Returns the form to read-only and restores the edit icon. It is called from the OK button of
	 * a dialog shown with completed set to true, just before the screen restarts.
	 */
	private void hideUI() {
		firstname_des_TV.setEnabled(false);
		lastname_des_TV.setEnabled(false);
		mobile_des_TV.setEnabled(false);
		email_des_TV.setEnabled(false);
		dob_des_TV.setEnabled(false);
		postcode_des_TV.setEnabled(false);
		addressLineOneEditText.setEnabled(false);
		addressLineTwoEditText.setEnabled(false);
		townCityEditText.setEnabled(false);
		countyEditText.setEnabled(false);
		gender_des_TV.setEnabled(false);
		editDetailButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.edit_detail));
		firstname_des_TV.setTextColor(getResources().getColor(R.color.black_));
		lastname_des_TV.setTextColor(getResources().getColor(R.color.black_));
		mobile_des_TV.setTextColor(getResources().getColor(R.color.black_));
		email_des_TV.setTextColor(getResources().getColor(R.color.black_));
		dob_des_TV.setTextColor(getResources().getColor(R.color.black_));
		postcode_des_TV.setTextColor(getResources().getColor(R.color.black_));
		gender_des_TV.setTextColor(getResources().getColor(R.color.black_));

		addressLineOneEditText.setTextColor(getResources().getColor(
				R.color.black_));
		townCityEditText.setTextColor(getResources().getColor(R.color.black_));
		countyEditText.setTextColor(getResources().getColor(R.color.black_));

	}

	/**
	 * Enables every field, swaps the button to the save icon and attaches the gender and DOB focus
	 * listeners, which exist only from this point on.
	 */
	private void showUI() {
		firstname_des_TV.setEnabled(true);
		lastname_des_TV.setEnabled(true);
		mobile_des_TV.setEnabled(true);
		email_des_TV.setEnabled(true);
		dob_des_TV.setEnabled(true);
		postcode_des_TV.setEnabled(true);
		gender_des_TV.setEnabled(true);

		addressLineOneEditText.setEnabled(true);
		addressLineTwoEditText.setEnabled(true);
		townCityEditText.setEnabled(true);
		countyEditText.setEnabled(true);

		editDetailButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.save_detail));
		firstname_des_TV.setTextColor(getResources().getColor(
				R.color.lightBlue));
		firstname_des_TV.setTextColor(getResources().getColor(
				R.color.lightBlue));
		lastname_des_TV.setTextColor(getResources()
				.getColor(R.color.lightBlue));
		mobile_des_TV.setTextColor(getResources().getColor(R.color.lightBlue));
		email_des_TV.setTextColor(getResources().getColor(R.color.lightBlue));
		dob_des_TV.setTextColor(getResources().getColor(R.color.lightBlue));
		postcode_des_TV.setTextColor(getResources().getColor(R.color.lightBlue));
		gender_des_TV.setTextColor(getResources()
				.getColor(R.color.lightBlue));

		addressLineOneEditText.setTextColor(getResources().getColor(
				R.color.lightBlue));
		addressLineTwoEditText.setTextColor(getResources().getColor(
				R.color.lightBlue));
		townCityEditText.setTextColor(getResources()
				.getColor(R.color.lightBlue));
		countyEditText.setTextColor(getResources().getColor(R.color.lightBlue));

		getGender();
		getDOBListener();
	}

	/**
	 * Tab5 is the Account tab, so it alone is drawn white to mark the current screen.
	 */
	private void setTabTextColor() {
		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.white));
	}

	private void rewardTab() {
		rewardTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tab handler starts its target screen and then finishes this one, so this
				// screen does not stay in the back stack behind the tab.
				Intent intent = new Intent(getApplicationContext(),
						SignIn_Rewards.class);
				// Tells SignIn_Rewards it was not opened from registration.
				intent.putExtra("isFromReg_1", false);
				AccountDetails.this.startActivity(intent);
				AccountDetails.this.finish();

			}
		});

	}

	private void MenuTab() {
		menuTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						Ralvilix_Menu_Activity.class);
				AccountDetails.this.startActivity(intent);
				AccountDetails.this.finish();

			}
		});

	}

	private void HomeTab() {
		homeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						HomeController.class);
				AccountDetails.this.startActivity(intent);
				AccountDetails.this.finish();

			}
		});

	}

	private void ShopTab() {
		shopTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ShopHomeScreen.class);
				AccountDetails.this.startActivity(intent);
				AccountDetails.this.finish();

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpTabBar();
		// Published for showDialogue; onPause clears it again.
		mAccountDetails = this;
	}

	/**
	 * Runs on every resume, so the tab views are looked up and their click listeners attached
	 * again each time the screen returns.
	 */
	private void setUpTabBar() {

		// for tab image
		homeTab = (ImageView) findViewById(R.id.home_Tab);
		homeTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.homeunselected_tab));

		rewardTab = (ImageView) findViewById(R.id.reward_Tab);
		rewardTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rewardunselected_tab));

		menuTab = (ImageView) findViewById(R.id.menu_Tab);
		menuTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menuunselected_tab));

		shopTab = (ImageView) findViewById(R.id.shop_Tab);
		shopTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shopunselected_tab));

		accountTab = (ImageView) findViewById(R.id.account_Tab);
		accountTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.accountselected_tab));

		// for textview
		Tab1 = ((TextView) findViewById(R.id.home_tab_Tv));
		Tab2 = ((TextView) findViewById(R.id.reward_tab_Tv));
		Tab3 = ((TextView) findViewById(R.id.menu_tab_Tv));
		Tab4 = ((TextView) findViewById(R.id.shops_tab_Tv));
		Tab5 = ((TextView) findViewById(R.id.accout_tab_Tv));

		setTabTextColor();
		loadTabFonts();
		rewardTab();
		MenuTab();
		HomeTab();
		ShopTab();

		// Constants.width is read right after this call.
		Constants.getScreenDimenssion(activity);
		// tab labels are hidden on 1080px wide screens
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
		Tab1.setTypeface(ApplicationState.roboto_bold);
		Tab2.setTypeface(ApplicationState.roboto_bold);
		Tab3.setTypeface(ApplicationState.roboto_bold);
		Tab4.setTypeface(ApplicationState.roboto_bold);
		Tab5.setTypeface(ApplicationState.roboto_bold);

	}

	/**
	 * Builds the signed GET for the member record and runs it on a plain thread. The result is
	 * handled back on the UI thread: 200 fills the form, 401 signs out, and anything else shows an
	 * error.
	 */
	private void getMemberData() throws NoSuchAlgorithmException {
		try {
			if (Network.haveNetworkConnection(context)) {
				// Clearing the shared response first means a failed call leaves it null, which
				// lands in the NullPointerException branch below as a timeout.
				Constants.response = null;

				// The string to sign is the query ("PublicKey=...&Token=...") followed by
				// "|public|private|token". Sha512StringConversion then replaces Constants.payLoad
				// with its hex digest, which is what goes with the request.
				Constants.payLoad = ("PublicKey=" + Constants.PublicKey
						+ "&Token=" + getToken + "|" + Constants.PublicKey + "|"
						+ Constants.PrivateKey + "|" + getToken);
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append(
						"/Member/me?PublicKey="
								+ Constants.PublicKey + "&Token=" + getToken);

				Sha512StringConversion(Constants.payLoad);

				Thread th = new Thread() {

					@Override
					public void run() {
						// showLoading and hideLoading post to the UI thread. hideLoading is queued
						// before the result runnable, so the spinner is dismissed before the
						// result is handled.
						showLoading();
						try {
							Constants.response = Network
									.getInstance()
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
									// response[0] holds the HTTP status as text and response[1]
									// the body. A null response from a failed call throws
									// NullPointerException here and is reported as a timeout.
									if (Integer.parseInt(Constants.response[0]) == 200) {

										// FEATURE_NFC_HOST_CARD_EMULATION exists only from KitKat
										// (API 19), so the capability check is limited to those
										// devices.
										if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
											determineCapabilities();
										}

										parseJsonData(Constants.response[1]);
									} else if (Integer
											.parseInt(Constants.response[0]) == 401) {
										// A 401 removes the stored login and social-network
										// sessions before going back to HomeController, so the
										// user has to sign in again.
										clearSharedPreferences();
										Intent intent = new Intent(
												getApplicationContext(),
												HomeController.class);
										AccountDetails.this
												.startActivity(intent);
										AccountDetails.this.finish();
									} else {
										dialogBoxInUIthread(Constants.error,
												"Data Parsed Incorrectlly.",
												AccountDetails.this, false);

									}
								} catch (NullPointerException e) {
									Constants.dialogBoxInUIthread_timeOut(
											Constants.error,
											Constants.timeoutError, context,
											true);
									lowInternetConnection();
								} catch (ParseException e) {
									e.printStackTrace();
								}

							}
						});
					}
				};
				th.start();
			} else {
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, this,
						false);
				NoInternetConnection();
			}
		} catch (NullPointerException NPE) {
			NPE.printStackTrace();
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, this, false);
		}
	}

	/**
	 * JSONObject.getString throws for a missing key. The outer catch then shows a dialog and
	 * leaves any fields not yet reached unchanged, while the address fields have their own
	 * fallbacks.
	 */
	private void parseJsonData(String jString) throws ParseException {
		try {

			JSONObject jsonObject = new JSONObject(jString);
			firstname_des_TV.setText(jsonObject.getString("FirstName"));
			lastname_des_TV.setText(jsonObject.getString("Surname"));
			mobile_des_TV
					.setText(jsonObject.getString("MobileNumber"));
			email_des_TV.setText(jsonObject.getString("Email"));
			convertedDob = jsonObject.getString("DOB");
			if (!convertedDob.equals("")) {
				// DateFormat.parse reads from the start of the text and need not consume all of
				// it. "1990-03-05" becomes "05/03/1990", which splits into day 5, month 3 and year
				// 1990 for the picker.
				DateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
				DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				Date convertedDate = parser.parse(convertedDob);
				output = formatter.format(convertedDate);
				mStringSpliter = output.split("/");

				day = Integer.parseInt(mStringSpliter[0]);
				month = Integer.parseInt(mStringSpliter[1]);
				year = Integer.parseInt(mStringSpliter[2]);

				dob_des_TV.setText(output);
				shownDobText = dob_des_TV.getText().toString();
			} else {
				// No date is stored: the field stays empty, so a save asks for one, and the picker
				// opens at today.
				day = currday;
				// Calendar.MONTH is 0-based, so 1 is added to keep month 1-based like the parsed
				// branch.
				month = currmonth + 1;
				year = curryear;
				dob_des_TV.setText("");
				shownDobText = dob_des_TV.getText().toString();
			}

			postcode_des_TV.setText(jsonObject.getString("Postcode"));
			gender_des_TV.setText(jsonObject.getString("Gender"));
			// Any value other than "Male", including an empty one, pre-selects index 1 in the
			// gender dialog.
			if (gender_des_TV.getText().toString().equals("Male")) {
				genderChoice = 0;
			} else {
				genderChoice = 1;
			}

			// The "Address1" key is tried first, with "HouseNumber" as the fallback. If both are
			// missing, the outer catch shows the parse error.
			try {
				addressLineOneEditText.setText(jsonObject
						.getString("Address1"));
			} catch (JSONException e) {
				addressLineOneEditText.setText(jsonObject
						.getString("HouseNumber"));

			}

			try {
				// The same fallback applies: "Address2" first, then "StreetName".
				addressLineTwoEditText
						.setText(jsonObject.getString("Address2"));
			} catch (JSONException e) {
				addressLineTwoEditText.setText(jsonObject
						.getString("StreetName"));
			}

			try {
				// A missing City or County key only blanks that field; it does not abort the
				// parse.
				townCityEditText.setText(jsonObject.getString("City"));
			} catch (JSONException e) {

				townCityEditText.setText("");
			}

			try {
				countyEditText.setText(jsonObject.getString("County"));
			} catch (JSONException e) {

				countyEditText.setText("");
			}
			Log.d("HouseName street", addressLineOneEditText.getText()
					.toString()
					+ addressLineTwoEditText.getText().toString());

		} catch (JSONException e) {
			dialogBoxInUIthread(Constants.error,
					"Json has not been parsed correctly", this, false);
		}

	}

	/**
	 * Also used by postDatamember, so when completed is true the OK button resets the form and
	 * relaunches this screen, which reloads the profile from the server.
	 */
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(String title, String msg,
			Context context, final boolean completed) {

		try {

			// The two-argument Builder constructor needs API 11. On older platforms the
			// NoSuchMethodError falls back to the untheme constructor.
			alertbox = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Dialog);

		} catch (NoSuchMethodError e) {

			Log.e("TAG", "Older SDK, using old Builder");

			alertbox = new AlertDialog.Builder(context);
		}

		alertbox.setTitle(title);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				if (completed) {
					hideUI();
					Intent intent = new Intent(getApplicationContext(),
							AccountDetails.class);
					// CLEAR_TOP, together with finish(), replaces this instance with a fresh one
					// that starts again from onCreate.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					AccountDetails.this.startActivity(intent);
					AccountDetails.this.finish();
				}

			}
		});
		alertbox.show();
	}

	private void hideLoading() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Called from worker threads but runs on the UI thread. It only cancels a dialog
				// that showLoading created.
				if (pDialogTh.isShowing() && pDialogTh != null) {
					pDialogTh.cancel();
				}
			}
		});

	}

	private void showLoading() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pDialogTh = new ProgressDialog(context);

				// ProgressDialog.show creates and shows the dialog in one call; the result
				// replaces the instance created just above.
				pDialogTh = ProgressDialog.show(context, "", "Loading...",
						true, true);

				// Making it non-cancelable stops Back from dismissing the spinner while a request
				// is running.
				pDialogTh.setCancelable(false);

				if (!pDialogTh.isShowing()) {
					pDialogTh.show();
				}

			}
		});
	}

	// Payload
	private void Sha512StringConversion(String sha512Str)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		// getBytes uses the platform default charset, so the digest depends on it for non-ASCII
		// input.
		md.update(sha512Str.getBytes());
		byte byteData[] = md.digest();
		// convert the byte to hex format
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 always gives three hex digits, and substring(1) drops the leading 1,
			// leaving two zero-padded digits. For example, byte 0x0A gives 266, then "10a", then
			// "0a"; byte -1 gives 511, then "1ff", then "ff". The 64-byte digest becomes 128 hex
			// characters.
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}
		// The result replaces the plain text in Constants.payLoad, so callers must read the URL
		// and body from elsewhere before or after this call.
		Constants.payLoad = sb.toString();
	}

	/**
	 * Sends the edited profile prepared by createJsonObject as a PUT to /Member/{id}. It runs only
	 * from the connectivity check's onPostExecute after a 200, and maps the status and any 400
	 * error body to dialogs.
	 */
	private void postDatamember() throws NoSuchAlgorithmException {
		try {
			if (Network.haveNetworkConnection(context)) {
				Constants.response = null;

				// The signed text is the JSON body followed by "|public|private|token". The body
				// sent is Constants.jsonObject itself, and the hash replaces the payload.
				Constants.payLoad = Constants.jsonObject.toString()+"|"
						+ Constants.PublicKey + "|" + Constants.PrivateKey + "|"
						+ getToken;
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append(
						"/Member/" + getID);
				Sha512StringConversion(Constants.payLoad);
				Thread th = new Thread() {

					@Override
					public void run() {
						showLoading();
						try {
							Constants.response = Network
									.getInstance()
									.dohttpPutWithCode(
											Constants.url.toString(),
											Constants.jsonObject.toString(),
											Constants.payLoad);

						} catch (Exception e) {
							e.printStackTrace();
						}
						hideLoading();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// On success the dialog is shown with completed set to true,
									// so its OK button locks the form and reloads the screen.
									// isEditing and count are reset for the new session.
									if (Integer.parseInt(Constants.response[0]) == 200) {
										dialogBoxInUIthread("Bakehouse",
												"Changes saved. Thank you",
												AccountDetails.this, true);
										isEditing = false;
										count = 0;
									} else if (Integer
											.parseInt(Constants.response[0]) == 400) {

										// A 400 body is read as a JSON array, and only its first
										// element's code and field decide the message.
										CheckForCode(Constants.response[1]);

										try {
											checkIfValidData(Constants.response[1]);
											// A null FieldMsg or CodeMsg throws a
											// NullPointerException that the empty catch below
											// absorbs, so no dialog is shown in that case.
											if (!FieldMsg.equals(null)) {
												if (FieldMsg
														.equals("MobileNumber")) {
													if (CodeMsg
															.equals("UNIQUE")) {
														dialogBoxInUIthread(
																"Bakehouse",
																"Account already exists on this mobile number. Please try again.",
																context, true);
													} else if (CodeMsg
															.equals("INVALID")) {
														dialogBoxInUIthread(
																"Bakehouse",
																"Mobile Number is invalid. Please try again.",
																context, true);
													}

												} else if (FieldMsg
														.equals("Email")) {
													if (CodeMsg
															.equals("UNIQUE")) {
														// Only the duplicate-email case passes completed as
														// false, so the form stays unlocked for another try
														// instead of reloading.
														dialogBoxInUIthread(
																"Bakehouse",
																"Account already exists on this email address. Please try again",
																context, false);
													} else if (CodeMsg
															.equals("INVALID")) {
														dialogBoxInUIthread(
																"Bakehouse",
																"Email address is invalid. Please try again.",
																context, true);
													} else if (CodeMsg
															.equals("BETAONLY")) {
														// For BETAONLY, a two-button dialog is shown whose
														// positive button opens the register-interest page
														// in a browser.
														showRegisterInterestDialog(
																"Bakehouse",
																"We don't recognise the email address you entered. Please check and try again. If we haven't invited you by email to join Bakehouse Rewards, please visit our site to register your interest.",
																context, true);
													}

												} else if (FieldMsg
														.equals("Postcode")) {
													if (CodeMsg
															.equals("INVALID")) {
														dialogBoxInUIthread(
																"Bakehouse",
																"Postcode is invalid. Please try again.",
																context, true);
													}
												}

											}
										} catch (NullPointerException e) {

										}

									} else if (Integer
											.parseInt(Constants.response[0]) == 401) {
										clearSharedPreferences();
										Intent intent = new Intent(
												getApplicationContext(),
												HomeController.class);
										AccountDetails.this
												.startActivity(intent);
										AccountDetails.this.finish();
									} else {
										dialogBoxInUIthread("Bakehouse",
												"Detail is Not Change Please try again.",
												AccountDetails.this, false);
										// The fields stay enabled, but the next tap of the edit
										// button goes through showUI again.
										isEditing = false;

									}
								} catch (NullPointerException e) {
									// Reached when the response is null because the PUT threw. It
									// is reported like a load timeout.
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
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,
						context, false);
				NoInternetConnection();

			}
		} catch (NullPointerException e) {
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, this, false);
		}
	}

	/**
	 * Reads "field" from the first element of the error array into FieldMsg. A body that is not an
	 * array, or an empty array, leaves FieldMsg unchanged.
	 */
	private void checkIfValidData(String Json) {
		JSONArray jsonObject;
		try {
			jsonObject = new JSONArray(Json);
			FieldMsg = jsonObject.getJSONObject(0).getString(
					"field");

		} catch (JSONException JE) {
			JE.printStackTrace();
		}

	}

	/**
	 * Reads "code" from the first element of the error array into CodeMsg under the same
	 * conditions as checkIfValidData.
	 */
	private void CheckForCode(String Json) {
		JSONArray jsonObject;
		try {
			jsonObject = new JSONArray(Json);
			CodeMsg = jsonObject.getJSONObject(0).getString(
					"code");

		} catch (JSONException JE) {
			JE.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	private void showRegisterInterestDialog(String title, String msg,
			Context context, final boolean completed) {

		AlertDialog.Builder alertbox;
		try {

			alertbox = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Dialog);

		} catch (NoSuchMethodError e) {

			Log.e("TAG", "Older SDK, using old Builder");

			alertbox = new AlertDialog.Builder(context);
		}
		alertbox.setTitle(title);
		alertbox.setMessage(msg);
		alertbox.setPositiveButton("Visit site",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// With completed set to false, Visit site does nothing; postDatamember
						// always passes true.
						if (completed) {
							Intent intent = new Intent(
									"android.intent.action.VIEW",
									Uri.parse("https://www.bakehouse.example/bakehouse-rewards/register-interest"));
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							AccountDetails.this.startActivity(intent);
						}
					}
				});

		// Ok only closes the dialog; the form stays as it is.
		alertbox.setNegativeButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertbox.show();
	}

	private void validateDatamember() throws NoSuchAlgorithmException {
		// emptyFieldName ends as the last empty field checked. It is only read when exactly one field is
		// empty.
		counter = 0;
		if (firstname_des_TV.getText().toString().equals("")) {
			counter = counter + 1;
			emptyFieldName = "First name";

		}
		if (lastname_des_TV.getText().toString().equals("")) {
			counter = counter + 1;
			emptyFieldName = "Last name";

		}
		if (mobile_des_TV.getText().toString().equals("")) {
			counter = counter + 1;
			emptyFieldName = "Mobile number";

		}
		if (email_des_TV.getText().toString().equals("")) {
			counter = counter + 1;
			emptyFieldName = "Email Address";

		}
		if (dob_des_TV.getText().toString().equals("")) {
			counter = counter + 1;
			emptyFieldName = "Date of Birth";

		}
		if (postcode_des_TV.getText().toString().equals("")) {
			counter = counter + 1;
			emptyFieldName = "Post code";

		}
		if (gender_des_TV.getText().toString().equals("")) {
			counter = counter + 1;
			emptyFieldName = "Gender";

		}
		if (addressLineOneEditText.getText().toString().equals("")) {
			counter = counter + 1;
			emptyFieldName = "House name/number";

		}
		if (addressLineTwoEditText.getText().toString().equals("")) {
			counter = counter + 1;
			emptyFieldName = "Street Address";

		}
		if (townCityEditText.getText().toString().equals("")) {
			counter = counter + 1;
			emptyFieldName = "Town/city";

		}
		if (countyEditText.getText().toString().equals("")) {
			counter = counter + 1;
			emptyFieldName = "County";

		}

		// Two or more empty fields give one generic message instead of naming them.
		if (counter >= 2) {
			dialogBoxInUIthread("Bakehouse", "All fields are mandatory.",
					context, false);
		} else if (counter == 1) {
			dialogBoxInUIthread("Bakehouse", "Please complete "
					+ emptyFieldName + " field.", context, false);
		}

		else if (counter == 0) {

			createJsonObject(firstname_des_TV.getText().toString(),
					lastname_des_TV.getText().toString(), mobile_des_TV
							.getText().toString(), email_des_TV.getText()
							.toString(), dob_des_TV.getText().toString(),
					postcode_des_TV.getText().toString(), gender_des_TV
							.getText().toString(), addressLineOneEditText
							.getText().toString(), addressLineTwoEditText
							.getText().toString(), townCityEditText.getText()
							.toString(), countyEditText.getText().toString(),
					getToken, getID);
			// createJsonObject runs first, so the DOB that is sent is the field text at validation
			// time. The reformatting in showDobAndSave only changes what is displayed. showDobAndSave then
			// starts the probe that leads to postDatamember.
			showDobAndSave(firstname_des_TV.getText().toString(), lastname_des_TV
					.getText().toString(), mobile_des_TV.getText().toString(),
					email_des_TV.getText().toString(), dob_des_TV.getText()
							.toString(), postcode_des_TV.getText().toString(),
					gender_des_TV.getText().toString(), addressLineOneEditText
							.getText().toString(), addressLineTwoEditText
							.getText().toString(), townCityEditText.getText()
							.toString(), countyEditText.getText().toString());

		}

	}

	private void createJsonObject(String jFirstName, String jlastName,
			String jMobile, String jEmail, String jDOB, String jPostCode,
			String jGender, String jAddress1, String jAddress2,
			String jTownCity, String jCounty, String jToken, String jMID) {
		// The object is rebuilt on every save and stored statically, because postDatamember reads
		// it both to sign and to send.
		Constants.jsonObject = new JSONObject();
		try {
			Constants.jsonObject.put("PublicKey",
					Constants.PublicKey);
			Constants.jsonObject.put("Token", jToken);
			// The DOB is sent exactly as displayed, for example "05/03/1990", not in the
			// yyyy-MM-dd form that parseJsonData reads.
			convertedDob = jDOB;
			Constants.jsonObject.put("DOB", convertedDob);
			Constants.jsonObject.put("Surname", jlastName);
			Constants.jsonObject.put("FirstName", jFirstName);
			Constants.jsonObject.put("MobileNumber", jMobile);
			Constants.jsonObject.put("Postcode", jPostCode);
			Constants.jsonObject.put("Gender", jGender);
			Constants.jsonObject.put("Email", jEmail);
			Constants.jsonObject.put("Address1", jAddress1);
			Constants.jsonObject.put("Address2", jAddress2);
			Constants.jsonObject.put("City", jTownCity);
			Constants.jsonObject.put("County", jCounty);

			Constants.jsonObject.toString();

		} catch (JSONException E) {

		}

	}

	/**
	 * Blanks the session values in the "ralvilix" preferences rather than removing them, resets
	 * the stored date to 0 and sets isNFCFromRewardScreen to true. commit() writes them
	 * synchronously before the social sessions are cleared.
	 */
	private void clearSharedPreferences() {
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
		editor.putString("QRCODE", "");
		editor.putLong("CurrentSystemDate", 0);
		editor.putBoolean("isNFCFromRewardScreen", true);
		editor.commit();
		ClearFaceBookCredetials();
		clearTwitterCredentials();

	}

	private void ClearFaceBookCredetials() {
		// There is only something to close if a Facebook session is active in this process.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();

		}
	}

	private void clearTwitterCredentials() {
		SharedPreferences sharedPreferencesT = getSharedPreferences(
				"twitterPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferencesT.edit();
		editor.remove("accessToken");
		editor.remove("accessTokenSecret");
		// clear() empties the whole "twitterPrefs" file on commit, so the two remove calls before
		// it make no difference to the result.
		editor.clear();
		editor.commit();

	}

	/**
	 * Builds the report that postDataForErrormessage sends after a failed connectivity check. It
	 * carries the member id, the measured response time, the current time, the connection type
	 * found in onPreExecute, the device make and model, and the last exception text.
	 */
	private String createJsonObjectForRequestTimeOut() {
		JSONObject jsonObject = new JSONObject();
		String currentTimeforApi = getCurrentTime();

		try {

			if (!getID.equals("")) {
				jsonObject.put("UserId", getID);
			} else {
				jsonObject.put("UserId", "");
			}

			jsonObject.put("responseTime", responseTime);
			jsonObject.put("dateTime", currentTimeforApi);
			jsonObject.put("connectivityType",
					networkClassName);
			jsonObject.put("userName", "");
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			jsonObject.put("device", manufacturer + " " + model);
			jsonObject.put("error", errorMessage);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jsonData = jsonObject.toString();

		return jsonData;
	}

	/**
	 * Fire-and-forget report to Constants.webUrlToPostError. It reuses the shared
	 * Constants.response, so it must not overlap a profile request that is reading that field.
	 */
	private class postDataForErrormessage extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			if (Network.haveNetworkConnection(context)) {
				Constants.response = null;
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected String doInBackground(String... params) {
			String jsonObjectForRequestTimeOut = createJsonObjectForRequestTimeOut();

			try {
				// The empty third argument is passed where the profile requests pass their
				// signature hash.
				Constants.response = Network.getInstance()
						.dohttpPostTOPushData(Constants.webUrlToPostError,
								jsonObjectForRequestTimeOut, "");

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
				// The status is parsed only to touch the response; a null response is ignored.
				Integer.parseInt(Constants.response[0]);

			} catch (NullPointerException e) {

			}

		}

	}

	private String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		// The same format serves as the start time for Constants.getResponseTime and as the
		// report's dateTime. It uses the device's default time zone.
		String pattern = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String currentSystemDateTime = dateFormat.format(c.getTime());
		return currentSystemDateTime;

	}

	/**
	 * First stage of every load and save. It checks connectivity and times a GET to
	 * Constants.googleUrl, then hands the string it was given ("getMemberData" or
	 * "postMemberData") from doInBackground to onPostExecute to choose the real request.
	 */
	private class HitToGoogleServer extends AsyncTask<String, Void, String> {
		/**
		 * Set to false in onPreExecute when offline, which makes doInBackground skip the request
		 * and onPostExecute do nothing.
		 */
		private boolean running = true;

		@Override
		protected void onPostExecute(String result) {
			if (running) {
				hideLoading();
				try {
					// A status of 200 continues to the real request, and 0 means a socket timeout.
					// Any other status ends here with no dialog. A null response means the GET
					// threw, and it triggers the timeout dialog and an error report.
					int responseCode = Integer.parseInt(Constants.response[0]);
					if (responseCode == 200) {
						responseTime = Constants
								.getResponseTime(currentDateForServerResponse);

						Log.d(Constants.Tag + "Tag_success",
								responseTime.toString());

						if (result.equals("getMemberData")) {
							try {
								getMemberData();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}
						} else if (result.equals("postMemberData")) {

							try {
								postDatamember();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}

						}
					}

					else if (responseCode == 0) {

						Constants.dialogBoxInUIthreadConnectionTimeOut(
								Constants.error,
								Constants.socketConnectionTimeOutMessage,
								context, true);

					}

				} catch (NullPointerException e) {

					Constants.dialogBoxInUIthread_timeOut(Constants.error,
							Constants.timeoutError, context, true);
					responseTime = Constants
							.getResponseTime(currentDateForServerResponse);

					Log.d(Constants.Tag + "Tag_failure",
							responseTime);

					new postDataForErrormessage().execute("");

				}
			}

		}

		@Override
		protected void onPreExecute() {
			showLoading();

			if (Network.haveNetworkConnection(context)) {
				networkClassName = Network.getNetworkClass(context);
				// An unrecognized network class is reported as Wifi in the error report.
				if (networkClassName.equals("Unknown")) {
					networkClassName = "Wifi";
				}
				// This marks the start of the round trip that Constants.getResponseTime measures
				// in onPostExecute.
				currentDateForServerResponse = getCurrentTime();
				Constants.response = null;
			} else {
				running = false;

				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,
						context, false);
				NoInternetConnection();
				// The spinner shown at the top of this method is dismissed again when there is no
				// connection.
				hideLoading();
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected String doInBackground(String... params) {
			if (running) {
				try {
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
			// The argument is returned unchanged so onPostExecute knows which request to start
			// next.
			return params[0];
		}

	}

	@SuppressLint("NewApi")
	private void determineCapabilities() {
		Log.d("EESNFCPlaygroundActivity", "Determining device capabilities");

		// determine if this device supports NFC
		PackageManager pkmgr = getPackageManager();
		// Results are stored in Constants flags so other screens can read them.
		Constants.bNFCSupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC);
		Log.i("EESNFCPlaygroundActivity", "NFC is "
				+ (Constants.bNFCSupported ? "" : "not ") + "supported");

		if (Constants.bNFCSupported) {
			// report whether HCE is available
			Constants.bNFCHCESupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
			Log.i("EESNFCPlaygroundActivity", "HCE is "
					+ (Constants.bNFCHCESupported ? "" : "not ") + "supported");
			if (Constants.bNFCHCESupported) {

				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
				// A disabled NFC adapter sends the user to NFCCustomDialogBox, but only while the
				// "isFirstTime_NFC" preference is unset or true.
				if (!nfcAdapter.isEnabled()) {

					Constants.IS_First_Time_NFC = getSharedPreferences("ralvilix", Context.MODE_PRIVATE).
							getBoolean("isFirstTime_NFC", true);

					if (Constants.IS_First_Time_NFC) {
						Intent nfcCustomDialogBox = new Intent(this,NFCCustomDialogBox.class);
						// An empty activityName is passed to NFCCustomDialogBox.
						nfcCustomDialogBox.putExtra("activityName", "");
						startActivity(nfcCustomDialogBox);
					}
				}
				Log.i("EESNFCPlaygroundActivity", "NFC is "
						+ (Constants.bNFCEnabled ? "" : "not ") + "enabled");
			} else {
				// On devices with NFC but without host card emulation, only an informational
				// dialog is shown.
				new AlertDialog.Builder(this)
						.setTitle(R.string.dialog_hce_unsupported_title)
						.setMessage(R.string.dialog_hce_unsupported_message)
						.setNegativeButton(R.string.ok, null).create()
						.show();
			}
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_nfc_unsupported_title)
					.setMessage(R.string.dialog_nfc_unsupported_message)
					.setNegativeButton(R.string.ok, null).create().show();
		}
	}

	private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so showDialogue cannot be used while the activity is paused.
		mAccountDetails = null;
	}

	/**
	 * Usable only while this activity is resumed, because mAccountDetails is null otherwise and
	 * the Builder would get no context. It must be called on the UI thread.
	 */
	public static void showDialogue(String title, String message) {
		new AlertDialog.Builder(mAccountDetails).setTitle(title)
				.setMessage(message).setNegativeButton(R.string.ok, null)
				.create().show();

	}

}
