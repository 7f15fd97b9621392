package com.pelrabex.Ralvilix.CustomClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.AllDone;
import com.pelrabex.Ralvilix.Rewards.Registration;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;
import com.pelrabex.Utils.Constants;

import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

/** J13 PayPal sign-in: authorize page → redirect with "&code=" → token → userinfo → getTokenWithOAuthIdentity. */
public class PayPalTest extends AppTest {

	// J13: an unknown PayPal user gets the form prefilled from the profile (birth date dd-MM-yyyy read as such, issue 7
	// item 3), registers, then signs in with PayPal again and reaches AllDone.
	@Test
	public void payPalNewcomerRegistersThenSignsIn() throws Exception {
		PayPalDialog paypal = fromHub(hub());
		authorize(paypal);
		Registration form = follow(paypal, Registration.class);
		assertEquals("Alex", text(form, R.id.firstname));
		assertEquals("Reed", text(form, R.id.lastName));
		assertEquals("alex.reed@ralvilix.example", text(form, R.id.emailAddress));
		assertEquals("23/04/1990", text(form, R.id.dob));
		assertEquals("07700900456", text(form, R.id.mobile));
		assertEquals("M1 1AE", text(form, R.id.homePsotCode));
		assertEquals("5", text(form, R.id.housname));
		assertEquals("Piccadilly", text(form, R.id.Streetname).trim());

		fill(form, R.id.emailAddress_confirm, "alex.reed@ralvilix.example");
		fill(form, R.id.gender, "Male");
		fill(form, R.id.townCity, "Manchester");
		form.findViewById(R.id.register_Next_Button).performClick();
		shown("You have successfully registered").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		SignIn_Rewards again = follow(form, SignIn_Rewards.class);
		JSONObject member = backend.member("alex.reed@ralvilix.example");
		JSONObject identity = member.getJSONArray("Identities").getJSONObject(0);
		assertEquals("paypal", identity.getString("Provider"));
		assertEquals("paypal-7788", identity.getString("UID"));
		assertEquals("1990-04-23", member.getString("DOB"));

		PayPalDialog second = fromHub(again);
		authorize(second);
		follow(second, AllDone.class);
		assertEquals(member.getString("ID"), app.getSharedPreferences("ralvilix", 0).getString("MemberId", ""));
		assertEquals("paypal", app.getSharedPreferences("ralvilix", 0).getString("from", ""));
	}

	// J13 error path: a 400 "VERIFY" answer shows the verify dialog, whose OK closes the screen.
	@Test
	public void unverifiedMemberIsAskedToVerify() throws Exception {
		backend.link("pending@ralvilix.example", "paypal", "paypal-7788");
		PayPalDialog paypal = fromHub(hub());
		authorize(paypal);
		shown("We've sent you an email to verify your account. Please click the link to log in")
				.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitUntil("PayPal screen closes", paypal::isFinishing);
	}

	// J13 (issue 26 finds 17, 26): an access-denied reply opens the login page again, and the next code is posted
	// alone; a profile with no address still leads on to the form.
	@Test
	public void deniedThenAllowedWithoutAddressGoesOnToTheForm() throws Exception {
		backend.answer("/paypal/token", 400, "{\"error\":\"access_denied\"}");
		PayPalDialog paypal = fromHub(hub());
		authorize(paypal);
		WebView page = paypal.findViewById(R.id.webView1);
		waitUntil("the login page again", () -> page.getVisibility() == View.VISIBLE);
		backend.reset();
		backend.data().getJSONObject("PayPalUser").remove("address");
		authorize(paypal);
		Registration form = follow(paypal, Registration.class);
		assertEquals("Alex", text(form, R.id.firstname));
		assertEquals("", text(form, R.id.homePsotCode));
	}

	// J13 error paths (issue 26 finds 28, 12): a token refused with another error than access_denied, or a profile
	// endpoint that keeps answering 400, shows an error whose OK closes the screen.
	@Test
	public void refusedStepsShowAnErrorAndClose() throws Exception {
		backend.answer("/paypal/token", 400, "{\"error\":\"invalid_grant\"}");
		PayPalDialog paypal = fromHub(hub());
		authorize(paypal);
		closesOnOk(paypal);

		backend.reset();
		backend.answer("/paypal/userinfo", 400, "{\"error\":\"invalid_request\"}");
		PayPalDialog again = fromHub(hub());
		authorize(again);
		closesOnOk(again);
	}

	private void closesOnOk(PayPalDialog paypal) {
		shown("PayPal sign-in failed. Please try again.").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitUntil("PayPal screen closes", paypal::isFinishing);
	}

	private SignIn_Rewards hub() {
		return launch(SignIn_Rewards.class, new Intent().putExtra("isFromReg_1", false));
	}

	private PayPalDialog fromHub(SignIn_Rewards hub) {
		hub.findViewById(R.id.paypalbtn).performClick();
		return follow(hub, PayPalDialog.class);
	}

	/** Plays the browser: opens the authorize page the screen loaded; its redirect to the return address starts loading. */
	private void authorize(PayPalDialog paypal) throws Exception {
		WebView page = paypal.findViewById(R.id.webView1);
		waitUntil("the PayPal login page", () -> shadowOf(page).getLastLoadedUrl() != null);
		HttpURLConnection login = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		login.setInstanceFollowRedirects(false);
		assertEquals(302, login.getResponseCode());
		String back = login.getHeaderField("Location");
		login.disconnect();
		assertTrue(back, back.startsWith(Constants.payPalRedirectUri) && back.contains("&code="));
		shadowOf(page).getWebViewClient().onPageStarted(page, back, null);
		assertEquals(View.GONE, page.getVisibility());
	}

}
