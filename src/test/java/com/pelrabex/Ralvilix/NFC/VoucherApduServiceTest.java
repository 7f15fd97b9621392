package com.pelrabex.Ralvilix.NFC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.nfc.cardemulation.HostApduService;
import android.os.Looper;
import android.os.PowerManager;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.R;
import com.pelrabex.Ralvilix.Rewards.RewardHomeScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** J16: the contactless voucher, as the NFC stack routes a reader's commands to the host-APDU service. */
public class VoucherApduServiceTest extends AppTest {
	private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x08, (byte) 0xF0, 0x52, 0x4C, 0x56, 0x58, 0x30, 0x30, 0x31};
	private static final byte[] GET_CODE = {0x00, (byte) 0xEE, 0x00, 0x00, 0x00};
	private static final byte[] READ_COMPLETE = {0x00, (byte) 0xEF, 0x00, 0x00, 0x00};
	private static final byte[] OK = {(byte) 0x90, 0x00}, NOT_FOUND = {0x6A, (byte) 0x82};

	/** J16: the manifest registers the service for HOST_APDU_SERVICE, guarded by BIND_NFC_SERVICE, with its AID group. */
	@Test
	public void serviceIsRegisteredForTheReader() throws Exception {
		List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentServices(
				new Intent(HostApduService.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		ServiceInfo service = found.get(0).serviceInfo;
		assertEquals(VoucherApduService.class.getName(), service.name);
		assertEquals(Manifest.permission.BIND_NFC_SERVICE, service.permission);
		XmlResourceParser xml = app.getResources().getXml(service.metaData.getInt(HostApduService.SERVICE_META_DATA));
		while (!"aid-filter".equals(xml.getName()))
			xml.next();
		assertEquals("F0524C5658303031", xml.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));
	}

	/** J16: with the code on the rewards home, SELECT → 90 00, GET CODE → the code + 90 00, READ COMPLETE → 90 00 and a dialog. */
	@Test
	public void readerGetsTheCodeOnScreen() throws Exception {
		signInDemo();
		RewardHomeScreen home = launch(RewardHomeScreen.class, new Intent().putExtra("from", ""));
		waitUntil("the spend code", () -> !app.getSharedPreferences("ralvilix", 0).getString("QRCODE", "").isEmpty());
		home.findViewById(R.id.spendNow).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String code = text(home, R.id.scanCode);
		onTop(new ComponentName(app, RewardHomeScreen.class));
		VoucherApduService service = Robolectric.setupService(VoucherApduService.class);

		assertArrayEquals(OK, service.processCommandApdu(SELECT, null));
		byte[] answer = service.processCommandApdu(GET_CODE, null);
		assertEquals(code, new String(answer, 0, answer.length - 2, StandardCharsets.UTF_8));
		assertArrayEquals(OK, Arrays.copyOfRange(answer, answer.length - 2, answer.length));
		assertArrayEquals(OK, service.processCommandApdu(READ_COMPLETE, null));
		assertEquals("Read complete message processed", dialogMessage());
	}

	/** J16: away from the home the stored code is handed over; with none, or with the screen off, the answer is 6A 82. */
	@Test
	public void storedCodeOffTheHomeAndRefusals() throws Exception {
		onTop(new ComponentName("com.example.other", "com.example.other.Main"));
		VoucherApduService service = Robolectric.setupService(VoucherApduService.class);
		app.getSharedPreferences("ralvilix", 0).edit().putString("QRCODE", "4711").commit();
		assertArrayEquals("4711\u0090\u0000".getBytes(StandardCharsets.ISO_8859_1), service.processCommandApdu(GET_CODE, null));

		app.getSharedPreferences("ralvilix", 0).edit().putString("QRCODE", "").commit();
		assertArrayEquals(NOT_FOUND, service.processCommandApdu(GET_CODE, null));
		assertArrayEquals(NOT_FOUND, service.processCommandApdu(new byte[] {0x00}, null));

		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		assertArrayEquals(NOT_FOUND, service.processCommandApdu(SELECT, null));
	}

	/** Sets the task the foreground check sees on top. */
	private void onTop(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}
}
