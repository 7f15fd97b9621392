package com.pelrabex.Ralvilix.Rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J7 forgot email (ForgotEmailId) and J8 forgot password (ForgotPassword), reached from SignIn_Reward2. */
public class RecoveryTest extends AppTest {

	/** J7: a known mobile number → success dialog → SignIn_Reward2. */
	@Test
	public void knownMobileNumberGetsTheEmailSent() {
		SignIn_Reward2 signIn = launch(SignIn_Reward2.class);
		signIn.findViewById(R.id.forgotEmail).performClick();
		ForgotEmailId screen = follow(signIn, ForgotEmailId.class);
		AlertDialog answer = submit(screen, R.id.forgot_email_mobNo, R.id.mob_no_submit, "07700 900123");
		assertEquals("You email address has been sent to your mobile number.", shadowOf(answer).getMessage().toString());
		answer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		follow(screen, SignIn_Reward2.class);
	}

	/** J7: empty, not a UK mobile, and a mobile no member has. */
	@Test
	public void unusableMobileNumbersAreRefused() {
		ForgotEmailId screen = launch(ForgotEmailId.class);
		assertEquals("Please complete mobile number field", says(screen, R.id.forgot_email_mobNo, R.id.mob_no_submit, ""));
		assertEquals("Invalid phone number. Please try again.", says(screen, R.id.forgot_email_mobNo, R.id.mob_no_submit, "0113 496 0001"));
		assertEquals("Invalid phone number. Please try again.", says(screen, R.id.forgot_email_mobNo, R.id.mob_no_submit, "07700900999"));
		assertFalse(screen.isFinishing());
	}

	/** J8: the reset link is sent, the dialog names the address, OK → the sign-in hub. */
	@Test
	public void resetLinkIsSentToTheAddress() {
		SignIn_Reward2 signIn = launch(SignIn_Reward2.class);
		signIn.findViewById(R.id.forgot_password).performClick();
		ForgotPassword screen = follow(signIn, ForgotPassword.class);
		AlertDialog answer = submit(screen, R.id.forgot_pwd_email, R.id.email_submit, "demo@ralvilix.example");
		assertEquals("Thank you! A reset link has been sent to 'demo@ralvilix.example', provided an account exists for this email address.",
				shadowOf(answer).getMessage().toString());
		answer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		follow(screen, SignIn_Rewards.class);
	}

	/** J8: empty and invalid email. */
	@Test
	public void resetNeedsAValidAddress() {
		ForgotPassword screen = launch(ForgotPassword.class);
		assertEquals("Please complete Email address field", says(screen, R.id.forgot_pwd_email, R.id.email_submit, ""));
		assertEquals("Invalid email address. Please try again.", says(screen, R.id.forgot_pwd_email, R.id.email_submit, "demo.ralvilix.example"));
	}

	/** Types the text, taps the button and returns the answering dialog (not the loading one). */
	private AlertDialog submit(Activity screen, int field, int button, String text) {
		((EditText) screen.findViewById(field)).setText(text);
		screen.findViewById(button).performClick();
		waitUntil("an answer", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String says(Activity screen, int field, int button, String text) {
		AlertDialog d = submit(screen, field, button, text);
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}
}
