/*
 * Shows a completion screen with the app's tab bar and a top-up button. onCreate removes the title
 * bar and window animations, logs a Flurry page view, builds the tab bar with the reward tab
 * highlighted, and then binds the screen's text and button. A Flurry session opens in onStart and
 * closes in onStop, which also ends the timed page-view event. Each tab click and the top-up
 * button start another activity and then finish this one.
 */
package com.pelrabex.Ralvilix.Rewards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Accounts.ShowCards;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.Constants;

import java.util.HashMap;

public class AllDone extends Activity {

	/**
	 * Created by loadTabFonts; bold is used for tab labels and regular for the screen's own text.
	 */
	Typeface roboto_bold, roboto_regular;
	TextView mAllDone, mThankYou;
	Button mTopUp;
	
	ImageView homeTab, rewardTab, menuTab, shopTab, accountTab;
	TextView Tab1, Tab2, Tab3, Tab4, Tab5;
	/**
	 * Passed to Constants.getScreenDimenssion while the tab bar is set up.
	 */
	Activity activity = this;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it later
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Setting the animation style to 0 selects no window animation resource.
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.all_done_registration);
		getFlurryEvents();
		// Must run before fetchUI. loadTabFonts inside it creates roboto_regular, which loadFonts
		// applies; if the two were swapped, those views would get a null typeface.
		setUpTabBar();
		fetchUI();
	}

	private void fetchUI() {
		
		mAllDone = (TextView) findViewById(R.id.all_done);
		mThankYou = (TextView) findViewById(R.id.thanks_gregss_rewards);
		mTopUp = (Button) findViewById(R.id.all_done_topup);
    	loadFonts();
    	gotoTopUp();
	}

	private void getFlurryEvents() {

		// logs the page view
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Tags both page-view events with this screen's title.
		parameters.put("Title of page", "All Done");
		// This first log is untimed; the timed one follows below.
		FlurryAgent.logEvent("View Page", parameters);

		// timed event, ended in onStop
		FlurryAgent.logEvent("View Page", parameters, true);

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(AllDone.this, Constants.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// to calculate time user spent on one event.(Time User Stay)
		FlurryAgent.endTimedEvent("View Page");

		// Ends the session only after the timed event has been closed.
		FlurryAgent.onEndSession(AllDone.this);
	}

	private void loadFonts() {

		mAllDone.setTypeface(roboto_regular);
		mThankYou.setTypeface(roboto_regular);
		mTopUp.setTypeface(roboto_regular);

	}

	private void setUpTabBar() {

		// Only the reward tab gets the selected drawable; the others get their unselected images.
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

		// The labels must be looked up before loadTabFonts and setTabTextColor, which call methods
		// on them.
		Tab1 = (TextView) findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
		Tab4 = (TextView) findViewById(R.id.shops_tab_Tv);
		Tab5 = (TextView) findViewById(R.id.accout_tab_Tv);
		loadTabFonts();
		setTabTextColor();
		// Listeners are set on four tabs only; the reward tab gets none, so tapping it does
		// nothing on this screen.
		gotoHome();
		gotoMenu();
		gotoShop();
		gotoAccont();

		Constants.getScreenDimenssion(activity);

		// Labels are hidden only when the width is exactly 1080; every other width keeps them.
		if (Constants.width == 1080)
		{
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

		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		roboto_regular = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");
		Tab1.setTypeface(roboto_bold);
		Tab2.setTypeface(roboto_bold);
		Tab3.setTypeface(roboto_bold);
		Tab4.setTypeface(roboto_bold);
		Tab5.setTypeface(roboto_bold);

	}

	private void setTabTextColor() {

		// The reward label is white and the rest are gray, matching the highlighted icon.
		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.white));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		Tab5.setTextColor(getResources().getColor(R.color.text_gray));

	}

	/**
	 * when click on home button goes to home screen
	 */
	private void gotoHome() {

		homeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The activity is finished after the new one starts, so AllDone does not remain on
				// the back stack.
				Intent intent = new Intent(getApplication(),
						HomeController.class);
				startActivity(intent);
				finish();

			}
		});

	}

	/**
	 * when click on menu button goes to menu screen
	 */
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
	 * when click on shop tab goes to shop screen
	 */
	private void gotoShop() {

		shopTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						ShopHomeScreen.class);
				// CLEAR_TOP removes any activities above an existing instance of the target in the
				// task; the home and menu tabs do not set this flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}
		});

	}

	/**
	 * when we click on account tabs goes to the account page
	 */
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
	
	
	private void gotoTopUp() {
		mTopUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ShowCards.class);
				// Passes a boolean extra keyed "RewardsTopUp", set to true, to ShowCards.
				intent.putExtra("RewardsTopUp", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
	
}
