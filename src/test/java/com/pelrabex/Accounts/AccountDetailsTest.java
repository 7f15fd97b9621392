/*
 * Drives the member details screen against the test backend. Each test starts signed in, with NFC
 * reported as present, capable of host card emulation and turned on. The same editDetail button is
 * pressed twice: the first press makes the fields editable and the second saves them. The
 * assertions check both the dialog text and the member record the backend holds, so a refused save
 * is shown to leave the stored data unchanged.
 */
package com.pelrabex.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.EditText;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** J29 my details: view, edit with the birth-date picker, save; the validation and 400 dialogs. */
public class AccountDetailsTest extends AppTest {

	@Before
	public void signedInWithNfcOn() throws Exception {
		signInDemo();
		// These feature flags and the enabled adapter make the screen run on a device with NFC
		// available and switched on.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
	}

	/** J29: the member's details shown; edit, new name and birth date from the picker, save, shown on reload. */
	@Test
	public void editAndSaveTheDetails() throws Exception {
		AccountDetails details = loaded();
		assertEquals("Moss", text(details, R.id.lastname_des_TV));
		assertEquals("07700900123", text(details, R.id.mobile_des_TV));
		assertEquals("23/04/1990", text(details, R.id.dob_des_TV));
		assertEquals("Albion Street", text(details, R.id.addressline2_des_TV));
		assertEquals("West Yorkshire", text(details, R.id.county_des_TV));
		// The fields stay read-only until edit mode is switched on.
		assertFalse(details.findViewById(R.id.firstname_des_TV).isEnabled());

		details.findViewById(R.id.editDetail).performClick();
		assertTrue(details.findViewById(R.id.firstname_des_TV).isEnabled());
		((EditText) details.findViewById(R.id.firstname_des_TV)).setText("Danielle");
		// The date picker opens when the field gains focus, so the test focuses the field rather
		// than clicking it.
		details.findViewById(R.id.dob_des_TV).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// DatePicker months count from zero, so 5 is June: the screen shows 02/06/1991
		// (day/month/year), and the backend receives 1991-06-02.
		picker.getDatePicker().updateDate(1991, 5, 2);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the date-set callback posted to the main thread before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("02/06/1991", text(details, R.id.dob_des_TV));

		// This second press saves the edits.
		details.findViewById(R.id.editDetail).performClick();
		assertEquals("Changes saved. Thank you", dialogMessage());
		JSONObject me = backend.member("demo@ralvilix.example");
		assertEquals("Danielle", me.getString("FirstName"));
		assertEquals("1991-06-02", me.getString("DOB"));

		ok();
		// After OK the screen starts a fresh copy of itself, which fetches the details from the
		// backend again.
		AccountDetails reloaded = follow(details, AccountDetails.class);
		// The reload fetches asynchronously, so the test waits for the saved name instead of
		// reading it at once.
		waitUntil("the saved name", () -> text(reloaded, R.id.firstname_des_TV).equals("Danielle"));
		assertEquals("02/06/1991", text(reloaded, R.id.dob_des_TV));
	}

	/** J29: empty fields are named (one) or refused together (several); nothing is sent. */
	@Test
	public void emptyFieldsAreRefused() throws Exception {
		AccountDetails details = loaded();
		details.findViewById(R.id.editDetail).performClick();
		((EditText) details.findViewById(R.id.mobile_des_TV)).setText("");
		details.findViewById(R.id.editDetail).performClick();
		// With exactly one empty field the message names that field.
		assertEquals("Please complete Mobile number field.", dialogMessage());
		ok();

		((EditText) details.findViewById(R.id.towncity_des_TV)).setText("");
		details.findViewById(R.id.editDetail).performClick();
		// With two empty fields the message turns generic.
		assertEquals("All fields are mandatory.", dialogMessage());
		// The unchanged stored number shows that no request was sent.
		assertEquals("07700900123", backend.member("demo@ralvilix.example").getString("MobileNumber"));
	}

	/** J29: a 400 for a taken email keeps the edits; one for a bad mobile number reloads the details. */
	@Test
	public void refusedDetailsShowTheirReasons() throws Exception {
		AccountDetails details = loaded();
		details.findViewById(R.id.editDetail).performClick();
		EditText email = details.findViewById(R.id.email_des_TV);
		// This email belongs to another existing account, so the backend answers 400 with its
		// "already exists" reason.
		email.setText("config@ralvilix.example");
		details.findViewById(R.id.editDetail).performClick();
		assertEquals("Account already exists on this email address. Please try again", dialogMessage());
		ok();
		// For this 400 no activity is started and the typed email stays in the field.
		assertNull(shadowOf(details).getNextStartedActivity());
		assertEquals("config@ralvilix.example", email.getText().toString());

		email.setText("demo@ralvilix.example");
		((EditText) details.findViewById(R.id.mobile_des_TV)).setText("12345");
		// This 400 for a bad mobile number is handled differently: after OK the screen reloads,
		// and the stored number stays as it was.
		details.findViewById(R.id.editDetail).performClick();
		assertEquals("Mobile Number is invalid. Please try again.", dialogMessage());
		ok();
		follow(details, AccountDetails.class);
		assertEquals("07700900123", backend.member("demo@ralvilix.example").getString("MobileNumber"));
	}

	/** J29: with no birth date stored the field is empty: the picker opens at today, and a save asks for a date. */
	@Test
	public void missingBirthDateIsAskedFor() throws Exception {
		// The stored birth date is cleared before the screen loads.
		backend.member("demo@ralvilix.example").put("DOB", "");
		AccountDetails details = loaded();
		assertEquals("", text(details, R.id.dob_des_TV));
		details.findViewById(R.id.editDetail).performClick();
		details.findViewById(R.id.dob_des_TV).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// With an empty field the picker opens at today; only the year is compared, so the check
		// does not depend on the test's date.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
		// Cancelling sets no date, so the field stays empty for the save below.
		picker.cancel();

		details.findViewById(R.id.editDetail).performClick();
		assertEquals("Please complete Date of Birth field.", dialogMessage());
		assertEquals("", backend.member("demo@ralvilix.example").getString("DOB"));
	}

	private AccountDetails loaded() {
		AccountDetails details = launch(AccountDetails.class);
		// The first name appearing is the sign that the asynchronous load has finished.
		waitUntil("the member's details", () -> text(details, R.id.firstname_des_TV).equals("Dana"));
		return details;
	}

}
