// Stand-in for the Facebook SDK 3.x sign-in service: how the login screen is chosen (the stand-in has one).
package com.facebook;

public enum SessionLoginBehavior {
	SUPPRESS_SSO
}
