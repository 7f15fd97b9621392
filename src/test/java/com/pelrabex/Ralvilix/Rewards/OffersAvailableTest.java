package com.pelrabex.Ralvilix.Rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrabex.Accounts.TermsAndConditions;
import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.R;

import org.json.JSONArray;
import org.junit.Test;

import java.time.Duration;

/** J18 offers list and, from it, J15's "generate code". */
public class OffersAvailableTest extends AppTest {

	/** J18: from the rewards home, the balance and one row per offer; a link in an offer opens the terms page with it. */
	@Test
	public void offersAreListedAndTheirLinksOpenTerms() throws Exception {
		signInDemo();
		RewardHomeScreen home = launch(RewardHomeScreen.class, new Intent().putExtra("from", ""));
		waitUntil("the spend code", () -> !app.getSharedPreferences("ralvilix", 0).getString("QRCODE", "").isEmpty());
		home.findViewById(R.id.offeravailable).performClick();
		OffersAvailable offers = follow(home, OffersAvailable.class);
		assertEquals("Your balance: \u00a312.50", text(offers, R.id.balanceTV));
		ListView list = offers.findViewById(R.id.listView1);
		waitUntil("the offers", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Breakfast deal", ((TextView) row.findViewById(R.id.heading)).getText().toString());
		assertEquals("Expires : 30/06/2030", ((TextView) row.findViewById(R.id.expires)).getText().toString());
		assertEquals(backend.base + "/images/offer-502.png", row.findViewById(R.id.thumbnail).getTag(com.androidquery.util.Constants.TAG_URL));
		WebView content = row.findViewById(R.id.description_offer);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.endsWith(
				backend.data().getJSONArray("Offers").getJSONObject(1).getString("Content")));

		String link = backend.base + "/pages/offer-502";
		assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, link));
		Intent terms = nextStarted(offers);
		assertEquals(TermsAndConditions.class.getName(), terms.getComponent().getClassName());
		assertTrue(terms.getBooleanExtra("offers", false));
		assertEquals(link, terms.getStringExtra("breakfastLink"));
	}

	/** J18: opened with no balance kept, the screen fetches the member's balance. */
	@Test
	public void balanceIsFetchedWhenNoneIsKept() throws Exception {
		signInDemo();
		OffersAvailable offers = launch(OffersAvailable.class);
		waitUntil("the balance", () -> text(offers, R.id.balanceTV).equals("Your balance: \u00a312.50"));
		assertEquals("12.50", app.getSharedPreferences("ralvilix", 0).getString("RewardsBalance", ""));
	}

	/** J18: with no offers the screen says so. */
	@Test
	public void noOffers() throws Exception {
		backend.data().put("Offers", new JSONArray());
		signInDemo();
		OffersAvailable offers = launch(OffersAvailable.class);
		waitUntil("the text", () -> offers.findViewById(R.id.offeRText).getVisibility() == View.VISIBLE);
		assertEquals("You have no rewards available.\n\nWe regularly add more, so don't forget to check back later!",
				text(offers, R.id.offeRText));
	}

	/** J15: "generate code" on the offers screen (reached from the account hub) opens the rewards home with a new code shown. */
	@Test
	public void generateCodeOpensTheHomeWithACode() throws Exception {
		signInDemo();
		OffersAvailable offers = launch(OffersAvailable.class);
		waitUntil("the offers", () -> ((ListView) offers.findViewById(R.id.listView1)).getAdapter() != null);
		offers.findViewById(R.id.genereteCode).performClick();
		RewardHomeScreen home = follow(offers, RewardHomeScreen.class);
		waitUntil("a code", () -> !text(home, R.id.scanCode).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String code = backend.member("demo@ralvilix.example").getString("SpendCode");
		assertEquals(View.VISIBLE, home.findViewById(R.id.scanCode).getVisibility());
		assertEquals(code, text(home, R.id.scanCode));
		assertEquals(code, RewardHomeScreenTest.decode((ImageView) home.findViewById(R.id.barCode)));
		home.findViewById(R.id.offeravailable).performClick(); // the screen was set up whole
		OffersAvailable again = follow(home, OffersAvailable.class);
		waitUntil("the offers", () -> ((ListView) again.findViewById(R.id.listView1)).getAdapter() != null);
	}

	/** Rule: a refused token (401) signs the member out and goes to the start. */
	@Test
	public void refusedTokenSignsOut() throws Exception {
		signInDemo();
		backend.expireToken(null);
		OffersAvailable offers = launch(OffersAvailable.class);
		assertEquals(HomeController.class.getName(), nextStarted(offers).getComponent().getClassName());
		assertEquals("", app.getSharedPreferences("ralvilix", 0).getString("TokenValue", "x"));
	}
}
