package com.pelrabex.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Patterns;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Shared state, settings, texts and helpers of the app's screens.
 *
 * The service addresses are plain settings with example defaults; the start and the tests point them
 * at the backend stand-in.
 */
public class Constants {

	// Request state the screens fill before a call and read after it; response is {code, body}.
	public static String[] response;
	public static String payLoad = "";
	public static StringBuilder url = new StringBuilder();
	public static JSONObject jsonObject = new JSONObject();

	// The app's backend key pair; the screens turn the bytes into PublicKey / PrivateKey.
	public static final byte[] PublicKeybyte = "RvxPub-7c1e2a9f04d3".getBytes();
	public static final byte[] PrivateKeybyte = "RvxPriv-4b8d3e61a5c7".getBytes();
	public static String PublicKey = new String(PublicKeybyte);
	public static String PrivateKey = new String(PrivateKeybyte);

	// The account the sign-in hub uses to read the registration mode.
	public static final String dummyUserEmail = "config@ralvilix.example";
	public static final String dummyUserPassword = "Config2014x";

	// Service addresses.
	public static String WEB_URL_PREFIX = "https://api.bakehouse.example";
	public static String googleUrl = "https://www.bakehouse.example/";
	public static String webUrlToPostError = "https://api.bakehouse.example/errorReport";
	public static String topUp = "https://www.bakehouse.example/my-account/top-up/";
	public static String privacyPolicy = "https://www.bakehouse.example/privacy-policy";
	public static String TermsandCondition = "https://www.bakehouse.example/rewards/terms-and-conditions";
	public static String faqURL = "https://www.bakery-shop.example/about-us/faq/#faq_categories";
	public static String whyRegisterURL = "https://www.bakehouse.example/rewards/why-register";
	public static String webURLForContactless = "https://www.bakehouse.example/rewards/contactless";
	public static String postCodeAnywhereUrl = "http://services.postcodeanywhere.co.uk/CapturePlus/Interactive/";

	// PayPal sign-in.
	public static String payPalAuthorizeUrl = "https://identity.paypal.example/v1/authorize?";
	public static String payPalTokenUrl = "https://identity.paypal.example/v1/token";
	public static String payPalUserInfoUrl = "https://identity.paypal.example/v1/userinfo";
	public static String payPalClientId = "ralvilix-paypal-client";
	public static String payPalClientSecret = "ralvilix-paypal-secret";
	public static String payPalRedirectUri = "https://www.bakehouse.example/paypal/return";

	// Twitter sign-in.
	public static String TWITTER_CONSUMER_KEY = "ralvilix-twitter-key";
	public static String TWITTER_CONSUMER_SECRET = "ralvilix-twitter-secret";
	public static String CALLBACK_URL = "https://www.bakehouse.example/twitter/callback";

	public static final String FLURRY_API_KEY = "RALVILIX-FLURRY-KEY";

	// Texts.
	public static final String Tag = "Ralvilix";
	public static final String error = "Error";
	public static final String noInternetMessage = "No internet connection. Please check your connection and try again.";
	public static final String timeoutError = "The server is not responding. Please try again later.";
	public static final String socketConnectionTimeOutMessage = "The connection timed out. Please check your connection and try again.";
	public static final String InviteModeOnly = "Registration is by invitation only at the moment. Register your interest and we will let you know when you can join.";

	// Screen and NFC state.
	public static int width;
	public static boolean bNFCSupported, bNFCHCESupported, bNFCEnabled;
	public static boolean IS_First_Time_NFC = true;
	public static boolean isNFCFromRewardScreen = true;

	/** Sets width to the screen's width in pixels. */
	public static void getScreenDimenssion(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
	}

	public static String getDeviceName() {
		String maker = Build.MANUFACTURER, model = Build.MODEL;
		return model.toLowerCase().startsWith(maker.toLowerCase()) ? model : maker + " " + model;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Whole seconds elapsed since start ("dd-MM-yyyy HH:mm:ss", as the screens write it); "" if unreadable. */
	public static String getResponseTime(String start) {
		try {
			long begin = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(start).getTime();
			return String.valueOf((System.currentTimeMillis() - begin) / 1000);
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** A UK mobile number: 07 and nine digits, or +44 / 0044 for the 0; spaces and dashes allowed. */
	public static boolean isUkMobileNumber(String number) {
		return number != null && number.replaceAll("[\\s-]", "").matches("(\\+44|0044|0)7\\d{9}");
	}

	public static void dialogBoxInUIthread(String title, String msg, Context context, boolean completed) {
		showDialog(title, msg, context, completed);
	}

	public static void dialogBoxInUIthread_timeOut(String title, String msg, Context context, boolean completed) {
		showDialog(title, msg, context, completed);
	}

	public static void dialogBoxInUIthreadConnectionTimeOut(String title, String msg, Context context, boolean completed) {
		showDialog(title, msg, context, completed);
	}

	/** An OK dialog on the UI thread; when completed, OK also closes the screen that showed it. */
	private static void showDialog(final String title, final String msg, final Context context, final boolean completed) {
		Runnable show = () -> {
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				return;
			}
			new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog)
					.setTitle(title)
					.setMessage(msg)
					.setNeutralButton("OK", (dialog, which) -> {
						if (completed && context instanceof Activity) {
							((Activity) context).finish();
						}
					})
					.show();
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	/** The class name of the activity on top of this app's task, "" when there is none. */
	public static String getForegroundActivityName(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}

	/** Whether the device's screen is on. */
	public static boolean isScreenVisible(Context context) {
		PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return power != null && power.isInteractive();
	}

	/**
	 * The spend code to hand to an NFC reader: the given code (the one on screen, or the stored one),
	 * else the stored spend code (prefs ralvilix/QRCODE); "" when there is none.
	 */
	public static String getSpendCode(Context context, String code) {
		if (code == null || code.trim().isEmpty()) {
			code = context.getSharedPreferences("ralvilix", Context.MODE_PRIVATE).getString("QRCODE", "");
		}
		return code.trim();
	}
}
