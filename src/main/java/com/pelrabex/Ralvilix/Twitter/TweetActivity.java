/*
 * Signs a user in to Twitter through OAuth in a WebView. It then either tweets a shared image or
 * trades the Twitter identity for a member token from the app's own server. onCreate starts
 * TwitterAuthTask, which reuses a stored access token when a member ID is already saved; otherwise
 * it fetches a request token and shows Twitter's authentication page. TwitterWebViewClient catches
 * the callback URL and passes it to dealWithTwitterResponse on a worker thread. A share then
 * downloads, saves and tweets the picture, while a sign-in first probes connectivity with
 * HitToGoogleServer and then lets signIn post a hashed request and route by status code. Requests
 * and responses pass through static fields on Constants that every step reads and overwrites.
 */
package com.pelrabex.Ralvilix.Twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.pelrabex.Ralvilix.Rewards.AllDone;
import com.pelrabex.Ralvilix.Rewards.Registration;
import com.pelrabex.Ralvilix.Rewards.RewardHomeScreen;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.RalvilixUnitData;
import com.pelrabex.Utils.Network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TweetActivity extends Activity {

	/**
	 * Concatenation of every code found in the last 400 response that parseMessageCodes read.
	 */
	StringBuilder respMsg;
	/**
	 * Shared twitter4j client: onCreate sets the consumer key, and loginAuthorisedUser or
	 * authoriseNewUser later sets the access token.
	 */
	private Twitter mTwitter;
	/**
	 * Created by showLoading and cancelled by hideLoading, both on the UI thread.
	 */
	private ProgressDialog pDialogTh;
	public static AlertDialog.Builder alertbox;
	/**
	 * The "twitterPrefs" store that holds accessToken and accessTokenSecret; whether accessToken
	 * is present decides which path TwitterAuthTask takes.
	 */
	private SharedPreferences mPrefs;
	private boolean fromTwiter = false;
	ProgressDialog tweeterProgreggsDialog;
	/**
	 * Last code read by parseMessageCodes; signIn compares it with "VERIFY".
	 */
	private String respMessage;
	boolean isFromReg;
	/**
	 * Set by deviceUDID and sent as ResourceUUID by createJsonObject, so deviceUDID has to run
	 * first.
	 */
	String deviceUUID;
	private String mDevice_model, mOperating_system, mApp_version;
	Intent fromRegProc;
	String networkClassName, pushToken;
	/**
	 * Filled in by HitToGoogleServer and read by createJsonObjectForRequestTimeOut when a
	 * connectivity failure is reported.
	 */
	String currentDateForServerResponse, errorMessage, responseTime;
	Context context = this;
	private boolean isShare;
	String imagePath;
	Uri imageURI;
	Bitmap ImageToSave;
	String link;
	/**
	 * Twitter numeric user id taken from the access token; sent as UID, saved with the member
	 * details and passed to Registration.
	 */
	private Long userID;
	/**
	 * Static, so the request token fetched in loginNewUser is still there when authoriseNewUser
	 * exchanges it after the WebView callback.
	 */
	public static RequestToken mReqToken;
	private static final String TAG = "Blundell.TweetToTwitterActivity";
	private static final String SIGN_IN_FAILED = "Twitter sign-in failed. Please try again.";
	String username;
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}
	protected void onStop() {
		super.onStop();
		// Closes the timed "View Page" event that getFlurryEvents opens.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.onEndSession(this);
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(TAG, "Loading TweetToTwitterActivity");
		// True when the screen was opened to tweet a picture rather than to sign in.
		isShare = getIntent().getBooleanExtra("Share", false);
		getFlurryEvents();
		// Loads MemberId before TwitterAuthTask reads it in doInBackground.
		getSharedPrefrences();
		mPrefs = getSharedPreferences("twitterPrefs", MODE_PRIVATE);
		Log.i(TAG, "Got Preferences");
		/* Twitter4j Object */
		mTwitter = new TwitterFactory().getInstance();
		Log.i(TAG, "Got Twitter4j");
		/* Provide Consumer Info */
		mTwitter.setOAuthConsumer(Constants.TWITTER_CONSUMER_KEY,Constants.TWITTER_CONSUMER_SECRET);
		Log.i(TAG, "Inflated Twitter4j");
		/* Login to Twitter */
		new TwitterAuthTask().execute();
	}
	private void getSharedPrefrences() {
		SharedPreferences settings = getSharedPreferences("ralvilix",
				Context.MODE_PRIVATE);
		// Both default to "" so the MemberId.equals("") checks in TwitterAuthTask never act on
		// null.
		pushToken = settings.getString("pushToken", "");
		MemberId = settings.getString("MemberId", "");
	}

	private void getFlurryEvents() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Twitter");
		FlurryAgent.logEvent("View Page", parameters);
		// Second call opens a timed event under the same name; onStop ends it.
		FlurryAgent.logEvent("View Page", parameters, true);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		Log.v("CONFIG_CHANGES", "123");
	}

	private void loginNewUser() {
		try {
			Log.i(TAG, "Request App Authentication");
			// Network call, so it runs only from TwitterAuthTask.doInBackground; the token carries
			// the callback URL that TwitterWebViewClient later watches for.
			mReqToken = mTwitter.getOAuthRequestToken(Constants.CALLBACK_URL);
		} catch (TwitterException e) {
			Log.v(TAG, "Login Error");
			e.printStackTrace();
			// Leaves the token null so TwitterAuthTask.onPostExecute opens no WebView; the
			// dialog's OK then closes the screen.
			mReqToken = null;
			dialogBoxFromWorkerThread(SIGN_IN_FAILED);
		}
	}

	private void loginAuthorisedUser() {
		String token = mPrefs.getString("accessToken", null);
		String secret = mPrefs.getString("accessTokenSecret", null);
		// Create the twitter access token from the credentials we got
		// previously
		AccessToken at = new AccessToken(token, secret);
		// Reuses the stored credentials without another browser login.
		mTwitter.setOAuthAccessToken(at);
		
		// A share goes straight to downloading and tweeting; otherwise nothing more happens on
		// this path.
		if(isShare){
			imagePath = getIntent().getStringExtra("picture");
			new DownloadImage().execute(imagePath);
		}
		
	}

	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "New Intent Arrived");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "Arrived at onResume");
	}

	/**
	 * Finishes the OAuth round trip once the callback URL arrives: it checks the network and the
	 * URL prefix, exchanges the verifier and then branches to sharing or to the server sign-in.
	 */
	private void dealWithTwitterResponse(Uri uri) {

		try {
			if (Network.haveNetworkConnection(context)) {
				if (uri != null && uri.toString().startsWith(Constants.CALLBACK_URL)) {

					/*
					 * The uri passed in is the callback url that we passed
					 * earlier to twitter when authenticating which we may wish
					 * to extract information from or verify.
					 */
					fromTwiter = true;

					String oauthVerifier = uri.getQueryParameter("oauth_verifier");
					try {
						// A callback without oauth_verifier makes getQueryParameter return null,
						// so calling equals on it throws; the catch below closes the screen.
						if (!oauthVerifier.equals(null) && authoriseNewUser(oauthVerifier)) {
							if(isShare){
								imagePath = getIntent().getStringExtra("picture");
								new DownloadImage().execute(imagePath);
							}else{
								// The probe's dialogs need the UI thread; this runs on the callback's thread.
								runOnUiThread(new Runnable() {
									public void run() {
										new HitToGoogleServer().execute("getTokenFromTwitter");
									}
								});
							}
						}
					} catch (NullPointerException e) {
						finish();
					}
				}
			}else{
				dialogBoxFromWorkerThread(Constants.noInternetMessage);
			}
		} catch (NullPointerException e) {
			dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context, true);
		}

	}

	/**
	 * Trades the stored request token and the verifier for an access token, keeps the user id and
	 * screen name, and saves the token for the next launch. It returns false after showing a
	 * closing error dialog when Twitter rejects the exchange.
	 */
	private boolean authoriseNewUser(String oauthVerifier) {
		try {
			AccessToken at = mTwitter.getOAuthAccessToken(mReqToken, oauthVerifier);
			mTwitter.setOAuthAccessToken(at);

			try {
				userID = at.getUserId();
			} catch (NullPointerException e) {
				userID = at.getUserId();
			}
			try {
				username = at.getScreenName();
			} catch (NullPointerException e) {
				username = "";
			}
			// After this, TwitterAuthTask on a later launch finds accessToken and can skip the
			// WebView once a member ID is saved too.
			saveAccessToken(at);
		} catch (TwitterException e) {
			e.printStackTrace();
			dialogBoxFromWorkerThread(SIGN_IN_FAILED);
			return false;
		}
		return true;
	}

	/**
	 * Posts a tweet whose text is the "menutitle" extra and whose media is the given path under
	 * external storage. It runs on the DownloadImage background thread, so the blocking
	 * updateStatus call is off the main thread.
	 */
	private void tweetMessage(String image) {
		
		
		try {
			String menuTitle = getIntent().getStringExtra("menutitle");
			StatusUpdate statusUpdate  = new StatusUpdate(menuTitle);
			
			File dir = android.os.Environment.getExternalStorageDirectory();
			// The argument is relative to the storage root, matching the folder
			// createDirectoryAndSaveFile writes to.
			File imageFile = new File(dir, image);
			
			statusUpdate.setMedia(imageFile);
			
			mTwitter.updateStatus(statusUpdate);
			
			showTweetSuccess(context);
		} catch (TwitterException e) {
			e.printStackTrace();
			showTweetError(context);
		}
		
		
		

	}
	/**
	 * Posts to the main looper because the caller is a background thread, and the toast and finish
	 * have to run on the UI thread.
	 */
	public void showTweetSuccess(Context context) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			public void run() {
				Toast.makeText(getApplicationContext(), "Tweet Successful!", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
	public void showTweetError(Context context) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			public void run() {
				Toast.makeText(getApplicationContext(), "Tweet error, try again later", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	/**
	 * Writes the token pair that loginAuthorisedUser reads back on a later launch; commit writes
	 * synchronously.
	 */
	private void saveAccessToken(AccessToken at) {
		String token = at.getToken();
		String secret = at.getTokenSecret();
		mPrefs = getSharedPreferences("twitterPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("accessToken", token);
		editor.putString("accessTokenSecret", secret);
		editor.commit();
	}

	/**
	 * Concatenating with "" turns the Long into text, e.g. 12345 becomes "12345"; a null id
	 * becomes "null".
	 */
	private void getToken() throws NoSuchAlgorithmException {

		signIn("" + userID, "Twitter");

	}

	/**
	 * Builds the sign-in request, hashes it and posts it on a new thread, then acts on the status
	 * code on the UI thread. On 200 it saves the member and opens the next screen; on 400 it asks
	 * for e-mail verification or opens registration; on any other code it shows the server's
	 * message.
	 */
	private void signIn(final String uid, final String provider) throws NoSuchAlgorithmException {

		try {
			/**
			 * if network available then do http request or else diplay
			 * error message
			 */
			if (Network.haveNetworkConnection(context)) {
				deviceUDID();

				/*
				 * Creating JSON Object to send in request.
				 */
				createJsonObject(uid, provider);
				// Cleared so that a request that throws leaves null, which the response handler
				// below turns into the timeout dialog.
				Constants.response = null;
				/*
				 * Create public key and private key which is used to create
				 * payload
				 */
				Constants.PublicKey = new String(Constants.PublicKeybyte);
				Constants.PrivateKey = new String (Constants.PrivateKeybyte);
				/* Payload to hash for the request */

				Constants.payLoad = Constants.jsonObject.toString() + "|" + Constants.PublicKey + "|"
						+ Constants.PrivateKey + "|";

				/*
				 * Creating url for http request
				 */
				Constants.url = new StringBuilder();
				// The endpoint path is appended to the shared prefix; it is rebuilt on every call
				// because Constants.url is static.
				Constants.url.append(Constants.WEB_URL_PREFIX).append("/Member/getTokenWithOAuthIdentity/");

				/*
				 * Calling method to hash the payload using SHA512 Algorithm.
				 */
				Sha512StringConversion(Constants.payLoad);
				// The HTTP post is blocking, so it runs off the main thread; all UI work is sent
				// back through runOnUiThread.
				Thread th = new Thread() {
					@Override
					public void run() {

						// showLoading and hideLoading both queue work on the main thread from this
						// thread, so the dialog is created before the cancel runs.
						showLoading();

						try {
							// The result array holds the status code at index 0 and the body at
							// index 1.
							Constants.response = Network.getInstance().dohttpPostWithCode(Constants.url.toString(),
									Constants.jsonObject.toString(), Constants.payLoad);
						} catch (Exception e) {
							e.printStackTrace();
						}
						hideLoading();
						runOnUiThread(new Runnable() {

							public void run() {

								try {

									if (Integer.parseInt(Constants.response[0]) == 200) {

										/**
										 * parse json data
										 */
										parseJsonData(Constants.response[1]);
										// Saving MemberId here is what lets a later launch take
										// the authorised path in TwitterAuthTask.
										saveUserDetail(MemberId, Token);

										fromRegProc = getIntent();
										// Set only when the screen was started from registration;
										// that case goes to AllDone instead of the home screen.
										isFromReg = fromRegProc.getBooleanExtra("isFromReg_1", false);
										if (isFromReg) {
											Intent Go2AllDone = new Intent(getApplicationContext(), AllDone.class);
											Go2AllDone.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											Go2AllDone.putExtra("MemberId", MemberId);
											Go2AllDone.putExtra("TokenValue", Token);
											Go2AllDone.putExtra("from", "Twitter");
											startActivity(Go2AllDone);
										} else {
											Intent Go2HomeScreen = new Intent(getApplicationContext(),
													RewardHomeScreen.class);
											Go2HomeScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											Go2HomeScreen.putExtra("MemberId", MemberId);
											Go2HomeScreen.putExtra("TokenValue", Token);
											Go2HomeScreen.putExtra("from", "Twitter");
											startActivity(Go2HomeScreen);
										}
										// Clears this screen so back does not return to the
										// WebView.
										finish();
									} else if (Integer.parseInt(Constants.response[0]) == 400) {

										/**
										 * if response code 400 then check the
										 * returned code.
										 */
										parseMessageCodes(Constants.response[1]);
										// Only the last code in the array is compared, e.g.
										// [{"code":"X"},{"code":"VERIFY"}] still shows the
										// verification message.
										if (respMessage.equals("VERIFY")) {
											dialogBoxInUIthread("Ralvilix",
													"We've sent you an email to verify your account. Please click the link to log in",
													context, true);
										} else {
											Intent Go2Registration = new Intent(getApplicationContext(),
													Registration.class);
											Go2Registration.putExtra("screenNamT", username);
											// Any other 400 code is treated as an unknown member,
											// so the Twitter name and id are handed to
											// registration.
											Go2Registration.putExtra("UserId", userID.toString());
											Go2Registration.putExtra("from", "Twitter");
											startActivity(Go2Registration);
											finish();
										}
									}

									else {

										// For other codes the body is read as an object with a
										// "message" field; a body without one shows an empty
										// message.
										String msg = parseMessage(Constants.response[1]);
										dialogBoxInUIthread("Ralvilix",msg, TweetActivity.this, false);

									}

								} catch (NullPointerException e) {
									// Reached when Constants.response is still null because the
									// post threw.
									dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context, true);
								}
							}

						});
					}
				};
				th.start();

			} else {
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
			}
		} catch (NullPointerException e) {
			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage,context, false);
		}
	}

	/**
	 * Error dialog whose positive button opens a web page in the browser and whose negative button
	 * closes the screen, both only when completed is true. The two-argument Builder constructor is
	 * missing on old platforms, which raises NoSuchMethodError and falls back to the plain
	 * builder.
	 */
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread_timeOut(final String title, final String msg, final Context context,
			final boolean completed) {
		try {
			alertbox = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}
		alertbox.setTitle(title);
		// set the message to display
		alertbox.setMessage(msg);
		// add a positive button to the alert box and assign a click listener
		alertbox.setPositiveButton("The Cloud", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// With completed false, both buttons only dismiss the dialog.
				if (completed) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://service.thecloud.net/service-platform/login/"));
					context.startActivity(i);
				}
			}
		});
		alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (completed) {
					finish();
				}
			}
		});
		// show it
		alertbox.show();
	}

	/**
	 * Persists the sign-in result in "ralvilix", the same store getSharedPrefrences reads at
	 * startup; userID must be set already because toString is called on it.
	 */
	private void saveUserDetail(String MemberId, String tokenValue) {
		SharedPreferences readSP = getSharedPreferences("ralvilix", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = readSP.edit();
		edit.putString("MemberId", MemberId);
		edit.putString("TokenValue", tokenValue);
		edit.putString("userID", userID.toString());
		edit.putString("Provider", "Twitter");
		edit.putString("from", "Twitter");
		edit.putString("LastVisited", LastVisiteddate);
		edit.putString("ExpiryDate", ExpiryDate);
		edit.commit();
	}

	/**
	 * Single-button dialog; with completed true its OK also finishes the activity, otherwise it
	 * only dismisses.
	 */
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(final String title, final String msg, final Context context, final boolean completed) {
		AlertDialog.Builder alertbox;
		try {
			alertbox = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);
		} catch (NoSuchMethodError e) {
			Log.e("TAG", "Older SDK, using old Builder");
			alertbox = new AlertDialog.Builder(context);
		}
		alertbox.setTitle(title);
		// set the message to display
		alertbox.setMessage(msg);
		// add a neutral button to the alert box and assign a click listener
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				if (completed) {
					finish();
				}
			}
		});
		alertbox.show();
	}

	/** Shows an error dialog, whose OK closes the screen, from a worker thread. */
	private void dialogBoxFromWorkerThread(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				dialogBoxInUIthread(Constants.error, msg, context, true);
			}
		});
	}

	private void hideLoading() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Runs on the UI thread; it assumes showLoading has already created pDialogTh.
				if (pDialogTh.isShowing()) {
					if (pDialogTh != null) {
						pDialogTh.cancel();
					}
				}
			}
		});
	}

	private void showLoading() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				pDialogTh = new ProgressDialog(context);
				// ProgressDialog.show builds and shows a fresh dialog, replacing the one made on
				// the line above.
				pDialogTh = ProgressDialog.show(TweetActivity.this, "", "Loading...", true, true);
				// Not cancelable, so the user cannot dismiss it while a request is in flight.
				pDialogTh.setCancelable(false);
				if (!pDialogTh.isShowing()) {
					pDialogTh.show();
				}
			}
		});
	}

	/**
	 * Reads a JSON array of objects with a "code" field, e.g. [{"code":"A"},{"code":"B"}] leaves
	 * respMessage "B", respMsg "AB" and returns "B". If parsing fails part way, the values already
	 * assigned stay as they are.
	 */
	private String parseMessageCodes(String json) {
		String message = "";
		try {
			JSONArray jArray = new JSONArray(json);
			Log.i("log_tag", jArray.toString());
			respMsg = new StringBuilder("");
			for (int i = 0; i < jArray.length(); i++) {
				message = jArray.getJSONObject(i).getString("code");
				respMessage = message;
				respMsg.append(respMessage);
				Log.i("DARE", message);
			}
		} catch (Exception ex) {
			Log.e("log_tag", "Error getJSONfromURL " + ex.toString());
		}
		return message;
	}

	/**
	 * Returns the "message" field of a JSON object, or "" when the body is not an object or lacks
	 * the field.
	 */
	private String parseMessage(String json) {
		String message = "";
		JSONObject jsonob;
		try {
			jsonob = new JSONObject(json);
			message = jsonob.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return message;
	}

	/**
	 * Rebuilds the shared request body that signIn posts and hashes; deviceUUID and pushToken must
	 * already be set.
	 */
	private void createJsonObject(String uid, String provider) {
		Constants.jsonObject = new JSONObject();

		try {
			mDevice_model = Constants.getDeviceName();
			mOperating_system = Constants.getOsVersion();
			mApp_version = Constants.getAppVersion(context);

			Constants.jsonObject.put("UID", uid);
			Constants.jsonObject.put("Provider", provider);
			Constants.jsonObject.put("ResourceUUID", deviceUUID);
			Constants.jsonObject.put("PublicKey", Constants.PublicKey);
			Constants.jsonObject.put("PushToken", pushToken);
			Constants.jsonObject.put("DeviceType", "android");
			// Sent as an empty string; the Twitter token itself is not included.
			Constants.jsonObject.put("AccessToken", "");
			Constants.jsonObject.put("DeviceModel", mDevice_model);
			Constants.jsonObject.put("OperatingSystem", mOperating_system);
			Constants.jsonObject.put("AppVersion", mApp_version);
		} catch (JSONException e) {
		}
	}

	/*
	 * Get device id
	 */
	private String deviceUDID() {
		// Concatenating with "" turns a null id or serial into the text "null", so hashCode never
		// meets null.
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = ""
				+ android.provider.Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// The android id hash forms the high 64 bits; the low 64 bits put the device id hash in
		// the upper half and OR in the serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		final String deviceId = deviceUuid.toString();
		deviceUUID = deviceId;
		Log.d("Device Id", deviceId);
		return deviceId;
	}

	/**
	 * Hashes the given string with SHA-512 and stores the hex digest as the
	 * payload.
	 */

	private void Sha512StringConversion(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(str.getBytes());
		byte byteData[] = md.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) drops the first, e.g. byte
			// 0x0A gives "10a" then "0a", and byte -1 gives "1ff" then "ff"; the 64 digest bytes
			// give 128 characters.
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
		}
		Constants.payLoad = sb.toString();
	}

	String Token, ExpiryDate, LastVisiteddate, MemberId;

	/**
	 * Parsing the json Data
	 * 
	 * @param Json
	 */
	private void parseJsonData(String Json) {

		// All six fields are read before the three instance fields are assigned, so a missing
		// field throws first and leaves Token, MemberId and ExpiryDate unchanged.
		RalvilixUnitData ralvilix = new RalvilixUnitData();
		try {

			JSONObject jsonObject = new JSONObject(Json);

			ralvilix.token = jsonObject.getString("Token");
			ralvilix.ExpiryTime = jsonObject.getString("Expires");
			ralvilix.ID = jsonObject.getString("ID");
			ralvilix.ApplicationID = jsonObject.getString("ApplicationID");
			ralvilix.memberID = jsonObject.getString("MemberID");
			ralvilix.ResourceUUID = jsonObject.getString("ResourceUUID");
			ExpiryDate = ralvilix.ExpiryTime;
			MemberId = ralvilix.memberID;
			Token = ralvilix.token;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Downloads the shared picture, saves it and tweets it, all inside doInBackground;
	 * onPostExecute does nothing with the bitmap.
	 */
	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected Bitmap doInBackground(String... urls) {

			// Only the first argument is used, the "picture" extra passed by the caller.
			String imageURL = urls[0];

			Bitmap bitmap = null;
			try {
				// Download Image from URL
				InputStream input = new java.net.URL(imageURL).openStream();
				// Decode Bitmap
				bitmap = BitmapFactory.decodeStream(input);
				// Saving also sends the tweet, so both network steps stay on this background
				// thread.
				createDirectoryAndSaveFile(bitmap, "RalvilixShare.jpg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
		}
	}
	
	/**
	 * Creates the json sent when a request times out.
	 */
	private String createJsonObjectForRequestTimeOut() {
		// Report body for a failed connectivity probe; user fields are sent empty and the timing
		// and network fields come from HitToGoogleServer.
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

	private String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		String pattern = "dd-MM-yyyy HH:mm:ss";
		// Day-month-year with 24-hour time; it also serves as the start stamp that
		// Constants.getResponseTime measures from.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String currentSystemDateTime = dateFormat.format(c.getTime());

		return currentSystemDateTime;
	}
	
	private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {
		// Saves under a fixed folder on external storage, which tweetMessage resolves again from
		// the same root.
		File direct = new File(Environment.getExternalStorageDirectory() + "/RalvilixTweet");

		if (!direct.exists()) {
			direct.mkdirs();
		}

		File file = new File(direct, fileName);
		if (file.exists()) {
			// Removes an earlier share so the new picture replaces it under the same name.
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 100, the highest setting that compress accepts.
			imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The path matches the folder and the name that DownloadImage passes in.
		tweetMessage("/RalvilixTweet/RalvilixShare.jpg");

	}

	/**
	 * Requests the Google url to check the connection, then runs the action
	 * passed as parameter.
	 * */
	private class HitToGoogleServer extends AsyncTask<String, Void, String> {
		/**
		 * Set to false in onPreExecute when there is no network; the background request and the
		 * result handling are then skipped.
		 */
		private boolean running = true;

		@Override
		protected String doInBackground(String... params) {
			if (running) {

				try {

					// Probe request whose result array has the status code at index 0.
					Constants.response = Network.getInstance().doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
					Log.d(Constants.Tag + "response", Constants.response.toString());
				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = e.toString();
					Log.d(Constants.Tag + "error message", errorMessage);
				}
			}
			// Hands the requested action name on to onPostExecute.
			return params[0];
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		/**
		 * Handles the response: on success continues with the requested
		 * action, otherwise shows an error and reports it.
		 **/
		@Override
		protected void onPostExecute(String result) {
			if (running) {
				hideLoading();
				try {
					// Only 200 starts the action and only 0 shows the socket timeout; any other
					// code does nothing further.
					if (Integer.parseInt(Constants.response[0]) == 200) {
						responseTime = Constants.getResponseTime(currentDateForServerResponse);
						if (result.equals("getTokenFromTwitter")) {
							try {
								getToken();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}
						}
						Log.d(Constants.Tag + "Tag_success", responseTime.toString());

					} else if (Integer.parseInt(Constants.response[0]) == 0) {
						Constants.dialogBoxInUIthreadConnectionTimeOut(Constants.error,
								Constants.socketConnectionTimeOutMessage, context, true);
					}
				} catch (NullPointerException e) {

					// Reached when the probe threw and left Constants.response null; the failure
					// is then reported to the server.
					Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context, true);
					responseTime = Constants.getResponseTime(currentDateForServerResponse);
					Log.d(Constants.Tag + "Tag_failure", responseTime);
					new postDataForErrormessage().execute("");
				}
			}

		}

		/**
		 * Called before doInBackground() to do Pre-thread tasks
		 */
		protected void onPreExecute() {
			showLoading();
			// Runs on the UI thread before the request, so the dialog and the network checks
			// happen there.
			if (Network.haveNetworkConnection(context)) {
				networkClassName = Network.getNetworkClass(context);

				// An unclassified network type is recorded as "Wifi" in the error report.
				if (networkClassName.equals("Unknown")) {
					networkClassName = "Wifi";
				}
				currentDateForServerResponse = getCurrentTime();
				Constants.response = null;
			} else {
				running = false;
				dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
				hideLoading();
			}
		}
	}

	/**
	 * Posts the timeout report built by createJsonObjectForRequestTimeOut; its result is only
	 * parsed, never shown.
	 */
	private class postDataForErrormessage extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			String jsonData = createJsonObjectForRequestTimeOut();

			try {
				Constants.response = Network.getInstance().dohttpPostTOPushData(Constants.webUrlToPostError,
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
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			try {

				// The parsed code is discarded; a null response is silently ignored.
				Integer.parseInt(Constants.response[0]);

			} catch (NullPointerException e) {

			}
		}

		@Override
		protected void onPreExecute() {

			if (Network.haveNetworkConnection(context)) {
				Constants.response = null;
			}
		}

	}
	
	/**
	 * Chooses between a stored-token login and a fresh OAuth login, then shows the Twitter
	 * authentication page when a browser login is needed. The progress dialog exists only when
	 * accessToken is stored, which is also the only case where onPostExecute hides it.
	 */
	class TwitterAuthTask extends AsyncTask<Void, Void, Integer> {
		ProgressDialog dialog;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mPrefs.contains("accessToken")) {
				dialog = new ProgressDialog(TweetActivity.this);
				dialog.setMessage("Please wait...");
				dialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Log.i(TAG, "Login Pressed");
			if (mPrefs.contains("accessToken")) {
				Log.i(TAG, "Repeat User");
				// A token without a saved member ID still forces a new login, so the server
				// sign-in can run again after Twitter authentication.
				if(!MemberId.equals("")){
					loginAuthorisedUser();
				}else{
					loginNewUser();
				}
				
			} else {
				Log.i(TAG, "New User");
				loginNewUser();
			}
			return 1;
		}

		@Override
		@SuppressLint("SetJavaScriptEnabled")
		protected void onPostExecute(Integer params) {
			// Same check as onPreExecute; the branches mirror the two login paths chosen in
			// doInBackground.
			if (mPrefs.contains("accessToken")) {
				if(MemberId.equals("") && mReqToken != null){
					Log.i(TAG, "Starting Webview to login to twitter");
					WebView twitterSite = new WebView(TweetActivity.this);
					twitterSite.getSettings().setJavaScriptEnabled(true);
					twitterSite.getSettings().setPluginState(WebSettings.PluginState.ON);
					twitterSite.setWebViewClient(new TwitterWebViewClient());
					twitterSite.loadUrl(mReqToken.getAuthenticationURL());
					setContentView(twitterSite);
				}
				dialog.hide();
			} else if (mReqToken != null) {
				// No token stored: the authentication page is shown only if loginNewUser managed
				// to get a request token.
				Log.i(TAG, "Starting Webview to login to twitter");
				WebView twitterSite = new WebView(TweetActivity.this);
				twitterSite.getSettings().setJavaScriptEnabled(true);
				twitterSite.getSettings().setPluginState(WebSettings.PluginState.ON);
				twitterSite.setWebViewClient(new TwitterWebViewClient());
				twitterSite.loadUrl(mReqToken.getAuthenticationURL());
				setContentView(twitterSite);
			}
		}
	}
	/**
	 * Handles a callback URI off the main thread and then closes the activity.
	 */
	class TwitterPostTask extends AsyncTask<Uri, Void, Integer> {

		@Override
		protected Integer doInBackground(Uri... params) {
			Log.i(TAG, "Twitter Pressed");
			dealWithTwitterResponse(params[0]);
			return 1;
		}

		@Override
		protected void onPostExecute(Integer params) {
			finish();
		}
	}

	/**
	 * Keeps Twitter's pages inside the WebView and catches the OAuth callback URL before it loads.
	 */
	private class TwitterWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url) {
			boolean shouldOverrideUrl = true;
			
			try {
				if (Network.haveNetworkConnection(context)) {
					Log.v(TAG, url);
					final Uri uri = Uri.parse(url);
					// The callback is the URL given to getOAuthRequestToken; reaching it means the
					// user approved access.
					if (uri != null && uri.toString().startsWith(Constants.CALLBACK_URL)) {
						synchronized (view) {
							new Thread(new Runnable() {
								public void run() {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(!isShare){
												tweeterProgreggsDialog = new ProgressDialog(TweetActivity.this);
												tweeterProgreggsDialog.setMessage("Please wait...");
												tweeterProgreggsDialog.show();
												// Replaces the WebView with a platform layout so the
												// callback page is never shown.
												setContentView(android.R.layout.activity_list_item);
											}
										}
									});
									
									
									// Runs on this worker thread because the token exchange is a
									// blocking network call.
									dealWithTwitterResponse(uri);
									runOnUiThread(new Runnable() {
										public void run() {
										}
									});
									
								}
								
								
							}).start();
							// Returning false lets the WebView go on with the callback URL itself.
							shouldOverrideUrl = false;
						}
					} else {
						// Other URLs are loaded in the same view, and true tells the WebView the
						// load was handled here.
						view.loadUrl(url);

					}

				} else {
					// Without a network the dialog's OK closes the screen.
					dialogBoxInUIthread(Constants.error,Constants.noInternetMessage, context, true);
				}
			} catch (NullPointerException e) {
				dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context, true);
			}
			return shouldOverrideUrl;
		}
		
		
	}
}
