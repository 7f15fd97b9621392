/*
 * Lets a signed-in user change their password. The first tap on the button reveals the edit
 * fields; the second runs HitToGoogleServer, a GET to Constants.googleUrl that works as a
 * connectivity check. Only when that returns 200 does Matchpassword validate the fields and
 * ChangePassword post the new password from a worker thread, then act on the status code. Request
 * state passes through static Constants fields (jsonObject, payLoad, url, response), so they must
 * be filled in order and are overwritten by each request. It also wires the bottom tab bar, masks
 * the password fields, checks NFC support and clears stored session data when the server rejects
 * the session.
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
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.RalvilixUnitData;
import com.pelrabex.Utils.NFCCustomDialogBox;
import com.pelrabex.Utils.Network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMypassword extends Activity {

	EditText prev_pwd;
	EditText new_pwd;
	EditText conf_pwd;

	/**
	 * Set by Matchpassword to the label of the last empty field it checked, so with one empty
	 * field it names that field.
	 */
	String emptyFieldName;
	/**
	 * Number of empty fields found by the latest Matchpassword run; 0, 1 or 2 and more each choose
	 * a different outcome.
	 */
	int counter;

	private ProgressDialog pDialogTh;
	/**
	 * False while the screen shows the read-only password view; true once showUI has revealed the
	 * edit fields, so the next tap submits instead of expanding.
	 */
	boolean isEditing = false;
	String getDeviceID;
	String networkClassName;
	String currentDateForServerResponse;
	String errorMessage;
	String responseTime;
	String generateToken;
	String memberId;
	/**
	 * Holds every "code" value from the latest 400 response, joined with no separator, built by
	 * parseMessage.
	 */
	StringBuilder respMsg;
	String respMessage;

	Context context = this;
	Activity activity = this;

	int width;
	/**
	 * FieldMsg comes from the first error's "field" and CodeMsg from its "code"; both keep their
	 * earlier value (null at first) when a response lacks that key.
	 */
	private String FieldMsg;
	private String CodeMsg;

	String email;
	String pass;

	String storedExpiryDate;
	String lastVisitedDate;
	
	Typeface roboto_bold;
	Typeface roboto_regular;
	/**
	 * Set only between onResume and onPause so the static showDialogue has a live activity to
	 * attach its dialog to.
	 */
	public static ChangeMypassword mChangeMypassword;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.save_password);
		
		getFlurryEvents();
		
		// Must run before fetchUI, because fetchUI reads width to choose the button margins.
		getScreenDimenssion();

		// fetchUI declares NoSuchAlgorithmException, so it is caught here; on that exception the
		// rest of fetchUI's setup after the throwing call does not run.
		try {
			fetchUI();
		} catch (NoSuchAlgorithmException e2) {

			e2.printStackTrace();
		}
	}

	private void getFlurryEvents() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Change password");
		// The first call logs a plain event and the second a timed one; the timed event stays open
		// until onStop ends it.
		FlurryAgent.logEvent("View Page",parameters);
		FlurryAgent.logEvent("View Page",parameters, true);
	}

	private void NoInternetConnection() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Change password");
		parameters.put("Internet not available",Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", parameters);
		FlurryAgent.logEvent("No Internet Connection", parameters,true);
	}

	private void lowInternetConnection() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Change password");
		parameters.put("Low Internet coverage",Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", parameters);
		FlurryAgent.logEvent("Low Internet Connection", parameters,true);
	}
	
	protected void onStart() {
		super.onStart();
		// Each Flurry session opened here is closed in onStop after the timed events are ended.
		FlurryAgent.onStartSession(this,Constants.FLURRY_API_KEY);
	}

	protected void onStop() {
		super.onStop();
		// Ends all three timed events this screen can start, whether or not each was started.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	}

	Button change_pwd;

	TextView currentpwd_Tv;

	TextView new_Pwd_Tv;

	TextView conf_pwd_Tv;
	TextView myPwd;

	TextView header_text;
	
	TextView password_change;

	TextView Tab1;
	TextView Tab2;
	TextView Tab3;
	TextView Tab4;
	TextView Tab5;

	private void fetchUI() throws NoSuchAlgorithmException {
		change_pwd = (Button) findViewById(R.id.change_my_pwd);

		prev_pwd = (EditText) findViewById(R.id.previous_password);

		new_pwd = (EditText) findViewById(R.id.newpassword_ET);

		conf_pwd = (EditText) findViewById(R.id.confirm_password_ET);

		myPwd = (TextView) findViewById(R.id.my_password);

		new_Pwd_Tv = (TextView) findViewById(R.id.newpassword);

		conf_pwd_Tv = (TextView) findViewById(R.id.confirm_password);
		header_text = (TextView) findViewById(R.id.header_text);
		password_change = (TextView) findViewById(R.id.password_change);

		// Both key strings are built from byte arrays using the platform default charset; they are
		// later put into the request body and payload.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);

		// Each field gets its own transformation instance, so characters typed in any of the three
		// show masked.
		prev_pwd.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		new_pwd.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		conf_pwd.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Widths are in raw pixels: 480 to 540 gives margins (40,110), 720 to 1080 gives (50,150),
		// and any other width keeps the layout's own position; setMargins also takes pixels.
		if (width >= 480 && width <= 540) {

			params1.setMargins(40, 110, 0, 0);
			change_pwd.setLayoutParams(params1);
			

		} else if (width >= 720 && width <= 1080) {

			params1.setMargins(50, 150, 0, 0);
			change_pwd.setLayoutParams(params1);
			

		}
		// The host card emulation feature constant used in determineCapabilities exists only from
		// KitKat, so the check is skipped on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			determineCapabilities();	
		}
		
		// Wires the button before the stored values are read; nothing on the button uses them
		// until a tap.
		changePwd();
		loadFonts();
		getSharedPrefrence();

	}
	
	private void getSharedPrefrence() {
		SharedPreferences settings = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
		email = settings.getString("email", "");
		pass = settings.getString("pass", "");
		memberId = settings.getString("MemberId", "");
		generateToken = settings.getString("TokenValue", "");
		lastVisitedDate = settings.getString("LastVisited", "");
		storedExpiryDate = settings.getString("ExpiryDate", "");
		// A six-character placeholder in the current-password field, shown as six masked
		// characters; showUI clears it before the user types.
		prev_pwd.setText("******");
	}

	private void changePwd() {
		change_pwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Two-step button: the first tap only reveals the fields; later taps start the
				// check-then-submit chain.
				if (isEditing == false) {
					showUI();
					isEditing = true;
				}

				else if (isEditing == true) {
					// The string argument comes back as onPostExecute's result, which routes the
					// 200 case to Matchpassword.
					new HitToGoogleServer().execute("changePassword");
				}
			}
		});
	}
	
	private void Matchpassword() throws NoSuchAlgorithmException {
		// Reset on every call so counts from a previous attempt don't carry over.
		counter = 0;

		if (prev_pwd.getText().toString().equals("")) {
			counter++;
			emptyFieldName = "Current password";
		}
		if (new_pwd.getText().toString().equals("")) {
			counter++;
			emptyFieldName = "New password";
		}

		if (conf_pwd.getText().toString().equals("")) {
			counter++;
			emptyFieldName = "Confirm password";
		}

		// Example: new and confirm both empty gives counter 2, so the generic message shows and
		// emptyFieldName is not used.
		if (counter >= 2) {

			dialogBoxInUIthread("Ralvilix", "All fields are mandatory", context,
					false);
		} else if (counter == 1) {

			// Example: only confirm empty gives counter 1 and emptyFieldName "Confirm password",
			// so the message reads "Please complete Confirm password field".
			dialogBoxInUIthread("Ralvilix", "Please complete " + emptyFieldName
					+ " field", context, false);
		} else if (counter == 0) {
			// Exact string comparison, case-sensitive, with no trimming of spaces.
			if (new_pwd.getText().toString()
					.equals(conf_pwd.getText().toString())) {
				// Set before the request starts, so the next button tap runs showUI again instead
				// of resubmitting.
				isEditing = false;
				submitPasswordChange(prev_pwd.getText().toString(), new_pwd.getText()
						.toString());
			} else {
				dialogBoxInUIthread("Ralvilix",
						"Passwords not matching. Please try again.", context,
						false);
			}
		}

	}

	private void submitPasswordChange(String prev_pwd, String new_pwd) {
		try {
			ChangePassword(prev_pwd, new_pwd);
		} catch (NoSuchAlgorithmException e1) {

			e1.printStackTrace();
		}
	}

	/**
	 * Returns the button to its collapsed position and image and hides the edit fields; margins
	 * change only at widths exactly 480 or 720, and other widths keep the current layout params.
	 */
	private void hideUI() {
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Same pixel margins as fetchUI's collapsed layout, but matched on single widths rather
		// than ranges.
		if (width == 480) {

			params1.setMargins(40, 110, 0, 0);
			change_pwd.setLayoutParams(params1);
			

		} else if (width == 720) {

			params1.setMargins(50, 150, 0, 0);
			change_pwd.setLayoutParams(params1);
			
		}
		change_pwd.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.change_pwd_btn));
		prev_pwd.setVisibility(View.INVISIBLE);
		new_pwd.setVisibility(View.INVISIBLE);
		conf_pwd.setVisibility(View.INVISIBLE);
		prev_pwd.setEnabled(false);

		new_Pwd_Tv.setVisibility(View.INVISIBLE);
		conf_pwd_Tv.setVisibility(View.INVISIBLE);
		myPwd.setVisibility(View.VISIBLE);
		password_change.setVisibility(View.INVISIBLE);

	}

	/**
	 * Moves the button down to make room and shows the three inputs; at width exactly 480 the
	 * margins are (40,220), at 720 to 1080 they are (50,300), otherwise the previous params stay.
	 */
	private void showUI() {
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (width == 480) {

			params1.setMargins(40, 220, 0, 0);
			change_pwd.setLayoutParams(params1);
			

		} else if (width >= 720 && width <= 1080) {

			params1.setMargins(50, 300, 0, 0);
			change_pwd.setLayoutParams(params1);
			

		}

		change_pwd.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.save_detail));
		prev_pwd.setVisibility(View.VISIBLE);
		// Re-enables the current-password field, which hideUI disables.
		prev_pwd.setEnabled(true);
		new_pwd.setVisibility(View.VISIBLE);
		conf_pwd.setVisibility(View.VISIBLE);
		conf_pwd.setTextColor(getResources().getColor(
				R.color.lightBlue));
		new_pwd.setTextColor(getResources().getColor(
				R.color.lightBlue));
		prev_pwd.setTextColor(getResources().getColor(
				R.color.lightBlue));
		new_Pwd_Tv.setVisibility(View.VISIBLE);

		conf_pwd_Tv.setVisibility(View.VISIBLE);
		myPwd.setVisibility(View.INVISIBLE);
		// Clears the placeholder so the user enters the real current password; an empty field here
		// makes Matchpassword count it as missing.
		prev_pwd.setText("");
		password_change.setVisibility(View.VISIBLE);
		password_change.setText("Previous password");

	}

	ImageView rewardTab;

	private void rewardTab() {
		rewardTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SignIn_Rewards.class);
				// Passed as false here, telling the rewards sign-in screen it was not opened from
				// registration.
				intent.putExtra("isFromReg_1", false);
				startActivity(intent);
				// Each tab handler finishes this activity after starting its target, so this
				// screen is not left on the back stack.
				finish();

			}
		});

	}

	ImageView accountTab;

	private void MenuTab() {
		menuTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						Ralvilix_Menu_Activity.class);
				startActivity(intent);
				finish();

			}
		});
	}

	ImageView menuTab;

	private void HomeTab() {
		homeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						HomeController.class);
				startActivity(intent);
				finish();

			}
		});
	}

	ImageView homeTab;

	private void ShopTab() {
		shopTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ShopHomeScreen.class);
				startActivity(intent);
				finish();

			}
		});

	}

	ImageView shopTab;

	@Override
	protected void onResume() {
		super.onResume();
		setUpTabBar();
		// Registered here and cleared in onPause, so showDialogue only finds an instance while
		// this activity is in the foreground.
		mChangeMypassword = this;
	}

	/**
	 * Runs on every resume: looks up the tab views again, marks the account tab as selected and
	 * the other four as unselected, then wires the click handlers.
	 */
	private void setUpTabBar() {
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
		
		Tab1 =(TextView) findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
		Tab4= (TextView) findViewById(R.id.shops_tab_Tv);
		Tab5= (TextView) findViewById(R.id.accout_tab_Tv);
		
		setTabTextColor();
		loadTabFonts();
		
		rewardTab();
		MenuTab();
		HomeTab();
		ShopTab();
		Constants.getScreenDimenssion(activity);
		// Labels are hidden only when Constants.width is exactly 1080 after
		// Constants.getScreenDimenssion runs; any other width keeps them.
		if(Constants.width ==1080){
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

	/**
	 * The fifth label, the account tab, is white to match its selected icon; the others are gray.
	 */
	private void setTabTextColor() {
		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.white));
		
	}

	/**
	 * Typefaces are loaded again from assets on every resume and shared with loadFonts through the
	 * same fields.
	 */
	private void loadTabFonts() {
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

	private void loadFonts() {
		roboto_bold = Typeface.createFromAsset(getAssets(),
				"Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");
		header_text.setTypeface(roboto_bold);
		myPwd.setTypeface(roboto_regular);
		new_Pwd_Tv.setTypeface(roboto_bold);
		conf_pwd_Tv.setTypeface(roboto_bold);
		password_change.setTypeface(roboto_bold);
		
	}

	

	/**
	 * Expects a JSON array and reads "field" only from its first element; on a parse error or
	 * missing key FieldMsg keeps its old value.
	 */
	private void checkIfValidData(String Json) {
		JSONObject jObject;

		try {
			jObject = new JSONArray(Json).getJSONObject(0);
			FieldMsg = jObject.getString("field");

		} catch (JSONException JE) {

			JE.printStackTrace();
		}

	}

	/**
	 * Like checkIfValidData but reads "code" from the first element into CodeMsg.
	 */
	private void CheckForCode(String Json) {
		JSONObject jObject;

		try {
			jObject = new JSONArray(Json).getJSONObject(0);
			CodeMsg = jObject.getString("code");

		} catch (JSONException JE) {

			JE.printStackTrace();
		}

	}

	/**
	 * Must run on the UI thread: it shows dialogs directly and starts its own worker thread for
	 * the network call.
	 */
	private void ChangePassword(final String currentpwd, final String newPwd) throws NoSuchAlgorithmException {
		try {
			if (Network.haveNetworkConnection(context)) {
				// Cleared first so that if the post throws, response stays null and the result
				// handler takes its NullPointerException path to the timeout dialog.
				Constants.response = null;
				creatJObj(currentpwd, newPwd);

				// creatJObj must have run first, because the payload begins with the request body,
				// for example body|PublicKey|PrivateKey|token.
				Constants.payLoad = Constants.jsonObject.toString() + "|"
						+ Constants.PublicKey + "|" + Constants.PrivateKey + "|"
						+ generateToken;

				Constants.url = new StringBuilder();

				Constants.url.append(Constants.WEB_URL_PREFIX).append(
						"/Member/me/changePassword");
				// Replaces Constants.payLoad with the 128-character hex SHA-512 of the joined
				// string; the worker thread sends this digest, not the raw joined text.
				Sha512StringConversion(Constants.payLoad);
				// The post runs off the UI thread, so loading and result handling are posted back
				// with runOnUiThread.
				Thread th = new Thread() {

					@Override
					public void run() {
						showLoading();

						try {

							// response[0] holds the HTTP status as text and response[1] the body,
							// as read below.
							Constants.response = Network.getInstance()
									.dohttpPostWithCode(Constants.url.toString(),
											Constants.jsonObject.toString(),
											Constants.payLoad);

						} catch (Exception e) {

							e.printStackTrace();

						}

						hideLoading();

						// Status handling touches views and dialogs, so it is posted back to the
						// UI thread after the request ends.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								try {

									if (Integer
											.parseInt(Constants.response[0]) == 200) {

										dialogBoxInUIthread("Ralvilix",
												"Password changed. Thank you",
												context, true);
										// The dialog does not block, so the stored password is
										// updated at once while the dialog waits for OK.
										updateAppPasword(newPwd);

									} else if (Integer
											.parseInt(Constants.response[0]) == 400) {

										// All three parsers read the same 400 body: CodeMsg from
										// the first error, respMsg from every error code, then
										// FieldMsg from the first error.
										CheckForCode(Constants.response[1]);
										parseMessage(Constants.response[1]);
										// To check if the problem with the
										// mobile number or email address

										try {
											checkIfValidData(Constants.response[1]);
											// If FieldMsg was never set, calling equals on it
											// throws NullPointerException, and the catch below
											// then maps the joined codes in respMsg to
											// password-rule messages.
											if (!FieldMsg.equals(null)) {
												if (FieldMsg
														.equals("MobileNumber")) {
													if (CodeMsg
															.equals("INVALID")) {

														// These field errors pass completed as true, so
														// pressing OK also collapses the form and leaves for
														// HomeScreenAccounts.
														dialogBoxInUIthread(
																"Ralvilix",
																"Something went wrong!  Make sure you've verified your Mobile Number.",
																context,
																true);
													}
												} else if (FieldMsg
														.equals("Email")) {
													if (CodeMsg
															.equals("INVALID")) {

														dialogBoxInUIthread(
																"Ralvilix",
																"Something went wrong!  Make sure you've verified your Email address.",
																context,
																true);
													} else if (CodeMsg
															.equals("BETAONLY")) {
														showSignInAgainDialog(
																"Ralvilix",
																"We don't recognise the email address you entered. Please check and try again. If we haven't invited you by email to join Ralvilix Rewards, please visit our site to register your interest.",
																context,
																true);
													}
												} else if (FieldMsg
														.equals("Postcode")) {
													if (CodeMsg
															.equals("INVALID")) {

														dialogBoxInUIthread(
																"Ralvilix",
																"Something went wrong!  Make sure you've verified your Postcode.",
																context,
																true);
													}
												}
											}
										} catch (NullPointerException e) {
											// Example: a body with codes TOO_SHORT then
											// LOW_CHARACTER_STRENGTH gives respMsg
											// "TOO_SHORTLOW_CHARACTER_STRENGTH", which picks the
											// combined length-and-number message; codes in another
											// order match none of these branches.
											if (respMsg
													.toString()
													.equals("TOO_SHORTLOW_CHARACTER_STRENGTH")) {

												dialogBoxInUIthread(
														"Ralvilix",
														"Your password must be eight or more characters long. Your password must include at least one number.",
														context, false);
											} else if (respMsg.toString()
													.equals("TOO_SHORT")) {
												dialogBoxInUIthread(
														"Ralvilix",
														"Your password must be eight or more characters long. ",
														context, false);
											} else if (respMsg
													.toString()
													.equals("LOW_CHARACTER_STRENGTH")) {
												dialogBoxInUIthread(
														"Ralvilix",
														"Your password must include at least one number.",
														context, false);
											}
										}

									}

									else if (Integer
											.parseInt(Constants.response[0]) == 401) {
										// A 401 means the server rejected the stored token, so the
										// saved session, Facebook and twitterPrefs data are wiped
										// before going to HomeController.
										clearSharedPreferences();
										Intent intent = new Intent(
												getApplicationContext(),
												HomeController.class);
										startActivity(intent);
										finish();
									}

									else {

										dialogBoxInUIthread(
												"Ralvilix",
												"Password is not changed. Please try again.",
												context, false);
									}
								} catch (NullPointerException e) {
									// Reached when response is null, meaning the post threw before
									// setting it; the event is also logged to Flurry as low
									// coverage.
									Constants
											.dialogBoxInUIthread_timeOut(
													Constants.error,
													Constants.timeoutError,
													context, true);
									lowInternetConnection();
								
								}
							}
						});

					}
				};
				th.start();
			} else {
				// Offline: nothing is sent and the user sees the no-internet message.
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,
						context, false);

				NoInternetConnection();
			}

		} catch (NullPointerException NPE) {
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
					false);

			NoInternetConnection();

			NPE.printStackTrace();
		}

	}

	/**
	 * Rebuilds respMsg from scratch and appends each element's "code" in array order; returns the
	 * last code read, or "" if none was read.
	 */
	private String parseMessage(String json) {
		{
			JSONArray jArray;
			String message = "";

			try {

				jArray = new JSONArray(json);
				Log.i("log_tag", jArray.toString());
				respMsg = new StringBuilder("");

				for (int i = 0; i < jArray.length(); i++) {

					message = jArray.getJSONObject(i).getString("code");
					respMessage = message;
					respMsg.append(respMessage);

					Log.i("DARE", message);

				}
				return message;

			} catch (Exception ex) {

				Log.e("log_tag",
						"Error getJSONfromURL " + ex.toString());

			}

			return message;

		}

	}

	/**
	 * Saves the new password under the same "pass" key getSharedPrefrence reads; commit writes
	 * synchronously before returning.
	 */
	private void updateAppPasword(String sPassword) {
		SharedPreferences readSP = getSharedPreferences(
				"ralvilix", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = readSP.edit();

		editor.putString("pass", sPassword);

		editor.commit();
	}

	/**
	 * Posts to the UI thread because it is called from the worker thread in ChangePassword as well
	 * as from AsyncTask callbacks.
	 */
	private void hideLoading() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if ((pDialogTh.isShowing()) && (pDialogTh != null)) {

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
				pDialogTh = ProgressDialog.show(context, "", "Loading...",
						true, true);
				// Not cancelable, so the back key can't dismiss the spinner while a request is
				// running; only hideLoading closes it.
				pDialogTh.setCancelable(false);

				if (!pDialogTh.isShowing()) {
					pDialogTh.show();
				}
			}

		});

	}

	/**
	 * Builds and shows the dialog straight away, so callers must already be on the UI thread; each
	 * call here comes from a click handler, a runOnUiThread block or an AsyncTask callback.
	 */
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(final String title, final String msg,
			final Context context, final boolean completed) {
		AlertDialog.Builder alertbox = null;

		try {
			// The themed Builder constructor is missing on old API levels; there it throws
			// NoSuchMethodError and the plain Builder is used.
			alertbox = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			Log.e("TAG", "Older SDK, using old Builder");

			alertbox = new AlertDialog.Builder(context);
		}
		alertbox.setTitle(title);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// When completed is true, OK collapses the form, returns to
						// HomeScreenAccounts with CLEAR_TOP and finishes; when false, OK only
						// closes the dialog so the user can retry.
						if (completed == true) {
							hideUI();
							Intent intent = new Intent(getApplicationContext(),
									HomeScreenAccounts.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}

					}
				});

		alertbox.show();

	}

	/**
	 * Same fallback dialog as dialogBoxInUIthread, but on OK it signs the user out and opens the
	 * rewards sign-in screen.
	 */
	@SuppressLint("NewApi")
	private void showSignInAgainDialog(final String title, final String msg,
			final Context context, final boolean completed) {
		AlertDialog.Builder alertbox = null;

		try {
			alertbox = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			Log.e("TAG", "Older SDK, using old Builder");

			alertbox = new AlertDialog.Builder(context);
		}
		alertbox.setTitle(title);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (completed == true) {
							hideUI();
							// Clears the session before starting the sign-in screen so it opens
							// without stored credentials.
							clearSharedPreferences();
							Intent intent = new Intent(getApplicationContext(),
									SignIn_Rewards.class);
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
	 * Hashes the string's bytes in the platform default charset and writes the hex digest back
	 * into Constants.payLoad.
	 */
	private void Sha512StringConversion(String sha512Str)
			throws NoSuchAlgorithmException {

		final MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(sha512Str.getBytes());

		byte byteData[] = md.digest();

		// convert the bytes to hex format
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 gives a three-digit hex string and substring(1) drops the leading 1,
			// which keeps a zero pad; example: byte 0x0a gives 266, "10a", then "0a".
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}

		Constants.payLoad = sb.toString();

	}

	/**
	 * Builds an email, password, token, device ID and public key body into Constants.jsonObject; a
	 * JSONException leaves the object partly filled.
	 */
	private void createJsonObject(String jEmail, String JPassword) {
		Constants.jsonObject = new JSONObject();

		try {
			Constants.jsonObject.put("Email", jEmail);
			Constants.jsonObject.put("Password", JPassword);
			Constants.jsonObject.put("Token", generateToken);
			Constants.jsonObject.put("ResourceUUID", getDeviceID);
			Constants.jsonObject.put("PublicKey", Constants.PublicKey);
		} catch (JSONException e) {
		}

	}

	/**
	 * Body for the change request; the current and new passwords go as plain strings with the
	 * stored token and public key.
	 */
	private void creatJObj(String CurrentPwd, String NewPwd) {
		Constants.jsonObject = new JSONObject();

		try {
			Constants.jsonObject.put("CurrentPassword", CurrentPwd);
			Constants.jsonObject.put("SetPassword", NewPwd);
			Constants.jsonObject.put("Token", generateToken);
			Constants.jsonObject.put("PublicKey", Constants.PublicKey);

		} catch (JSONException e) {
		}
	}

	/**
	 * Returns the "message" of the last array element, or "" when parsing fails before one is
	 * read; for each element it also calls parseJsonData with the whole string.
	 */
	private String parseLastErrorMessage(String json) {
		JSONArray jArray;
		String message = "";

		try {

			jArray = new JSONArray(json);
			Log.i("log_tag", jArray.toString());

			for (int i = 0; i < jArray.length(); i++) {

				message = jArray.getJSONObject(i).getString("message");
				Log.i("DARE", message);

				parseJsonData(json);

			}

			return message;

		} catch (Exception ex) {

			Log.e("log_tag", "Error getJSONfromURL " + ex.toString());

		}

		return message;

	}

	/**
	 * Expects a single JSON object; keys are read in order, so a missing key stops the copy there
	 * and generateToken is updated only when all six keys are present.
	 */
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
			generateToken = ralvilix.token;

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the current display width in pixels into width, used by fetchUI, showUI and hideUI.
	 */
	private void getScreenDimenssion() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		width = displaymetrics.widthPixels;
	}

	/**
	 * Blanks every session key in the "ralvilix" file instead of removing it, so later reads see
	 * "" rather than their defaults.
	 */
	private void clearSharedPreferences() {
		SharedPreferences readSP = getSharedPreferences(
				"ralvilix", Context.MODE_PRIVATE);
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
		// Resets the stored system date to 0 and marks isNFCFromRewardScreen true, both as part of
		// the signed-out state.
		editor.putLong("CurrentSystemDate", 0);
		editor.putBoolean("isNFCFromRewardScreen", true);
		editor.commit();
		ClearFaceBookCredetials();
		clearTwitterCredentials();
	}

	private void ClearFaceBookCredetials() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}

	}

	private void clearTwitterCredentials() {
		SharedPreferences readSPT = getSharedPreferences(
				"twitterPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = readSPT.edit();

		editor.remove("accessToken");
		editor.remove("accessTokenSecret");
		// clear() empties the whole twitterPrefs file on commit, so every key in it is dropped,
		// not only the two tokens.
		editor.clear();
		editor.commit();

	}
		
	/**
	 * Runs a GET to Constants.googleUrl before any change request and, when it returns 200, starts
	 * validation and submission in onPostExecute.
	 */
	private class HitToGoogleServer extends AsyncTask<String, Void, String> {
		/**
		 * Set false by onPreExecute when offline, which makes doInBackground skip the request and
		 * onPostExecute do nothing.
		 */
		private boolean running = true;
		@Override
		protected String doInBackground(String... params) {
			if (running) {

				try {
					Constants.response = Network.getInstance().doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
					Log.d(
						Constants.Tag + "response",
						Constants.response.toString());

				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = e.toString();
					Log.d(Constants.Tag + "error message", errorMessage);
				}

			}

			// Returns the routing tag given to execute, whatever the request outcome.
			return params[0];

		}

		@Override
		protected void onPostExecute(String result) {

			if (running) {
				hideLoading();

				try {
					// A null response makes this throw NullPointerException, handled below as a
					// timeout.
					if (Integer.parseInt(Constants.response[0]) == 200) {

						responseTime = Constants
								.getResponseTime(currentDateForServerResponse);
						// Only the "changePassword" tag leads to Matchpassword; any other tag just
						// logs the response time.
						if (result.equals("changePassword")) {
							
					
							try {
								Matchpassword();
							} catch (NoSuchAlgorithmException e1) {
								
								e1.printStackTrace();
							}
						
						} 
						Log.d(Constants.Tag + "Tag_success",
								responseTime.toString());
					} else {
						// A status of 0 shows the socket timeout dialog; other non-200 codes show
						// nothing.
						if (Integer.parseInt(Constants.response[0]) == 0) {
							Constants.dialogBoxInUIthreadConnectionTimeOut(
									Constants.error,
									Constants.socketConnectionTimeOutMessage,
									context, true);
						}
					}
				} catch (NullPointerException e) {

					// Reached when the GET threw and left response null; the time taken and
					// errorMessage are then reported through postDataForErrormessage.
					Constants.dialogBoxInUIthread_timeOut(Constants.error,
							Constants.timeoutError, context, true);
					responseTime = Constants
							.getResponseTime(currentDateForServerResponse);

					Log.d(Constants.Tag + "Tag_failure", responseTime);
					new postDataForErrormessage().execute("");
				}

			}

		}

		@Override
		protected void onPreExecute() {

			showLoading();

			// Records the connection type and start time used later by the error report; a network
			// class of "Unknown" is reported as "Wifi".
			if (Network.haveNetworkConnection(context) == true) {
				networkClassName = Network.getNetworkClass(context);
				if (networkClassName.equals("Unknown")) {
					networkClassName = "Wifi";
				}
				currentDateForServerResponse = getCurrentTime();
				Constants.response = null;
			} else {
				// The loading dialog was already shown above, so offline it is hidden again after
				// the message.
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

	/**
	 * Assembles the timeout report: member ID or "", response time, current time, connection type,
	 * device manufacturer and model, and the last exception text.
	 */
	private String createJsonObjectForRequestTimeOut() {

		JSONObject jsonObject = new JSONObject();
		String currentTimeforApi = getCurrentTime();
		try {

			// Both branches store "", or memberId when it is non-empty, so UserId is never left
			// out.
			if (!memberId.equals("")) {
				jsonObject.put("UserId", memberId);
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
	 * Sends the timeout report to Constants.webUrlToPostError with an empty payload argument; it
	 * reuses the shared Constants.response field.
	 */
	private class postDataForErrormessage extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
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

			// A null response makes this throw NullPointerException, which the empty catch
			// absorbs; the status itself is not used.
			try {
				Integer.parseInt(Constants.response[0]);
			} catch (NullPointerException e) {

			}
		}

		@Override
		protected void onPreExecute() {
			// When offline the previous response is left in place and the post is still attempted
			// in doInBackground.
			if (Network.haveNetworkConnection(context) == true) {
				
				Constants.response = null;
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

	}

	/**
	 * Formats the device's local time as day-month-year with 24-hour hours, minutes and seconds,
	 * the format stored as the request start time and report time.
	 */
	private String getCurrentTime() {

		Calendar c = Calendar.getInstance();

		String pattern = "dd-MM-yyyy HH:mm:ss";

		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String currentSystemDateTime = dateFormat.format(c.getTime());
		return currentSystemDateTime;

	}
	
	/**
	 * Replaces the platform's password dots with its own masking sequence over the same text.
	 */
	public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {	
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return new PasswordCharSequence(source);
		}	
		private class PasswordCharSequence implements CharSequence {
			private CharSequence mSource;	
			public PasswordCharSequence(CharSequence source) {
				mSource = source; // Store char sequence
			}
			public char charAt(int index) {
				return 'x'; // every character is shown masked
			}

			public int length() {
				// Length matches the real text so cursor and selection positions line up with what
				// was typed.
				return mSource.length();
			}

			public CharSequence subSequence(int start, int end) {
				return mSource.subSequence(start, end);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so the static showDialogue can't attach a dialog to a paused activity.
		mChangeMypassword = null;
		
	}


	/**
	 * Records NFC and host card emulation support in static Constants flags; when emulation is
	 * supported but NFC is switched off, it may open the NFC prompt.
	 */
	@SuppressLint("NewApi")
	private void determineCapabilities() {
		Log.d("EESNFCPlaygroundActivity", "Determining device capabilities");
		PackageManager pkmgr = getPackageManager();		
		// Are the NFC bits present
		Constants.bNFCSupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC);		
		Log.i("EESNFCPlaygroundActivity", "NFC is " + (Constants.bNFCSupported ? "" : "not ") + "supported");
		if (Constants.bNFCSupported) {			
			// Is Host Card Emulation supported			
			Constants.bNFCHCESupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);			
			Log.i("EESNFCPlaygroundActivity", "HCE is " + (Constants.bNFCHCESupported ? "" : "not ") + "supported");			
			if (Constants.bNFCHCESupported) {
				NfcAdapter nfcAdapter =  NfcAdapter.getDefaultAdapter(this);		
				if(!nfcAdapter.isEnabled()){
					SharedPreferences readSP = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
					// isFirstTime_NFC defaults to true, so the prompt shows unless that key has
					// been stored as false.
					Constants.IS_First_Time_NFC = readSP.getBoolean("isFirstTime_NFC",true);	
					if(Constants.IS_First_Time_NFC ){
						 Intent intent = new Intent(this,NFCCustomDialogBox.class);
							intent.putExtra("activityName","");
							startActivity(intent);
						
					}
				}
				// Is NFC enabled				
				Log.i("EESNFCPlaygroundActivity", "NFC is " + (Constants.bNFCEnabled ? "" : "not ") + "enabled");				
		}
	}
}
	
/**
 * Needs the activity to be resumed: it builds the dialog on mChangeMypassword, which is set only
 * in onResume and cleared in onPause.
 */
public static void showDialogue(String title, String message) {
	new AlertDialog.Builder(
			mChangeMypassword).setTitle(title).setMessage(message)
			.setNegativeButton(R.string.ok, null).create()
			.show();
	
}
	
}
