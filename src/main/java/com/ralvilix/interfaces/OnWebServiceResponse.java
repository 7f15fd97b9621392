/*
 * Callbacks signalling a web service call's start and its completion.
 */
package com.ralvilix.interfaces;

public interface OnWebServiceResponse
{
	public void onCompletedWebService(String response, int responseCode);
	public void onStartWebService(int responseCode);
}
