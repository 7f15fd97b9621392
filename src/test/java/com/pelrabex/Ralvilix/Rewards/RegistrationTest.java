/*
 * Walks the email registration flow through the real screens. A hub click or a direct launch opens
 * the first form, next fills it and presses Next to reach the second form, register types the
 * passwords and submits, and dialog or says reads the answer. settled waits for a screen's own
 * loading dialogs to close before any typing, so the registration-mode call has answered first.
 * The tests check the validation messages in their order, the backend record after a success, and
 * where each registration mode and each taken email or mobile number sends the user.
 */
package com.pelrabex.Ralvilix.Rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrabex.Accounts.ShowCards;
import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * J4 register with email: the hub's register button, the registration modes, both forms, sign-in, AllDone and top-up;
 * on the first form also J5 (address lookup) and J6 (why-register page).
 */
public class RegistrationTest extends AppTest {

	/** J4, from the signed-out start: mode "open", both forms, POST /Member/, sign-in, AllDone, top-up. */
	@Test
	public void newMemberRegistersSignsInAndIsOfferedATopUp() throws Exception {
		// Launched while signed out, the start screen leads on to the hub, and follow returns that
		// hub.
		SignIn_Rewards hub = follow(launch(HomeController.class), SignIn_Rewards.class);
		hub.findViewById(R.id.registerBtn).performClick();
		// settled must come before next so the form's mode call has finished before fill types
		// every field.
		Registeration_2 second = next(settled(follow(hub, Registration.class)), "new@ralvilix.example", "07700900777");
		((CheckBox) second.findViewById(R.id.newsleter_switch)).setChecked(false);
		((CheckBox) second.findViewById(R.id.TermsandCondtionSwitch)).setChecked(true);
		// A successful registration opens SignIn_Reward2 with the new email already in its email
		// field.
		register(second, "Newpass123", "Newpass123");
		SignIn_Reward2 signIn = follow(second, SignIn_Reward2.class);
		assertEquals("new@ralvilix.example", text(signIn, R.id.email));
		((EditText) signIn.findViewById(R.id.password)).setText("Newpass123");
		signIn.findViewById(R.id.sigin_1).performClick();
		AllDone done = follow(signIn, AllDone.class);
		done.findViewById(R.id.all_done_topup).performClick();
		Intent topUp = nextStarted(done);
		assertEquals(ShowCards.class.getName(), topUp.getComponent().getClassName());
		assertTrue(topUp.getBooleanExtra("RewardsTopUp", false));

		JSONObject member = backend.member("new@ralvilix.example");
		assertNotNull(member);
		// fill typed 23/04/1990 and the backend holds 1990-04-23, so the form turns dd/MM/yyyy
		// into yyyy-MM-dd before posting.
		assertEquals("1990-04-23", member.getString("DOB"));
		// fill typed ls1 4ap, and it is stored upper-cased as LS1 4AP.
		assertEquals("LS1 4AP", member.getString("Postcode"));
		// The county comes from the field whose id is country.
		assertEquals("West Yorkshire", member.getString("County"));
		// The unticked newsletter box reaches the backend as the string False.
		assertEquals("False", member.getString("SignUpToNewsletter"));
		assertEquals(member.getString("ID"), app.getSharedPreferences("ralvilix", 0).getString("MemberId", ""));
		// No stored preference holds the password, so signing in leaves it off the device's
		// preferences.
		assertFalse(app.getSharedPreferences("ralvilix", 0).getAll().containsValue("Newpass123"));
	}

	/** J4 "invite" mode: the hub warns, Continue opens the form; an email not invited is refused at the end. */
	@Test
	public void inviteModeWarnsThenLetsTheUserContinue() {
		// The mode is set before the hub launches, so the hub's own check already sees it.
		backend.setRegistrationMode("invite");
		SignIn_Rewards hub = launch(SignIn_Rewards.class);
		hub.findViewById(R.id.registerBtn).performClick();
		AlertDialog invite = dialog();
		assertEquals(Constants.InviteModeOnly, shadowOf(invite).getMessage().toString());
		invite.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Registeration_2 second = next(settled(follow(hub, Registration.class)), "someone@ralvilix.example", "07700900777");
		((CheckBox) second.findViewById(R.id.TermsandCondtionSwitch)).setChecked(true);
		register(second, "Newpass123", "Newpass123");
		// In invite mode the refusal comes only after the second form is submitted.
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("We don't recognise the email address you entered."));
	}

	/** J4 "none" mode: the hub refuses, and so does the form itself. */
	@Test
	public void closedRegistrationIsRefused() {
		backend.setRegistrationMode("none");
		SignIn_Rewards hub = launch(SignIn_Rewards.class);
		hub.findViewById(R.id.registerBtn).performClick();
		assertEquals("Bakery Rewards registration is currently closed", shadowOf(dialog()).getMessage().toString());
		// Null means the refusal started no screen.
		assertEquals(null, shadowOf(hub).getNextStartedActivity());

		// A direct launch of the form runs its own check, and its message is worded differently
		// from the hub's, so each is asserted as it stands.
		Registration form = launch(Registration.class, new Intent().putExtra("from", ""));
		AlertDialog closed = dialog();
		assertEquals("Bakehouse Perks registration is currently closed", shadowOf(closed).getMessage().toString());
		closed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		follow(form, SignIn_Rewards.class);
	}

	/** J4 second form: its checks, then the backend's password rules. */
	@Test
	public void passwordsAreCheckedBeforeAnyCall() {
		Registeration_2 second = second("new@ralvilix.example", "07700900777");
		// The checks run in a fixed order (both empty, one empty, a mismatch, unticked terms), and
		// each later case passes every earlier check; the trailing spaces in some messages are
		// part of the expected text.
		assertEquals("All fields are mandatory.", says(second, "", ""));
		assertEquals("Please complete Confirm Password field ", says(second, "Newpass123", ""));
		assertEquals("Please complete Password field ", says(second, "", "Newpass123"));
		assertEquals("Passwords not matching. Please try again", says(second, "Newpass123", "Newpass124"));
		assertEquals("Please agree to the terms and conditions to continue.", says(second, "Newpass123", "Newpass123"));
		((CheckBox) second.findViewById(R.id.TermsandCondtionSwitch)).setChecked(true);
		// The password rules apply only once the terms are ticked; New1 has four characters, below
		// eight.
		assertEquals("Your password must be eight or more characters long. ", says(second, "New1", "New1"));
		// Newpassword is long enough but holds no digit.
		assertEquals("Your password must include at least one number.", says(second, "Newpassword", "Newpassword"));
		// None of the refused attempts created a member.
		assertEquals(null, backend.member("new@ralvilix.example"));
	}

	/** J4: a taken email offers password recovery with the address filled in. */
	@Test
	public void takenEmailOffersPasswordRecovery() {
		Registeration_2 second = second("demo@ralvilix.example", "07700900777");
		((CheckBox) second.findViewById(R.id.TermsandCondtionSwitch)).setChecked(true);
		register(second, "Newpass123", "Newpass123");
		AlertDialog taken = dialog();
		assertEquals("Account already exists on this email address. Do you want to recover your password?",
				shadowOf(taken).getMessage().toString());
		// The negative button opens recovery, and follow shows that the email has been carried
		// into ForgotPassword's field.
		taken.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("demo@ralvilix.example", text(follow(second, ForgotPassword.class), R.id.forgot_pwd_email));
	}

	/** J4: a taken mobile number sends the user back to the first form, still filled. */
	@Test
	public void takenMobileSendsTheFormBackFilled() {
		// 07700900123 is the mobile number of an existing member, while the email is new.
		Registeration_2 second = second("new@ralvilix.example", "07700900123");
		((CheckBox) second.findViewById(R.id.TermsandCondtionSwitch)).setChecked(true);
		register(second, "Newpass123", "Newpass123");
		AlertDialog taken = dialog();
		assertEquals("Account already exists on this mobile number. Please try again.", shadowOf(taken).getMessage().toString());
		// The positive button returns to the first form, which still holds what fill typed.
		taken.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Registration form = follow(second, Registration.class);
		assertEquals("07700900123", text(form, R.id.mobile));
		assertEquals("23/04/1990", text(form, R.id.dob));
		assertEquals("Albion Street", text(form, R.id.Streetname));
	}

	/** J4 first form: one empty field, several, and unequal emails. */
	@Test
	public void formIsCheckedBeforeMovingOn() {
		Registration form = open();
		// With only the mobile empty, the message names that one field.
		fill(form, "new@ralvilix.example", "");
		assertEquals("Please complete Mobile number field", says(form));
		((EditText) form.findViewById(R.id.townCity)).setText("");
		assertEquals("All fields are mandatory.", says(form));
		fill(form, "new@ralvilix.example", "07700900777");
		((EditText) form.findViewById(R.id.emailAddress_confirm)).setText("New@ralvilix.example");
		assertEquals("Email addresses do not match", says(form));
		// None of the refusals started a screen.
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	/** J5: a full postcode lists its addresses at the stand-in; picking one fills the address fields. */
	@Test
	public void postcodeLookupFillsTheAddress() {
		Registration form = open();
		((EditText) form.findViewById(R.id.homePsotCode)).setText("ls1 4ap");
		form.findViewById(R.id.findAddress).performClick();
		// The three rows are the addresses for the full postcode.
		ListView list = results(form, 3);
		assertEquals("Flat 2, 12 Albion Street, Leeds", row(list, 1));
		pick(list, 1);
		// The list hides once a pick has filled the fields.
		waitUntil("the address", () -> list.getVisibility() == View.GONE);
		// The chosen row Flat 2, 12 Albion Street, Leeds is split on its commas: the house field
		// keeps the first two parts, and the street and town take one part each.
		assertEquals("Flat 2, 12", text(form, R.id.housname));
		assertEquals("Albion Street", text(form, R.id.Streetname));
		assertEquals("Leeds", text(form, R.id.townCity));
		assertEquals("West Yorkshire", text(form, R.id.country));
		// The postcode typed in lower case comes back upper-cased.
		assertEquals("LS1 4AP", text(form, R.id.homePsotCode));
	}

	/** J5: a partial postcode lists postcodes ("Find"), and picking one lists its addresses. */
	@Test
	public void partialPostcodeListsPostcodesFirst() {
		Registration form = open();
		((EditText) form.findViewById(R.id.homePsotCode)).setText("YO1");
		form.findViewById(R.id.findAddress).performClick();
		ListView list = results(form, 1);
		assertEquals("YO1 7HH", row(list, 0));
		pick(list, 0);
		// The same list is reused; waiting for exactly three rows cannot pass on the earlier
		// one-row postcode list.
		results(form, 3);
		pick(list, 2);
		// The wait is on the house field, since this pick is judged by the fields it fills.
		waitUntil("the address", () -> "9".equals(text(form, R.id.housname)));
		assertEquals("Stonegate", text(form, R.id.Streetname));
		assertEquals("YO1 7HH", text(form, R.id.homePsotCode));
	}

	/** J6: the form's link opens WhyRegister, which loads Constants.whyRegisterURL. */
	@Test
	public void whyRegisterLinkLoadsItsPage() {
		Registration form = open();
		TextView link = form.findViewById(R.id.why_reg);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		WhyRegister page = follow(form, WhyRegister.class);
		assertEquals(Constants.whyRegisterURL, shadowOf((WebView) page.findViewById(R.id.webView_PP)).getLastLoadedUrl());
	}

	/** The second form as the first one opens it, after a valid first form. */
	private Registeration_2 second(String email, String mobile) {
		// The first form must pass its checks with these values, or follow finds no second form.
		return next(open(), email, mobile);
	}

	private Registeration_2 next(Registration form, String email, String mobile) {
		fill(form, email, mobile);
		form.findViewById(R.id.register_Next_Button).performClick();
		return follow(form, Registeration_2.class);
	}

	/**
	 * The fields are set directly and the button clicked, and no answer is awaited; callers read
	 * the resulting dialog.
	 */
	private void register(Registeration_2 second, String password, String confirm) {
		((EditText) second.findViewById(R.id.password_register)).setText(password);
		((EditText) second.findViewById(R.id.cpassword_register)).setText(confirm);
		second.findViewById(R.id.register_2).performClick();
	}

	private String says(Registeration_2 second, String password, String confirm) {
		register(second, password, confirm);
		// Dismissing the dialog before reading it leaves none showing for the next attempt.
		AlertDialog d = dialog();
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	/** A plain-sign-up form (from = ""), once its registration-mode call is done. */
	private Registration open() {
		// The from extra is empty, which opens the form for a plain sign-up rather than a
		// prefilled one.
		return settled(launch(Registration.class, new Intent().putExtra("from", "")));
	}

	/** Waits until the screen's loading dialogs have come and gone. */
	private <T extends Activity> T settled(T screen) {
		// Passes only once this screen has shown at least one progress dialog and none is still
		// showing; before its first loader appears, shown stays false and the wait goes on.
		waitUntil("the screen's calls", () -> {
			boolean shown = false;
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog && ((ContextWrapper) d.getContext()).getBaseContext() == screen) {
					if (d.isShowing())
						return false;
					shown = true;
				}
			return shown;
		});
		return screen;
	}

	/** Fills every field of the first form, as a user would, with this email and mobile number. */
	private static void fill(Registration form, String email, String mobile) {
		// Each pair is a resource id name and its text; country receives the county.
		String[][] fields = {{"firstname", "Robin"}, {"lastName", "Hale"}, {"mobile", mobile}, {"emailAddress", email},
				{"emailAddress_confirm", email}, {"dob", "23/04/1990"}, {"gender", "Female"}, {"homePsotCode", "ls1 4ap"},
				{"housname", "12"}, {"Streetname", "Albion Street"}, {"townCity", "Leeds"}, {"country", "West Yorkshire"}};
		// Ids are looked up by name at runtime with getIdentifier, so a renamed id makes
		// findViewById return null.
		for (String[] f : fields)
			((EditText) form.findViewById(form.getResources().getIdentifier(f[0], "id", form.getPackageName()))).setText(f[1]);
	}

	private ListView results(Registration form, int rows) {
		ListView list = form.findViewById(R.id.postCodeAnyWhereList);
		// The row count must match exactly, which keeps an earlier list of another size from
		// ending the wait.
		waitUntil("the addresses", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
				&& list.getAdapter().getCount() == rows);
		return list;
	}

	private static String row(ListView list, int i) {
		// Reads the PostCodeResultData text from a freshly built row.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.PostCodeResultData)).getText().toString();
	}

	private static void pick(ListView list, int i) {
		// The row id is always passed as 0, unlike the position.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
	}

	private String says(Registration form) {
		form.findViewById(R.id.register_Next_Button).performClick();
		// The latest dialog is read at once without waiting, which works only if the first form
		// shows its check dialog during the click.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}
}
