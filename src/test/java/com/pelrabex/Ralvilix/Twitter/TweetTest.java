package com.pelrabex.Ralvilix.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Menu.ProductDetail;
import com.pelrabex.Ralvilix.Rewards.AllDone;
import com.pelrabex.Ralvilix.Rewards.Registration;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** J11 Twitter sign-in and J12 tweeting a product, through twitter4j and the stand-in's OAuth 1.0a and status update. */
public class TweetTest extends AppTest {

	// J11: request token → login page → callback with oauth_verifier → access token → unknown Twitter user registers from
	// the form prefilled with the screen name, then signs in with the same Twitter account and reaches AllDone.
	@Test
	public void twitterNewcomerRegistersThenSignsIn() throws Exception {
		TweetActivity twitter = fromHub();
		authorize(twitter);
		Registration form = follow(twitter, Registration.class);
		assertEquals("ralvilix_fan", text(form, R.id.firstname));
		fill(form, R.id.lastName, "Fields");
		fill(form, R.id.emailAddress, "sam.fields@ralvilix.example");
		fill(form, R.id.dob, "02/03/1991");
		fill(form, R.id.gender, "Male");
		SignIn_Rewards again = register(form);
		JSONObject member = backend.member("sam.fields@ralvilix.example");
		JSONObject identity = member.getJSONArray("Identities").getJSONObject(0);
		assertEquals("twitter", identity.getString("Provider"));
		assertEquals("4242001", identity.getString("UID"));

		again.findViewById(R.id.twitterLogin).performClick();
		TweetActivity second = follow(again, TweetActivity.class);
		authorize(second);
		follow(second, AllDone.class);
		assertEquals(member.getString("ID"), app.getSharedPreferences("ralvilix", 0).getString("MemberId", ""));
		assertEquals("Twitter", app.getSharedPreferences("ralvilix", 0).getString("from", ""));
	}

	// J11 error path: a 400 "VERIFY" answer shows the verify dialog, whose OK closes the screen.
	@Test
	public void unverifiedMemberIsAskedToVerify() throws Exception {
		backend.link("pending@ralvilix.example", "twitter", "4242001");
		TweetActivity twitter = fromHub();
		authorize(twitter);
		shown("We've sent you an email to verify your account. Please click the link to log in")
				.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitUntil("Twitter screen closes", twitter::isFinishing);
	}

	// J11 error path (issue 7 item 5): the connection drops once the access token is kept: the no-network dialog shows
	// once and the task stops (no probe, no sign-in that would show it again).
	@Test
	public void connectionLostAfterLoginStopsTheTask() throws Exception {
		TweetActivity twitter = fromHub();
		connectedWhile(() -> !app.getSharedPreferences("twitterPrefs", 0).contains("accessToken"));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		authorize(twitter);
		shown(Constants.noInternetMessage);
		shadowOf(Looper.getMainLooper()).idle();
		int offline = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && Constants.noInternetMessage.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				offline++;
		assertEquals(1, offline);
		assertNull(shadowOf(twitter).peekNextStartedActivity());
	}

	// J11 error paths (issue 26 finds 9, 16): a refused request token, then a refused access token, each shows an error
	// whose OK closes the screen, with no login page on a missing token and no sign-in without one.
	@Test
	public void refusedTokensShowAnErrorAndClose() throws Exception {
		backend.answer("/twitter/oauth/request_token", 401, "Invalid consumer key");
		TweetActivity twitter = fromHub();
		closesOnOk(twitter, "Twitter sign-in failed. Please try again.");
		assertNull(page(twitter));

		backend.reset();
		backend.answer("/twitter/oauth/access_token", 401, "Invalid request token or verifier");
		TweetActivity again = fromHub();
		authorize(again);
		closesOnOk(again, "Twitter sign-in failed. Please try again.");
		assertNull(shadowOf(again).peekNextStartedActivity());
	}

	// J11 error path (issue 26 find 29): the connection drops while the callback is handled on its own thread: the
	// no-network dialog still shows, and its OK closes the screen.
	@Test
	public void connectionLostInTheCallbackShowsTheOfflineDialog() throws Exception {
		TweetActivity twitter = fromHub();
		connectedWhile(() -> Looper.myLooper() == Looper.getMainLooper());
		authorize(twitter);
		closesOnOk(twitter, Constants.noInternetMessage);
	}

	// J12: a tap on a product tweets its picture with its title, first through the login page, then (signed in, token
	// kept) straight away; the stand-in keeps each status with its media.
	@Test
	public void productPictureIsTweeted() throws Exception {
		ProductDetail products = launch(ProductDetail.class, new Intent().putExtra("productId", "11"));
		ListView list = products.findViewById(R.id.listView1);
		waitUntil("the products", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		TweetActivity share = follow(products, TweetActivity.class);
		authorize(share);
		waitUntil("Tweet Successful!", () -> "Tweet Successful!".equals(ShadowToast.getTextOfLatestToast()) && share.isFinishing());
		JSONObject tweet = backend.tweets().get(0);
		assertEquals("White bloomer", tweet.getString("status"));
		assertTrue(tweet.getBoolean("media") && tweet.getInt("mediaBytes") > 0);

		signInDemo();
		list.performItemClick(null, 1, 1);
		TweetActivity again = follow(products, TweetActivity.class);
		waitUntil("the second tweet", () -> backend.tweets().size() == 2 && again.isFinishing());
		assertNull(page(again));
		assertEquals("Seeded loaf", backend.tweets().get(1).getString("status"));
	}

	/** The device's Wi-Fi reports itself connected only while the condition holds. */
	private void connectedWhile(BooleanSupplier condition) {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				new NetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)) {
					@Override
					public boolean isConnected() {
						return condition.getAsBoolean();
					}
				});
	}

	private void closesOnOk(TweetActivity twitter, String message) {
		shown(message).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitUntil("Twitter screen closes", twitter::isFinishing);
	}

	private TweetActivity fromHub() {
		SignIn_Rewards hub = launch(SignIn_Rewards.class, new Intent().putExtra("isFromReg_1", false));
		hub.findViewById(R.id.twitterLogin).performClick();
		TweetActivity twitter = follow(hub, TweetActivity.class);
		assertFalse(twitter.getIntent().getBooleanExtra("Share", true));
		return twitter;
	}

	/** Plays the browser: opens the login page the screen loaded and hands its redirect to the callback back to the screen. */
	private void authorize(TweetActivity twitter) throws Exception {
		waitUntil("the Twitter login page", () -> page(twitter) != null);
		WebView page = page(twitter);
		HttpURLConnection login = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		login.setInstanceFollowRedirects(false);
		assertEquals(302, login.getResponseCode());
		String callback = login.getHeaderField("Location");
		login.disconnect();
		assertTrue(callback, callback.startsWith(Constants.CALLBACK_URL) && callback.contains("oauth_verifier="));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
	}

	private static WebView page(Activity screen) {
		View content = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return content instanceof WebView ? (WebView) content : null;
	}

}
