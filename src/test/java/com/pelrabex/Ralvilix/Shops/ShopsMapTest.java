/*
 * Robolectric tests of the shop map screen opened from the list: one shop with its route, all
 * shops around the device, the info window leading to the detail, and search on the map. Each test
 * starts with location allowed and the device at the Headrow; some move the device or clear its
 * position, then read the markers of the map in the_map fragment. The helpers press "Show all on
 * map" by its text, wait for the list, and collect marker titles in marker order.
 */
package com.pelrabex.Ralvilix.Shops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J24 shops on the map (one shop with directions, all shops, info window to the detail) and J22 search on the map. */
public class ShopsMapTest extends AppTest {

	@Before
	public void locationAllowedAtTheHeadrow() {
		// Clears the static list and presets the prompt as answered, so the list loads near the
		// device without a dialog.
		ShopHomeScreen.ShowAdpterData = null;
		app.getSharedPreferences("ralvilix", 0).edit().putBoolean("checkiftrue", true).commit();
		fixAt(53.8000, -1.5460);
	}

	// J24, one shop from a list row
	@Test
	public void oneShopShowsItsMarkerGivesDirectionsAndOpensItsDetail() {
		ShopHomeScreen shops = launch(ShopHomeScreen.class);
		ListView list = shown(shops);
		// Row 1 is Briggate, second nearest to the Headrow; its map button opens a map with that
		// shop alone.
		list.getAdapter().getView(1, null, list).findViewById(R.id.mapView).performClick();
		GreegsShopsMap map = follow(shops, GreegsShopsMap.class);
		Marker briggate = map(map).getMarkers().get(0);
		assertEquals(1, map(map).getMarkers().size());
		assertEquals(Arrays.asList("Ralvilix Briggate", "60 Briggate"), Arrays.asList(briggate.getTitle(), briggate.getSnippet()));

		map.findViewById(R.id.getDirection).performClick();
		Intent directions = nextStarted(map);
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// saddr is the device position from setUp, 53.8000,-1.5460, printed as the doubles 53.8
		// and -1.546; daddr is Briggate's position.
		assertEquals("http://maps.google.com/maps?saddr=53.8,-1.546&daddr=53.7983,-1.5421", directions.getDataString());

		map(map).clickInfoWindow(briggate);
		assertEquals("Ralvilix Briggate", text(follow(map, ShopDetail.class), R.id.shop_Dname));
	}

	// J24, all shops
	@Test
	public void allShopsShowAMarkerPerShopNearTheDeviceAndOpenTheTappedOnesDetail() {
		GreegsShopsMap map = allShopsMap();
		// Leeds Station comes first because the device now sits beside it; the ten differ from the
		// Headrow list, with Armley in and Headingley out.
		assertEquals(Arrays.asList("Ralvilix Leeds Station", "Ralvilix Briggate", "Ralvilix Headrow", "Ralvilix Kirkgate Market",
				"Ralvilix Holbeck", "Ralvilix Hyde Park", "Ralvilix Hunslet", "Ralvilix Burley", "Ralvilix Harehills",
				"Ralvilix Armley"), titles(map));
		map(map).clickInfoWindow(map(map).getMarkers().get(6));
		ShopDetail hunslet = follow(map, ShopDetail.class);
		// The detail shows 1.63, Hunslet's distance from the Headrow in the near-me list, not from
		// the station the map was centred on.
		assertEquals(Arrays.asList("Ralvilix Hunslet", "1.63"), Arrays.asList(text(hunslet, R.id.shop_Dname), text(hunslet, R.id.distance_1)));
	}

	// J22 on the all-shops map
	@Test
	public void searchOnTheMapShowsTheMatchesAndAsksForAQueryWhenEmpty() {
		GreegsShopsMap map = allShopsMap();
		search(map, "");
		assertEquals("Please enter your search query.", dialogMessage());
		search(map, "HG");
		// The matches arrive later, so it waits for exactly three markers before reading titles.
		waitUntil("the matches", () -> map(map).getMarkers().size() == 3);
		assertEquals(Arrays.asList("Ralvilix Cambridge Street", "Ralvilix Knaresborough", "Ralvilix Ripon"), titles(map));
	}

	// J24, "Show all on map" before a list loaded
	@Test
	public void allShopsWithNoListYetShowTheShopsNearTheDevice() {
		// Turns the flag back off so the prompt shows and can be refused, leaving no list loaded
		// before the map opens.
		app.getSharedPreferences("ralvilix", 0).edit().putBoolean("checkiftrue", false).commit();
		ShopHomeScreen shops = launch(ShopHomeScreen.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Don`t allow"
		GreegsShopsMap map = showAll(shops);
		// The map looks up the shops itself from the Headrow position set in setUp, ten of them.
		waitUntil("the shops near the Headrow", () -> map(map).getMarkers().size() == 10);
		map(map).clickInfoWindow(map(map).getMarkers().get(0)); // a shop in no list handed to the map
	}

	// J24 and J22 with no device position
	@Test
	public void withoutALocationTheMapsKeepTheListedShopsAndLeaveTheRouteStartToTheMapsApp() {
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Every provider reports no last known position, so neither the list nor the maps have
		// one.
		for (String provider : location.getAllProviders()) {
			shadowOf(location).setLastKnownLocation(provider, null); // no fix yet
		}
		ShopHomeScreen shops = launch(ShopHomeScreen.class);
		// No prompt shows, since setUp marked it answered, so the search runs straight away.
		search(shops, "HG");
		ListView list = shown(shops);
		GreegsShopsMap all = showAll(shops);
		// With no position the all-shops map keeps the three searched shops rather than looking up
		// shops near the device.
		assertEquals(Arrays.asList("Ralvilix Cambridge Street", "Ralvilix Knaresborough", "Ralvilix Ripon"), titles(all));
		assertEquals("Your location is not available. Do you want to turn on location in Settings?", dialogMessage()); // asks nothing more
		list.getAdapter().getView(1, null, list).findViewById(R.id.mapView).performClick();
		GreegsShopsMap one = follow(shops, GreegsShopsMap.class);
		one.findViewById(R.id.getDirection).performClick();
		// The URL carries only daddr, Knaresborough's position, and no saddr, so the start is left
		// out.
		assertEquals("http://maps.google.com/maps?daddr=54.0087,-1.4674", nextStarted(one).getDataString());
	}

	/** The list near the Headrow, then "Show all on map" after the device moved to the station: the map redraws near it. */
	private GreegsShopsMap allShopsMap() {
		ShopHomeScreen shops = launch(ShopHomeScreen.class);
		shown(shops);
		// Moving the device after the list loaded lets the redraw be told apart: only a map that
		// looked up shops again puts Leeds Station first.
		fixAt(53.7955, -1.5480);
		GreegsShopsMap map = showAll(shops);
		waitUntil("the shops near the station", () -> "Ralvilix Leeds Station".equals(map(map).getMarkers().get(0).getTitle()));
		return map;
	}


	private GreegsShopsMap showAll(ShopHomeScreen shops) {
		ArrayList<View> button = new ArrayList<View>();
		// The button is found by its text anywhere in the window, and the first match is clicked.
		shops.getWindow().getDecorView().findViewsWithText(button, "Show all on map", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		return follow(shops, GreegsShopsMap.class);
	}

	private ListView shown(ShopHomeScreen shops) {
		ListView list = shops.findViewById(R.id.shop_recListView);
		// Unlike the list test, this waits only for an adapter, not for the list to be visible.
		waitUntil("the shops", () -> list.getAdapter() != null);
		return list;
	}

	private static GoogleMap map(GreegsShopsMap screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.the_map)).getMap();
	}

	private static List<String> titles(GreegsShopsMap screen) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map(screen).getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	/**
	 * Takes any Activity so the same search box id can be driven on the list screen and on the map
	 * screen.
	 */
	private static void search(Activity screen, String text) {
		EditText box = screen.findViewById(R.id.searchBg);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}
}
