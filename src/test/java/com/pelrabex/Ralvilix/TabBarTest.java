package com.pelrabex.Ralvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelrabex.AppTest;
import com.pelrabex.Accounts.AccoutFaq;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.MyCoffee.MyCoffee;
import com.pelrabex.Ralvilix.Rewards.RewardHomeScreen;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Ralvilix.Shops.ShopHomeScreen;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** J2: from each kind of screen the tab bar opens the Home, Rewards, Menu, Shops and Account screens. */
public class TabBarTest extends AppTest {
	private static final int[] TABS = { R.id.home_Tab, R.id.reward_Tab, R.id.menu_Tab, R.id.shop_Tab, R.id.account_Tab };
	private static final int[] LABELS = { R.id.home_tab_Tv, R.id.reward_tab_Tv, R.id.menu_tab_Tv, R.id.shops_tab_Tv,
			R.id.accout_tab_Tv };
	private static final Class<?>[] OPENS = { HomeController.class, SignIn_Rewards.class, Ralvilix_Menu_Activity.class,
			ShopHomeScreen.class, HomeScreenAccounts.class };

	/**
	 * Clicks every tab but the screen's own on a fresh copy of it: each opens its screen and closes this one. The
	 * screens get the "from" extra that RewardHomeScreen needs and the others ignore.
	 */
	private void checkTabs(Class<? extends Activity> screen, int own) {
		for (int i = 0; i < TABS.length; i++) {
			if (i == own) {
				continue;
			}
			Activity from = launch(screen, new Intent().putExtra("from", ""));
			from.findViewById(TABS[i]).performClick();
			assertEquals(screen.getSimpleName(), OPENS[i].getName(),
					shadowOf(from).getNextStartedActivity().getComponent().getClassName());
			assertTrue(screen.getSimpleName(), from.isFinishing());
		}
	}

	@Test
	public void eachTabOpensItsScreenFromEachKindOfScreen() {
		checkTabs(SignIn_Rewards.class, 1);
		checkTabs(Ralvilix_Menu_Activity.class, 2);
		checkTabs(ShopHomeScreen.class, 3);
		checkTabs(HomeScreenAccounts.class, 4);
		checkTabs(AccoutFaq.class, 4);
	}

	@Test
	public void signedInMemberGoesFromTheCoffeeCardToRewardsHomeAndBack() throws Exception {
		signInDemo();
		MyCoffee card = follow(launch(HomeController.class), MyCoffee.class);
		card.findViewById(R.id.reward_Tab).performClick();
		RewardHomeScreen rewards = follow(follow(card, SignIn_Rewards.class), RewardHomeScreen.class);
		rewards.findViewById(R.id.home_Tab).performClick();
		follow(follow(rewards, HomeController.class), MyCoffee.class);
		checkTabs(MyCoffee.class, 0);
		checkTabs(RewardHomeScreen.class, 1);
	}

	/** On a screen 1080 pixels wide the tab labels are hidden. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void tabLabelsHideOnAScreen1080PixelsWide() {
		for (Class<? extends Activity> screen : new Class[] { SignIn_Rewards.class, Ralvilix_Menu_Activity.class,
				ShopHomeScreen.class, HomeScreenAccounts.class }) {
			Activity shown = launch(screen);
			for (int label : LABELS) {
				assertEquals(screen.getSimpleName(), View.GONE, shown.findViewById(label).getVisibility());
			}
		}
	}
}
