/*
 * Drives the account information pages under Robolectric and checks which address each one loads,
 * as read from the shadow WebView's last loaded address. Each test launches a screen, taps a link,
 * opens the screen it starts with follow, and then waits on loads. The registration test goes on
 * to submit the form and polls the backend until the new member is stored. This shows that fields
 * entered before the terms page survive the round trip.
 */
package com.pelrabex.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.Registeration_2;
import com.pelrabex.Utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J32 FAQ, privacy and terms pages; the terms round trip from registration; offer links. */
public class AccountPagesTest extends AppTest {

	/** J32: the hub's FAQ, privacy and terms links load their pages from the service addresses. */
	@Test
	public void hubPagesLoadTheirAddresses() {
		HomeScreenAccounts hub = launch(HomeScreenAccounts.class);
		hub.findViewById(R.id.faq).performClick();
		AccoutFaq faq = follow(hub, AccoutFaq.class);
		// Before the load is awaited, the test checks that the FAQ address lies under the running
		// backend's pages path.
		assertTrue(Constants.faqURL.startsWith(backend.base + "/pages/"));
		loads(faq, R.id.webView, Constants.faqURL);
		WebView page = faq.findViewById(R.id.webView);
		// Calling the page's own client callback by hand stands in for a finished load, so the
		// next check shows that a completed page leaves no error dialog showing.
		shadowOf(page).getWebViewClient().onPageFinished(page, Constants.faqURL);
		assertFalse("no error dialog", ShadowDialog.getLatestDialog().isShowing());
		hub.findViewById(R.id.privacyPolicy).performClick();
		loads(follow(hub, PrivacyPolicy.class), R.id.webView_PP, Constants.privacyPolicy);
		hub.findViewById(R.id.termsnCond).performClick();
		loads(follow(hub, TermsAndConditions.class), R.id.webView_tnc, Constants.TermsandCondition);
	}

	/** J32: the terms link of registration's second step, and back: the entered fields are kept and register. */
	@Test
	public void termsFromRegistrationKeepTheEnteredFields() throws Exception {
		// These extras are what the first registration step hands on, so the second step opens
		// with its earlier fields already set.
		Intent step1 = new Intent().putExtra("First_Name", "Robin").putExtra("Last_Name", "Hale")
				.putExtra("Mobile", "07700900777").putExtra("Email", "robin@ralvilix.example")
				.putExtra("Date_of_Birth", "12/05/1992").putExtra("Post_Code", "LS1 4AP").putExtra("Gender", "Male")
				.putExtra("HouseAdd", "14").putExtra("StreetAdd", "Albion Street").putExtra("Town", "Leeds")
				.putExtra("Country", "West Yorkshire");
		Registeration_2 form = launch(Registeration_2.class, step1);
		((TextView) form.findViewById(R.id.password_register)).setText("Robin2024x");
		((TextView) form.findViewById(R.id.cpassword_register)).setText("Robin2024x");
		// The first clickable span in the agreement text is invoked directly to follow the terms
		// link.
		TextView agree = form.findViewById(R.id.TermsnCondition);
		((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class)[0].onClick(agree);

		TermsAndConditions terms = follow(form, TermsAndConditions.class);
		loads(terms, R.id.webView_tnc, Constants.TermsandCondition);
		// Going back from the terms page starts registration's second step again, so follow opens
		// that new screen and the password checks run against it.
		terms.onBackPressed();
		Registeration_2 back = follow(terms, Registeration_2.class);
		assertEquals("Robin2024x", text(back, R.id.password_register));
		assertEquals("Robin2024x", text(back, R.id.cpassword_register));

		((CheckBox) back.findViewById(R.id.TermsandCondtionSwitch)).setChecked(true);
		// Registering runs in the background, so the test polls the backend until the member
		// appears.
		back.findViewById(R.id.register_2).performClick();
		waitUntil("the new member", () -> backend.member("robin@ralvilix.example") != null);
		JSONObject robin = backend.member("robin@ralvilix.example");
		assertEquals("Hale", robin.getString("Surname"));
		assertEquals("07700900777", robin.getString("MobileNumber"));
		assertEquals("Leeds", robin.getString("City"));
		// The date is entered as day/month/year and stored as year-month-day, e.g. 12/05/1992
		// becomes 1992-05-12.
		assertEquals("1992-05-12", robin.getString("DOB"));
	}

	/** J32: an offer's link opens in the terms page only when it is a web address. */
	@Test
	public void offerLinksLoadOnlyWebAddresses() {
		String link = backend.base + "/pages/offer-501";
		loads(launch(TermsAndConditions.class, new Intent().putExtra("offers", true).putExtra("breakfastLink", link)),
				R.id.webView_tnc, link);
		// Counting the dialogs shown so far lets the wait below look for exactly two more.
		int loaders = ShadowDialog.getShownDialogs().size();
		TermsAndConditions other = launch(TermsAndConditions.class,
				new Intent().putExtra("offers", true).putExtra("breakfastLink", "intent://pay#Intent;end"));
		// the probe's loader, then the page's, which closes at once on a link that is not a web address
		waitUntil("the second loader closed", () -> ShadowDialog.getShownDialogs().size() == loaders + 2
				&& !ShadowDialog.getLatestDialog().isShowing());
		// The page loaded nothing for the link that is not a web address.
		assertNull(shadowOf((WebView) other.findViewById(R.id.webView_tnc)).getLastLoadedUrl());
	}

	/**
	 * Runs the main looper until this WebView's last loaded address equals the given one, and
	 * fails on the shared timeout.
	 */
	private void loads(Activity page, int webView, String url) {
		WebView view = page.findViewById(webView);
		waitUntil("the page " + url, () -> url.equals(shadowOf(view).getLastLoadedUrl()));
	}
}
