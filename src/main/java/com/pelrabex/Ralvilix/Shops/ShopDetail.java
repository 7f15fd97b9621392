/*
 * Shows one shop's details from a RalvilixShopRec passed in as the "data" extra, and hosts a
 * five-tab bottom bar that moves to other screens. onCreate reads the record, logs a Flurry page
 * view and binds the detail views. onResume rebuilds the tab bar each time the screen comes back
 * to the front. The map button sends this shop's coordinates, name, street and record to
 * GreegsShopsMap, while showallMaps sends the list held in ShopHomeScreen.ShowAdpterData. The
 * Flurry session opens in onStart and closes in onStop, where the timed page event is also ended.
 */
package com.pelrabex.Ralvilix.Shops;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Ralvilix.CustomClasses.RalvilixShopRec;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Utils.Constants;

import java.util.HashMap;

public class ShopDetail extends Activity {

	Typeface roboto_regular, roboto_bold;
	TextView ralvilixShop_header, shop_Dname, shop_DType,
			shop_DAddress_1, shop_DAddress_2, shop_DAddress_3, mobNumber,
			distance_1, Tab1, Tab2, Tab3, Tab4, Tab5;
	Button shop_detail_mapView;
	RalvilixShopRec shopObj;
	/**
	 * context and activity both refer to this same instance.
	 */
	private Context context = this;
	boolean fromshop = false;
	boolean showAllMaps = false;
	String shopName, shopAdd, distance;
	double distanceD;
	ImageView homeTab, menuTab, accountTab, rewardTab, shopTab;
	Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.shop_detail_page);
		// Must run before fetchUI, since setShopDetaildata dereferences shopObj; if the "data"
		// extra is missing, shopObj is left null.
		shopObj = (RalvilixShopRec) getIntent().getSerializableExtra("data");
		getFlurryEvents();
		fetchUI();
	}

	/**
	 * for All Tab Text Color
	 */

	private void setTabTextColor()

	{
		// Only Tab4, the shops label, is white, which marks this screen's tab as the current one,
		// matching the shopselected_tab drawable.
		Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		Tab3.setTextColor(getResources().getColor(R.color.text_gray));
		Tab4.setTextColor(getResources().getColor(R.color.white));
		Tab5.setTextColor(getResources().getColor(R.color.text_gray));
	}

	private void getFlurryEvents() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Shop Detail");
		FlurryAgent.logEvent("View Page", parameters); // Simple event logging
		// The same event is logged a second time as a timed event (the true flag), which stays
		// open until endTimedEvent("View Page") in onStop.
		FlurryAgent.logEvent("View Page", parameters, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the timed event started in getFlurryEvents before the session is closed.
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.onEndSession(this);

	}

	/**
	 * Tab bar click handlers
	 */

	private void rewardTab() {
		// Each tab handler calls finish after starting its target, so this detail screen is
		// removed rather than left under the new one.
		rewardTab.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SignIn_Rewards.class);
				intent.putExtra("isFromReg_1", false);
				startActivity(intent);
				finish();
			}
		});
	}

	private void gotoHome() {
		homeTab.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(getApplication(),
						HomeController.class);
				startActivity(intent);
				finish();
			}
		});

	}

	private void gotoAccont() {
		accountTab.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						HomeScreenAccounts.class);
				// The accounts tab is the only tab that uses CLEAR_TOP, so an existing accounts
				// screen in the task is brought back instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

	}

	private void MenuTab() {
		menuTab.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						Ralvilix_Menu_Activity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Called from onResume, so on every resume the views are looked up again, colors and fonts are
	 * reapplied and the listeners are replaced, not just on the first one.
	 */
	private void setUpTabBar() {

		homeTab = (ImageView) findViewById(R.id.home_Tab);
		// Only the shop tab gets its selected drawable; the other four use their unselected ones.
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
				R.drawable.shopselected_tab));

		accountTab = (ImageView) findViewById(R.id.account_Tab);
		accountTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.accountunselected_tab));

		// for text
		Tab1 = (TextView) findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
		Tab4 = (TextView) findViewById(R.id.shops_tab_Tv);
		Tab5 = (TextView) findViewById(R.id.accout_tab_Tv);

		setTabTextColor();
		loadTabFonts();

		rewardTab();
		MenuTab();
		gotoAccont();
		gotoHome();

		// Check Screen Dimenssion

		Constants.getScreenDimenssion(activity);

		// Constants.width is read after Constants.getScreenDimenssion runs. Only a width of
		// exactly 1080 hides the five labels; any other width keeps them.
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

	/**
	 * Both typefaces are recreated on every resume, and all five labels get the bold one.
	 */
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

	// tab end
	@Override
	protected void onResume() {
		super.onResume();

		setUpTabBar();

	}

	/**
	 * Views are looked up before setShopDetaildata fills them. After that, loadFonts styles the
	 * header and loadMapView wires the map button.
	 */
	private void fetchUI() {
		ralvilixShop_header = (TextView) findViewById(R.id.header_text);
		shop_detail_mapView = (Button) findViewById(R.id.shop_detail_mapView);

		shop_Dname = (TextView) findViewById(R.id.shop_Dname);
		shop_DType = (TextView) findViewById(R.id.shop_DType);
		shop_DAddress_1 = (TextView) findViewById(R.id.shop_DAddress_1);
		shop_DAddress_2 = (TextView) findViewById(R.id.shop_DAddress_2);
		shop_DAddress_3 = (TextView) findViewById(R.id.shop_DAddress_3);

		mobNumber = (TextView) findViewById(R.id.mobNumber);
		distance_1 = (TextView) findViewById(R.id.distance_1);

		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		setShopDetaildata();
		loadFonts();
		loadMapView();
	}

	private void setShopDetaildata() {
		shop_Dname.setText(shopObj.getName());
		shop_DType.setText(shopObj.getType());
		shop_DAddress_1.setText(shopObj.getStreet());
		shop_DAddress_2.setText(shopObj.getTown());
		shop_DAddress_3.setText(shopObj.getPostcode());
		shopName = shopObj.getName();
		shopAdd = shopObj.getStreet();
		mobNumber.setText(shopObj.getMobNumber());
		// The distance comes as text. A non-numeric string throws NumberFormatException and null
		// throws NullPointerException, and either one aborts onCreate.
		distanceD = Double.parseDouble(shopObj.getDistance());

		// round to two decimal places
		distanceD = ((double) Math.round(distanceD * 100)) / 100;
		distance_1.setText(distanceD + "");

	}

	private void loadFonts() {
		roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		ralvilixShop_header.setTypeface(roboto_bold);

	}

	private void loadMapView() {
		shop_detail_mapView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// The field is set before it is added, so the map receives shopMap=true, and the
				// field stays true afterwards.
				fromshop = true;
				Intent intent = new Intent(getApplicationContext(),
						GreegsShopsMap.class);
				intent.putExtra("shopMap", fromshop);
				intent.putExtra("shoplat", shopObj.getLatitude());
				intent.putExtra("shopLng", shopObj.getLongitude());
				// shopName and shopAdd were cached by setShopDetaildata and hold the record's name
				// and street.
				intent.putExtra("name", shopName);
				intent.putExtra("address", shopAdd);
				intent.putExtra("data", shopObj);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	/**
	 * Takes a View so it fits a click-handler signature; v is not read. It sends the shared list
	 * from ShopHomeScreen instead of this shop's record, flagged with showAllMaps=true.
	 */
	public void showallMaps(View v) {
		showAllMaps = true;
		Intent intent = new Intent(getApplicationContext(), GreegsShopsMap.class);
		intent.putExtra("showAllMaps", showAllMaps);
		intent.putExtra("data", ShopHomeScreen.ShowAdpterData);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}
}
