package com.pelrabex.Ralvilix.Rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrabex.Accounts.ShowCards;
import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.HomeController;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.NFCCustomDialogBox;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** J14 rewards home, J15 spend code, J17 NFC-off prompt, and the rules they rest on (5 minutes, 401, no network). */
public class RewardHomeScreenTest extends AppTest {

	/** J14: balance from pence, the offers count, and top-up opens the cards screen in top-up mode. */
	@Test
	public void homeShowsBalanceAndOffersCountAndTopsUp() throws Exception {
		RewardHomeScreen home = home();
		assertEquals("Your balance: \u00a312.50", text(home, R.id.balanceTV));
		assertEquals("2 rewards available", text(home, R.id.offeravailable));
		home.findViewById(R.id.topUpBtn).performClick();
		Intent topUp = nextStarted(home);
		assertEquals(ShowCards.class.getName(), topUp.getComponent().getClassName());
		assertTrue(topUp.getBooleanExtra("RewardsTopUp", false));
	}

	/** J14: the balance is the member's own, fetched with the session kept. */
	@Test
	public void balanceIsFetchedForTheMember() throws Exception {
		backend.member("demo@ralvilix.example").put("RewardsBalance", "3456");
		assertEquals("Your balance: \u00a334.56", text(home(), R.id.balanceTV));
		assertEquals("34.56", prefs().getString("RewardsBalance", ""));
		assertNotEquals("", prefs().getString("TokenValue", ""));
	}

	/** J14: one offer, no offers, and a zero balance have their own texts. */
	@Test
	public void oneOrNoOffersAndZeroBalance() throws Exception {
		JSONArray offers = backend.data().getJSONArray("Offers");
		offers.remove(1);
		assertEquals("1 reward available", text(home(), R.id.offeravailable));
		offers.remove(0);
		backend.member("demo@ralvilix.example").put("RewardsBalance", "0");
		prefs().edit().clear().commit();
		RewardHomeScreen home = home();
		assertEquals("0 reward available", text(home, R.id.offeravailable));
		assertEquals("Your balance: \u00a30.00", text(home, R.id.balanceTV));
	}

	/** J15: Spend now shows the fetched code as text and as a QR code that decodes back; Close fetches the next one. */
	@Test
	public void spendNowShowsCodeAsQrAndCloseFetchesTheNext() throws Exception {
		RewardHomeScreen home = home();
		String code = prefs().getString("QRCODE", "");
		assertEquals(backend.member("demo@ralvilix.example").getString("SpendCode"), code);
		home.findViewById(R.id.spendNow).performClick();
		settle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.scanCode).getVisibility());
		assertEquals(code, text(home, R.id.scanCode));
		assertEquals(code, decode((ImageView) home.findViewById(R.id.barCode)));
		assertEquals("a stored code in date is shown without a call", code,
				backend.member("demo@ralvilix.example").getString("SpendCode"));
		assertEquals("", prefs().getString("QRCODE", "x"));

		home.findViewById(R.id.closeBtnText).performClick();
		waitUntil("the next code", () -> !prefs().getString("QRCODE", "").isEmpty());
		settle();
		assertNotEquals(code, prefs().getString("QRCODE", ""));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.scanCode).getVisibility());
		assertEquals("Spend now", text(home, R.id.spendNow));
	}

	/** J15: an expired stored code, or none (Close pressed offline), makes Spend now ask for a new code and show it. */
	@Test
	public void spendNowWithExpiredOrNoStoredCodeFetchesOne() throws Exception {
		RewardHomeScreen home = home();
		prefs().edit().putString("QrTokenExpiryDate", "2000-01-01 00:00:00").commit();
		String expired = prefs().getString("QRCODE", "");
		home.findViewById(R.id.spendNow).performClick();
		waitUntil("a new code", () -> !text(home, R.id.scanCode).equals(expired));
		settle();
		assertEquals(backend.member("demo@ralvilix.example").getString("SpendCode"), text(home, R.id.scanCode));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.closeBtnText).performClick();
		settle();
		shadowOf(cm).setActiveNetworkInfo(connected);
		assertEquals("", prefs().getString("QRCODE", "x"));
		home.findViewById(R.id.spendNow).performClick();
		String shown = text(home, R.id.scanCode);
		waitUntil("a code", () -> !text(home, R.id.scanCode).equals(shown));
		settle();
		String code = backend.member("demo@ralvilix.example").getString("SpendCode");
		assertEquals(code, text(home, R.id.scanCode));
		assertEquals(code, decode((ImageView) home.findViewById(R.id.barCode)));
	}

	/** Rule: a balance checked under 5 minutes ago is kept and only the offers are fetched; an older one is fetched again. */
	@Test
	public void balanceIsRefreshedAfterFiveMinutes() throws Exception {
		signInDemo();
		prefs().edit().putString("RewardsBalance", "9.99").putLong("CurrentSystemDate", System.currentTimeMillis() - 60000).commit();
		RewardHomeScreen recent = home();
		assertEquals("Your balance: \u00a39.99", text(recent, R.id.balanceTV));

		prefs().edit().putLong("CurrentSystemDate", System.currentTimeMillis() - 300000).commit();
		assertEquals("Your balance: \u00a312.50", text(home(), R.id.balanceTV));
	}

	/** Error paths: no network gives its dialog and keeps the cached balance; an unreachable service past 5 minutes shows N/A. */
	@Test
	public void noNetworkAndUnreachableService() throws Exception {
		signInDemo();
		prefs().edit().putString("RewardsBalance", "9.99").putLong("CurrentSystemDate", System.currentTimeMillis() - 600000).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		RewardHomeScreen offline = launch(RewardHomeScreen.class, new Intent().putExtra("from", ""));
		assertEquals(Constants.noInternetMessage, dialogMessage());
		assertEquals("Your balance: \u00a39.99", text(offline, R.id.balanceTV));

		shadowOf(cm).setActiveNetworkInfo(connected);
		Constants.WEB_URL_PREFIX = "http://127.0.0.1:1";
		RewardHomeScreen unreachable = launch(RewardHomeScreen.class, new Intent().putExtra("from", ""));
		waitUntil("N/A", () -> text(unreachable, R.id.balanceTV).equals("Your balance:  N/A"));
		assertEquals(Constants.timeoutError, dialogMessage());
	}

	/** Rule: a refused token (401) signs the member out and goes to the start. */
	@Test
	public void refusedTokenSignsOut() throws Exception {
		signInDemo();
		backend.expireToken(null);
		RewardHomeScreen home = launch(RewardHomeScreen.class, new Intent().putExtra("from", ""));
		Intent next = nextStarted(home);
		assertEquals(HomeController.class.getName(), next.getComponent().getClassName());
		assertEquals("", prefs().getString("TokenValue", "x"));
		assertTrue(home.isFinishing());
	}

	/** J17: with NFC and HCE present and NFC off, the home opens the NFC prompt once; the answer is kept. */
	@Test
	public void nfcOffPromptsOnce() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
		signInDemo();
		NFCCustomDialogBox prompt = follow(home(), NFCCustomDialogBox.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prompt.isFinishing());
		RewardHomeScreen again = home();
		for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null;)
			assertNotEquals(NFCCustomDialogBox.class.getName(), started.getComponent().getClassName());
	}

	/** The rewards home of the signed-in demo member, once its balance, offers and prefetched spend code are in. */
	private RewardHomeScreen home() throws Exception {
		if (prefs().getString("TokenValue", "").isEmpty())
			signInDemo();
		RewardHomeScreen home = launch(RewardHomeScreen.class, new Intent().putExtra("from", ""));
		waitUntil("the spend code", () -> !prefs().getString("QRCODE", "").isEmpty() && text(home, R.id.offeravailable).length() > 0);
		return home;
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("ralvilix", 0);
	}

	/** Lets the card's flip animations and delayed view changes run. */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static String decode(ImageView view) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}
}
