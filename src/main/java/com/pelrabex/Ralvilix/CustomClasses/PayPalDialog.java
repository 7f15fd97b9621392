/*
 * Runs a PayPal OpenID sign-in in a WebView and turns the result into a member login. onCreate
 * starts a connectivity check against Constants.googleUrl, and only a 200 answer lets it load the
 * PayPal authorize page, whose redirect carries an authorization code. The code is exchanged for
 * an access token, the token fetches the user profile, and a second connectivity check then sends
 * the PayPal user_id with device details to the member-token endpoint. Each network step runs off
 * the UI thread and hands its result back through shared fields such as mResponse, pairs,
 * Constants.jsonObject and Constants.response, so the steps must run in this order. A 200 from the
 * member endpoint stores the login and opens AllDone or RewardHomeScreen; a 400 shows a
 * verification message or opens Registration.
 */
package com.pelrabex.Ralvilix.CustomClasses;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.AllDone;
import com.pelrabex.Ralvilix.Rewards.Registration;
import com.pelrabex.Ralvilix.Rewards.RewardHomeScreen;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.RalvilixUnitData;
import com.pelrabex.Utils.Network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPalDialog extends Activity {
	


	WebView mWebViewPayPal;
	/**
	 * Last token or profile response: index 0 is the HTTP status as text and index 1 the body,
	 * read by the UI-thread handlers after each worker thread ends.
	 */
	String[] mResponse;
	/**
	 * Reused for each URL the screen builds in turn: the authorize URL, then the token URL, then
	 * the user-info URL.
	 */
	String mURL;
	/**
	 * mNonce is mTimeStamp followed by mSource; mAuhorizationCode is the text after "&code=" in
	 * the redirect URL.
	 */
	String mTimeStamp,mNonce,mSource,mAuhorizationCode;
	/**
	 * This list is a field. Each call to requestAccessToken clears it and adds the five pairs, and
	 * getUserProfileData posts the same list.
	 */
	private List<NameValuePair>  pairs=new ArrayList<NameValuePair>();
	/**
	 * Builder copy of mURL that the worker threads read when they post.
	 */
	StringBuilder mUrl;
	private ProgressDialog pDialogTh;//Progress dialog
	String mAcess_Token;
	private static final String SIGN_IN_FAILED = "PayPal sign-in failed. Please try again.";
	int mProfileTries;//profile requests answered 400 so far
	/**
	 * Held as a field so the anonymous listeners and threads can reach the activity as a Context.
	 */
	Context mContext=this;
	String mPbirthday,mPfamily_name,mPgiven_name,mPlanguage,mPstreet_address;
	String mPlocality,mPregion,mPPost_code,mPzoneinfo,mPname,mPemail,mPuser_id;
	/**
	 * mPHouseNumber starts as "" because parseAddress appends words to it.
	 */
	String mPHouseNumber="",deviceUUID,mPhone_number,errorMessage;
	private StringBuilder  respMsg;
	private String respMessage;
	String networkClassName;
	String[] SplitAddress;
	Intent fromRegProc;
	/**
	 * MemberId, Token and ExpiryDate are filled by parseJsonData; pushToken is read from
	 * preferences by getSharedPrefrences.
	 */
	String MemberId,Token,ExpiryDate,pushToken;
	boolean isfromReg_1;
	String postParams,responseTime,mPlocale;
	String currentDateForServerResponse;
	private String mDevice_model;
	private String mOperating_system;
	private String mApp_version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paypal_dialog);
		fetchUI();
	}

	//Initialize UI
	private void fetchUI(){

		mWebViewPayPal = (WebView)findViewById(R.id.webView1);
		mWebViewPayPal.setVisibility(View.VISIBLE);

		// The label "networkCallForPayPal" passes through the task and selects
		// NetWorkCallForPayPal in onPostExecute. getSharedPrefrences runs next on this same
		// UI-thread call, so pushToken is loaded before onPostExecute can run.
		new HitToGoogleServer().execute("networkCallForPayPal");
		getSharedPrefrences();

	}



	@SuppressLint("JavascriptInterface")
	private void NetWorkCallForPayPal() {
		try{
			if (Network.haveNetworkConnection(mContext)) {
				// mNonce must exist before the authorize URL below is built from it.
				generateNonce();
				showLoading();
				mWebViewPayPal.getSettings().setJavaScriptEnabled(true);
				mWebViewPayPal.getSettings().setDomStorageEnabled(true);
				mWebViewPayPal.getSettings().setPluginState(WebSettings.PluginState.ON);
				mWebViewPayPal.getSettings().setAllowFileAccess(true); 
				// The client watches every page start for the redirect URI that carries the
				// authorization code.
				mWebViewPayPal.setWebViewClient(new WebViewClient(){

					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						Log.d("paypal","onPageStarted : "+ url);

						if(url.contains(Constants.payPalRedirectUri)){
							// code[1] is all text after the first "&code=" up to the end of the
							// URL, so "...?x=1&code=abc" gives "abc".
							if(url.contains("&code=")){
								String[] code = url.split("&code=");
								mAuhorizationCode = code[1];

								try {
									// A code equal to "access_denied" closes the screen without
									// asking for a token.
									if(mAuhorizationCode.equals("access_denied")){
										finish();
									}else{
										// The WebView stays hidden during the exchange and is
										// shown again only when the token endpoint answers 400
										// with access_denied.
										mWebViewPayPal.setVisibility(View.GONE);
										requestAccessToken(mAuhorizationCode);
									}
								} catch (UnsupportedEncodingException e) {

									e.printStackTrace();
								}								
							}
						}
					}
					// Dismisses the dialog that showLoading opened before the page load.
					public void onPageFinished(WebView view, String url) {
						hideLoading();
						Log.d("paypal","onPageFinished : "+ url);

					}

					// Cancelling stops the load of any page whose certificate check fails.
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { 
						handler.cancel() ; 
					}			
				});				
				// "code+id_token" asks for both a code and an ID token, the + standing for a
				// space; the scope adds the expresscheckout URI in encoded form. The nonce is
				// URL-encoded because its Base64 part can hold '+', '/', '=' and the trailing
				// newline.
				mURL=Constants.payPalAuthorizeUrl+"client_id="+Constants.payPalClientId+"&response_type=code+id_token&scope="+"openid%20profile%20email%20address%20phone%20"+URLEncoder.encode("https://uri.paypal.com/services/expresscheckout","utf-8")+"&redirect_uri="+Constants.payPalRedirectUri+"&nonce="+URLEncoder.encode(mNonce,"utf-8");
				mWebViewPayPal.loadUrl(mURL);
				Log.d("PayPalURL",mURL);
			}else{
				// With completed false, OK only closes the alert and the screen stays open.
				dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,mContext,false);
			}		
		}catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	/** Displays a progressdialog */
	private void showLoading(){
		// Posting to the UI thread lets the worker threads call this too.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// pDialogTh is replaced on each call, so hideLoading dismisses the latest dialog.
				pDialogTh = new ProgressDialog(mContext);
				pDialogTh = ProgressDialog.show(mContext, "", "Loading...", true, true);
				pDialogTh.setCancelable(false);
				if(!pDialogTh.isShowing()){
					pDialogTh.show();
				}

			}
		});
	}

	private void hideLoading(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The null check covers a hideLoading that runs before any showLoading.
				if(pDialogTh!=null&&pDialogTh.isShowing()){
					pDialogTh.dismiss();
				}				
			}
		});
	}
	
	/**
	 * Must be called on the UI thread, which each caller here does: onPostExecute, WebView
	 * callbacks and runOnUiThread runnables. completed true makes OK finish the activity; false
	 * leaves it open.
	 */
	private void dialogBoxInUIthread(final String title,final String msg,final Context context,final boolean completed){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setTitle(title);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				if(completed){
					finish();
				}				
			}
		});
		alertbox.show();
	}


	
	private void getSharedPrefrences(){

		// Same "ralvilix" file that saveUserDetail writes; a missing pushToken reads as "".
		SharedPreferences readSP =getSharedPreferences("ralvilix",Context.MODE_PRIVATE);		
		pushToken=readSP.getString("pushToken","");

	}

	/**
	 * Called once for each authorize page load, so a restart after access_denied sends a fresh
	 * nonce.
	 */
	private void generateNonce(){
		SecureRandom mRandomNumber=new SecureRandom();
		byte[] randomBytes = new byte[16];
		mRandomNumber.nextBytes(randomBytes);

	    // The 16 random bytes become 24 characters ending in "==", plus a newline.
	    mSource = Base64.encodeToString(randomBytes, Base64.DEFAULT);

		// Gives 14 digits: day, month, year, then hour, minute, second; hh is the 12-hour clock,
		// so 15:04 and 03:04 both write 03.
		SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyhhmmss");
		mTimeStamp = formatter.format(new Date());

		// The nonce is therefore 14 digits plus 25 Base64 characters.
		mNonce=mTimeStamp+mSource;

	}

	/**
	 * Called from onPageStarted on the UI thread; the post itself runs on a new thread.
	 */
	private void requestAccessToken(String authorizeToken) throws UnsupportedEncodingException{

		try {

			if (Network.haveNetworkConnection(mContext)) {
				// The list is a field shared with getUserProfileData, so earlier pairs are cleared
				// before refilling.
				pairs.clear();
				pairs.add(new BasicNameValuePair("client_id",URLEncoder.encode(Constants.payPalClientId, "UTF-8")));
				pairs.add(new BasicNameValuePair("client_secret",URLEncoder.encode(Constants.payPalClientSecret, "UTF-8")));
				pairs.add(new BasicNameValuePair("code",URLEncoder.encode(authorizeToken, "UTF-8")));
				pairs.add(new BasicNameValuePair("redirect_uri",URLEncoder.encode(Constants.payPalRedirectUri, "UTF-8")));
				pairs.add(new BasicNameValuePair("grant_type",URLEncoder.encode("authorization_code", "UTF-8")));
				mUrl = new StringBuilder();
				mURL=Constants.payPalTokenUrl;
				mUrl.append(mURL);
				// Network work stays off the UI thread; showLoading and hideLoading post their own
				// UI work.
				Thread th=new Thread(){
					@Override
					public void run() {
						showLoading();
						try{
							// If this call throws, mResponse keeps its earlier value, null on a
							// first run; the handler's mResponse[0] then throws
							// NullPointerException, and the catch below shows the timeout dialog.
							mResponse = Network.getInstance().dohttpPostForm(mUrl.toString(), pairs);
							Log.d("paypal","getAcessToken API hit");
							Log.d("paypal",""+mResponse[0].toString());

						}catch (Exception e) {
							e.printStackTrace();			
						}
						hideLoading();
						runOnUiThread(new Runnable(){							
							@Override
							public void run() {
								try{
									// Success parses the token first, because getUserProfileData
									// puts mAcess_Token in its URL.
									if (Integer.parseInt(mResponse[0]) == 200) { //HTTP 200 = success
										parseAccessToken(mResponse[1]);
										getUserProfileData();
										return;
									}else if(Integer.parseInt(mResponse[0])==400){
										try {
											JSONObject jsonObject = new JSONObject(mResponse[1]);
											if(jsonObject.has("error")){
												if(jsonObject.getString("error").equals("access_denied")){
													mWebViewPayPal.setVisibility(View.VISIBLE);
													NetWorkCallForPayPal();
													return;
												}												
											}											
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// Any other answer ends the chain: say so, and OK closes the screen.
									dialogBoxInUIthread(Constants.error,SIGN_IN_FAILED,mContext,true);
								}catch(NullPointerException e){
									Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, mContext,true);
								}					

							}
						});
					}		
				};th.start();
			}else{
				dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,mContext,false);
			}
		}catch(NullPointerException e){
			// A NullPointerException raised while the request is set up is shown as the
			// no-internet message.
			dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,mContext,false);
		}
	}

	/**
	 * A body that is not JSON or lacks access_token leaves mAcess_Token unchanged; the exception
	 * is only printed.
	 */
	private void parseAccessToken(String jString){
		try {
			JSONObject jsonObject=new JSONObject(jString);
			mAcess_Token=jsonObject.getString("access_token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread, either after a token success or as a retry after a 400.
	 */
	private void getUserProfileData(){

		try {
			if (Network.haveNetworkConnection(mContext)) {
				mUrl = new StringBuilder();
				// The token goes in the query string, for example
				// "?schema=openid&access_token=abc".
				mURL=Constants.payPalUserInfoUrl+"?schema=openid&access_token="+mAcess_Token;
				mUrl.append(mURL);
				Thread th=new Thread(){
					@Override
					public void run() {
						showLoading();
						try{						
							mResponse = Network.getInstance().dohttpPostForm(mUrl.toString(), pairs);
							Log.d("paypal","getUserProfileData API hit");
							Log.d("paypal",""+mResponse[0].toString());
							Log.d("paypal",""+mResponse[1].toString());

						}catch (Exception e) {
							e.printStackTrace();			
						}
						hideLoading();
						runOnUiThread(new Runnable(){							
							@Override
							public void run() {
								try{
									if (Integer.parseInt(mResponse[0]) == 200) { //HTTP 200 = success
										// On success parseUserInfo fills the profile fields and
										// starts the next connectivity check.
										parseUserInfo(mResponse[1]);
									}else if(Integer.parseInt(mResponse[0])==400&&++mProfileTries<3){
										// A 400 starts another profile request, up to three in
										// all; then, or on any other status, the chain ends with
										// a message.
										getUserProfileData();
									}else{
										dialogBoxInUIthread(Constants.error,SIGN_IN_FAILED,mContext,true);
									}
								}catch(NullPointerException NPE){
									NPE.printStackTrace();
									Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, mContext,true);
								} catch (ParseException e) {
									e.printStackTrace();
								}					

							}
						});
					}		
				};th.start();
			}else{
				dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,mContext,false);
			}
		}catch(NullPointerException NPE){
			NPE.printStackTrace();
			dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,mContext,false);
		}
	}

	/**
	 * The PayPal user_id and the literal "paypal" become UID and Provider in the request JSON.
	 */
	private void getPaypalToken() throws NoSuchAlgorithmException{
		// Requests a member token for the PayPal identity via /Member/getTokenWithOAuthIdentity
		signIn(mPuser_id,"paypal");
	}


	/**
	 * deviceUDID must run before createJsonObject, because ResourceUUID is read from
	 * deviceUUID. The JSON must also exist before the payload is built from it.
	 */
	private void signIn(String uid,String provider) throws NoSuchAlgorithmException{

		try 
		{
			//check for network
			if (Network.haveNetworkConnection(mContext)) 
			{		
				//getting the unique ID of device	
				deviceUDID();          
				//get json object request 
				createJsonObject(uid, provider); 
				//get payload request
				Constants.payLoad=Constants.jsonObject.toString()+"|"+Constants.PublicKey+"|"+Constants.PrivateKey+"|";
				Constants.url = new StringBuilder();
				Constants.url.append(Constants.WEB_URL_PREFIX).append("/Member/getTokenWithOAuthIdentity/");

				//Converting SHA512 String
				Sha512StringConversion(Constants.payLoad);
				Thread th=new Thread(){
					@Override
					public void run() {
						showLoading();
						try{
							// Cleared so a failed request does not leave the earlier check's 200
							// in the shared response.
							Constants.response=null;
							Constants.response = Network.getInstance().dohttpPostWithCode(Constants.url.toString(), Constants.jsonObject.toString(),Constants.payLoad);
							Log.d("paypal",""+Constants.response[0].toString());

						}catch (Exception e) {
							e.printStackTrace();								
						}
						hideLoading();
						runOnUiThread(new Runnable(){							
							@Override
							public void run() {
								try{
									if (Integer.parseInt(Constants.response[0]) == 200) { //HTTP 200 = success

										//If isFromReg_1 is True it means flow has started from all done screen
										fromRegProc = getIntent();
										// The extra is absent unless the caller set it, and then
										// defaults to false.
										isfromReg_1=fromRegProc.getBooleanExtra("isFromReg_1",false);
										// parseJsonData must run before saveUserDetail and the
										// intents, because it fills MemberId, Token and
										// ExpiryDate.
										parseJsonData(Constants.response[1]);	
										saveUserDetail(MemberId, Token);
										if(isfromReg_1){
											//Go back to the All Done screen, if flow is from it
											Intent intent=new Intent(getApplicationContext(), AllDone.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra("MemberId", MemberId);
											intent.putExtra("TokenValue", Token);
											intent.putExtra("from", "paypal");
											intent.putExtra("DoB", mPbirthday);
											startActivity(intent);
											finish();
										}else{
											Intent intent=new Intent(getApplicationContext(), RewardHomeScreen.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra("MemberId", MemberId);
											intent.putExtra("TokenValue", Token);
											intent.putExtra("from", "paypal");
											intent.putExtra("DoB", mPbirthday);
											startActivity(intent);
											finish();
										}

										
									}else if(Integer.parseInt(Constants.response[0])==400){
										parseMessageCodes(Constants.response[1]);
										// respMessage holds only the last "code" in the error
										// array. If parseMessageCodes cannot parse the body on a
										// first call, respMessage stays null and equals throws,
										// which the catch below turns into the timeout dialog.
										if(respMessage.equals("VERIFY")){
											dialogBoxInUIthread("Ralvilix","We've sent you an email to verify your account. Please click the link to log in",mContext,true);
										}else{
											Intent intent=new Intent(getApplicationContext(), Registration.class);
											intent.putExtra("userID",mPuser_id);
											intent.putExtra("firstName",mPname);
											intent.putExtra("lastName",mPfamily_name);
											// parseAddress rewrites mPstreet_address and
											// mPHouseNumber, so it must run before they are put
											// into the intent below.
											parseAddress(mPstreet_address);
											intent.putExtra("Email",mPemail);
											intent.putExtra("DoB",mPbirthday);
											intent.putExtra("from", "paypal");
											intent.putExtra("phone", mPhone_number);
											intent.putExtra("post_code", mPPost_code);
											intent.putExtra("address",mPstreet_address);
											intent.putExtra("address_1",mPHouseNumber);
											startActivity(intent);
											finish();
										}
									}				
								}catch(NullPointerException e){
									Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, mContext,true);
								}
							}
						});
					}	
				};th.start();		
			}else{
				dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,mContext,false);
			}

		} catch (NullPointerException e) {
			dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,mContext,false);

		}
	}

	/**
	 * Splits the street text into a leading number and the rest; parseUserInfo sets it to "" when
	 * missing, so Address is not null here.
	 */
	private void parseAddress(String Address){
		// For "12 High Street", mPstreet_address becomes "12" and mPHouseNumber gets "High Street
		// " with a space after each word. Text that is empty or does not start with a digit moves
		// whole into mPHouseNumber, and the street becomes "".
		if(!Address.isEmpty()&&Character.isDigit(Address.charAt(0))){
			SplitAddress=Address.split(" ");
			mPstreet_address=SplitAddress[0];
			for (int i=1;i<SplitAddress.length;i++){
				mPHouseNumber=mPHouseNumber.concat(SplitAddress[i]);
				if(i<SplitAddress.length){
					mPHouseNumber=mPHouseNumber.concat(" ");
				}				
			}
			Log.d("Add",mPHouseNumber);
		}else{
			mPHouseNumber=Address;
			mPstreet_address="";
		}


	}

	/**
	 * Expects a JSON array of objects that each hold "code". respMsg joins all codes with no
	 * separator, while respMessage and the return value keep only the last one.
	 */
	private String parseMessageCodes(String json){
		JSONArray jArray;
		String result="";
		try{
			jArray = new JSONArray(json);
			Log.i("log_tag", jArray.toString());
			respMsg = new StringBuilder("");

			for(int i=0;i<jArray.length();i++){

				JSONObject json_data = jArray.getJSONObject(i);
				result=json_data.getString("code");
				respMessage=result;
				respMsg.append(respMessage);
				Log.i("DARE",result );

			}
		}catch(Exception ex){

			Log.e("log_tag", "Error getJSONfromURL "+ex.toString());
		}
		// After a parse failure this returns the last code read before it, or "" if none was read.
		return result;
	}

	/**
	 * Each field is read in its own try, so a missing key gives "" for that field without stopping
	 * the rest.
	 */
	private void parseUserInfo(String jString) throws ParseException{
		try {
			JSONObject jsonObject=new JSONObject(jString);
			// A missing "address" object reads as empty, so its four fields fall back to "".
			JSONObject jsonObject_address=jsonObject.has("address")?jsonObject.getJSONObject("address"):new JSONObject();
			// Keys missing from the address object fall back to "" in the catches.
			try {
				mPPost_code=jsonObject_address.getString("postal_code");
			} catch (JSONException e1) {
				
				mPPost_code="";
			}

			try {
				mPlocality=jsonObject_address.getString("locality");
			} catch (JSONException e1) {
				
				mPlocality="";
			}
			try {
				mPregion=jsonObject_address.getString("region");
			} catch (JSONException e1) {
				
				mPregion="";	
			}
			try {
				mPstreet_address=jsonObject_address.getString("street_address");
			} catch (JSONException e1) {
				
				mPstreet_address="";
			}
			try {
				mPfamily_name=jsonObject.getString("family_name");
			} catch (JSONException e1) {
				
				mPfamily_name="";
			}
			try {
				mPlanguage=jsonObject.getString("language");
			} catch (JSONException e1) {
				
				mPlanguage="";
			}
			try {
				mPzoneinfo=jsonObject.getString("zoneinfo");
			} catch (JSONException e1) {
				
				mPzoneinfo="";
			}
			try {
				mPname=jsonObject.getString("given_name");
			} catch (JSONException e1) {
				
				mPname="";
			}
			try {
				mPemail=jsonObject.getString("email");
			} catch (JSONException e1) {
				
				mPemail="";
			}
			try {

				// The birthday is reordered from year-month-day to day-month-year; a missing key
				// gives "".
				mPbirthday=jsonObject.getString("birthday");
				SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
				Date date = parser.parse(mPbirthday);
			    mPbirthday = formatter.format(date);

			} catch (JSONException e1) {
				
				mPbirthday="";
			}

			try {
				mPuser_id=jsonObject.getString("user_id");
			} catch (JSONException e1) {
				
				mPuser_id="";
			}

			try {
				mPhone_number=jsonObject.getString("phone_number");
			} catch (JSONException e1) {
				
				mPhone_number="";
			}
			// Reached only when the profile JSON parses; the "getPaypalToken" label makes the
			// check's onPostExecute call signIn.
			new HitToGoogleServer().execute("getPaypalToken");


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//creating unique ID for device
	private String deviceUDID()
	{
		// Builds a UUID from hashes of the device ID, SIM serial and ANDROID_ID; "" + null gives
		// the text "null", so an absent value still hashes.
		final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();

		androidId = "" + Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
		// The ANDROID_ID hash fills the high 64 bits; the device ID hash shifted left 32 bits,
		// ORed with the SIM serial hash, fills the low 64 bits.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		deviceUUID = deviceId;
		Log.d("Device Id",deviceId);

		return deviceId; 
	}

	//creating json object
	private void createJsonObject(String uid,String provider)
	{
		// The static object is read again in signIn for both the payload and the request body, so
		// it must be built first.
		Constants.jsonObject = new JSONObject();
		try 
		{
			mDevice_model = Constants.getDeviceName();
			mOperating_system = Constants.getOsVersion();
			mApp_version = Constants.getAppVersion(mContext);
			
			Constants.jsonObject.put("UID", uid);
			Constants.jsonObject.put("Provider", provider);
			Constants.jsonObject.put("ResourceUUID", deviceUUID);
			Constants.jsonObject.put("PublicKey", Constants.PublicKey);
			Constants.jsonObject.put("PushToken", pushToken);
			Constants.jsonObject.put("DeviceType", "android");
			// AccessToken is the value parseAccessToken stored, or null if that parse failed.
			Constants.jsonObject.put("AccessToken", mAcess_Token);
			
			Constants.jsonObject.put("DeviceModel", mDevice_model);
			Constants.jsonObject.put("OperatingSystem", mOperating_system);
			Constants.jsonObject.put("AppVersion", mApp_version);

		} catch (JSONException e) 
		{
			
		}
	}

	//SHA512 String Conversion
	private void Sha512StringConversion(String sha512Str) throws NoSuchAlgorithmException
	{
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(sha512Str.getBytes());
		byte byteData[] = md.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) 
		{
			// Adding 0x100 forces three hex digits and substring(1) keeps the last two, so byte
			// 0x0a gives "10a" and then "0a"; the 64-byte digest becomes 128 characters.
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
		}
		Constants.payLoad = sb.toString();
	}

	private void parseJsonData(String Json)
	{
		RalvilixUnitData ralvilix = new RalvilixUnitData();
		try 
		{
			// Each of the six keys is required; the first one missing stops the parse before the
			// fields below, leaving MemberId, Token and ExpiryDate unchanged.
			JSONObject jsonObject = new JSONObject(Json);
			ralvilix.token = jsonObject.getString("Token");
			ralvilix.ExpiryTime = jsonObject.getString("Expires");
			ralvilix.ID = jsonObject.getString("ID");
			ralvilix.ApplicationID = jsonObject.getString("ApplicationID");
			ralvilix.memberID = jsonObject.getString("MemberID");
			ralvilix.ResourceUUID = jsonObject.getString("ResourceUUID");
			ExpiryDate=ralvilix.ExpiryTime;
			MemberId=ralvilix.memberID;
			Token=ralvilix.token;

		} catch (JSONException e) 
		{
			e.printStackTrace();
		}		
	}
	
	//saving register user login detail
	private void saveUserDetail(String memberId,String TokenValue){

		// commit writes synchronously, so the values are stored before the next activity starts.
		SharedPreferences readSP =getSharedPreferences("ralvilix",Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor=readSP.edit();

		editor.putString("MemberId", memberId);
		editor.putString("TokenValue", TokenValue);
		editor.putString("userID", mPuser_id);
		editor.putString("Provider","paypal");
		editor.putString("from", "paypal");
		editor.putString("LastVisited", "2012-10-28 10:48:24");
		editor.putString("ExpiryDate", ExpiryDate);
		editor.commit();
	}

	/**
	 * Runs the connectivity check and then dispatches on the label passed to execute, which
	 * doInBackground hands on to onPostExecute.
	 */
	private class HitToGoogleServer extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			showLoading();
			// Runs on the UI thread before the request and records the start time that
			// getResponseTime later receives; a network class of "Unknown" is recorded as "Wifi".
			if(Network.haveNetworkConnection(mContext)){
				networkClassName=Network.getNetworkClass(mContext);
				if(networkClassName.equals("Unknown")){
					networkClassName="Wifi";
				}
				currentDateForServerResponse=getCurrentTime();	
				Constants.response=null;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try{
				// If this throws, Constants.response stays null and errorMessage keeps the
				// exception text for the error report.
				Constants.response = Network.getInstance().doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
				Log.d(Constants.Tag+"response", Constants.response.toString());

			} catch (Exception e) {
				e.printStackTrace();
				errorMessage=e.toString();
				Log.d(Constants.Tag+"error message", errorMessage);
			}
			// The label is returned whether or not the request succeeded.
			return params[0];
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPostExecute(String result) {
			hideLoading();
			try{
				// A status other than 200 does nothing, leaving the screen without a next step.
				if (Integer.parseInt(Constants.response[0]) == 200) { //HTTP 200 = success
					responseTime=Constants.getResponseTime(currentDateForServerResponse);
					if(result.equals("networkCallForPayPal")){
						NetWorkCallForPayPal();
					}else if(result.equals("getPaypalToken")){
						try {
							getPaypalToken();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}						
						
					}
					Log.d(Constants.Tag+"Tag_success",responseTime.toString());
				}			
			}catch(NullPointerException e){
				// A null response shows the timeout dialog, closing the screen on OK, and sends an
				// error report with the elapsed time.
				Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, mContext,true);
				responseTime=Constants.getResponseTime(currentDateForServerResponse);
				Log.d(Constants.Tag+"Tag_failure",responseTime);
				new postDataForErrormessage().execute("");
			}	
		}
	}

	//posts error details to the server when a request times out
	private class postDataForErrormessage extends AsyncTask<String, Void, String>{

		/**
		 * Constants.response is cleared only when a network is present.
		 */
		@Override
		protected void onPreExecute() {
			if(Network.haveNetworkConnection(mContext)){
				Constants.response=null;
			}	
		}

		@Override
		protected String doInBackground(String... params) {
			// Built on the background thread from responseTime, networkClassName and errorMessage,
			// which the failed check set earlier.
			String jsonData=createJsonObjectForRequestTimeOut();
			try {
				Constants.response = Network.getInstance().dohttpPostTOPushData(Constants.webUrlToPostError,jsonData,"");
				Log.d(Constants.Tag+"response", Constants.response.toString());

			} catch (Exception e) {
				e.printStackTrace();
				errorMessage=e.toString();
				Log.d(Constants.Tag+"error message", errorMessage);
			} 
			return "Execute";
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				// The report's result is not used in either branch.
				if (Integer.parseInt(Constants.response[0]) == 200) { //HTTP 200 = success
		
				}
			}catch(NullPointerException e){
				
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

	//Used when server times out
	private String createJsonObjectForRequestTimeOut(){
		// UserId and userName are sent empty; device is the manufacturer and model joined by a
		// space.
		JSONObject jsonObject=new JSONObject();
		String currentTimeforApi=getCurrentTime();
		try {
			jsonObject.put("UserId", "");
			jsonObject.put("responseTime", responseTime);
			jsonObject.put("dateTime", currentTimeforApi);
			jsonObject.put("connectivityType", networkClassName);
			jsonObject.put("userName", "");
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			jsonObject.put("device", manufacturer+" "+model);
			jsonObject.put("error", errorMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	//current time as dd-MM-yyyy HH:mm:ss
	private String getCurrentTime(){
		Calendar calendar;
		SimpleDateFormat dateFormat;
		calendar = Calendar.getInstance();
		String pattern="dd-MM-yyyy HH:mm:ss";
		// HH is the 24-hour clock, unlike the 12-hour hh in the nonce timestamp.
		dateFormat = new SimpleDateFormat(pattern);
		String currentSystemDateTime=dateFormat.format(calendar.getTime());
		return currentSystemDateTime;
	}
}
