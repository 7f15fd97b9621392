/*
 * Signs the user in with a Google+ account, then exchanges the Google ID for the app's own member
 * token. The flow runs in this order: onStart connects the GoogleApiClient, and onConnected copies
 * the profile fields. HitToGoogleServer then runs a background GET against Constants.googleUrl,
 * and only its 200 reply calls signIn, which posts the hashed request on a worker thread. The
 * server's status decides the next screen: AllDone, RewardHomeScreen, Registration, or a dialog.
 * Steps pass data through the static Constants fields response, jsonObject, payLoad and url, so
 * the order in which they are built matters. Page views and network failures are logged as Flurry
 * events, and the timed ones are closed in onStop.
 */
package com.pelrabex.Ralvilix.GooglePlus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.AllDone;
import com.pelrabex.Ralvilix.Rewards.Registration;
import com.pelrabex.Ralvilix.Rewards.RewardHomeScreen;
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
 * Implements both GoogleApiClient callback interfaces so that the client built in
 * buildGoogleAccount reports connection success, suspension and failure back to this activity.
 */
public class googleplusActivity extends Activity implements View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = googleplusActivity.class.getSimpleName();
	private ProgressDialog pDialogTh;
	private GoogleApiClient mGoogleApiClient;
	private Button btnSignIn, btnShare;
	private TextView textUserName, txtlogin;
	/**
	 * Set true on connection or on a sign-in click, and forwarded to Registration as the
	 * "fromGplus" extra.
	 */
	private boolean fromgPlus = false;

	/**
	 * Request code for the resolution activity; onActivityResult only reacts to this code.
	 */
	private static final int RC_SIGN_IN = 0;

	/**
	 * True while a resolution activity launched with RC_SIGN_IN is pending, so onConnectionFailed
	 * does not launch a second one.
	 */
	private boolean mIsResolving = false;

	/**
	 * Set by onStart and by a sign-in click, and cleared on connection or on a cancelled
	 * resolution; a failed connection prompts the user only while this is true.
	 */
	private boolean mShouldResolve = false;

	private String pushToken, GoogleName, GoogleSirName, GoogleDOB,
			GoogleEmail, GoogleId, mOperating_system, mApp_version,
			mDevice_model;
	private Context context = this;
	private int GoogleGender;
	private String memberID, TokenValue, respMessage;
	private StringBuilder respMsg;

	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	/**
	 * responseTime is measured from currentDateForServerResponse, which
	 * HitToGoogleServer.onPreExecute captures just before its request.
	 */
	String deviceUUID, responseTime, currentDateForServerResponse;
	String networkClassName, errorMessage;
	boolean isfromReg_1;
	Intent fromRegProc;
	String ExpiryDate, LastVisiteddate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.googleplus);
		getFlurryEvents();
		getSharedPrefrences();
		// Must run in onCreate because onStart calls connect on this client straight afterwards.
		buildGoogleAccount();
		btnSignIn = (Button) findViewById(R.id.sign_in_button);
		btnShare = (Button) findViewById(R.id.share_button);
		textUserName = (TextView) findViewById(R.id.txt_user_name);
		txtlogin = (TextView) findViewById(R.id.txt_login);
		// Stays hidden until onConnected shows it, and is hidden again on sign-out.
		txtlogin.setVisibility(View.GONE);
		btnSignIn.setOnClickListener(this);

	}

	private void buildGoogleAccount() {

		// Requests the Plus API with the "profile" and "email" scopes, so both the person data and
		// the account name can be read in onConnected.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(new Scope("profile"))
				.addScope(new Scope("email")).build();
	}
	private void getSharedPrefrences() {
		SharedPreferences settings = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
		// Falls back to an empty string when no token is stored; the value is sent as "PushToken"
		// in the sign-in JSON.
		pushToken = settings.getString("pushToken", "");

	}

	private void getFlurryEvents() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Title of page", "Google Plus");
		FlurryAgent.logEvent("View Page", params);
		// Each event is logged twice, once plain and once as a timed event; the timed one stays
		// open until endTimedEvent in onStop.
		FlurryAgent.logEvent("View Page", params, true);
	}
	private void NoInternetConnection() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Title of page", "Google Plus");
		params.put("Internet not available", Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", params);
		FlurryAgent.logEvent("No Internet Connection", params, true);
	}

	private void lowInternetConnection() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Title of page", "Google Plus");
		params.put("Low Internet coverage", Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", params);
		FlurryAgent.logEvent("Low Internet Connection", params, true);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects immediately after a suspension, whatever the cause code.
		mGoogleApiClient.connect();

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.v("GPlusLogin", "Google onConnectionFailed : " + connectionResult);
		// Prompts only when resolution is wanted and none is already pending, which keeps an
		// automatic failure from opening repeated dialogs.
		if (!mIsResolving && mShouldResolve) {
			if (connectionResult.hasResolution()) {
				try {
					connectionResult.startResolutionForResult(this, RC_SIGN_IN);
					// The flag is set after a successful launch; if the launch throws, it is reset
					// and the client simply tries to connect again.
					mIsResolving = true;
				} catch (IntentSender.SendIntentException e) {
					Log.e("GPlusLogin", "Could not resolve ConnectionResult.", e);
					mIsResolving = false;
					mGoogleApiClient.connect();
				}
			} else {
				// Without a resolution, the raw ConnectionResult text is shown as a toast.
				Toast.makeText(this, connectionResult.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			// A cancelled or failed resolution clears mShouldResolve, so the reconnect below
			// cannot reopen the prompt; either way the client reconnects.
			if (resultCode != RESULT_OK) {
				mShouldResolve = false;
			}
			mIsResolving = false;
			mGoogleApiClient.connect();
		}

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		fromgPlus = true;
		mShouldResolve = false;
		// Each profile field is read in its own try block, so a null person or name only blanks
		// that field (empty string, or gender 0) and the others are still filled.
		Person currentPerson = Plus.PeopleApi
				.getCurrentPerson(mGoogleApiClient);
		String userName = "";
		try {
			userName = currentPerson.getName().getGivenName();
		} catch (NullPointerException e) {
		}
		try {
			GoogleDOB = currentPerson.getBirthday();
		} catch (NullPointerException e) {
			GoogleDOB = "";
		}

		try {
			GoogleSirName = currentPerson.getName().getFamilyName();
		} catch (NullPointerException e) {
			GoogleSirName = "";
		}
		try {
			GoogleName = currentPerson.getName().getGivenName();
		} catch (NullPointerException e) {
			GoogleName = "";
		}
		try {
			GoogleEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
		} catch (NullPointerException e) {
			GoogleEmail = "";
		}
		try {
			GoogleGender = currentPerson.getGender();
		} catch (NullPointerException e) {
			GoogleGender = 0;
		}
		try {
			GoogleId = currentPerson.getId();
		} catch (NullPointerException e) {
			GoogleId = "";
		}
		btnSignIn.setText(getString(R.string.btn_signout));
		textUserName.setText(userName);
		txtlogin.setVisibility(View.VISIBLE);
		// The tag "getTokenFromGooglePlus" is returned from doInBackground, and only that tag
		// makes onPostExecute call getToken.
		new HitToGoogleServer().execute("getTokenFromGooglePlus");
	}

	@Override
	public void onClick(View v) {

		// Both the connection state and the button label must agree; for example, a connected
		// client whose label still reads sign-in matches neither branch, so the click does
		// nothing.
		if (v.getId() == R.id.sign_in_button) {
			// Signin button clicked

			if (!mGoogleApiClient.isConnected()
					&& btnSignIn.getText().equals(getString(R.string.btn_signin))) {
				mIsResolving = false;
				mShouldResolve = true;
				mGoogleApiClient.connect();
				fromgPlus = true;
			} else if (mGoogleApiClient.isConnected()
					&& btnSignIn.getText().equals(getString(R.string.btn_signout))) {
				mGoogleApiClient.disconnect();
				btnSignIn.setText(getString(R.string.btn_signin));
				textUserName.setText("");
				txtlogin.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every start connects with resolution enabled, so the account chooser can appear as soon
		// as the screen opens.
		mShouldResolve = true;
		mGoogleApiClient.connect();
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		// Closes the three timed events opened by the logging helpers before the Flurry session
		// ends.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);

	}
	
	/**
	 * Uses GoogleId as captured in onConnected, which is an empty string if the profile could not
	 * be read.
	 */
	private void getToken() throws NoSuchAlgorithmException {
		signIn(GoogleId, "Google");
	}


	/* SignIn Sign In Sign In */

	private void signIn(final String uid, final String provider)	throws NoSuchAlgorithmException {
		// A NullPointerException anywhere in setup is reported as the no-internet dialog plus its
		// Flurry event.
		try {
			if (Network.haveNetworkConnection(context)){
				// Cleared first, so a failed POST leaves it null and the UI runnable falls into
				// its NullPointerException branch.
				Constants.response = null;
				Constants.PublicKey=new String(Constants.PublicKeybyte);
				Constants.PrivateKey=new String(Constants.PrivateKeybyte);
				// Called for its side effect: it sets deviceUUID, which createJsonObject reads as
				// "ResourceUUID".
				deviceUDID ();
				createJsonObject(uid, provider);
				// Requires createJsonObject to have run; this joined string is replaced at once by
				// its SHA-512 hex digest, and that digest is what gets posted.
				Constants.payLoad=Constants.jsonObject.toString()+"|"+Constants.PublicKey+"|"+Constants.PrivateKey+"|";
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append("/Member/getTokenWithOAuthIdentity/");
				Sha512StringConversion(Constants.payLoad);
				// Runs the POST off the UI thread; showLoading and hideLoading post their dialog
				// work back to the UI thread themselves.
				Thread th = new Thread() {
					public void run() {
						showLoading();
						try {
							// The reply array holds the status code in index 0 and the body in
							// index 1.
							Constants.response = Network.getInstance().dohttpPostWithCode(Constants.url.toString(), Constants.jsonObject.toString(),Constants.payLoad);
						} catch (Exception e) {
							e.printStackTrace();
						}
						hideLoading();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {

									// On 200 the body is parsed and stored, and the next screen
									// depends on the launching intent's "isFromReg_1" extra:
									// AllDone if true, RewardHomeScreen otherwise. In both cases
									// the activity finishes.
									if (Integer.parseInt(Constants.response[0]) == 200) {
										fromRegProc = getIntent();
										isfromReg_1 = fromRegProc.getBooleanExtra(
												"isFromReg_1", false);
										parseJsonData(Constants.response[1]);
										saveUserDetail(memberID, TokenValue);
										if (isfromReg_1) {
											Intent i = new Intent(getApplicationContext(),
													AllDone.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											i.putExtra("MemberId", memberID);
											i.putExtra("TokenValue", TokenValue);
											i.putExtra("from", "Google");
											startActivity(i);
										} else {
											Intent i = new Intent(getApplicationContext(),
													RewardHomeScreen.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											i.putExtra("MemberId", memberID);
											i.putExtra("TokenValue", TokenValue);
											i.putExtra("from", "Google");
											startActivity(i);
										}
										finish();
									} else if (Integer.parseInt(Constants.response[0]) == 400) {
										// On 400 the last "code" in the body decides: "VERIFY"
										// shows a dialog that finishes the activity on OK, and any
										// other code opens Registration prefilled with the Google
										// profile.
										parseMessageCodes(Constants.response[1]);
										if (respMessage.equals("VERIFY")) {
											dialogBoxInUIthread(
													"Ralvilix",
													"We've sent you an email to verify your account. Please click the link to log in",
													context, true);
										} else {
											Intent i = new Intent(
													getApplicationContext(),
													Registration.class);
											i.putExtra("Gname", GoogleName);
											i.putExtra("GSurname", GoogleSirName);
											i.putExtra("gDob", GoogleDOB);
											i.putExtra("GID", GoogleId);
											i.putExtra("gGender", GoogleGender);
											i.putExtra("gEmial", GoogleEmail);
											i.putExtra("fromGplus", fromgPlus);
											i.putExtra("from", "Google");
											startActivity(i);
											finish();
										}

									} else {								
										// Any other status shows the body's "message" field, or an
										// empty message if the body cannot be read.
										String msg=parseMessage(Constants.response[1]);
										dialogBoxInUIthread("Ralvilix", msg, googleplusActivity.this,false);
									}
								} catch (NullPointerException e) {
									// Reached when the response is null, which happens when the
									// POST threw or returned nothing.
									Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context, true);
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

		} catch (NullPointerException e) {
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context,
					false);
			NoInternetConnection();
		}

	}

	// collects the "code" values from the JSONArray response of the server and returns the last one //SignIn

	private String parseMessageCodes(String result) {
		// Each array element overwrites the result, so the last code wins. For
		// [{"code":"A"},{"code":"VERIFY"}], respMsg becomes "AVERIFY" and "VERIFY" is returned. If
		// parsing fails before any code is read, respMessage keeps its earlier value.
		String codeRespons = "";
		String respons = "";
		try {
			JSONArray jArray = new JSONArray(result);
			Log.i("log_tag", jArray.toString());
			respMsg = new StringBuilder("");
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				codeRespons = json_data.getString("code");
				respMessage = codeRespons;
				respMsg.append(respMessage);
				Log.i("DARE", codeRespons);
				respons = codeRespons;
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error getJSONfromURL " + e.toString());
		}
		return respons;

	}

	private String parseMessage(String response) {		//SignIn
		// Returns an empty string when the body is not a JSON object or has no "message" key.
		String mess="";
		try {
			JSONObject json = new JSONObject(response);
			mess=json.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mess;
	}

	private void hideLoading() {
		// Posted to the UI thread because it is also called from the worker thread in signIn.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pDialogTh.isShowing()) {
					if (pDialogTh != null) {
						pDialogTh.cancel();
					}
				}

			}
		});
	}

	private void showLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pDialogTh = new ProgressDialog(context);
				// ProgressDialog.show creates and displays the dialog; setCancelable(false) then
				// stops the back key from dismissing it, so only hideLoading removes it.
				pDialogTh = ProgressDialog.show(googleplusActivity.this, "",
						"Loading...", true, true);
				pDialogTh.setCancelable(false);
				if (!pDialogTh.isShowing())
					pDialogTh.show();
			}
		});
	}

	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(final String title, final String msg,
			final Context context, final boolean completed) {

		// set dialog message

		AlertDialog.Builder alertbox;
		try {
			// The constructor that takes a theme is missing on older platforms, which raise
			// NoSuchMethodError and fall back to the plain builder.
			alertbox = new AlertDialog.Builder(context,
					android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			// This will work in older API versions.
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}
		alertbox.setTitle(title);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// When completed is true, pressing OK also closes this activity.
						if (completed) {
							finish();
						}
					}
				});
		alertbox.show();

	}

	/* SignIn Json Object For Sending Data */
	private void createJsonObject(String uid, String provider) {

		// Replaces the shared static object on each sign-in; if a put throws, the exception is
		// swallowed and the partly filled object is still sent.
		Constants.jsonObject = new JSONObject();

		try {
			mDevice_model= Constants.getDeviceName();
			mOperating_system = Constants.getOsVersion();
			mApp_version = Constants.getAppVersion(context);
			Constants.jsonObject.put("UID", uid);
			Constants.jsonObject.put("Provider", provider);
			Constants.jsonObject.put("ResourceUUID", deviceUUID);
			Constants.jsonObject.put("PublicKey", Constants.PublicKey);
			Constants.jsonObject.put("PushToken", pushToken);
			Constants.jsonObject.put("DeviceType", "android");
			// Always sent as an empty string, since the Google sign-in here supplies no access
			// token.
			Constants.jsonObject.put("AccessToken", "");
			Constants.jsonObject.put("DeviceModel", mDevice_model);
			Constants.jsonObject.put("OperatingSystem", mOperating_system);
			Constants.jsonObject.put("AppVersion", mApp_version);

		} catch (JSONException e) {
		}
	}

	/* Get Sim Serial Number/ UUID of phone. */

	private String deviceUDID() {

		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;

		// Prefixing with "" turns a null result into the text "null", so the hashCode calls below
		// always have a string.
		tmDevice = "" + tm.getDeviceId();

		tmSerial = "" + tm.getSimSerialNumber();

		androidId = ""
				+ android.provider.Settings.Secure.getString(context
						.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// Builds the UUID from two 64-bit halves: the upper half from the Android ID hash, and the
		// lower half from the device ID hash shifted up 32 bits, OR-ed with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

		String deviceId = deviceUuid.toString();
		deviceUUID = deviceId;
		Log.d("Device Id", deviceId);

		return deviceId;

	}

	/* Hashes the sign-in payload with SHA-512 into Constants.payLoad */

	private void Sha512StringConversion(String str)	throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		// getBytes uses the platform default charset, so the digest depends on that encoding.
		md.update(str.getBytes());

		byte byteData[] = md.digest();

		// convert the byte to hex format
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Masking with 0xff stops negative bytes from sign-extending; for example, byte -1
			// gives "ff". A single-digit value such as 0x0a is padded to "0a", so the 64 digest
			// bytes always become 128 hex characters.
			String hex = Integer.toHexString(0xff & byteData[i]);
			if (hex.length() == 1)
				hexString.append('0');
			hexString.append(hex);
		}
		Constants.payLoad = hexString.toString();

	}

	// saved userId to sharedPrefrence
	private void saveUserDetail(String memberId, String TokenValue) {
		// Writes to the same "ralvilix" preferences file that getSharedPrefrences reads the push
		// token from.
		SharedPreferences prefs = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("MemberId", memberID);
		editor.putString("TokenValue", TokenValue);
		editor.putString("userID", GoogleId);
		editor.putString("Provider", "Google");
		editor.putString("from", "Google");
		editor.putString("LastVisited", LastVisiteddate);
		editor.putString("ExpiryDate", ExpiryDate);
		editor.commit();
		editor.commit();
	}
	
	//get the value of memberid,token,expires in greggsunit class 
	private void parseJsonData(String Json) {
		RalvilixUnitData ralvilix = new RalvilixUnitData();
		JSONObject jObj;
		try {
			// All six keys are required; a missing key throws before the assignments below, so
			// memberID, TokenValue and ExpiryDate keep their earlier values.
			jObj = new JSONObject(Json);
			ralvilix.token = jObj.getString("Token");
			ralvilix.ExpiryTime = jObj.getString("Expires");
			ralvilix.ID = jObj.getString("ID");
			ralvilix.ApplicationID = jObj.getString("ApplicationID");
			ralvilix.memberID = jObj.getString("MemberID");
			ralvilix.ResourceUUID = jObj.getString("ResourceUUID");
			ExpiryDate = ralvilix.ExpiryTime;
			memberID = ralvilix.memberID;
			TokenValue = ralvilix.token;

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * posting data that can be utilised for error management and response
	 * duration when time out exception happens **
	 */

	private class postDataForErrormessage extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Builds the report from responseTime, networkClassName and errorMessage, which
			// HitToGoogleServer fills before starting this task.
			String jsonData = createJsonObjectForRequestTimeOut();
			try {
				// Overwrites the shared Constants.response, so it must not run while another
				// request still needs that value.
				Constants.response = Network.getInstance().dohttpPostTOPushData(
						Constants.webUrlToPostError, jsonData, "");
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
				// The parsed code is discarded; this only checks that a response exists.
				Integer.parseInt(Constants.response[0]);

			}

			catch (NullPointerException e) {

			}

		}

		@Override
		protected void onPreExecute() {
			// Clears the shared response only when a network is available.
			if (Network.haveNetworkConnection(context)) {
				Constants.response = null;
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

	/**
	 * HitToGoogleServer requests the Google URL and, on success, signs in
	 * with the Google account; on timeout it posts the error data **
	 */

	private class HitToGoogleServer extends AsyncTask<String, Void, String> {

		/**
		 * Set false in onPreExecute when there is no network; doInBackground and onPostExecute
		 * then do nothing.
		 */
		boolean running = true;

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
			return params[0];
		}

		@Override
		protected void onPostExecute(final String result) {
			if (running) {
				hideLoading();
				try {
					// A null response throws here and takes the timeout path, which also posts an
					// error report.
					final int retCode = Integer.parseInt(Constants.response[0]);

					// A status of 200 records the response time and, for the sign-in tag, starts
					// getToken; 0 shows the connection-timeout dialog; any other status only hides
					// the loading dialog.
					if (retCode == 200) {
						responseTime = Constants
								.getResponseTime(currentDateForServerResponse);
						if (result.equals("getTokenFromGooglePlus")) {
							try {
								getToken();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}
						}
						Log.d(Constants.Tag + "Tag_success", responseTime
								.toString());
					} else if (retCode == 0) {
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
					Log.d(Constants.Tag + "Tag_failure", responseTime);
					new postDataForErrormessage().execute("");
				}

			}
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is shown before the network check, so the no-network branch below
			// has to hide it again.
			showLoading();
			if (Network.haveNetworkConnection(context)) {

				// calling a network class to check Network connectivity
				networkClassName = Network.getNetworkClass(context);
				// A network class of "Unknown" is reported as "Wifi" in the error report.
				if (networkClassName.equals("Unknown")) {
					networkClassName = "Wifi";
				}
				currentDateForServerResponse = getCurrentTime();
				Constants.response = null;
			} else {
				running = false;
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,context, false);
				NoInternetConnection();
				hideLoading();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	/* Create Json object describing the timed-out request */
	private String createJsonObjectForRequestTimeOut() {
		JSONObject jsonObject = new JSONObject();
		String currentTimeforApi = getCurrentTime();

		try {
			// UserId and userName are always sent empty, because the report can be sent before any
			// sign-in succeeds.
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
	private String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		// Formats local time as day-month-year with a 24-hour clock; both the request start time
		// and the report timestamp use this format.
		String pattern = "dd-MM-yyyy HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String currentSystemDateTime = dateFormat.format(c.getTime());
		return currentSystemDateTime;
	}
	
}
