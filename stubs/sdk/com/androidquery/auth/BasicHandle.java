// Stand-in for AQuery's BasicHandle (missing from the served 0.25.9): HTTP Basic authorization on the requests it is applied to.
package com.androidquery.auth;

import java.net.HttpURLConnection;

import org.apache.http.HttpRequest;

import android.util.Base64;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;

public class BasicHandle extends AccountHandle {

	private final String authorization;

	public BasicHandle(String user, String password) {
		authorization = "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP);
	}

	/** The credentials are at hand from the start, so AQuery never waits on auth(). */
	@Override
	public boolean authenticated() {
		return true;
	}

	@Override
	protected void auth() {
	}

	/** Fixed credentials do not expire; a refusal stands. */
	@Override
	public boolean expired(AbstractAjaxCallback<?, ?> cb, AjaxStatus status) {
		return false;
	}

	@Override
	public boolean reauth(AbstractAjaxCallback<?, ?> cb) {
		return false;
	}

	@Override
	public void applyToken(AbstractAjaxCallback<?, ?> cb, HttpRequest request) {
		request.addHeader("Authorization", authorization);
	}

	@Override
	public void applyToken(AbstractAjaxCallback<?, ?> cb, HttpURLConnection conn) {
		conn.setRequestProperty("Authorization", authorization);
	}
}
