package com.pelrabex.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Utils.Constants;

import org.json.JSONArray;
import org.junit.Test;

/** J27 saved cards and removing one; J28 add card / top up (ShowCards). */
public class AccountCardTest extends AppTest {

	/** J27: one row per wallet card; "remove" deletes that card at the backend. */
	@Test
	public void walletListsTheCardsAndRemovesOne() throws Exception {
		signInDemo();
		AccountCard cards = launch(AccountCard.class);
		ListView list = cards.findViewById(R.id.listView_AccountCard);
		waitUntil("the wallet", () -> list.getAdapter() != null);
		assertEquals(2 + 1, list.getAdapter().getCount()); // two cards and the add-card footer
		assertEquals(View.GONE, cards.findViewById(R.id.add_card).getVisibility());

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Visa-ending in 4242", ((TextView) row.findViewById(R.id.visaEndingTime)).getText().toString());
		assertEquals("12/2027", ((TextView) row.findViewById(R.id.monthnYear)).getText().toString());
		assertEquals("D Moss", ((TextView) row.findViewById(R.id.owner_name)).getText().toString());

		row.findViewById(R.id.removeCard).performClick();
		JSONArray left = backend.member("demo@ralvilix.example").getJSONArray("Cards");
		waitUntil("the card removed", () -> left.length() == 1);
		assertEquals("8", left.getJSONObject(0).getString("ID"));
		waitUntil("the row gone", () -> list.getAdapter().getCount() == 1 + 1);
	}

	/** J27: a removal that the backend refuses is reported, and the card stays listed. */
	@Test
	public void refusedRemovalIsReported() throws Exception {
		signInDemo();
		backend.answer("/Member/" + backend.member("demo@ralvilix.example").getString("ID") + "/deleteFromWallet", 500, "");
		AccountCard cards = launch(AccountCard.class);
		ListView list = cards.findViewById(R.id.listView_AccountCard);
		waitUntil("the wallet", () -> list.getAdapter() != null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.removeCard).performClick();
		assertEquals("Card is not removed. Please try again.", dialogMessage());
		assertEquals(2 + 1, list.getAdapter().getCount());
	}

	/** J27/J28: an empty wallet shows the add-card controls, which open the card page of the website. */
	@Test
	public void emptyWalletOffersToAddACard() throws Exception {
		String token = signIn("config@ralvilix.example", "Config2014x");
		AccountCard cards = launch(AccountCard.class);
		waitUntil("the add-card controls", () -> cards.findViewById(R.id.add_card).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, cards.findViewById(R.id.cardTopUp).getVisibility());

		cards.findViewById(R.id.add_card).performClick();
		ShowCards page = follow(cards, ShowCards.class);
		assertEquals(page.getString(R.string.card_ralvilix), text(page, R.id.header_text));
		assertEquals(Constants.topUp + token + "?BackURL=/my-account/top-up%23page_account_top_up",
				shadowOf((WebView) page.findViewById(R.id.webView_card_TopUp)).getLastLoadedUrl());
	}

	/** J28: the hub's balance link opens the top-up page under "Top up"; its account tab goes back to the hub. */
	@Test
	public void topUpFromTheHub() throws Exception {
		String token = signInDemo();
		HomeScreenAccounts hub = launch(HomeScreenAccounts.class);
		hub.findViewById(R.id.balance_account).performClick();
		ShowCards page = follow(hub, ShowCards.class);
		assertEquals("Top up", text(page, R.id.header_text));
		assertEquals(Constants.topUp + token + "?BackURL=/my-account/top-up%23page_account_top_up",
				shadowOf((WebView) page.findViewById(R.id.webView_card_TopUp)).getLastLoadedUrl());

		page.findViewById(R.id.account_Tab).performClick();
		follow(page, HomeScreenAccounts.class);
	}

	/** J28: with no session the top-up page is not loaded; the app goes home. */
	@Test
	public void topUpWithoutASessionGoesHome() {
		ShowCards page = launch(ShowCards.class, new Intent().putExtra("RewardsTopUp", true));
		follow(page, HomeController.class);
		assertNull(shadowOf((WebView) page.findViewById(R.id.webView_card_TopUp)).getLastLoadedUrl());
	}

	/** J27: a refused (expired) token signs the member out: session wiped, home. */
	@Test
	public void expiredSessionSignsOut() throws Exception {
		backend.expireToken(signInDemo());
		AccountCard cards = launch(AccountCard.class);
		follow(cards, HomeController.class);
		assertEquals("", app.getSharedPreferences("ralvilix", 0).getString("TokenValue", null));
	}
}
