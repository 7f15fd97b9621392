package com.pelrabex.Accounts;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.R;

import org.junit.Test;

/** J30 change password: success and signing in with the new one; the form's dialogs; refusals. */
public class ChangeMypasswordTest extends AppTest {

	/** J30: the right current password changes it; back at the hub, the new password signs in. */
	@Test
	public void changedPasswordSignsIn() throws Exception {
		signInDemo();
		ChangeMypassword screen = launch(ChangeMypassword.class);
		assertEquals("******", text(screen, R.id.previous_password));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.newpassword_ET).getVisibility());

		open(screen);
		submit(screen, "Coffee1234", "Latte56789", "Latte56789");
		assertEquals("Password changed. Thank you", dialogMessage());
		assertEquals("Latte56789", app.getSharedPreferences("ralvilix", 0).getString("pass", ""));
		ok();
		follow(screen, HomeScreenAccounts.class);
		signIn("demo@ralvilix.example", "Latte56789");
	}

	/** J30: empty fields and a confirmation that differs are refused before anything is sent. */
	@Test
	public void incompleteFormIsRefused() throws Exception {
		signInDemo();
		ChangeMypassword screen = launch(ChangeMypassword.class);
		open(screen);
		submit(screen, "", "", "");
		assertEquals("All fields are mandatory", dialogMessage());
		ok();
		submit(screen, "Coffee1234", "Latte56789", "");
		assertEquals("Please complete Confirm password field", dialogMessage());
		ok();
		submit(screen, "Coffee1234", "Latte56789", "Latte5678");
		assertEquals("Passwords not matching. Please try again.", dialogMessage());
		assertEquals("Coffee1234", backend.member("demo@ralvilix.example").getString("Password"));
	}

	/** J30: a wrong current password, a new one against the password rules, and a server failure change nothing. */
	@Test
	public void refusedPasswordsShowTheirReasons() throws Exception {
		signInDemo();
		ChangeMypassword screen = launch(ChangeMypassword.class);
		open(screen);
		submit(screen, "Wrong1234", "Latte56789", "Latte56789");
		assertEquals("Password is not changed. Please try again.", dialogMessage());
		ok();
		open(screen); // a refused change closes the form
		submit(screen, "Coffee1234", "abc", "abc");
		assertEquals("Your password must be eight or more characters long. Your password must include at least one number.",
				dialogMessage());
		assertEquals("Coffee1234", backend.member("demo@ralvilix.example").getString("Password"));
		ok();
		backend.answer("/Member/me/changePassword", 500, "");
		open(screen);
		submit(screen, "Coffee1234", "Latte56789", "Latte56789");
		assertEquals("Password is not changed. Please try again.", dialogMessage());
		assertEquals("", app.getSharedPreferences("ralvilix", 0).getString("pass", ""));
	}

	/** A tap on "change password": opens the form (it clears the current-password field). */
	private static void open(ChangeMypassword screen) {
		screen.findViewById(R.id.change_my_pwd).performClick();
	}

	/** Fills the open form and taps save. */
	private static void submit(ChangeMypassword screen, String previous, String password, String confirm) {
		((EditText) screen.findViewById(R.id.previous_password)).setText(previous);
		((EditText) screen.findViewById(R.id.newpassword_ET)).setText(password);
		((EditText) screen.findViewById(R.id.confirm_password_ET)).setText(confirm);
		screen.findViewById(R.id.change_my_pwd).performClick();
	}

}
