/*
 * Shows a web page in a WebView above a five-tab bottom bar: either the fixed terms-and-conditions
 * address or, when launched with the offers flag, a link passed in the intent if its scheme is
 * http or https. onCreate reads the launch extras and a stored expiry date, may run an NFC
 * capability check, logs an analytics view and calls fetchUI, which starts HitToGoogleServer. The
 * page loads only when that connectivity probe returns status 200. Failures show dialogs and log
 * analytics events, and a missing probe response also posts an error report through
 * postDataForErrormessage. When launched from registration, the form values arrive as extras and
 * go back to Registeration_2 on Back.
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
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.Registeration_2;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.NFCCustomDialogBox;
import com.pelrabex.Utils.Network;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class TermsAndConditions extends Activity {
  /**
   * Holds this instance only between onResume and onPause; showDialogue builds its dialog on it,
   * so it is usable only while this screen is in front.
   */
  public static TermsAndConditions mTermsAndConditions;
  ImageView homeTab, menuTab, shopTab, rewardTab, accountTab;
  TextView Tab1, Tab2, Tab3, Tab4, Tab5;
  Typeface roboto_regular, roboto_bold;
  WebView webView_tnc;
  Context context = this;
  Activity activity = this;
  String breakFastURL;
  /**
   * Set by the page client's error callback so that a later onPageFinished leaves the loading
   * dialog alone; nothing resets it, so it stays true for the rest of this instance.
   */
  boolean gotError = false;
  /**
   * Registration form values, read from extras only when fromReg is set; onBackPressed sends each
   * one back under the same key it was read from.
   */
  String RegisterConfrimpwd;
  String RegisterPwd;
  String f_name_1;
  String l_name_1;
  String mob_numb_1;
  String email_Add_1;
  String DOB_1;
  String PostCode_1;
  /**
   * Read from preferences with an empty-string default, so it is never null when onCreate compares
   * it; a non-empty value enables the NFC check.
   */
  private String expiryDate;
  String Gender_1;
  String HouseName_1;
  String StreetName_1;
  String Town_1;
  String Country_1;
  // for error reporting
  String currentDateForServerResponse, errorMessage;
  /**
   * Elapsed time measured from currentDateForServerResponse once the probe finishes, then sent in
   * the error report.
   */
  String responseTime;
  /**
   * Connection type sent in the error JSON; an Unknown result from Network.getNetworkClass is
   * stored as Wifi.
   */
  String networkClassName;
  // dialogbox
  private ProgressDialog pDialogTh;
  Intent launchIntent;
  /**
   * fromoffers picks the intent link over the fixed address and swaps which tab looks selected;
   * fromReg swaps the tabs too and makes Back return to Registeration_2.
   */
  boolean fromoffers,fromReg;
  TextView header_text;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.terms_n_condition);
    getWindow().setWindowAnimations(0);
    // Kept as a field because loadTermsAndConditions reads the breakfastLink extra from it later,
    // after the probe finishes.
    launchIntent = getIntent();
    fromoffers = launchIntent.getBooleanExtra("offers", false);
    fromReg=launchIntent.getBooleanExtra("register", false);
    if(fromReg)
    {
    	RegisterPwd=launchIntent.getStringExtra("regPwd");
		RegisterConfrimpwd=launchIntent.getStringExtra("confrmPwd");
		f_name_1=launchIntent.getStringExtra("fName");
		l_name_1=launchIntent.getStringExtra("Lname");
		mob_numb_1=launchIntent.getStringExtra("Mob");
		email_Add_1=launchIntent.getStringExtra("EmailAdd");
		DOB_1=launchIntent.getStringExtra("DOB");
		PostCode_1=launchIntent.getStringExtra("PostCode");
		Gender_1=launchIntent.getStringExtra("Gender");
		HouseName_1=launchIntent.getStringExtra("HouseAdd");
		StreetName_1=launchIntent.getStringExtra("StreetAdd");
		Town_1=launchIntent.getStringExtra("Town");
		Country_1=launchIntent.getStringExtra("Country");
    }
    // Must run before the check below, which calls equals on expiryDate.
    getSharedPrefrence();
    if(!expiryDate.equals(""))
	{	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		determineCapabilities();
	} 
	}
    getFlurryEvents();
    // Starts the connectivity probe; the page itself is loaded only from that task's
    // onPostExecute.
    fetchUI();
  }
  @Override
  public void onBackPressed() {
	  if(fromReg)
	  {
		  // Rebuilds the registration screen with every form value so the user's input survives
		  // the round trip; CLEAR_TOP drops any activities above an existing Registeration_2 in
		  // the task, and finish closes this screen.
		  Intent go_trems = new Intent(getApplicationContext(),Registeration_2.class);
			go_trems.putExtra("regPwd", RegisterPwd);
			go_trems.putExtra("confrmPwd", RegisterConfrimpwd);
			go_trems.putExtra("register",true);
			go_trems.putExtra("fName", f_name_1);
			go_trems.putExtra("Lname", l_name_1);
			go_trems.putExtra("Mob",mob_numb_1);
			go_trems.putExtra("EmailAdd",email_Add_1);
			go_trems.putExtra("DOB",DOB_1);
			go_trems.putExtra("PostCode",PostCode_1);
			go_trems.putExtra("Gender",Gender_1);
			go_trems.putExtra("HouseAdd",HouseName_1);
			go_trems.putExtra("StreetAdd",StreetName_1);
			go_trems.putExtra("Town",Town_1);
			go_trems.putExtra("Country",Country_1);
			go_trems.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(go_trems);
			finish();
	        
	  }
	  // Reached in both cases; after the registration return it runs on an activity that is
	  // already finishing.
	  super.onBackPressed();
  }

  private void getFlurryEvents() {
    HashMap<String, String> articleParams1 = new HashMap<String, String>();
    articleParams1.put("Title of page", "FAQ");
    // Each event is logged twice, once plainly and once as a timed event; onStop ends the timed
    // ones by the same names.
    FlurryAgent.logEvent("View Page", articleParams1);
    FlurryAgent.logEvent("View Page", articleParams1, true);
  }

  private void NoInternetConnection() {
    HashMap<String, String> articleParams1 = new HashMap<String, String>();
    articleParams1.put("Title of page", "FAQ");
    articleParams1.put("Internet not available", Constants.noInternetMessage);
    FlurryAgent.logEvent("No Internet Connection", articleParams1);
    FlurryAgent.logEvent("No Internet Connection", articleParams1, true);
  }

  private void lowInternetConnection() {
    HashMap<String, String> articleParams1 = new HashMap<String, String>();
    articleParams1.put("Title of page", "FAQ");
    articleParams1.put("Low Internet coverage", Constants.timeoutError);
    FlurryAgent.logEvent("Low Internet Connection", articleParams1);
    FlurryAgent.logEvent("Low Internet Connection", articleParams1, true);
  }

  private void getSharedPrefrence() {
	  SharedPreferences prefs = getSharedPreferences("ralvilix", MODE_PRIVATE);
		expiryDate = prefs.getString("ExpiryDate", "");

  }

  @Override
  protected void onStart() {
    super.onStart();
    // flurry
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

  private void fetchUI() {
    webView_tnc = (WebView) findViewById(R.id.webView_tnc);
    header_text = (TextView) findViewById(R.id.header_text);
    roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    header_text.setTypeface(roboto_bold);
    // Builds the key strings from the byte arrays in Constants using the platform default charset
    // and stores them back on Constants as shared global state.
    Constants.PublicKey = new String(Constants.PublicKeybyte);
    Constants.PrivateKey = new String(Constants.PrivateKeybyte);
    // connectivity check; the page is loaded once it succeeds
    new HitToGoogleServer().execute("termsAndCondition");
  }

  private void loadTermsAndConditions() {
    try {
      // Network state is checked again because it can change between the probe and this call;
      // without a connection, a dialog and an analytics event replace the page.
      if (Network.haveNetworkConnection(context)) {
        showLoading();
        // JavaScript and DOM storage are turned on before any load so that the page's scripts can
        // run.
        webView_tnc.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView_tnc.getSettings().setDomStorageEnabled(true);
        webView_tnc.setWebViewClient(new MyWebViewClient());
        // Hides the loading dialog when a page finishes unless an error was already handled; on a
        // load error it shows the timeout dialog, logs the event, hides the WebView and sets
        // gotError.
        webView_tnc.setWebViewClient(new WebViewClient() {
          @Override
          public void onPageFinished(WebView view, String url) {
            if (gotError != true) {
              hideLoading();
            }
          }

          @Override
          public void onReceivedError(WebView view, int errorCode, String description,
              String failingUrl) {
            super.onReceivedError(webView_tnc, errorCode, description, failingUrl);
            hideLoading();
            Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context, true);
            lowInternetConnection();
            webView_tnc.setVisibility(View.GONE);
            gotError = true;
          }
        });
        if(fromoffers)
		{
			breakFastURL = launchIntent.getStringExtra("breakfastLink");
			// A missing extra, or a link whose scheme is neither http nor https, loads nothing;
			// the loading dialog is closed and the WebView stays empty.
			if (isWebUrl(breakFastURL)) {
				webView_tnc.loadUrl(breakFastURL);
			} else {
				hideLoading();
			}
		}
		else{
		      webView_tnc.loadUrl(Constants.TermsandCondition);
		}
      } else {
        dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
        NoInternetConnection();
      }
    } catch (NullPointerException e) {
      dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
      NoInternetConnection();
    }
  }

  private boolean isWebUrl(String url) {
    if (url == null) {
      return false;
    }
    String scheme = Uri.parse(url).getScheme();
    return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
  }

  private class MyWebViewClient extends WebViewClient {
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
        String realm) {
      handler.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD");
    }
  }

  @SuppressLint("NewApi")
  private void dialogBoxInUIthread(final String title, final String msg, Context context,
      final boolean completed) {
    // Uses the device-default dialog theme where that two-argument constructor exists, and falls
    // back to the plain builder when the runtime lacks it.
    AlertDialog.Builder alertbox = null;
    try {
      alertbox =
          new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);
    } catch (NoSuchMethodError e) {
      alertbox = new AlertDialog.Builder(context);
    }
    alertbox.setTitle(title);
    alertbox.setMessage(msg);
    // The handler is empty, so OK only closes the dialog, as AlertDialog buttons do by default.
    alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface arg0, int arg1) {}
    });
    alertbox.show();
  }

  private void hideLoading() {
    // Posted to the UI thread so that both the AsyncTask hooks and the page callbacks can call it.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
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
        // Shown as indeterminate, then made non-cancelable so Back cannot dismiss it; only
        // hideLoading closes it.
        pDialogTh = ProgressDialog.show(TermsAndConditions.this, "", "Loading...", true, true);
        pDialogTh.setCancelable(false);
        if (!pDialogTh.isShowing()) {
          pDialogTh.show();
        }
      }
    });
  }

  /**
   * Requests Constants.googleUrl to confirm the connection works before the page loads; the single
   * string argument is a tag that doInBackground returns and onPostExecute checks to decide what
   * to load.
   */
  private class HitToGoogleServer extends AsyncTask<String, Void, String> {
	    /**
	     * Cleared in onPreExecute when there is no connection, which makes doInBackground skip the
	     * request and onPostExecute do nothing.
	     */
	    private boolean running = true;
	    
	    
	    @Override
	    protected void onProgressUpdate(Void... values) {
	      super.onProgressUpdate(values);
	    }

	    @Override
	    protected String doInBackground(String... params) {
	      if (running) {
	        try {
	          // Cleared first so that a failed request leaves the shared response null, which
	          // onPostExecute treats as a timeout.
	          Constants.response = null;
	          Constants.response = Network.getInstance().doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
	          Log.d(Constants.Tag + "response", Constants.response.toString());
	        } catch (Exception e) {
	          e.printStackTrace();
	          errorMessage = e.toString();
	          Log.d(Constants.Tag + "error message", errorMessage);
	        }
	      }
	      // The tag is returned whether or not the request ran.
	      return params[0];
	    }
	    

	    @Override
	    protected void onPreExecute() {
	      showLoading();
	      if (Network.haveNetworkConnection(context)) {
	        networkClassName = Network.getNetworkClass(context);
	        if (networkClassName.equals("Unknown")) {
	          networkClassName = "Wifi";
	        }
	        // Start time of the probe; Constants.getResponseTime measures the elapsed time from
	        // it.
	        currentDateForServerResponse = getCurrentTime();
	        Constants.response = null;
	      } else {
	        running = false;
	        dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
	        NoInternetConnection();
	        hideLoading();
	      }
	    }

	    @Override
	    protected void onPostExecute(String result) {
	      if (running) {
	        hideLoading();
	        // Element 0 of the shared response holds the HTTP status; a null response throws
	        // NullPointerException, which leads to the timeout branch below.
	        try {
	          // got response as 200 success
	          if (Integer.parseInt(Constants.response[0]) == 200) {
	            responseTime = Constants.getResponseTime(currentDateForServerResponse);
	            // Only the termsAndCondition tag loads the page; any other tag just logs the time.
	            if (result.equals("termsAndCondition")) {
	              loadTermsAndConditions();
	            }
	            Log.d(Constants.Tag + "Tag_success", responseTime.toString());
	          } else { // error has
	            // occurred
	            // or
	            // response time
	            // out
	            Constants.dialogBoxInUIthreadConnectionTimeOut(Constants.error,
	                Constants.socketConnectionTimeOutMessage, context, true);
	          }
	        } catch (NullPointerException e) {
	          // got request time out
	          Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context, true);
	          // The elapsed time and the errorMessage set in doInBackground go into the report
	          // posted next.
	          responseTime = Constants.getResponseTime(currentDateForServerResponse);
	          Log.d(Constants.Tag + "Tag_failure", responseTime);
	          new postDataForErrormessage().execute("");
	        }
	      }
	    }
	  }
  /**
   * Posts the error report JSON to Constants.webUrlToPostError on a worker thread; afterwards the
   * response is only probed for null and nothing is done with the result.
   */
  private class postDataForErrormessage extends AsyncTask<String, Void, String> {
    @Override
    protected void onProgressUpdate(Void... values) {
      super.onProgressUpdate(values);
    }

    @Override
    protected String doInBackground(String... params) {
      // Built on the worker thread from fields set earlier by the probe task.
      String jsonData = createJsonObjectForRequestTimeOut();
      try {
        Constants.response =
            Network.getInstance().dohttpPostTOPushData(Constants.webUrlToPostError, jsonData, "");
        Log.d(Constants.Tag + "response", Constants.response.toString());
      } catch (Exception e) {
        e.printStackTrace();
        errorMessage = e.toString();
        Log.d(Constants.Tag + "error message", errorMessage);
      }
      return "Execute";
    }

    @Override
    protected void onPreExecute() {
      if (Network.haveNetworkConnection(context)) {
        // Cleared so that a failed post leaves the response null instead of still holding the
        // probe's earlier response.
        Constants.response = null;
      }
    }

    @Override
    protected void onPostExecute(String result) {
      try {
        Integer.parseInt(Constants.response[0]);
      } catch (NullPointerException e) {
        // got request time out
      }
    }
  }

  private void gotoAccont() {
    accountTab.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent shops = new Intent(getApplicationContext(), HomeScreenAccounts.class);
        shops.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(shops);
        finish();
      }
    });
  }

  /**
   * Opened from offers or registration, Rewards shows as selected and cannot be tapped. Otherwise
   * Account does, matching the drawables in setUpTabBar.
   */
  private void setTabTextColor() {
	  // Text colours follow the drawables chosen in setUpTabBar: white marks the selected tab and
	  // grey the rest.
	  if((!fromoffers)&&(!fromReg)){
	        Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		    Tab5.setTextColor(getResources().getColor(R.color.white));
	        rewardTab.setClickable(true);
	      	accountTab.setClickable(false);
	  }
	  else{
		    Tab2.setTextColor(getResources().getColor(R.color.white));
		    Tab5.setTextColor(getResources().getColor(R.color.text_gray));
	        rewardTab.setClickable(false);
	      	accountTab.setClickable(true);
	  }
    // The Home, Menu and Shops labels are grey in every case.
    Tab1.setTextColor(getResources().getColor(R.color.text_gray));
    Tab3.setTextColor(getResources().getColor(R.color.text_gray));
    Tab4.setTextColor(getResources().getColor(R.color.text_gray));

  }

  /**
   * Each tab handler below starts its screen and then finishes this one, so this page is not left
   * on the back stack.
   */
  private void rewardTab() {
    rewardTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent reward = new Intent(getApplicationContext(), SignIn_Rewards.class);
        reward.putExtra("isFromReg_1", false);
        startActivity(reward);
        finish();
      }
    });

  }

  private void MenuTab() {
    menuTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent menu = new Intent(getApplicationContext(), Ralvilix_Menu_Activity.class);
        startActivity(menu);
        finish();
      }
    });
  }

  private void HomeTab() {
    homeTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent home = new Intent(getApplicationContext(), HomeController.class);
        startActivity(home);
        finish();
      }
    });
  }

  private void ShopTab() {
    shopTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent shops = new Intent(getApplicationContext(), ShopHomeScreen.class);
        startActivity(shops);
        finish();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, so the views are looked up and the listeners attached again each time;
    // it depends on setContentView having run in onCreate.
    setUpTabBar();
    mTermsAndConditions = this;
  }

  private void setUpTabBar() {
    homeTab = (ImageView) findViewById(R.id.home_Tab);
    homeTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.homeunselected_tab));

    menuTab = (ImageView) findViewById(R.id.menu_Tab);
    menuTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.menuunselected_tab));

    shopTab = (ImageView) findViewById(R.id.shop_Tab);
    shopTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.shopunselected_tab));
    // When opened from offers or registration, the Rewards drawable is the selected one; otherwise
    // Account is.
    if((!fromoffers)&&(!fromReg))
    {
    rewardTab = (ImageView) findViewById(R.id.reward_Tab);
    rewardTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rewardunselected_tab));

    accountTab = (ImageView) findViewById(R.id.account_Tab);
    accountTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.accountselected_tab));
    }
    else{
        rewardTab = (ImageView) findViewById(R.id.reward_Tab);
        rewardTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rewardselected_tab));

        accountTab = (ImageView) findViewById(R.id.account_Tab);
        accountTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.accountunselected_tab));
    
    }
    Tab1 = (TextView) findViewById(R.id.home_tab_Tv);
    Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
    Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
    Tab4 = (TextView) findViewById(R.id.shops_tab_Tv);
    Tab5 = (TextView) findViewById(R.id.accout_tab_Tv);
    // Runs after all five labels and both tab image views are assigned, since it uses them.
    setTabTextColor();
    loadTabFonts();
    rewardTab();
    MenuTab();
    HomeTab();
    ShopTab();
    gotoAccont();
    // Refreshes the screen size stored on Constants.
    Constants.getScreenDimenssion(activity);
    int width = Constants.width;
  }

  private void hideTabLabels() {
    Tab1.setVisibility(View.GONE);
    Tab2.setVisibility(View.GONE);
    Tab3.setVisibility(View.GONE);
    Tab4.setVisibility(View.GONE);
    Tab5.setVisibility(View.GONE);
  }
  private void loadTabFonts() {
    // Reloads both typefaces from assets on each resume; only the bold one is applied to the
    // labels.
    roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    roboto_regular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
    Tab1.setTypeface(roboto_bold);
    Tab2.setTypeface(roboto_bold);
    Tab3.setTypeface(roboto_bold);
    Tab4.setTypeface(roboto_bold);
    Tab5.setTypeface(roboto_bold);
  }
  /**
   * UserId and userName are sent as empty strings; a null responseTime, networkClassName or
   * errorMessage drops that key, because JSONObject.put removes a name whose value is null.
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
	      String manufacturer = android.os.Build.MANUFACTURER;
	      String model = android.os.Build.MODEL;
	      // The device value is the manufacturer and the model joined by one space.
	      jsonObject.put("device", manufacturer + " " + model);
	      jsonObject.put("error", errorMessage);
	    } catch (JSONException e) {
	      e.printStackTrace();
	    }
	    return jsonObject.toString();
	  }

	  private String getCurrentTime() {
	    Calendar c = Calendar.getInstance();
	    // Local time as day-month-year with a 24-hour clock; the same form is used for the probe
	    // start time and for the report's dateTime.
	    String pattern = "dd-MM-yyyy HH:mm:ss";
	    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
	    String currentSystemDateTime = dateFormat.format(c.getTime());
	    return currentSystemDateTime;
	  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cleared here, so showDialogue cannot reach this instance while it is paused.
    mTermsAndConditions = null;
  }
  /**
   * Checks NFC support and then host card emulation support, storing each flag on Constants; it
   * opens NFCCustomDialogBox only when emulation is supported, the adapter is switched off and the
   * isFirstTime_NFC preference is true or unset.
   */
  @SuppressLint("NewApi")
  private void determineCapabilities() {
    Log.d("EESNFCPlaygroundActivity", "Determining device capabilities");
    PackageManager pkmgr = getPackageManager();
    Constants.bNFCSupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC);// check NFC Feature
    Log.i("EESNFCPlaygroundActivity", "NFC is " + (Constants.bNFCSupported ? "" : "not ") + "supported");

    if (Constants.bNFCSupported) {
      Constants.bNFCHCESupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
      Log.i("EESNFCPlaygroundActivity", "HCE is " + (Constants.bNFCHCESupported ? "" : "not ")
          + "supported");

      if (Constants.bNFCHCESupported) {
        NfcAdapter nadapter = NfcAdapter.getDefaultAdapter(this);
        if (!nadapter.isEnabled()) {
          SharedPreferences userDetails = getSharedPreferences("ralvilix", MODE_PRIVATE);
          // Defaults to true, so a device that has never stored the flag sees the prompt.
          Constants.IS_First_Time_NFC = userDetails.getBoolean("isFirstTime_NFC", true);
          if (Constants.IS_First_Time_NFC) {
            Intent go_to_popUP_NFC = new Intent(this, NFCCustomDialogBox.class);
            go_to_popUP_NFC.putExtra("activityName", "");
            startActivity(go_to_popUP_NFC);
          }
        }
        Log.i("EESNFCPlaygroundActivity", "NFC is " + (Constants.bNFCEnabled ? "" : "not ")
            + "enabled");
      }
    }
  }
  /**
   * Relies on the static instance, so it works only between onResume and onPause; the dialog's
   * single OK button just closes it.
   */
  public static void showDialogue(String title, String message) {
	    new AlertDialog.Builder(mTermsAndConditions).setTitle(title).setMessage(message)
	        .setNegativeButton(R.string.ok, null).create().show();
	  }
}
