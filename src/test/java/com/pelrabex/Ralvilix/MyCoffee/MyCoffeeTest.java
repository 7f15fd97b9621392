package com.pelrabex.Ralvilix.MyCoffee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.RewardHomeScreen;

import org.junit.Test;

/** J19: the coffee card. */
public class MyCoffeeTest extends AppTest {
	private static final int[] CUPS = {R.id.coffee_cup_1, R.id.coffee_cup_2, R.id.coffee_cup_3, R.id.coffee_cup_3_1,
			R.id.coffee_cup_4, R.id.coffee_cup_5, R.id.coffee_cup_6, R.id.coffee_cup_7};

	/** J19: seven coffees light every cup, and the free-coffee button opens the rewards home. */
	@Test
	public void sevenCoffeesGiveAFreeOne() throws Exception {
		backend.member("demo@ralvilix.example").put("CoffeesAccrued", 7);
		MyCoffee card = card();
		assertEquals("BBBBBBBB", cups(card));
		assertEquals("Buy 7 coffees - get the next 1 free",
				shadowOf((WebView) card.findViewById(R.id.coffeeText)).getLastLoadData().data);
		assertEquals(View.VISIBLE, card.findViewById(R.id.free_coffee).getVisibility());
		card.findViewById(R.id.free_coffee).performClick();
		Intent rewards = nextStarted(card);
		assertEquals(RewardHomeScreen.class.getName(), rewards.getComponent().getClassName());
		assertEquals("", rewards.getStringExtra("from"));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, rewards.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/** J19: fewer coffees light that many cups, in order, and give no free one. */
	@Test
	public void fourCoffeesLightFourCups() throws Exception {
		MyCoffee card = card();
		assertEquals("BBBBdddd", cups(card));
		assertEquals(View.GONE, card.findViewById(R.id.free_coffee).getVisibility());
	}

	/** J19: the card shows the text that the server gives it. */
	@Test
	public void cardShowsTheServersText() throws Exception {
		backend.data().getJSONObject("CoffeeCard").put("Content", "<p>Buy 5 coffees, get a <b>free</b> one</p>");
		assertEquals("<p>Buy 5 coffees, get a <b>free</b> one</p>",
				shadowOf((WebView) card().findViewById(R.id.coffeeText)).getLastLoadData().data);
	}

	/** Rule: a refused token (401) signs the member out and goes to the start. */
	@Test
	public void refusedTokenSignsOut() throws Exception {
		signInDemo();
		backend.expireToken(null);
		MyCoffee card = launch(MyCoffee.class);
		assertEquals(HomeController.class.getName(), nextStarted(card).getComponent().getClassName());
		assertEquals("", app.getSharedPreferences("ralvilix", 0).getString("TokenValue", "x"));
	}

	private MyCoffee card() throws Exception {
		signInDemo();
		MyCoffee card = launch(MyCoffee.class);
		waitUntil("the card", () -> card.findViewById(R.id.coffeeText).getVisibility() == View.VISIBLE);
		return card;
	}

	/** B for a bright cup, d for a dim one, in the card's order. */
	private String cups(MyCoffee card) {
		StringBuilder s = new StringBuilder();
		for (int id : CUPS)
			s.append(shadowOf(card.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.coffee_cup_bright ? 'B' : 'd');
		return s.toString();
	}
}
