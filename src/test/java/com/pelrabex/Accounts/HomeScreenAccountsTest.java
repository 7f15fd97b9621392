/*
 * Checks the account hub signed out and signed in, its links, the getting-started gallery and
 * logging out. signInDemo stores a member id and token in the "ralvilix" preferences before the
 * hub is launched, and that decides which layout the hub builds. Each link check pairs one tap
 * with one nextStarted read, which takes the intent off the queue. The log-out test then calls the
 * backend directly with the old token to show it no longer works.
 */
package com.pelrabex.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.PopUpWindow;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.OffersAvailable;
import com.pelrabex.Ralvilix.Rewards.RewardHomeScreen;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.Network;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J25 account hub signed out / in and the getting-started gallery; J26 log out. */
public class HomeScreenAccountsTest extends AppTest {

	/** J25: signed out, the hub offers "Log in" and register and hides the member links. */
	@Test
	public void signedOutHubOffersLogInAndRegister() {
		// No sign-in happens first, so the preferences hold no session and the hub builds its
		// signed-out layout.
		HomeScreenAccounts hub = launch(HomeScreenAccounts.class);
		assertEquals("Log in", text(hub, R.id.login_logout_btn));
		assertEquals(View.VISIBLE, hub.findViewById(R.id.registerBtn).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.sublayout_1).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.sublayout_3).getVisibility());

		hub.findViewById(R.id.login_logout_btn).performClick();
		Intent signIn = nextStarted(hub);
		assertEquals(SignIn_Rewards.class.getName(), signIn.getComponent().getClassName());
		// The read defaults to true, so this fails if the hub sends no isFromReg_1 extra at all.
		assertFalse(signIn.getBooleanExtra("isFromReg_1", true));
		// The hub finishes itself once it has sent the user to sign in.
		assertTrue(hub.isFinishing());
	}

	/** J25: signed in, "Log out" and every member link and rewards shortcut opens its screen. */
	@Test
	public void signedInHubLinksToTheMemberScreens() throws Exception {
		signInDemo();
		HomeScreenAccounts hub = launch(HomeScreenAccounts.class);
		assertEquals("Log out", text(hub, R.id.login_logout_btn));
		assertEquals(View.GONE, hub.findViewById(R.id.registerBtn).getVisibility());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.sublayout_1).getVisibility());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.sublayout_3).getVisibility());

		// links and screens are parallel arrays: each index pairs a tapped view with the screen it
		// must start, so the two must change together.
		int[] links = {R.id.myCC, R.id.mydetail, R.id.password, R.id.history, R.id.faq, R.id.privacyPolicy,
				R.id.termsnCond, R.id.rewards_account, R.id.offers_account};
		Class<?>[] screens = {AccountCard.class, AccountDetails.class, ChangeMypassword.class, AccountHistory.class,
				AccoutFaq.class, PrivacyPolicy.class, TermsAndConditions.class, RewardHomeScreen.class, OffersAvailable.class};
		// Each intent is taken off the queue before the next tap, so a link that started two
		// screens would shift the pairing and fail the next comparison.
		for (int i = 0; i < links.length; i++) {
			hub.findViewById(links[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(hub).getComponent().getClassName());
		}
		// This shortcut starts the same rewards screen as the rewards link, but tags the intent
		// with "from" set to "Account".
		hub.findViewById(R.id.spend_account).performClick();
		Intent spend = nextStarted(hub);
		assertEquals(RewardHomeScreen.class.getName(), spend.getComponent().getClassName());
		assertEquals("Account", spend.getStringExtra("from"));
	}

	/** J25: a member signed in through a provider is refused the password change. */
	@Test
	public void socialMemberIsRefusedThePasswordChange() throws Exception {
		signInDemo();
		// The provider marker is committed after sign-in and before launch, so the hub sees it
		// when it is created.
		app.getSharedPreferences("ralvilix", 0).edit().putString("from", "FB").commit();
		HomeScreenAccounts hub = launch(HomeScreenAccounts.class);
		hub.findViewById(R.id.password).performClick();
		assertEquals("If you want to change your password, first login from local account", dialogMessage());
		// Nothing is started, so the refusal stops at the dialog.
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	/** J25: "Getting started" opens the four-page gallery, turned by swipes and by the arrows. */
	@Test
	public void gettingStartedGalleryTurnsBySwipeAndArrows() {
		HomeScreenAccounts hub = launch(HomeScreenAccounts.class);
		hub.findViewById(R.id.GettingStarted).performClick();
		PopUpWindow gallery = follow(hub, PopUpWindow.class);
		assertTrue(gallery.getIntent().getBooleanExtra("noDialog", false));
		assertEquals(gallery.getString(R.string.freebreakFast), text(gallery, R.id.okBtn_1));
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.leftnavBtn).getVisibility());

		// A drag from x 400 to x 50 runs right to left and turns one page forward; the drag from
		// 50 to 400 further down turns one page back.
		swipe(gallery.findViewById(R.id.galaryBg), 400, 50);
		assertEquals(gallery.getString(R.string.shop_it), text(gallery, R.id.okBtn_1));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.leftnavBtn).getVisibility());

		View next = gallery.findViewById(R.id.dummy_rightnavBtn);
		next.performClick();
		next.performClick();
		// From the second page, two forward taps reach the fourth and last page; the third tap
		// shows that the gallery stays there.
		next.performClick(); // past the last page: stays there
		assertEquals(gallery.getString(R.string.win_prizes), text(gallery, R.id.okBtn_1));
		// On the last page the right arrow is hidden, as the left one is on the first page.
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.rightnavBtn).getVisibility());

		gallery.findViewById(R.id.dummy_leftnavBtn).performClick();
		assertEquals(gallery.getString(R.string.have_coffee), text(gallery, R.id.okBtn_1));
		swipe(gallery.findViewById(R.id.galaryBg), 50, 400);
		assertEquals(gallery.getString(R.string.shop_it), text(gallery, R.id.okBtn_1));

		gallery.findViewById(R.id.okBtn).performClick();
		assertTrue(gallery.isFinishing());
	}

	/** J26: "Sign Out" expires the token at the backend, wipes the session and goes home to the sign-in hub. */
	@Test
	public void logOutExpiresTheTokenAndWipesTheSession() throws Exception {
		// The returned token is kept so it can be tried again after logging out.
		String token = signInDemo();
		HomeScreenAccounts hub = launch(HomeScreenAccounts.class);
		hub.findViewById(R.id.login_logout_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to log out?", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		HomeController home = follow(hub, HomeController.class);
		// Both reads default to null, so an empty string shows the keys were overwritten with
		// empty values rather than removed.
		assertEquals("", app.getSharedPreferences("ralvilix", 0).getString("MemberId", null));
		assertEquals("", app.getSharedPreferences("ralvilix", 0).getString("TokenValue", null));
		follow(home, SignIn_Rewards.class);

		// The old token is sent with a SHA-512 signature over the query, both keys and the token
		// joined by "|", the same form signIn uses with an empty token.
		String query = "PublicKey=" + Constants.PublicKey + "&Token=" + token;
		String[] me = Network.getInstance().doHttpGetWithPayLoad(Constants.WEB_URL_PREFIX + "/Member/me?" + query,
				sha512(query + "|" + Constants.PublicKey + "|" + Constants.PrivateKey + "|" + token));
		// A 401 from /Member/me shows the backend no longer accepts the expired token.
		assertEquals("401", me[0]);
	}

	/** A horizontal fling across the view, from x to x. */
	private void swipe(View view, float fromX, float toX) {
		// Three events share one down time and come 20 ms apart at a fixed y of 100, so the view
		// sees a quick horizontal fling, e.g. from 400 through 225 to 50.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
