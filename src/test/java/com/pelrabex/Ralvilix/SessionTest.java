/*
 * Checks how member screens react to a session the backend has expired, and to a connectivity
 * probe that gets no answer, using AppTest's launch, follow and backend helpers. expiredSession
 * stores sign-in, Twitter and spend-code values before expiring the token, and assertSignedOut
 * then requires every one of them to be gone. HUB_LINKS and LINKED are paired by index, so
 * openFromHub(i) clicks the i-th account-hub link and expects the i-th screen. probeGetsNoAnswer
 * changes the static Constants.googleUrl, and restoreProbe puts the saved value back after each
 * test.
 */
package com.pelrabex.Ralvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.pelrabex.AppTest;
import com.pelrabex.Accounts.AccountCard;
import com.pelrabex.Accounts.AccountDetails;
import com.pelrabex.Accounts.AccountHistory;
import com.pelrabex.Accounts.AccoutFaq;
import com.pelrabex.Accounts.HomeScreenAccounts;
import com.pelrabex.Accounts.TermsAndConditions;
import com.pelrabex.Ralvilix.Menu.Ralvilix_Menu_Activity;
import com.pelrabex.Ralvilix.MyCoffee.MyCoffee;
import com.pelrabex.Ralvilix.Rewards.OffersAvailable;
import com.pelrabex.Ralvilix.Rewards.RewardHomeScreen;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.ServerSocket;

/** J33: an expired session is wiped and sends the user home; an unanswered probe shows the time-out and is reported. */
public class SessionTest extends AppTest {
	/**
	 * Must stay the same length and order as LINKED; for example, index 3 clicks rewards_account
	 * and expects RewardHomeScreen.
	 */
	private static final int[] HUB_LINKS = { R.id.myCC, R.id.mydetail, R.id.history, R.id.rewards_account,
			R.id.offers_account };
	private static final Class<?>[] LINKED = { AccountCard.class, AccountDetails.class, AccountHistory.class,
			RewardHomeScreen.class, OffersAvailable.class };

	/**
	 * Stays null unless probeGetsNoAnswer ran, so restoreProbe only writes back a value that was
	 * actually saved.
	 */
	private String probe;

	@After
	public void restoreProbe() {
		// Constants.googleUrl is static, so without this restore the dead port would outlive the
		// test and break later ones.
		if (probe != null) {
			Constants.googleUrl = probe;
		}
	}

	/** Signs the demo member in with a Twitter login stored beside, then lets the backend expire the token. */
	private void expiredSession() throws Exception {
		String token = signInDemo();
		// The "from" value and the QR code are extra keys, so the check after sign-out proves the
		// wipe covers more than the token.
		app.getSharedPreferences("ralvilix", 0).edit().putString("email", "demo@ralvilix.example")
				.putString("from", "Twitter").putString("QRCODE", "4711").commit();
		app.getSharedPreferences("twitterPrefs", 0).edit().putString("accessToken", "a")
				.putString("accessTokenSecret", "b").commit();
		// Only the backend is told; the app still holds the token locally, so the app itself has
		// to find the expiry and wipe it.
		backend.expireToken(token);
	}

	private void assertSignedOut() {
		SharedPreferences prefs = app.getSharedPreferences("ralvilix", 0);
		for (String key : new String[] { "MemberId", "TokenValue", "ExpiryDate", "email", "from", "QRCODE" }) {
			assertEquals(key, "", prefs.getString(key, ""));
		}
		assertTrue(app.getSharedPreferences("twitterPrefs", 0).getAll().isEmpty());
	}

	/** The screen that the signed-in account hub's link opens. */
	@SuppressWarnings("unchecked")
	private Activity openFromHub(int i) {
		Activity hub = launch(HomeScreenAccounts.class);
		hub.findViewById(HUB_LINKS[i]).performClick();
		return follow(hub, (Class<? extends Activity>) LINKED[i]);
	}

	/** Points the connectivity probe at a loopback port that nothing listens on. */
	private void probeGetsNoAnswer() throws Exception {
		probe = Constants.googleUrl;
		// Port 0 lets the system pick a free loopback port. The try block closes the socket before
		// the URL is used, which leaves nothing listening there.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Constants.googleUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
	}

	@Test
	public void expiredSessionAtStartIsWipedAndTheUserLandsOnTheSignInHub() throws Exception {
		expiredSession();
		// The start screen opens MyCoffee, which finds the expired session and starts
		// HomeController again; that second start leads to the sign-in hub.
		MyCoffee card = follow(launch(HomeController.class), MyCoffee.class);
		follow(follow(card, HomeController.class), SignIn_Rewards.class);
		assertTrue(card.isFinishing());
		assertSignedOut();
	}

	@Test
	public void everyMemberScreenWipesAnExpiredSession() throws Exception {
		for (int i = 0; i < HUB_LINKS.length; i++) {
			// A new session is needed on each pass because the previous screen wiped everything.
			expiredSession();
			Activity screen = openFromHub(i);
			assertEquals(HomeController.class.getName(), nextStarted(screen).getComponent().getClassName());
			assertTrue(screen.getLocalClassName(), screen.isFinishing());
			assertSignedOut();
		}
	}

	@Test
	public void unansweredProbeShowsTheTimeOutAndReportsTheFailure() throws Exception {
		signInDemo();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		// A connected Wi-Fi network is set so the probe is really tried, and so the report names
		// "Wifi" as the connection type.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		probeGetsNoAnswer();
		MyCoffee card = follow(launch(HomeController.class), MyCoffee.class);
		assertEquals(Constants.timeoutError, dialogMessage());
		waitUntil("the failure report", () -> !backend.reports().isEmpty());
		JSONObject report = backend.reports().get(0);
		assertEquals(backend.member("demo@ralvilix.example").getString("ID"), report.getString("UserId"));
		assertTrue(report.getString("responseTime").matches("\\d+"));
		assertEquals("Wifi", report.getString("connectivityType"));
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, report.getString("device"));
		// A closed port refuses the connection, so the report's error text carries
		// ConnectException.
		assertTrue(report.getString("error"), report.getString("error").contains("ConnectException"));
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(card.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyProbingScreenShowsTheTimeOutAndReportsAnUnansweredProbe() throws Exception {
		signInDemo();
		probeGetsNoAnswer();
		Class<?>[] others = { AccoutFaq.class, TermsAndConditions.class, Ralvilix_Menu_Activity.class };
		for (int i = 0; i < HUB_LINKS.length + others.length; i++) {
			// Clears the dialogs from earlier passes, so the check below reads the dialog that
			// this screen opened.
			ShadowAlertDialog.reset();
			Activity screen = i < HUB_LINKS.length ? openFromHub(i)
					: launch((Class<? extends Activity>) others[i - HUB_LINKS.length]);
			// Reports add up across passes because nothing clears them, so after pass i there are
			// i + 1 of them.
			int reports = i + 1;
			waitUntil("a report from " + screen.getLocalClassName(), () -> backend.reports().size() == reports);
			assertEquals(screen.getLocalClassName(), Constants.timeoutError, dialogMessage());
		}
	}
}
