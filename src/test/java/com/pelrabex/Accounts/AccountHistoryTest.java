package com.pelrabex.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** J31 transaction history: a month's days as groups with money in and out, the items of an opened day. */
public class AccountHistoryTest extends AppTest {

	/** J31: the current month opens first; today's group shows what came in and went out, and its items. */
	@Test
	public void currentMonthShowsTodaysSpendAndItems() throws Exception {
		signInDemo();
		AccountHistory history = launch(AccountHistory.class);
		assertEquals(new SimpleDateFormat("MMM, yyyy").format(new Date()), text(history, R.id.history_month));
		ExpandableListView list = history.findViewById(R.id.history_list);
		waitUntil("the history", () -> list.getExpandableListAdapter() != null);

		View today = group(list, 0);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(today, R.id.list_date_Tv));
		assertEquals("\u00a30.00", text(today, R.id.list_costIn_Tv));
		assertEquals("\u00a34.40", text(today, R.id.list_costOut_Tv)); // latte and almond croissant
		ExpandableListAdapter days = list.getExpandableListAdapter();
		assertEquals(2, days.getChildrenCount(0));
		View latte = days.getChildView(0, 0, false, null, list);
		assertEquals("Latte", text(latte, R.id.expendableChild));
		assertEquals("\u00a32.45", text(latte, R.id.expendableChild_price));
	}

	/** J31: another month from the picker; one day open at a time. */
	@Test
	public void pickedMonthListsItsDaysOneOpenAtATime() throws Exception {
		signInDemo();
		JSONArray days = backend.member("demo@ralvilix.example").getJSONArray("History");
		days.put(new JSONObject("{\"Date\":\"2024-01-10\",\"TopUp\":0,\"Items\":[{\"Name\":\"Green tea\",\"Price\":160},"
				+ "{\"Name\":\"Seeded loaf\",\"Price\":175}]}"));
		days.put(new JSONObject("{\"Date\":\"2024-01-20\",\"TopUp\":500,\"Items\":[{\"Name\":\"Latte\",\"Price\":245}]}"));
		AccountHistory history = launch(AccountHistory.class);
		ExpandableListView list = history.findViewById(R.id.history_list);
		waitUntil("the history", () -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter thisMonth = list.getExpandableListAdapter();

		history.findViewById(R.id.history_month).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		picker.getDatePicker().updateDate(2024, 0, 1);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Jan, 2024", text(history, R.id.history_month));
		waitUntil("January's history", () -> list.getExpandableListAdapter() != thisMonth);

		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		View newest = group(list, 0);
		assertEquals("20/01/2024", text(newest, R.id.list_date_Tv));
		assertEquals("\u00a35.00", text(newest, R.id.list_costIn_Tv));
		assertEquals("\u00a32.45", text(newest, R.id.list_costOut_Tv));
		assertEquals("\u00a33.35", text(group(list, 1), R.id.list_costOut_Tv));

		tap(list, 0);
		assertTrue(list.isGroupExpanded(0));
		tap(list, 1);
		assertTrue(list.isGroupExpanded(1));
		assertFalse(list.isGroupExpanded(0));
	}

	/** J31's month picker, built with or without a theme: the title names the month picked; dates out of range go back in. */
	@Test
	public void monthPickerKeepsToItsRange() {
		Calendar now = Calendar.getInstance();
		for (CustomDatePickerDialog dpd : new CustomDatePickerDialog[] {
				new CustomDatePickerDialog(app, android.R.style.Theme_Holo_Light_Dialog, null, 2024, 0, 1),
				new CustomDatePickerDialog(app, null, 2024, 0, 1)}) {
			DatePicker picker = dpd.getPicker().getDatePicker();
			picker.updateDate(2024, 5, 1);
			assertEquals("Jun, 2024", title(dpd));
			picker.updateDate(2012, 5, 1);
			assertEquals("Jan, 2013", title(dpd));
			picker.updateDate(now.get(Calendar.YEAR), 11, 1); // a later month of this year, when there is one
			assertEquals(new SimpleDateFormat("MMM, yyyy").format(now.getTime()), title(dpd));
		}
	}

	private static String title(CustomDatePickerDialog dpd) {
		return String.valueOf(shadowOf(dpd.getPicker()).getTitle());
	}

	private static View group(ExpandableListView list, int i) {
		return list.getExpandableListAdapter().getGroupView(i, false, null, list);
	}

	/** A tap on a day's row, where the list shows it now. */
	private static void tap(ExpandableListView list, int group) {
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
