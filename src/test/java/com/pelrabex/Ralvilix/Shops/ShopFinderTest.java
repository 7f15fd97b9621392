/*
 * Robolectric tests walk the shop list screen through its location prompt, a near-me load and a
 * text search, and check the rows, the detail screen a row opens and the map that detail opens.
 * Two pieces of state link the runs: the static list ShopHomeScreen.ShowAdpterData, cleared before
 * each test, and the "checkiftrue" flag in the "ralvilix" preferences, which answering the prompt
 * sets and which skips the prompt on launch when already true. The private helpers type a query
 * and fire the search action, wait for the list, and read one text view from every row.
 */
package com.pelrabex.Ralvilix.Shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

/** J21 shops near me, J22 shop search in the list, J23 shop detail. */
public class ShopFinderTest extends AppTest {

	@Before
	public void freshProcess() {
		// The field is static, so without this a list loaded by an earlier test in the same JVM
		// would still be there for the next one to read.
		ShopHomeScreen.ShowAdpterData = null;
	}

	// J21
	@Test
	public void nearMeListsTheNearestTenNearestFirst() {
		// Twelve shops fit the radius but the assertions below expect ten rows, so the list holds
		// only the ten nearest, nearest first.
		fixAt(53.8000, -1.5460); // at the Headrow shop: twelve shops lie within the 3-mile radius
		ShopHomeScreen shops = launch(ShopHomeScreen.class);
		assertEquals("Ralvilix would like to use your current location.", dialogMessage());
		// The positive button is "Don`t allow" in the search tests, so this negative one grants
		// location; the "checkiftrue" check at the end confirms the answer was recorded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "OK"
		ListView list = shown(shops);
		assertEquals(Arrays.asList("Ralvilix Headrow", "Ralvilix Briggate", "Ralvilix Kirkgate Market", "Ralvilix Leeds Station",
				"Ralvilix Holbeck", "Ralvilix Hyde Park", "Ralvilix Burley", "Ralvilix Harehills", "Ralvilix Hunslet",
				"Ralvilix Headingley"), column(list, R.id.shop_name));
		assertEquals(Arrays.asList("0.0", "0.2", "0.3", "0.32", "0.95", "1.04", "1.45", "1.48", "1.63", "1.82"), column(list, R.id.distance_1));
		// This is the flag the next test presets to launch without the prompt.
		assertTrue(app.getSharedPreferences("ralvilix", 0).getBoolean("checkiftrue", false));
	}

	// J21, nothing near and the prompt already answered
	@Test
	public void nearMeWithNoShopAroundSaysSoWithoutAskingAgain() {
		app.getSharedPreferences("ralvilix", 0).edit().putBoolean("checkiftrue", true).commit(); // allowed on an earlier visit
		fixAt(51.5007, -0.1246); // London
		// With the flag already true no prompt shows, so the only dialog left to read is the
		// no-shop message.
		launch(ShopHomeScreen.class);
		assertEquals("No shop found in your area", dialogMessage());
	}

	// J22, and the numeric order of distances
	@Test
	public void searchListsTheMatchesNearestFirstByNumberNotByText() {
		ShopHomeScreen shops = launch(ShopHomeScreen.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Don`t allow"
		// A text search measures every distance from the first matching shop, which is why
		// Cambridge Street reads "0.0" below.
		search(shops, "HG");
		ListView list = shown(shops);
		assertEquals(Arrays.asList("Ralvilix Cambridge Street", "Ralvilix Knaresborough", "Ralvilix Ripon"), column(list, R.id.shop_name));
		assertEquals(Arrays.asList("0.0", "3.24", "10.12"), column(list, R.id.distance_1)); // as text, "10.12" < "3.24"
	}

	// J22, empty text
	@Test
	public void searchWithEmptyTextAsksForAQuery() {
		ShopHomeScreen shops = launch(ShopHomeScreen.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An empty query gets a dialog instead of a list.
		search(shops, "");
		assertEquals("Please enter your search query.", dialogMessage());
	}

	// J23, and its map button (J24)
	@Test
	public void shopDetailShowsTheShopTappedAndItsMap() {
		ShopHomeScreen shops = launch(ShopHomeScreen.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		search(shops, "HG");
		ListView list = shown(shops);
		// Row 1 is Knaresborough in the order the search test asserts; the "3.24" on that row
		// shows up again on the detail.
		row(list, 1).findViewById(R.id.viewInfo).performClick();
		ShopDetail detail = follow(shops, ShopDetail.class);
		assertEquals(Arrays.asList("Ralvilix Knaresborough", "(Ralvilix Shop)", "18 High Street", "Knaresborough", "HG5 0EQ",
				"01632 960017", "3.24"), Arrays.asList(text(detail, R.id.shop_Dname), text(detail, R.id.shop_DType),
				text(detail, R.id.shop_DAddress_1), text(detail, R.id.shop_DAddress_2), text(detail, R.id.shop_DAddress_3),
				text(detail, R.id.mobNumber), text(detail, R.id.distance_1)));
		// The detail's map button opens a map whose one marker carries the shop's name as title
		// and its street as snippet.
		detail.findViewById(R.id.shop_detail_mapView).performClick();
		GreegsShopsMap map = follow(detail, GreegsShopsMap.class);
		Marker marker = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.the_map)).getMap().getMarkers().get(0);
		assertEquals(Arrays.asList("Ralvilix Knaresborough", "18 High Street"), Arrays.asList(marker.getTitle(), marker.getSnippet()));
	}

	// J23 from the other shop row adapter
	@Test
	public void shopRowOfTheOtherAdapterOpensTheDetailOfItsShop() {
		ShopHomeScreen shops = launch(ShopHomeScreen.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		search(shops, "HG");
		ListView list = shown(shops);
		// A second adapter built over the same static list: position 2 is Ripon, the third match,
		// so its info button must open Ripon's detail although this adapter is not the one set on
		// the list view.
		new RalvilixShopCustomAdapter(shops, R.layout.shop_rec_list, ShopHomeScreen.ShowAdpterData).getView(2, null, list)
				.findViewById(R.id.viewInfo).performClick();
		assertEquals("Ralvilix Ripon", text(follow(shops, ShopDetail.class), R.id.shop_Dname));
	}

	private void search(ShopHomeScreen shops, String text) {
		EditText box = shops.findViewById(R.id.searchBg);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private ListView shown(ShopHomeScreen shops) {
		ListView list = shops.findViewById(R.id.shop_recListView);
		// The list is filled after the screen starts, so the test waits for an adapter and for the
		// list to be visible before reading rows.
		waitUntil("the shops", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		return list;
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a fresh row with no recycled view, so any position can be read
		// whether or not the list laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> column(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		// One entry per adapter item, in adapter order, so the result compares directly against
		// the expected order.
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		}
		return texts;
	}
}
