// Stand-in for the Facebook SDK 3.x sign-in service: the Graph "/me" request, answered from the session's profile.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request() {
	}

	/** Calls back at once with the signed-in profile; null when the session is not open. */
	public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
		GraphUser user = session != null && session.isOpened() ? session.user : null;
		callback.onCompleted(user, new Response());
	}
}
