// Stand-in for the Facebook SDK 3.x sign-in service: a session that opens at once with the profile held in Session.profile.
package com.facebook;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.model.GraphUser;

public class Session {

	/** Request code of the login screen started by openForPublish. */
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	/** The account the login signs in with (a test may replace it; null: "/me" hands back no user). */
	public static GraphUser profile = new GraphUser("100004217530864", "Alex", "Morgan", "04/23/1990", "male",
			"alex.morgan@example.com");

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	GraphUser user;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		final Activity activity;
		StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Keeps the active session when it is open, else opens a new active one; calls back at once. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = activeSession;
		if (session == null || !session.isOpened()) {
			session = new Session();
			setActiveSession(session);
			session.open(null);
		}
		if (callback != null) {
			callback.call(session, session.state, null);
		}
		return session;
	}

	/** Opens at once, then starts the login screen, whose result comes back through onActivityResult. */
	public void openForPublish(OpenRequest request) {
		open(request.callback);
		request.activity.startActivityForResult(new Intent(request.activity, LoginActivity.class),
				DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	/** Takes the login screen's result: a cancelled login closes the session. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			user = null;
			state = SessionState.CLOSED_LOGIN_FAILED;
		}
		return true;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public SessionState getState() {
		return state;
	}

	public void closeAndClearTokenInformation() {
		user = null;
		state = SessionState.CLOSED;
	}

	private void open(StatusCallback callback) {
		user = profile;
		state = SessionState.OPENED;
		if (callback != null) {
			callback.call(this, state, null);
		}
	}
}
