/*
 * Sends the app's HTTP calls through one shared instance. Each public call funnels into request,
 * which sets the timeouts, the optional payLoad header and body, and then reads the success or
 * error stream into a {code, body} pair. A socket timeout comes back as code "0", while other I/O
 * failures such as no route to the host are thrown to the caller. haveNetworkConnection and
 * getNetworkClass only read the active connection and send nothing.
 */
package com.pelrabex.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * HTTP calls of the app. Each call answers String[]{status code, body}: the error body on 4xx/5xx,
 * {"0", message} when the socket times out. Other failures (no connection) are thrown.
 * A non-empty payLoad (the request signature) travels in the request header "payLoad".
 */
public class Network {
	/**
	 * Used for both the connect and the read timeout; the read limit applies to each blocking
	 * read, so a slow response can take longer than 20 seconds in total.
	 */
	private static final int TIMEOUT_MS = 20000;
	private static final String JSON = "application/json; charset=utf-8";
	/**
	 * The instance keeps no per-call state in fields, so every caller shares it, and each request
	 * builds its own connection.
	 */
	private static final Network instance = new Network();

	public static Network getInstance() {
		return instance;
	}

	public static boolean haveNetworkConnection(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** "2G", "3G" or "4G" for a mobile connection, "Unknown" otherwise (e.g. Wi-Fi). */
	public static String getNetworkClass(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Wi-Fi and no connection at all both return "Unknown" before the subtype is looked at.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "Unknown";
		}
		// A mobile subtype that is not listed falls to the default and also reads "Unknown".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "Unknown";
		}
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/** The connectivity probe. */
	public String[] doHttpGetWithCodeGoogle(String url) throws IOException {
		// Works the same as doHttpGetWithCode: a plain GET with no body and no payLoad header.
		return request("GET", url, null, null, null);
	}

	public String[] doHttpGetWithCode(String url) throws IOException {
		return request("GET", url, null, null, null);
	}

	public String[] doHttpGetWithPayLoad(String url, String payLoad) throws IOException {
		return request("GET", url, null, null, payLoad);
	}

	public String[] dohttpPostWithCode(String url, String json, String payLoad) throws IOException {
		return request("POST", url, json, JSON, payLoad);
	}

	public String[] dohttpPutWithCode(String url, String json, String payLoad) throws IOException {
		return request("PUT", url, json, JSON, payLoad);
	}

	/** Posts the failure report. */
	public String[] dohttpPostTOPushData(String url, String json, String payLoad) throws IOException {
		return request("POST", url, json, JSON, payLoad);
	}

	/** A form post of the pairs. */
	public String[] dohttpPostForm(String url, List<NameValuePair> pairs) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : pairs) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Example: the pairs ("a b", "x&y") and ("n", null) encode to "a+b=x%26y&n=", so a
			// null value is sent as an empty one.
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		// Form posts never carry the payLoad header.
		return request("POST", url, form.toString(), "application/x-www-form-urlencoded", null);
	}

	private String[] request(String method, String url, String body, String contentType, String payLoad) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(method);
			// An empty payLoad, the default in Constants, sends no header at all.
			if (payLoad != null && !payLoad.isEmpty()) {
				connection.setRequestProperty("payLoad", payLoad);
			}
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				// The fixed length counts UTF-8 bytes, not characters, so "é" adds 2, and it has
				// to be set before getOutputStream is called.
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			// For a request without a body this is where it is actually sent, and connection
			// errors surface here as IOException.
			int code = connection.getResponseCode();
			// getInputStream throws on 4xx/5xx, so those codes read the error stream instead; it
			// can be null when there is no body, and read turns that into "".
			InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
			return new String[] { String.valueOf(code), read(in) };
		} catch (SocketTimeoutException e) {
			// Code "0" cannot collide with an HTTP status; a null message becomes the text "null".
			return new String[] { "0", String.valueOf(e.getMessage()) };
		} finally {
			// Runs on success, on timeout and when an exception is thrown, so no connection is
			// left open.
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		// The body is always decoded as UTF-8, whatever charset the response declares.
		return bytes.toString("UTF-8");
	}
}
