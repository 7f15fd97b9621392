package com.pelrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.Registration;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.Network;
import com.pelrabex.backend.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the backend stand-in on loopback with fresh data, the manifest's permissions granted,
 * and helpers that run the main looper while the screens' background work finishes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Backend backend;
	protected Application app;

	@Before
	public void startApp() throws Exception {
		backend = Backend.start();
		backend.reset();
		app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	/** Creates, starts and resumes the screen with the given extras. */
	protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
	}

	protected <T extends Activity> T launch(Class<T> screen) {
		return launch(screen, new Intent());
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next screen that the given one starts, waiting for it. */
	protected Intent nextStarted(Activity from) {
		waitUntil("a started screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits until the given screen starts the expected one, then opens that screen with the intent it was given. */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = nextStarted(from);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The newest dialog other than a loading one, waiting until one shows. */
	protected AlertDialog dialog() {
		return shown(null);
	}

	protected String dialogMessage() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** The showing dialog, not a loading one, with this message (any message when null), waiting for it. */
	protected AlertDialog shown(String message) {
		waitUntil("dialog \"" + message + "\"", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing()
					&& (message == null || message.equals(String.valueOf(shadowOf(d).getMessage())));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps OK on the newest dialog. */
	protected void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void fill(Activity screen, int id, String value) {
		((TextView) screen.findViewById(id)).setText(value);
	}

	/** Fills what a provider left blank, taps Register and the success dialog's OK: the hub opens for the first sign-in. */
	protected SignIn_Rewards register(Registration form) {
		submit(form, "07700900777");
		shown("You have successfully registered").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		SignIn_Rewards hub = follow(form, SignIn_Rewards.class);
		assertTrue(hub.getIntent().getBooleanExtra("isFromReg_1", false));
		return hub;
	}

	/** Fills what a provider left blank, with this mobile number, and taps Register. */
	protected void submit(Registration form, String mobile) {
		fill(form, R.id.emailAddress_confirm, text(form, R.id.emailAddress));
		fill(form, R.id.mobile, mobile);
		fill(form, R.id.homePsotCode, "M1 1AE");
		fill(form, R.id.housname, "5 Piccadilly");
		fill(form, R.id.townCity, "Manchester");
		form.findViewById(R.id.register_Next_Button).performClick();
	}

	/** The device's last known position, as the location service reports it. */
	protected void fixAt(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	protected String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Signs the demo member in through the backend, as SignIn_Reward2 does, and keeps the session in prefs. */
	protected String signIn(String email, String password) throws Exception {
		Constants.PublicKey = new String(Constants.PublicKeybyte);
		Constants.PrivateKey = new String(Constants.PrivateKeybyte);
		String body = new JSONObject().put("Email", email).put("Password", password).toString();
		String[] response = Network.getInstance().dohttpPostWithCode(Constants.WEB_URL_PREFIX + "/Member/getToken",
				body, sha512(body + "|" + Constants.PublicKey + "|" + Constants.PrivateKey + "|"));
		assertEquals(response[1], "200", response[0]);
		JSONObject token = new JSONObject(response[1]);
		app.getSharedPreferences("ralvilix", 0).edit().putString("MemberId", token.getString("MemberID"))
				.putString("TokenValue", token.getString("Token")).putString("ExpiryDate", token.getString("Expires"))
				.commit();
		return token.getString("Token");
	}

	protected String signInDemo() throws Exception {
		return signIn("demo@ralvilix.example", "Coffee1234");
	}

	protected static String sha512(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes())) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
