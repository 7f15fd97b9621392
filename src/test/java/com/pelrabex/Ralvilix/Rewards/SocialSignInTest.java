package com.pelrabex.Ralvilix.Rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.GooglePlus.googleplusActivity;
import com.pelrabex.Utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J9 Facebook and J10 Google+ sign-in from the hub: provider profile → getTokenWithOAuthIdentity → home, or register. */
public class SocialSignInTest extends AppTest {
	private static final String VERIFY = "We've sent you an email to verify your account. Please click the link to log in";

	/** The stand-in's Facebook session outlives a test: none is open before or after one. */
	@Before
	@After
	public void signedOutOfFacebook() {
		Session.setActiveSession(null);
	}

	// J9: a new Facebook user comes back from the login screen (onActivityResult), registers from the prefilled form,
	// then signs in again through the open session and reaches AllDone.
	@Test
	public void facebookNewcomerRegistersThenSignsIn() throws Exception {
		SignIn_Rewards hub = hub();
		hub.findViewById(R.id.facebookLogin).performClick();
		Intent login = nextStarted(hub);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(hub).receiveResult(login, Activity.RESULT_OK, null);
		Registration form = follow(hub, Registration.class);
		assertForm(form, "Alex", "Morgan", "alex.morgan@example.com", "23/04/1990", "male");

		SignIn_Rewards again = register(form);
		JSONObject member = backend.member("alex.morgan@example.com");
		assertIdentity(member, "facebook", "100004217530864");
		assertEquals("1990-04-23", member.getString("DOB"));
		again.findViewById(R.id.facebookLogin).performClick();
		follow(again, AllDone.class);
		assertSignedIn(member, "FB");
	}

	// J9 error path: a sign-up that the backend refuses, mended and sent again, keeps the provider's birth date.
	@Test
	public void refusedSignUpSentAgainKeepsTheBirthDate() throws Exception {
		SignIn_Rewards hub = hub();
		hub.findViewById(R.id.facebookLogin).performClick();
		shadowOf(hub).receiveResult(nextStarted(hub), Activity.RESULT_OK, null);
		Registration form = follow(hub, Registration.class);
		submit(form, "07700900001");
		shown("Account already exists on this mobile number. Please try again.");
		ok();
		assertEquals("23/04/1990", text(form, R.id.dob));

		register(form);
		assertEquals("1990-04-23", backend.member("alex.morgan@example.com").getString("DOB"));
	}

	// J9 error paths: a server error is no success; a refusal pairs the first entry's field with its code; a BAD code
	// with no field only closes its dialog.
	@Test
	public void failedSignUpsStayOnTheForm() {
		SignIn_Rewards hub = hub();
		hub.findViewById(R.id.facebookLogin).performClick();
		shadowOf(hub).receiveResult(nextStarted(hub), Activity.RESULT_OK, null);
		Registration form = follow(hub, Registration.class);
		backend.answer("/Member/", 500, "");
		submit(form, "07700900777");
		shown(Constants.timeoutError);
		ok();
		backend.answer("/Member/", 400, "[{\"field\":\"MobileNumber\",\"code\":\"UNIQUE\",\"message\":\"MobileNumber\"},"
				+ "{\"field\":\"Email\",\"code\":\"INVALID\",\"message\":\"Email\"}]");
		submit(form, "07700900777");
		shown("Account already exists on this mobile number. Please try again.");
		ok();
		backend.answer("/Member/", 400, "[{\"code\":\"BAD\",\"message\":\"Email\"}]");
		submit(form, "07700900777");
		shown("Email");
		ok();
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	// J10: Google+ connects on start; a new person registers with the gender from the profile (issue 7 item 2).
	@Test
	public void googleNewcomerRegistersWithGenderThenSignsIn() throws Exception {
		SignIn_Rewards hub = hub();
		hub.findViewById(R.id.googlLogin).performClick();
		Registration form = follow(follow(hub, googleplusActivity.class), Registration.class);
		assertForm(form, "Sam", "Taylor", "sam.taylor@example.com", "1988-07-15", "Female");

		SignIn_Rewards again = register(form);
		JSONObject member = backend.member("sam.taylor@example.com");
		assertIdentity(member, "google", "109876543210987654321");
		assertEquals("Female", member.getString("Gender"));
		again.findViewById(R.id.googlLogin).performClick();
		follow(follow(again, googleplusActivity.class), AllDone.class);
		assertSignedIn(member, "Google");
	}

	// J9, J10: a linked identity from the plain hub goes to the rewards home with the session saved.
	@Test
	public void linkedIdentitiesGoToRewardsHome() throws Exception {
		JSONObject demo = backend.member("demo@ralvilix.example");
		backend.link("demo@ralvilix.example", "facebook", "100004217530864");
		backend.link("demo@ralvilix.example", "google", "109876543210987654321");
		SignIn_Rewards hub = hub();
		hub.findViewById(R.id.facebookLogin).performClick();
		shadowOf(hub).receiveResult(nextStarted(hub), Activity.RESULT_OK, null);
		assertHome(nextStarted(hub), "FB");
		assertSignedIn(demo, "FB");

		app.getSharedPreferences("ralvilix", 0).edit().clear().commit();
		hub = hub();
		hub.findViewById(R.id.googlLogin).performClick();
		googleplusActivity google = follow(hub, googleplusActivity.class);
		assertHome(nextStarted(google), "Google");
		assertSignedIn(demo, "Google");
	}

	// J9, J10 error path: a 400 "VERIFY" answer shows the verify dialog (Google's OK closes its screen).
	@Test
	public void unverifiedMemberIsAskedToVerify() {
		backend.link("pending@ralvilix.example", "facebook", "100004217530864");
		backend.link("pending@ralvilix.example", "google", "109876543210987654321");
		SignIn_Rewards hub = hub();
		hub.findViewById(R.id.facebookLogin).performClick();
		shadowOf(hub).receiveResult(nextStarted(hub), Activity.RESULT_OK, null);
		shown(VERIFY).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		hub.findViewById(R.id.googlLogin).performClick();
		googleplusActivity google = follow(hub, googleplusActivity.class);
		shown(VERIFY).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitUntil("Google+ screen closes", google::isFinishing);
	}

	private SignIn_Rewards hub() {
		return launch(SignIn_Rewards.class, new Intent().putExtra("isFromReg_1", false));
	}

	private void assertForm(Registration form, String... shown) {
		int[] ids = {R.id.firstname, R.id.lastName, R.id.emailAddress, R.id.dob, R.id.gender};
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], text(form, ids[i]));
	}


	private static void assertIdentity(JSONObject member, String provider, String uid) throws Exception {
		JSONObject identity = member.getJSONArray("Identities").getJSONObject(0);
		assertEquals(provider, identity.getString("Provider"));
		assertEquals(uid, identity.getString("UID"));
	}

	private static void assertHome(Intent started, String from) {
		assertEquals(RewardHomeScreen.class.getName(), started.getComponent().getClassName());
		assertEquals(from, started.getStringExtra("from"));
	}

	private void assertSignedIn(JSONObject member, String from) throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("ralvilix", 0);
		assertEquals(member.getString("ID"), prefs.getString("MemberId", ""));
		assertEquals(from, prefs.getString("from", ""));
		assertTrue(prefs.getString("TokenValue", "").length() > 0);
	}
}
