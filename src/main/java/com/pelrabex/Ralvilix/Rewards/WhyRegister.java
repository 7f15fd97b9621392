/*
 * Shows a registration page from Constants.whyRegisterURL in a JavaScript-enabled WebView, above
 * the app's bottom tab bar. onCreate checks connectivity and then either shows a progress dialog
 * and loads the page, or shows a no-internet alert. The WebViewClient hides the dialog when
 * loading ends; on a load error it hides the WebView and shows a timeout alert. Each outcome is
 * logged to Flurry, and onStop ends the timed events and the session. onResume rebuilds the tab
 * bar, and the other tabs' listeners replace this activity with their screen.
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
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class WhyRegister extends Activity
{
	/**
	 * context and activity both refer to this activity and are handed to helpers that need a
	 * Context or an Activity.
	 */
	Context context = this;
	
	WebView webViewPP;
	ImageView homeTab,rewardTab,menuTab,shopTab,accountTab;
	Activity activity = this;
	private ProgressDialog pDialogTh;
	Typeface roboto_bold, roboto_regular;
	TextView  Tab1,Tab2,Tab3,Tab4,Tab5;
	TextView header_text;
	/**
	 * Set by onReceivedError so that a later onPageFinished for the failed load does not call
	 * hideLoading a second time.
	 */
	boolean gotError = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws; window
		// animations are turned off for this screen.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.why_register);
		getFlurryEvents();
		fetchUi();
	}
	
	private void getFlurryEvents()
	{
		Map<String, String> eventParams = new HashMap<String, String>();
	 	eventParams.put("Title of page", "WhyRegister");
		FlurryAgent.logEvent("View Page", eventParams);
		// Each event is logged twice, once plain and once timed (true); the timed copy is ended by
		// endTimedEvent in onStop.
		FlurryAgent.logEvent("View Page", eventParams,true);
	}
	
	/**
	 * Records the no-internet case together with the message shown to the user, as the same
	 * plain-plus-timed pair.
	 */
	private void NoInternetConnection()
	{
		Map<String, String> eventParams = new HashMap<String, String>();
	 	eventParams.put("Title of page", "WhyRegister");
		eventParams.put("Internet not available",Constants.noInternetMessage);
		FlurryAgent.logEvent("No Internet Connection", eventParams);
		FlurryAgent.logEvent("No Internet Connection", eventParams,true);
	}
	
	private void lowInternetConnection()
	{
		Map<String, String> eventParams = new HashMap<String, String>();
	 	eventParams.put("Title of page", "WhyRegister");
		eventParams.put("Low Internet coverage",Constants.timeoutError);
		FlurryAgent.logEvent("Low Internet Connection", eventParams);
		FlurryAgent.logEvent("Low Internet Connection", eventParams,true);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		//		FLURRY
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
//		FLURRY
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.endTimedEvent("No Internet Connection");
		FlurryAgent.endTimedEvent("Low Internet Connection");
		FlurryAgent.onEndSession(this);
	}
	
	private void fetchUi()
	{
		webViewPP = (WebView) findViewById(R.id.webView_PP);
		header_text = (TextView) findViewById(R.id.header_text);
		
		roboto_bold = Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");
		
		// Converts the key byte arrays in Constants to Strings with the platform default charset
		// and stores them back in those shared static fields.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
	 	Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		
		header_text.setTypeface(roboto_bold);
		try
    	{
			// A NullPointerException from the connectivity check or the WebView setup is handled
			// the same way as having no connection.
			if(Network.haveNetworkConnection(context))
    		{
    			// This runs on the UI thread, so runOnUiThread runs the dialog setup at once and
    			// pDialogTh is set before the page can finish and call hideLoading.
    			showLoading();
    			webViewPP.getSettings().setJavaScriptEnabled(true);
        		webViewPP.getSettings().setDomStorageEnabled(true);
    			webViewPP.setWebViewClient(new WebViewClient()
        		{
    				@Override
    				public void onPageFinished(WebView view, String url)
        	        {
						if(!gotError)
						{
							hideLoading();
						}
        	        }
    				
    				@Override
    	            public void onReceivedError(WebView view, int errorCode,
    	                    String description, String failingUrl)
    				{
    	                super.onReceivedError(webViewPP, errorCode, description, failingUrl);
    	                hideLoading();
    					Constants.dialogBoxInUIthread_timeOut(
								Constants.error,
								Constants.timeoutError, context, true);
    					lowInternetConnection();
    					// The failed page is hidden rather than left showing; gotError then blocks
    					// the hide in onPageFinished.
    					webViewPP.setVisibility(View.GONE);
    					gotError = true;
    				}
    				
        		});
    			webViewPP.loadUrl(Constants.whyRegisterURL);
    		}
    		else
    		{
    			// With no connection nothing is loaded and no progress dialog is shown, so
    			// hideLoading is never reached on this path.
    			dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
    			NoInternetConnection();
    		}
    	}catch(NullPointerException e)
    	{
    		dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
    		NoInternetConnection();
    	}
	}
	
	@SuppressLint("NewApi")
	private void dialogBoxInUIthread(String title, String msg, Context context, boolean completed)
	{
		AlertDialog.Builder alertbox;
		
	    try
	    {
	    		// The themed two-argument constructor does not exist on older platforms; the
	    		// NoSuchMethodError thrown there falls back to the default builder.
	    		alertbox=new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);
	    }catch(NoSuchMethodError ex)
	    {
	    		alertbox= new AlertDialog.Builder(context);
	    }
	 
	    alertbox.setTitle(title);
	    alertbox.setMessage(msg);
	    // The OK listener is empty; the neutral button dismisses the alert by itself.
	    alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
			}
	    });
	 
	    alertbox.show();
	}
	
	private void hideLoading()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Cancels only a dialog that is still showing, so a second call after it is gone
				// does nothing.
				if(pDialogTh.isShowing())
				{
					if(null!=pDialogTh)
					{
						pDialogTh.cancel();
					}
				}
			}
		});
	}
	
	private void showLoading()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				pDialogTh = new ProgressDialog(context);
				// ProgressDialog.show replaces the instance made on the line before and returns it
				// already showing; setCancelable(false) then overrides the cancelable true passed
				// to show, so the back key does not dismiss it.
				pDialogTh = ProgressDialog.show(context,"", "Loading...",true, true);
				pDialogTh.setCancelable(false);
            	if(!pDialogTh.isShowing())
            	{
            		pDialogTh.show();
            	}
			}
		});
	}
	
	private void setTabTextColor()
	{
		// Only the reward label (Tab2) is white and the others are gray, matching the reward
		// drawable selected in setUpTabBar.
		Tab1.setTextColor(getResources().getColor(R.color.text_gray));		
		Tab2.setTextColor(getResources().getColor(R.color.white));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));		
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.text_gray));
	}
	
	private void AccountTab()
	{
		// Each tab listener starts its screen and finishes this one, so pressing back does not
		// return here.
		accountTab.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getApplicationContext(), HomeScreenAccounts.class);
				startActivity(intent);
				finish();
			}
		});	
	}

	private void MenuTab()
	{
		menuTab.setOnClickListener(new View.OnClickListener()
		{ 
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), Ralvilix_Menu_Activity.class);
				startActivity(intent);
				finish();
			}
		});	
	}
	private void HomeTab()
	{
		homeTab.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getApplicationContext(), HomeController.class);
				startActivity(intent);
				finish();
			}
		});	
	}
	
	private void ShopTab()
	{
		
		shopTab.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getApplicationContext(), ShopHomeScreen.class);
				startActivity(intent);
				finish();
			}
		});	
		
	}

	@Override
	protected void onResume()
	{			
		super.onResume();	
		// Runs on every resume, so the tab views are looked up, styled and given listeners again
		// each time; rewardTab gets no listener.
		setUpTabBar();		
	}
	
	private void setUpTabBar()
	{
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

		// Colours and fonts are applied after all five labels have been found, since both methods
		// dereference Tab1 to Tab5.
		setTabTextColor();
		
		loadTabFonts();	
		
		AccountTab();
		MenuTab();
		HomeTab();
		ShopTab();
		
		// getScreenDimenssion is called before Constants.width is read; the labels are hidden only
		// at exactly 1080, so a width of 1440, for example, keeps them.
		Constants.getScreenDimenssion(activity);
		
		if(Constants.width == 1080)
		{
			hideTabLabels();
		}
	}
	
	private void hideTabLabels()
	{
		Tab1.setVisibility(View.GONE);		
		Tab2.setVisibility(View.GONE);		
		Tab3.setVisibility(View.GONE);		
		Tab4.setVisibility(View.GONE);		
		Tab5.setVisibility(View.GONE);
	}
	
	private void loadTabFonts()
	{
		roboto_bold = Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");
	
		Tab1.setTypeface(roboto_bold);
		Tab2.setTypeface(roboto_bold);
		Tab3.setTypeface(roboto_bold);
		Tab4.setTypeface(roboto_bold);
		Tab5.setTypeface(roboto_bold);
	}
}
