/*
 * Shows the sub-categories of one product category as a list and opens ProductDetail for the row
 * that is tapped. onCreate reads the category ("data") and a category list ("data_1") from the
 * launching intent and lays out the screen. It then logs a Flurry page view, wires a five-tab bar
 * with Menu highlighted, and may run an NFC capability check before building the list. fetcUI
 * fills recList from the category's sub_class_obj and attaches the adapter. The static
 * mMenuCatagory points at this activity only between onResume and onPause, which is when
 * showDialogue can use it.
 */
package com.pelrabex.Ralvilix.Menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Ralvilix.CustomClasses.GraggesCatagoryCustomAdapter;
import com.pelrabex.Ralvilix.CustomClasses.GregsCatagoryRec;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.ModelClasses.MainCatModelClass;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.NFCCustomDialogBox;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuCatagory extends Activity {
	Context context = this;
	TextView header_text, Tab1, Tab2, Tab3, Tab4, Tab5;

	List<GregsCatagoryRec> recList;

	Typeface roboto_regular, roboto_bold;

	ImageView homeTab, rewardTab, menuTab, shopTab, accountTab;
	/**
	 * Read from the "ralvilix" preferences; an empty string means no expiry date is stored, and
	 * the NFC check is then skipped.
	 */
	private String expiryDate;

	private ListView listView;
	MainCatModelClass mainClassObj;

	/**
	 * Not read here; it is passed on unchanged to ProductDetail.
	 */
	ArrayList<MainCatModelClass> data_1;

	String Title, ImageUrl, Image;
	Activity activity = this;

	/**
	 * Set in onResume and cleared in onPause, so it is null whenever this activity is not in the
	 * foreground.
	 */
	public static MenuCatagory mMenuCatagory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Unchecked casts of the intent extras; if "data" is missing, mainClassObj stays null and
		// getListData then throws a NullPointerException.
		mainClassObj = (MainCatModelClass) getIntent().getSerializableExtra(
				"data");
		data_1 = (ArrayList<MainCatModelClass>) getIntent()
				.getSerializableExtra("data_1");

		getWindow().setWindowAnimations(0);
		// This must come before setUpTabBar and fetcUI, since both look up views with
		// findViewById.
		setContentView(R.layout.menu_catagories);
		getFlurryEvents();
		setUpTabBar();
		getSharedPrefrence();
		// getSharedPrefrence must run before this check, or expiryDate is still null. The NFC
		// check runs only once an expiry date is stored. The version gate exists because the host
		// card emulation feature constant needs KitKat.
		if (!expiryDate.equals("")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				determineCapabilities();
			}
		}
		// fetcUI declares NoSuchAlgorithmException; if it is thrown, the stack trace is printed
		// and onCreate carries on.
		try {
			fetcUI();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	private void getSharedPrefrence() {
		SharedPreferences sharedPreferences = getSharedPreferences("ralvilix",
				MODE_PRIVATE);
		// Defaults to an empty string rather than null, so expiryDate is non-null once this has
		// run.
		expiryDate = sharedPreferences.getString("ExpiryDate", "");
	}

	private void getFlurryEvents() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Title of page", "Product Catagory");
		// Logs the page view twice: first as a plain event, then as a timed event (third argument
		// true), which onStop closes with endTimedEvent.
		FlurryAgent.logEvent("View Page", parameters);
		FlurryAgent.logEvent("View Page", parameters, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session starts here and ends in onStop, so the two calls stay paired.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.onEndSession(this);

	}

	private void setUpTabBar() {

		homeTab = (ImageView) findViewById(R.id.home_Tab);
		// Every tab gets its unselected background except Menu, which marks this screen as the
		// active tab.
		homeTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.homeunselected_tab));
		rewardTab = (ImageView) findViewById(R.id.reward_Tab);
		rewardTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rewardunselected_tab));
		menuTab = (ImageView) findViewById(R.id.menu_Tab);
		menuTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menuselected_tab));
		shopTab = (ImageView) findViewById(R.id.shop_Tab);
		shopTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shopunselected_tab));
		accountTab = (ImageView) findViewById(R.id.account_Tab);
		accountTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.accountunselected_tab));

		this.Tab1 = (TextView) findViewById(R.id.home_tab_Tv);
		Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
		Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
		Tab4 = (TextView) findViewById(R.id.shops_tab_Tv);
		Tab5 = (TextView) findViewById(R.id.accout_tab_Tv);

		// Fonts and colours can only be applied after the five label views have been found above.
		loadTabFonts();
		setTabTextColor();

		// Handles clicks on the Home tab
		gotoHome();
		// Handles clicks on the Rewards tab
		gotoRewards();

		ShopTab();

		AccotTab();

		menuTab();

		// Labels are hidden only when Constants.width is exactly 1080; every other width keeps
		// them visible.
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

	private void loadTabFonts() {
		this.roboto_bold = Typeface.createFromAsset(getAssets(),
				"Roboto-Bold.ttf");
		this.roboto_regular = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");

		// All five labels use the bold face; only the colour set in setTabTextColor marks the
		// active tab.
		this.Tab1.setTypeface(roboto_bold);
		this.Tab2.setTypeface(roboto_bold);
		this.Tab3.setTypeface(roboto_bold);
		this.Tab4.setTypeface(roboto_bold);
		this.Tab5.setTypeface(roboto_bold);

	}

	private void setTabTextColor() {
		this.Tab1.setTextColor(getResources().getColor(R.color.text_gray));
		this.Tab2.setTextColor(getResources().getColor(R.color.text_gray));
		// Tab3 is the Menu label, shown in white to match the selected menu icon; the other four
		// are grey.
		this.Tab3.setTextColor(getResources().getColor(R.color.white));
		this.Tab4.setTextColor(getResources().getColor(R.color.text_gray));
		this.Tab5.setTextColor(getResources().getColor(R.color.text_gray));

	}

	/**
	 * 
	 * Implement the OnCLickListeners To perform the action.
	 **/

	private void gotoHome() {
		homeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplication(),
						HomeController.class);

				// CLEAR_TOP closes activities above an existing HomeController, and finish() then
				// removes this screen too; every tab handler here finishes this activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}
		});
	}

	/**
	 * gotoRewards This helps to navigate the user on to the Rewards Page
	 *            by pressing the Rewards Tab
	 **/
	private void gotoRewards() {
		rewardTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						SignIn_Rewards.class);
				// Passes false under "isFromReg_1" and clears any activities above an existing
				// SignIn_Rewards.
				intent.putExtra("isFromReg_1", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}
		});

	}

	private void ShopTab() {
		shopTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Unlike Home and Rewards, the Shop, Account and Menu tabs start their target
				// without CLEAR_TOP before finishing this screen.
				Intent intent = new Intent(getApplicationContext(),
						ShopHomeScreen.class);
				startActivity(intent);
				finish();

			}
		});
	}

	private void AccotTab() {
		accountTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						HomeScreenAccounts.class);
				startActivity(intent);
				finish();

			}
		});
	}

	private void menuTab() {
		menuTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping Menu on this screen leaves it for Ralvilix_Menu_Activity instead of
				// staying here.
				Intent intent = new Intent(getApplicationContext(),
						Ralvilix_Menu_Activity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	// fetch the UI Keys and assign the default values
	private void fetcUI() throws NoSuchAlgorithmException {

		// Loads its own copy of the bold face for the header label.
		roboto_bold = Typeface.createFromAsset(getAssets(),
				"Roboto-Bold.ttf");
		// recList must exist before getListData adds rows to it.
		recList = new ArrayList<GregsCatagoryRec>();
		header_text = (TextView) findViewById(R.id.header_text);
		listView = (ListView) findViewById(R.id.listView1);

		header_text.setTypeface(roboto_bold);
		// Sets the shared Constants key strings from their byte arrays, decoded with the platform
		// default charset.
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		// The click listener and the adapter both need listView, so they run only after it has
		// been found.
		gotoCatagories();
		getListData();

	}

	// If clicked on any one of the Catagory item
	// go to relevant Product Detail e.g. if clicked on the Coffee and Tea
	// the All products related to coffee and tea will be show in the next
	// activity.
	private void gotoCatagories() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getApplicationContext(),
						ProductDetail.class);
				// The clicked row position can index sub_class_obj directly because
				// getListData adds one row per entry in the same order.
				intent.putExtra("productId",
						mainClassObj.sub_class_obj.get(position).Id);
				// This screen is not finished here, so Back from ProductDetail returns to it;
				// CLEAR_TOP closes activities above an existing ProductDetail.
				intent.putExtra("data_1", data_1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	private void getListData() {
		// Adds one row per sub-category, in order, from its Title, ImageURL and Id; an empty
		// sub_class_obj gives an empty list.
		for (int j = 0; j < mainClassObj.sub_class_obj.size(); j++) {
			recList.add(new GregsCatagoryRec(mainClassObj.sub_class_obj
					.get(j).Title,
					mainClassObj.sub_class_obj.get(j).ImageURL,
					mainClassObj.sub_class_obj.get(j).Id));
		}

		listView.setAdapter(new GraggesCatagoryCustomAdapter(recList,
				context));

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the active Facebook session after the default
		// handling.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		mMenuCatagory = this;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMenuCatagory = null;
	}
	
	//This method determine the NFC capabilities of the hardware and 
				//decide the user flow accordingly
				
				@SuppressLint("NewApi")
				private void determineCapabilities() {
				    // Results go into static Constants flags. Each check runs only if the one
				    // before it passed, so on a device without NFC the HCE and enabled flags keep
				    // whatever values they already had.
				    Log.d("EESNFCPlaygroundActivity", "Determining device capabilities");

				    PackageManager pkmgr = getPackageManager();
				    Constants.bNFCSupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC);
				    Log.i("EESNFCPlaygroundActivity", "NFC is " + (Constants.bNFCSupported ? "" : "not ") + "supported");
				    if (Constants.bNFCSupported) {

				        Constants.bNFCHCESupported = pkmgr.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
				        Log.i("EESNFCPlaygroundActivity", "HCE is " + (Constants.bNFCHCESupported ? "" : "not ") + "supported");
				       
				        if(Constants.bNFCHCESupported){

				            // The adapter is fetched only after HCE support is reported.
				            NfcAdapter nfcadapter =  NfcAdapter.getDefaultAdapter(this);

				            final boolean NfcState = nfcadapter.isEnabled();
				            Constants.bNFCEnabled = NfcState;
				            
				            // When NFC is off, the prompt appears only while the "isFirstTime_NFC"
				            // preference is true, which is also its default; this method only
				            // reads that flag and never writes it.
				            if (!NfcState) {
				            	
				            	SharedPreferences loginPrefs = getSharedPreferences("ralvilix",Context.MODE_PRIVATE);
								Constants.IS_First_Time_NFC = loginPrefs.getBoolean("isFirstTime_NFC",true);
								
								if(Constants.IS_First_Time_NFC){
									Intent intent = new Intent(this,NFCCustomDialogBox.class);
									// The dialog activity is given an empty "activityName".
									intent.putExtra("activityName", "");
									startActivity(intent);
								}

							} 
				            // This log line is reached only on the HCE branch.
				            Log.i("EESNFCPlaygroundActivity", "NFC is " + (Constants.bNFCEnabled ? "" : "not ") + "enabled");
				        }
				    }
				    
				   
				}
				
				/**
				 * Builds a dialog whose single OK button just dismisses it. It uses mMenuCatagory
				 * as its context, so it must be called only while a MenuCatagory is resumed;
				 * otherwise the builder is given null.
				 */
				public static void showDialogue(String title, String message) {
					new AlertDialog.Builder(mMenuCatagory).setTitle(title)
							.setMessage(message).setNegativeButton(R.string.ok, null)
							.create().show();
				}


}
