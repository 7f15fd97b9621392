/*
 * Shows shops on a map screen with a bottom tab bar, in one of two modes picked from intent
 * extras: a single shop at close zoom with a directions button, or a list of shops as markers with
 * a search box. In list mode, the passed shops are drawn first. A reachability check in
 * HitToGoogleServer then runs, and on status 200 it starts a signed GET for shops near the device
 * or near the typed place. getJsonData parses that reply and redraws the markers through
 * addShopMarker. Requests share state through the static Constants fields url, payLoad and
 * response: the fields are built on the UI thread, filled by a worker thread and read back on the
 * UI thread. Tapping a marker's info window opens ShopDetail with the matching shop record, and a
 * failed check posts an error report built from fields the request tasks set.
 */
package com.pelrabex.Ralvilix.Shops;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Ralvilix.CustomClasses.RalvilixShopRec;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.GPSTracker;
import com.pelrabex.Utils.Network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that keeps all of its map, search, tab and error-report state in fields; replies from
 * the network reach it only through the shared Constants.response.
 */
@SuppressWarnings({"deprecation", "unused", "unchecked", "serial"})
public class GreegsShopsMap extends FragmentActivity {

    // Set again from the fragment with id the_map each time drawMaps or addShopMarker runs;
    // getJsonData clears it only once it has been set.
    GoogleMap googleMap;
    Intent showMapsAll;
    // Device position as read by GPSTracker; these stay 0 when no location is available.
    double mLat;
    double mLong;
    // Coordinates of the shop last drawn, from onCreate or getJsonData; the directions link uses
    // them as its destination.
    float lat;
    float lng;
    String serviceLat;
    String serviceLng;
    Button getDirection;
    // Text forms of the device position; they stay null when no location could be read, and both
    // showAllMaps and the directions link check for that.
    String myLat;
    String myLng;
    Context context = this;
    TextView headerText;
    Typeface roboto_bold;
    Typeface roboto_regular;
    ImageView accountTab;
    // True for the list mode: the search box is shown, the directions button is hidden and the
    // nearby query is run.
    boolean showallMaps;
    // Shop record from the intent; in single-shop mode the info window hands it to ShopDetail, and
    // getJsonData replaces it with an empty record on each parsed store.
    RalvilixShopRec shopObj;
    ArrayList<RalvilixShopRec> recList;
    boolean shopDetail;
    EditText searchBg;
    String search;
    TextView Tab1;
    TextView Tab2;
    TextView Tab3;
    TextView Tab4;
    TextView Tab5;
    TextView header_text;
    ImageView homeTab;
    ImageView shopTab;
    ImageView rewardTab;
    ImageView menuTab;
    String addShop;
    String nameShop;
    // Single-shop mode with coordinates under the "shoplat"/"shopLng" extras; it is checked before
    // the other modes.
    boolean getFromShop = false;
    // Sent unchanged as the search radius in both the place search and the nearby query.
    String shopRaduisu = "4.827";
    String distance;
    // Set once a place search has started; after that, addShopMarker clears the map whenever it is
    // given a count of one.
    boolean ifserached = false;
    String shoplat;
    String shopLng;
    double dist;

    String lat_1;
    String lng_1;
    String Distance;
    String shpname;
    String dummyShopName;
    String Shopadd;
    String town;
    String postcode;
    String telelphone;
    String dummyLat = "51.459677";
    String dummyLng = "-0.123429";

    Activity activity = this;
    // Holds only the most recently shown loading dialog, and hideLoading cancels that one.
    private ProgressDialog pDialogTh;
    // Count handed to addShopMarker to decide on clearing: the size of the passed list in
    // onCreate, and 10 in getJsonData.
    private int getCount = 0;
    // These four fields are filled by HitToGoogleServer and the error task, then read by
    // createJsonObjectForRequestTimeOut for the timeout report.
    String responseTime;
    String networkClassName;
    String errorMessage;
    String currentDateForServerResponse;
    boolean getFromShopMainScreen = false;
    // Shops passed in for list mode; the info-window listener in addShopMarker looks tapped
    // markers up in this list by name.
    ArrayList<RalvilixShopRec> passedShops;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(0);
        // setUpTabBar and fetchUI look up views by id, so the layout must be set before either of
        // them runs.
        setContentView(R.layout.shop_map_view);

        // Both keys are decoded from byte arrays with the platform default charset, and this must
        // happen before any request builds a payload from them.
        Constants.PublicKey = new String(Constants.PublicKeybyte);
        Constants.PrivateKey = new String(Constants.PrivateKeybyte);

        setUpTabBar();
        getFlurryEvents();

        // The mode is picked in this order: shopMap, then fromShopMainScreen, then showAllMaps.
        // shopdet only loads the record, and both single-shop branches load it again.
        Intent intent = getIntent();
        showMapsAll = getIntent();
        showallMaps = showMapsAll.getBooleanExtra("showAllMaps", false);
        shopDetail = intent.getBooleanExtra("shopdet", false);
        if (shopDetail) {
            shopObj = (RalvilixShopRec) intent.getSerializableExtra("data");
        }
        getFromShopMainScreen = intent.getBooleanExtra("fromShopMainScreen", false);
        getFromShop = intent.getBooleanExtra("shopMap", false);
        // Runs before the branches and before fetchUI, because showAllMaps skips the nearby query
        // while myLat is still null.
        getMyCurrentLoction();

        if (getFromShop) {
            shopObj = (RalvilixShopRec) intent.getSerializableExtra("data");
            // This branch reads the coordinates from "shoplat"/"shopLng", while the branch below
            // reads them from "latitude"/"longitude".
            shoplat = intent.getStringExtra("shoplat");
            shopLng = intent.getStringExtra("shopLng");
            nameShop = intent.getStringExtra("name");
            addShop = intent.getStringExtra("address");
            // A null or non-numeric extra makes Float.parseFloat throw, and nothing in onCreate
            // catches it.
            lat = Float.parseFloat(shoplat);
            lng = Float.parseFloat(shopLng);
            drawMaps(lat, lng);
        } else if (getFromShopMainScreen) {
            shopObj = (RalvilixShopRec) intent.getSerializableExtra("data");
            shoplat = intent.getStringExtra("latitude");
            shopLng = intent.getStringExtra("longitude");
            nameShop = intent.getStringExtra("name");
            addShop = intent.getStringExtra("address");
            lat = Float.parseFloat(shoplat);
            lng = Float.parseFloat(shopLng);
            drawMaps(lat, lng);
        } else if (showallMaps) {

            passedShops = (ArrayList<RalvilixShopRec>) showMapsAll.getSerializableExtra("data");
            if (passedShops != null) {
                // The markers are drawn from local data, but drawing is still skipped when there
                // is no connection, and the offline dialog is shown instead.
                if (Network.haveNetworkConnection(context)) {

                    for (int i = 0; i < passedShops.size(); i++) {
                        // getCount holds the list size, so addShopMarker clears the map only when the
                        // list has exactly one shop and a search has run.
                        getCount = passedShops.size();

                        addShopMarker(Float.parseFloat(passedShops.get(i).getLatitude()), Float.parseFloat(passedShops.get(i).getLongitude()), passedShops
                                .get(i).getName(), passedShops.get(i).getStreet(), getCount);
                    }

                } else {
                    dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
                    NoInternetConnection();

                }
            } else {
                // With no list passed, only this dialog is shown; fetchUI still runs afterwards,
                // so the search box appears and the nearby query is still tried.
                dialogBoxInUIthread("Ralvilix", "No shop found in your area", context, false);


            }
        }

        try {
            // Runs after the mode is known, because the visibility of the button and the search
            // box depends on showallMaps.
            fetchUI();
        } catch (NoSuchAlgorithmException e1) {

            e1.printStackTrace();
        }

    }

    private void fetchUI() throws NoSuchAlgorithmException {
        getDirection = (Button) findViewById(R.id.getDirection);
        headerText = (TextView) findViewById(R.id.header_text);
        searchBg = (EditText) findViewById(R.id.searchBg);

        roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        roboto_regular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        headerText.setTypeface(roboto_bold);

        // The search listener and the directions handler are registered in both modes; view
        // visibility decides which one the user can reach.
        getSearchedData();
        getDirection();

        if (showallMaps) {
            showAllMaps();
            getDirection.setVisibility(View.GONE);
            searchBg.setVisibility(View.VISIBLE);
        } else {
            getDirection.setVisibility(View.VISIBLE);
            searchBg.setVisibility(View.GONE);
        }
    }

    private void getSearchedData() {
        searchBg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled. Other actions return false, so the
                // default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBg.getWindowToken(), 0);
                    if (!searchBg.getText().toString().equals("")) {
                        // The place search does not start here: HitToGoogleServer first checks
                        // reachability and calls serchLocation only on status 200.
                        new HitToGoogleServer().execute("searchLocation");
                    } else {
                        dialogBoxInUIthread("Ralvilix", "Please enter your search query.", GreegsShopsMap.this, false);

                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void serchLocation() throws NoSuchAlgorithmException {
        try {
            ifserached = true;
            search = searchBg.getText().toString();
            // Spaces are turned into "+" and every other character but letters, digits and
            // _-!.~'()* is percent-encoded for the query string.
            search = Uri.encode(search, " ");
            // For example, "St Paul's & Co" is encoded to "St Paul's %26 Co" and then becomes
            // "St+Paul's+%26+Co".
            search = search.replace(" ", "+");
            if (Network.haveNetworkConnection(context)) {
                // Cleared so that a request that throws leaves null, which the UI runnable below
                // turns into the timeout dialog.
                Constants.response = null;

                // This plain string of query, public key twice and private key, separated by
                // pipes, is never sent as it is; the next steps hash it.
                Constants.payLoad = "GeoSearch%5BLocationSearch%5D=" + search + "&GeoSearch%5BSearchRadius%5D=" + shopRaduisu + "&PublicKey="
                        + Constants.PublicKey + "|" + Constants.PublicKey + "|" + Constants.PrivateKey + "|";
                Constants.url = new StringBuilder();
                Constants.url.append(Constants.WEB_URL_PREFIX).append("/Store?GeoSearch%5BLocationSearch%5D=" + search + "&GeoSearch%5BSearchRadius%5D="
                        + shopRaduisu + "&PublicKey=" + Constants.PublicKey);
                // Replaces Constants.payLoad with its 128-character hex SHA-512 digest, and the
                // worker thread sends that digest along with the GET to Constants.url.
                Sha512StringConversion(Constants.payLoad);
                // The worker reads Constants.url and Constants.payLoad only when it runs, so those
                // fields must still hold this request's values at that point.
                Thread th = new Thread() {

                    public void run() {
                        showLoading();
                        try {
                            Constants.response = Network.getInstance().doHttpGetWithPayLoad(Constants.url.toString(), Constants.payLoad);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hideLoading();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only status 200 is parsed; any other status closes the
                                    // loading dialog and shows nothing.
                                    if (Integer.parseInt(Constants.response[0]) == 200) {
                                        getJsonData(Constants.response[1]);
                                    }
                                } catch (NullPointerException NPE) {
                                    Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context, true);
                                    lowInternetConnection();
                                }

                            }
                        });

                    }
                };
                th.start();
            } else {

                dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
                NoInternetConnection();

            }

        } catch (NullPointerException NPE) {

            dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
            NoInternetConnection();

        }
    }

    private void getMyCurrentLoction() {
        GPSTracker myLocation = new GPSTracker(context);
        // When no location is available, only the settings prompt is shown; myLat and myLng stay
        // null.
        if (myLocation.canGetLocation()) {
            mLat = myLocation.getLatitude();
            myLat = Double.toString(mLat);
            mLong = myLocation.getLongitude();
            myLng = Double.toString(mLong);
            Log.d("Lat", Double.toString(mLat));
            Log.d("Lng", Double.toString(mLong));
        } else {
            myLocation.showSettingsAlert();
        }
    }

    private void getFlurryEvents() {

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("Title of page", "Maps");
        // The first call logs a plain event; the second starts a timed event with the same name,
        // which onStop ends.
        FlurryAgent.logEvent("View Page", parameters);
        FlurryAgent.logEvent("View Page", parameters, true);

    }

    private void NoInternetConnection() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("Title of page", "Maps");
        parameters.put("Internet not available", Constants.noInternetMessage);
        FlurryAgent.logEvent("No Internet Connection", parameters);
        FlurryAgent.logEvent("No Internet Connection", parameters, true);
    }

    private void lowInternetConnection() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("Title of page", "Maps");
        parameters.put("Low Internet coverage", Constants.timeoutError);
        FlurryAgent.logEvent("Low Internet Connection", parameters);
        FlurryAgent.logEvent("Low Internet Connection", parameters, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the timed events started on this screen before the session closes.
        FlurryAgent.endTimedEvent("View Page");
        FlurryAgent.endTimedEvent("No Internet Connection");
        FlurryAgent.endTimedEvent("Low Internet Connection");
        FlurryAgent.onEndSession(this);
    }

    private void drawMaps(float Lat, float lng) {

        googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.the_map)).getMap();
        // Clearing first leaves this shop as the only marker; zoom 17 is much closer than the zoom
        // 12 used for lists.
        googleMap.clear();

        LatLng latLng = new LatLng(Lat, lng);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.addMarker(new MarkerOptions().position(latLng).title(nameShop).snippet(addShop)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinbg)));
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        // There is only one marker in this mode, so the listener always opens ShopDetail with
        // shopObj, whichever marker was tapped.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(getApplicationContext(), ShopDetail.class);
                intent.putExtra("data", shopObj);
                startActivity(intent);
            }
        });
    }

    private void addShopMarker(float Lat, float lng, String Title, String Address, int count) {

        // The map is fetched again on every call, so the first call also sets the googleMap field
        // for later clearing.
        googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.the_map)).getMap();

        // Clears only when a search has run and the count is one. onCreate passes the list size
        // and getJsonData passes 10, so a single passed shop after a search is the only case that
        // clears.
        if (ifserached) {
            if (count == 1) {

                googleMap.clear();

            }
        }

        LatLng latLng = new LatLng(Lat, lng);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.addMarker(new MarkerOptions().position(latLng).title(Title).snippet(Address).icon(BitmapDescriptorFactory.fromResource(R.drawable.pinbg)));
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // The camera moves on each call, so after a loop it rests on the last marker drawn, at
        // zoom 12.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        // Each call replaces the map's single listener, so the last one set handles every marker.
        // It matches titles case-insensitively, and with duplicate names the first shop in the
        // list wins.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                int index = -1;
                for (int i = 0; passedShops != null && i < passedShops.size(); i++) {
                    if (marker.getTitle().equalsIgnoreCase(passedShops.get(i).getName())) {
                        index = i;
                        break;
                    }
                }
                // the marker may come from a search result that is not in the list, or no list
                // was passed
                if (index == -1) {
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), ShopDetail.class);
                intent.putExtra("data", passedShops.get(index));
                startActivity(intent);
            }
        });
    }

    // The nearby-shop request runs only after the HitToGoogleServer check succeeds, and only
    // with a device position: without one the passed shops stay on the map.
    private void showAllMaps() throws NoSuchAlgorithmException {
        if (myLat != null) {
            new HitToGoogleServer().execute("getMapData");
        }
    }

    private void getMapData() throws NoSuchAlgorithmException {
        try {
            if (Network.haveNetworkConnection(context)) {
                Constants.response = null;

                // The %2C sequences are encoded commas; for example, a position of 10.0, 20.0
                // gives "GeoSearch=10.0%2C20.0%2C4.827".
                Constants.payLoad = "GeoSearch=" + myLat + "%2C" + myLng + "%2C" + shopRaduisu + "&PublicKey=" + Constants.PublicKey + "|"
                        + Constants.PublicKey + "|" + Constants.PrivateKey + "|";
                Constants.url = new StringBuilder();
                Constants.url.append(Constants.WEB_URL_PREFIX).append("/Store/?GeoSearch=" + myLat + "%2C" + myLng + "%2C" + shopRaduisu + "&PublicKey="
                        + Constants.PublicKey);
                // Same request shape as serchLocation: the URL carries only the public key, and
                // the payload is hashed into a hex digest before the worker sends it.
                Sha512StringConversion(Constants.payLoad);
                Thread th = new Thread() {

                    public void run() {
                        showLoading();
                        try {
                            Constants.response = Network.getInstance().doHttpGetWithPayLoad(Constants.url.toString(), Constants.payLoad);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hideLoading();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // As with the place search, only status 200 reaches
                                    // getJsonData, and a null response falls to the timeout
                                    // dialog.
                                    if (Integer.parseInt(Constants.response[0]) == 200) {
                                        getJsonData(Constants.response[1]);
                                    }
                                } catch (NullPointerException NPE) {
                                    Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context, true);
                                    lowInternetConnection();
                                }

                            }
                        });

                    }
                };
                th.start();
            } else {
                dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
                NoInternetConnection();
            }
        } catch (NullPointerException NPE) {
            NPE.printStackTrace();
            dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
            NoInternetConnection();
        }
    }

    @SuppressLint("NewApi")
    private void dialogBoxInUIthread(String title, String msg, Context context, boolean completed) {
        AlertDialog.Builder alertbox;
        try {
            // The constructor that takes a theme exists only from API 11; on older platforms it
            // raises NoSuchMethodError, and the plain builder is used instead.
            alertbox = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);
        } catch (java.lang.NoSuchMethodError e) {
            Log.e("TAG", "Older SDK, using old Builder");
            alertbox = new AlertDialog.Builder(context);
        }

        alertbox.setTitle(title);
        alertbox.setMessage(msg);
        // The empty listener only lets the neutral button dismiss the dialog.
        alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        alertbox.show();
    }

    private void Sha512StringConversion(String sha512Str) throws NoSuchAlgorithmException {
        // convert to sha 512 string

        MessageDigest md = MessageDigest.getInstance("SHA-512");
        md.update(sha512Str.getBytes());
        byte[] byteData = md.digest();
        // convert the byte to hex format

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            // Adding 0x100 keeps a leading zero. For example, byte 5 gives "105" and then "05",
            // and byte -1 gives 0xff + 0x100 = "1ff" and then "ff", so each byte yields two hex
            // digits.
            sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
        }
        // The digest is stored in the shared field rather than returned, so it overwrites the
        // plain payload that callers built just before.
        Constants.payLoad = sb.toString();
    }

    private void hideLoading() {
        // Worker threads call this. runOnUiThread queues work in order, so a hide posted after a
        // show from the same thread always runs after that show.
        runOnUiThread(new Runnable() {
            public void run() {
                if (pDialogTh != null && pDialogTh.isShowing()) {
                    pDialogTh.cancel();
                }
            }
        });
    }

    private void showLoading() {
        // Called from onPreExecute on the UI thread, where the runnable runs at once, and from
        // worker threads, where it is queued.
        runOnUiThread(new Runnable() {
            public void run() {
                pDialogTh = new ProgressDialog(context);
                pDialogTh = ProgressDialog.show(context, "", "Loading...", true, true);
                // This overrides the cancelable flag passed to show, so the back key cannot
                // dismiss the dialog while a request runs.
                pDialogTh.setCancelable(false);
                if (!pDialogTh.isShowing()) {
                    pDialogTh.show();
                }
            }
        });
    }

    private void getJsonData(String Json) {
        try {
            JSONObject jsonObject = new JSONObject(Json);
            // optJSONObject returns null when "items" is missing or is not an object. If "items"
            // is an object, nothing is drawn and no message is shown; if it is missing,
            // getJSONArray throws into the catch below.
            JSONObject itemsObject = jsonObject.optJSONObject("items");
            if (itemsObject == null) {
                JSONArray items = jsonObject.getJSONArray("items");
                if (items.length() == 0) {
                    dialogBoxInUIthread("Ralvilix", "No shop found in your area", context, false);
                } else {

                    // Clears earlier markers, if any were drawn, once before drawing the new set.
                    // getCount is 10, so addShopMarker never clears again inside this loop.
                    if (googleMap != null) {
                        googleMap.clear();
                    }

                    // At most ten stores are read. With fewer entries, getJSONObject throws
                    // JSONException at the first missing index, and the catch absorbs it after the
                    // earlier markers are drawn.
                    int noOfshops = 10;
                    for (int i = 0; i < noOfshops; i++) {
                        getCount = noOfshops;
                        shopObj = new RalvilixShopRec();
                        JSONObject store = items.getJSONObject(i);
                        // Each getString throws JSONException when its key is missing, which ends
                        // the loop at that store.
                        lat_1 = store.getString("Latitude");
                        lng_1 = store.getString("Longitude");
                        lat = Float.parseFloat(lat_1);
                        lng = Float.parseFloat(lng_1);

                        shpname = store.getString("Name");
                        dummyShopName = "(Ralvilix Shop)";
                        Shopadd = store.getString("Street");
                        town = store.getString("Town");
                        postcode = store.getString("Postcode");
                        telelphone = store.getString("Telephone");
                        distance = store.getString("DistanceFrom");

                        dist = Double.parseDouble(distance);
                        // Rounds to two decimals; for example, 1.23456 becomes Math.round(123.456)
                        // = 123, giving 1.23.
                        dist = Math.round(dist * 100.0) / 100.0;
                        distance = Double.toString(dist);

                        // Html.fromHtml decodes markup and entities in the server text, for
                        // example "&amp;" becomes "&".
                        shpname = Html.fromHtml(shpname).toString();
                        Shopadd = Html.fromHtml(Shopadd).toString();
                        town = Html.fromHtml(town).toString();
                        postcode = Html.fromHtml(postcode).toString();

                        // A count of 10 never equals one, so addShopMarker adds markers here
                        // without clearing the map.
                        addShopMarker(lat, lng, shpname, Shopadd, getCount);
                    }
                }
            }
        } catch (

                JSONException JE)

        {
            JE.printStackTrace();
        }

    }

    private void setUpTabBar() {
        homeTab = (ImageView) findViewById(R.id.home_Tab);
        // The shop tab gets the selected drawable and the other four get the unselected ones,
        // marking this screen as the current tab.
        homeTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.homeunselected_tab));

        rewardTab = (ImageView) findViewById(R.id.reward_Tab);
        rewardTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rewardunselected_tab));

        menuTab = (ImageView) findViewById(R.id.menu_Tab);
        menuTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.menuunselected_tab));

        shopTab = (ImageView) findViewById(R.id.shop_Tab);
        shopTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.shopselected_tab));
        accountTab = (ImageView) findViewById(R.id.account_Tab);
        accountTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.accountunselected_tab));
        Tab1 = (TextView) findViewById(R.id.home_tab_Tv);
        Tab2 = (TextView) findViewById(R.id.reward_tab_Tv);
        Tab3 = (TextView) findViewById(R.id.menu_tab_Tv);
        Tab4 = (TextView) findViewById(R.id.shops_tab_Tv);
        Tab5 = (TextView) findViewById(R.id.accout_tab_Tv);
        loadTabFonts();
        setTabTextColor();
        // Each handler starts its target screen and finishes this activity, so back does not
        // return to the map.
        gotoHome();
        gotoMenu();
        gotoReward();
        gotoAccont();
        // getScreenDimenssion sets Constants.width, and the tab labels are hidden only when that
        // width is exactly 1080.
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
        roboto_bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        roboto_regular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        Tab1.setTypeface(roboto_bold);
        Tab2.setTypeface(roboto_bold);
        Tab3.setTypeface(roboto_bold);
        Tab4.setTypeface(roboto_bold);
        Tab5.setTypeface(roboto_bold);
    }

    private void setTabTextColor() {
        Tab1.setTextColor(getResources().getColor(R.color.text_gray));
        Tab2.setTextColor(getResources().getColor(R.color.text_gray));
        Tab3.setTextColor(getResources().getColor(R.color.text_gray));
        // The shops label alone is white, matching the selected shop tab icon.
        Tab4.setTextColor(getResources().getColor(R.color.white));
        Tab5.setTextColor(getResources().getColor(R.color.text_gray));
    }

    private void gotoHome() {
        homeTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Home is started without FLAG_ACTIVITY_CLEAR_TOP, unlike the menu, account and
                // reward tabs.
                Intent intent = new Intent(getApplication(), HomeController.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void gotoMenu() {
        menuTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Ralvilix_Menu_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void gotoAccont() {
        accountTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeScreenAccounts.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void gotoReward() {
        rewardTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SignIn_Rewards.class);
                intent.putExtra("isFromReg_1", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });
    }

    private void getDirection() {
        getDirection.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The route goes from the device position (left to the maps app when there is
                // none) to the shop coordinates parsed in onCreate, written as their float text.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + (myLat == null ? "" : "saddr=" + myLat
                        + "," + myLng + "&") + "daddr=" + lat + "," + lng));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
    }

    // Checks that Constants.googleUrl answers before a shop request is made. The single string
    // argument names the request to start afterwards, "searchLocation" or "getMapData", and
    // doInBackground passes it unchanged to onPostExecute.
    private class HitToGoogleServer extends AsyncTask<String, Void, String> {


        /**
         * Set to false in onPreExecute when there is no connection; doInBackground and
         * onPostExecute then do nothing.
         */
        private boolean running = true;

        @Override
        protected String doInBackground(String... params) {
            if (running) {
                try {
                    Constants.response = Network.getInstance().doHttpGetWithCodeGoogle(Constants.googleUrl.toString());
                    Log.d(Constants.Tag + "response", Constants.response.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                    // Kept for the timeout report, which is sent when this failure leaves
                    // Constants.response null.
                    errorMessage = e.toString();
                    Log.d(Constants.Tag + "error message", errorMessage);

                }
            }
            return params[0];

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (running) {
                // Closes the dialog opened in onPreExecute; the shop request then shows its own
                // dialog from its worker thread.
                hideLoading();

                try {
                    // On 200, the named request starts. On 0, the connection-timeout dialog is
                    // shown. Other codes do nothing, and a null response falls to the timeout
                    // dialog and the error report.
                    if (Integer.parseInt(Constants.response[0]) == 200) {
                        // Measured from the time stamp taken in onPreExecute.
                        responseTime = Constants.getResponseTime(currentDateForServerResponse);

                        try {
                            if (result.equals("searchLocation")) {

                                serchLocation();
                                Log.d(Constants.Tag, "searchlocation()");
                            } else if (result.equals("getMapData")) {
                                getMapData();
                                Log.d(Constants.Tag, "getMapData()");
                            }
                        } catch (NoSuchAlgorithmException e) {
                        }

                        Log.d(Constants.Tag + "Tag_success", responseTime.toString());

                    } else if (Integer.parseInt(Constants.response[0]) == 0) {
                        Constants.dialogBoxInUIthreadConnectionTimeOut(Constants.error, Constants.socketConnectionTimeOutMessage, context, true);
                    }

                } catch (NullPointerException NPE) {
                    Constants.dialogBoxInUIthread_timeOut(Constants.error, Constants.timeoutError, context, true);
                    responseTime = Constants.getResponseTime(currentDateForServerResponse);
                    Log.d(Constants.Tag + "Tag_failure", responseTime);
                    new postDataForErrormessage().execute("");

                }
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading();
            if (Network.haveNetworkConnection(context)) {
                networkClassName = Network.getNetworkClass(context);
                // A network class reported as "Unknown" is logged as "Wifi" in the error report.
                if (networkClassName.equals("Unknown")) {
                    networkClassName = "Wifi";
                }

                currentDateForServerResponse = getCurrentTime();

                // Cleared so that a failed check leaves null, which onPostExecute treats as a
                // timeout.
                Constants.response = null;
            } else {
                running = false;
                dialogBoxInUIthread(Constants.error, Constants.noInternetMessage, context, false);
                NoInternetConnection();
                hideLoading();
            }

        }
    }

    // Posts a timeout report built from responseTime, networkClassName and errorMessage as this
    // activity last set them. It overwrites the shared Constants.response.
    private class postDataForErrormessage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String jsonData = createJsonObjectForRequestTimeOut();

            try {
                // Sends the report to Constants.webUrlToPostError with an empty third argument.
                Constants.response = Network.getInstance().dohttpPostTOPushData(Constants.webUrlToPostError, jsonData, "");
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
                if (Integer.parseInt(Constants.response[0]) == 200) {
                }
            } catch (NullPointerException e) {

            }
        }

        @Override
        protected void onPreExecute() {
            // The shared response is cleared only when a connection exists.
            if (Network.haveNetworkConnection(context)) {
                Constants.response = null;
            }
        }
    }

    private String createJsonObjectForRequestTimeOut() {
        JSONObject jsonObject = new JSONObject();
        String currentTimeforApi = getCurrentTime();

        try {
            // The user id and user name are always sent as empty strings.
            jsonObject.put("UserId", "");
            // JSONObject.put with a null value removes the key, so "responseTime",
            // "connectivityType" or "error" is left out when its field is still null.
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
        // The pattern gives day, month and year followed by a 24-hour time, in the default locale
        // and time zone; a new formatter is made on each call, including calls from the background
        // task.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        String currentSystemDateTime = dateFormat.format(c.getTime());
        return currentSystemDateTime;
    }
}
