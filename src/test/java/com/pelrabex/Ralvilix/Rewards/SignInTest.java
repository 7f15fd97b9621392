package com.pelrabex.Ralvilix.Rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3: sign-in with email and password on SignIn_Reward2, from the signed-out start. */
public class SignInTest extends AppTest {

	/** J3 from the signed-out start: the hub's sign-in button, the form, POST /Member/getToken, prefs, rewards home. */
	@Test
	public void memberSignsInAndReachesTheRewardsHome() {
		SignIn_Rewards hub = follow(launch(HomeController.class), SignIn_Rewards.class);
		hub.findViewById(R.id.signInBtn).performClick();
		SignIn_Reward2 form = follow(hub, SignIn_Reward2.class);
		Intent home = submit(form, "demo@ralvilix.example", "Coffee1234");
		assertEquals(RewardHomeScreen.class.getName(), home.getComponent().getClassName());
		assertEquals("", home.getStringExtra("from"));
		SharedPreferences prefs = app.getSharedPreferences("ralvilix", 0);
		assertEquals("1001", prefs.getString("MemberId", ""));
		assertFalse(prefs.getString("TokenValue", "").isEmpty());
		assertFalse(prefs.getString("ExpiryDate", "").isEmpty());
	}

	/** J3: the form's checks. */
	@Test
	public void formIsCheckedBeforeAnyCall() {
		SignIn_Reward2 form = launch(SignIn_Reward2.class);
		assertEquals("All fields are mandatory", says(form, "", ""));
		assertEquals("Please complete email field.", says(form, "", "Coffee1234"));
		assertEquals("Invalid email address. Please try again.", says(form, "demo@ralvilix", "Coffee1234"));
		assertEquals("Please complete password field.", says(form, "demo@ralvilix.example", ""));
	}

	/** J3: the backend's 400 answers (wrong password, unverified email) and no session kept. */
	@Test
	public void refusedSignInsSayWhy() {
		SignIn_Reward2 form = launch(SignIn_Reward2.class);
		assertEquals("Invalid email address or password. Please try again", says(form, "demo@ralvilix.example", "Wrong1234"));
		assertEquals("Sorry, you can't log in until you verify your email address",
				says(form, "pending@ralvilix.example", "Pending123"));
		assertEquals("", app.getSharedPreferences("ralvilix", 0).getString("MemberId", ""));
	}

	private void type(SignIn_Reward2 form, String email, String password) {
		((EditText) form.findViewById(R.id.email)).setText(email);
		((EditText) form.findViewById(R.id.password)).setText(password);
		form.findViewById(R.id.sigin_1).performClick();
	}

	private Intent submit(SignIn_Reward2 form, String email, String password) {
		type(form, email, password);
		return nextStarted(form);
	}

	/** The message of the dialog the form answers with (not the loading one); the dialog is then closed. */
	private String says(SignIn_Reward2 form, String email, String password) {
		type(form, email, password);
		waitUntil("an answer", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}
}
