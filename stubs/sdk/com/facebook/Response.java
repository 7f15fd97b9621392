// Stand-in for the Facebook SDK 3.x sign-in service: the answer to a Graph request (the app reads nothing from it).
package com.facebook;

public class Response {
	Response() {
	}
}
