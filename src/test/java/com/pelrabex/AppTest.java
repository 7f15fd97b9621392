package com.pelrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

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

	/** The message of the newest dialog, waiting until one shows. */
	protected String dialogMessage() {
		waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected AlertDialog dialog() {
		dialogMessage();
		return ShadowAlertDialog.getLatestAlertDialog();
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
