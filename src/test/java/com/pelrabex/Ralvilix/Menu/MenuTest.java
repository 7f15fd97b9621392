/*
 * Drives the menu screens through AppTest's helpers. launch opens a screen, loaded waits for its
 * list to fill, titles reads the Title text of every row, and tap clicks a row, after which follow
 * returns the screen that the tap started. The tests walk from categories to subcategories or
 * straight to products. They also check that a second visit shows the list kept from the first,
 * and that an answer the screen could not read leaves nothing kept, so the next launch asks again.
 */
package com.pelrabex.Ralvilix.Menu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J20: the menu's categories from the backend, their subcategories and their products; later visits use the cached list. */
public class MenuTest extends AppTest {

	// J20
	@Test
	public void categoryWithSubcategoriesListsThemAndASubcategoryItsProducts() {
		Ralvilix_Menu_Activity menu = launch(Ralvilix_Menu_Activity.class);
		assertEquals(Arrays.asList("Bakery", "Hot drinks", "Sandwiches", "Cold drinks"), titles(loaded(menu)));
		tap(loaded(menu), 0);
		MenuCatagory bakery = follow(menu, MenuCatagory.class);
		assertEquals(Arrays.asList("Bread", "Pastries"), titles(loaded(bakery)));
		tap(loaded(bakery), 1);
		ProductDetail pastries = follow(bakery, ProductDetail.class);
		assertEquals("Pastries", text(pastries, R.id.header_text));
		assertEquals(Arrays.asList("Almond croissant", "Pain au chocolat", "Cinnamon swirl"), titles(loaded(pastries)));
	}

	// J20, a category with no subcategories
	@Test
	public void categoryWithoutSubcategoriesOpensItsProducts() {
		Ralvilix_Menu_Activity menu = launch(Ralvilix_Menu_Activity.class);
		tap(loaded(menu), 2);
		ProductDetail sandwiches = follow(menu, ProductDetail.class);
		assertEquals("Sandwiches", text(sandwiches, R.id.header_text));
		assertEquals(Arrays.asList("Cheese and pickle", "Chicken salad", "Egg mayonnaise"), titles(loaded(sandwiches)));
	}

	// J20, the second visit
	@Test
	public void menuTabShowsTheCachedCategoriesWithoutAskingAgain() throws Exception {
		Ralvilix_Menu_Activity menu = launch(Ralvilix_Menu_Activity.class);
		tap(loaded(menu), 0);
		MenuCatagory bakery = follow(menu, MenuCatagory.class);
		// Changing the backend only after the first visit is what lets the count of four below
		// show that the second visit did not ask again.
		backend.data().getJSONArray("Categories").remove(7); // "Cold drinks" is gone at the backend
		bakery.findViewById(R.id.menu_Tab).performClick();
		Ralvilix_Menu_Activity again = follow(bakery, Ralvilix_Menu_Activity.class);
		ListView list = again.findViewById(R.id.listView1);
		assertEquals(4, list.getAdapter().getCount()); // shown at once, from the first visit
	}

	// J20, an answer missing a field
	@Test
	public void menuTheAppCouldNotReadIsAskedForAgainOnTheNextVisit() {
		Ralvilix_Menu_Activity.myObject = null; // nothing cached in this process
		// A 200 answer holding one category, so a later list of four titles can only come from a
		// new request made after the reset.
		backend.answer("/ProductCategory", 200, "{\"items\":[{\"ID\":\"1\",\"RootCategoryID\":\"1\",\"ParentID\":\"\",\"Title\":\"Bakery\"}]}");
		launch(Ralvilix_Menu_Activity.class);
		// the probe's loader, then the request's
		waitUntil("the answer", () -> ShadowDialog.getShownDialogs().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		// Restores the full category data that the second launch is expected to fetch.
		backend.reset();
		Ralvilix_Menu_Activity again = launch(Ralvilix_Menu_Activity.class);
		assertEquals(Arrays.asList("Bakery", "Hot drinks", "Sandwiches", "Cold drinks"), titles(loaded(again)));
	}

	/**
	 * Waits until the list has an adapter with at least one row, so titles and tap never work on
	 * an empty list.
	 */
	private ListView loaded(Activity screen) {
		ListView list = screen.findViewById(R.id.listView1);
		waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static List<String> titles(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with getView and no recycled view, so this reads what the
			// adapter supplies for that position.
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.Title)).getText().toString());
		}
		return titles;
	}

	private static void tap(ListView list, int position) {
		// The same value is passed as both position and row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
