/*
 * Lists saved cards and removes one in two network steps. Tapping remove stores the card id and
 * row, then runs HitToGoogleServer against Constants.googleUrl. A 200 reply there leads to
 * deleteCard, which sends the delete request on a worker thread and, on a 200 reply, drops the row
 * and refreshes the list. A missing reply shows a timeout dialog and sends an error report through
 * postDataForErrormessage. Every request reads and writes the shared static fields in Constants
 * (response, payLoad, url, jsonObject), so one request's reply replaces the last one's.
 */
package com.pelrabex.Accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelrabex.Ralvilix.R;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.Network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardInfoBaseAdapter extends BaseAdapter {

	/**
	 * Of these, only MemberId is read, by the error report, which sends an empty UserId when it is
	 * null or empty.
	 */
	String MemberId, Email,password,TokenId;
	Context context;
	Activity cxt;
	ArrayList<CardInfoClass> myCards;
	/**
	 * showLoading replaces this dialog each time it runs, and hideLoading cancels whichever one is
	 * current.
	 */
	private ProgressDialog pDialogTh;
	/**
	 * Set by the remove tap and read only after both requests have finished.
	 */
	private int positionToRemove;
	String cardIdToDelete;
	/**
	 * errorMessage comes from a failed request, and the other three are filled in by
	 * HitToGoogleServer; the error report sends all four.
	 */
	String errorMessage;
	String responseTime;
	String networkClassName;
	String currentDateForServerResponse;

	/**
	 * ctx has to be an Activity, because the worker-thread results are posted back through its
	 * runOnUiThread.
	 */
	public MyCardInfoBaseAdapter(ArrayList<CardInfoClass> data,
			Context context, Activity ctx) {
		this.context = context;
		this.cxt = ctx;
		this.myCards = data;
	}

	@Override
	public int getCount() {
		return myCards.size();
	}

	/**
	 * getView reads rows straight from myCards by position, not through getItem or getItemId.
	 */
	@Override
	public Object getItem(int position) {

		return null;

	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		v = inflater.inflate(R.layout.account_card_listview, parent, false);

		TextView visaEndingTime = (TextView) v
				.findViewById(R.id.visaEndingTime);
		TextView monthnYear = (TextView) v.findViewById(R.id.monthnYear);
		TextView owner_name = (TextView) v.findViewById(R.id.owner_name);
		Button removeCard = (Button) v.findViewById(R.id.removeCard);
		Button manage_AutoTopUp = (Button) v
				.findViewById(R.id.manage_AutoTopUp);

		if (myCards.size() == 0) {
			removeCard.setVisibility(View.INVISIBLE);
			manage_AutoTopUp.setVisibility(View.INVISIBLE);
			visaEndingTime.setVisibility(View.INVISIBLE);
			monthnYear.setVisibility(View.INVISIBLE);
			owner_name.setVisibility(View.INVISIBLE);
		} else {
			removeCard.setVisibility(View.VISIBLE);
			manage_AutoTopUp.setVisibility(View.VISIBLE);
			visaEndingTime.setVisibility(View.VISIBLE);
			monthnYear.setVisibility(View.VISIBLE);
			owner_name.setVisibility(View.VISIBLE);
		}

		// The fonts are loaded from the assets on every call, and the three text views use the
		// regular one.
		Typeface roboto_bold = Typeface.createFromAsset(context.getAssets(),
				"Roboto-Bold.ttf");
		Typeface roboto_regular = Typeface.createFromAsset(context.getAssets(),
				"Roboto-Regular.ttf");

		visaEndingTime.setText(myCards.get(position).getVisaTime());
		monthnYear.setText(myCards.get(position).getDate());
		owner_name.setText(myCards.get(position).getOwnerName());

		visaEndingTime.setTypeface(roboto_regular);
		monthnYear.setTypeface(roboto_regular);
		owner_name.setTypeface(roboto_regular);

		manage_AutoTopUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The manage button opens ShowCards using the adapter's context.
				Intent intent = new Intent(context, ShowCards.class);
				context.startActivity(intent);
			}
		});

		removeCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The id and row go in fields because the delete request reads them only after the
				// first request finishes. A second tap before then replaces them.
				cardIdToDelete = myCards.get(position).getCardId();
				positionToRemove = position;

				// The "deleteCard" argument returns as the result in onPostExecute, where it picks
				// the follow-up delete.
				new HitToGoogleServer().execute("deleteCard");

			}
		});

		return v;

	}
	

	/**
	 * Checks the connection, builds the JSON and the payload, replaces the payload with its
	 * SHA-512 hex, then sends the GET on a new thread; a NullPointerException during setup shows
	 * the no-internet dialog.
	 */
	private void deleteCard(String cardId,String TokenId,String memberId) throws NoSuchAlgorithmException {
		
		try {

			if (Network.haveNetworkConnection(context)) {

				// Clearing first means a request that throws leaves null, which leads to the
				// timeout dialog.
				Constants.response = null;

				// The key bytes are decoded with the platform default charset.
				Constants.PublicKey = new String(Constants.PublicKeybyte);
				Constants.PrivateKey = new String(Constants.PrivateKeybyte);

				creatJObj(cardId,TokenId);

				// payload = json|PublicKey|PrivateKey|TokenId

				Constants.payLoad = Constants.jsonObject.toString() + "|"
						+ "YOUR_PUBLIC_KEY" + "|" + "YOUR_PRIVATE_KEY"
						+ "|" + TokenId;

				Constants.url = new StringBuilder();
				// For example, memberId 42 and cardId 7 give WEB_URL_PREFIX +
				// "/Member/42/deleteFromWallet?CardID=7".
				Constants.url
						.append(Constants.WEB_URL_PREFIX)
						.append("/Member/" + memberId + "/deleteFromWallet?CardID=" + cardId);

				// ====================hashing begins there===========================
				
				Sha512StringConversion(Constants.payLoad);

				// ================hashing ends there==================

				Thread th = new Thread() {

					// The loading dialog is posted, the blocking request runs, the dialog is
					// hidden, and only then is the reply handled on the UI thread.
					@Override
					public void run() {
						// open loading first
						showLoading();
						// hit to the server

						try {

							Constants.response = Network.getInstance()
									.doHttpGetWithPayLoad(Constants.url.toString(), Constants.payLoad);

						} catch (Exception e) {
							e.printStackTrace();
						}

						// after getting the response close dialog

						hideLoading();

						// Changing the list and the adapter must happen on the UI thread, not on
						// this worker thread.
						cxt.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {

									// A null array throws here and shows the timeout dialog. A
									// removed card leaves the list; any other status is reported.
									int value = Integer
											.parseInt(Constants.response[0]);
									if (value == 200) {
										myCards.remove(positionToRemove);
										notifyDataSetChanged();
									} else {
										dialogBoxInUIthread(Constants.error,
												"Card is not removed. Please try again.",
												context, false);
									}

								} catch (NullPointerException e) {
									Constants.dialogBoxInUIthread_timeOut(
											Constants.error,
											Constants.timeoutError,
											context, true);

								}

							}
						});
					}

				};

				th.start();

			} else {
				
				dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,context,false);
			}
		} catch (NullPointerException e) {
			dialogBoxInUIthread(Constants.error,Constants.noInternetMessage,context,false);
			
		}
	}
		
		
		/**
		 * Overwrites Constants.payLoad, so the request sends the 128-character hex form of the
		 * 64-byte digest and not the joined text.
		 */
		private void Sha512StringConversion(String Str) throws NoSuchAlgorithmException {
			
			// ====================hashing begins there===========================
			
					MessageDigest md = MessageDigest.getInstance("SHA-512");
					md.update(Str.getBytes());

					byte byteData[] = md.digest();

					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < byteData.length; i++) {
						// Adding 0x100 forces three hex digits, and substring(1) keeps the last
						// two: byte -1 gives 255+256=511, "1ff", "ff"; byte 5 gives 261, "105",
						// "05".
						sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
								.substring(1));
					}

					// ====================hashing ends here===========================

					Constants.payLoad = sb.toString();
		}
		

	/**
	 * Shows a dialog whose OK button only closes it; every caller here already runs on the UI
	 * thread.
	 */
	private void dialogBoxInUIthread(String title, String msg, Context context,
			boolean completed) {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setTitle(title);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});

		alertbox.show();

	}

	/**
	 * Posted to the UI thread because the worker thread in deleteCard calls it as well.
	 */
	private void hideLoading() {
		cxt.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (pDialogTh.isShowing() && pDialogTh != null) {
					pDialogTh.cancel();
				}

			}
		});

	}

	/**
	 * Posted to the UI thread because the worker thread in deleteCard also calls this.
	 */
	private void showLoading() {
		cxt.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				pDialogTh = new ProgressDialog(context);
				// The dialog built on the line above is replaced at once by the one show returns,
				// which is then made non-cancelable.
				pDialogTh = ProgressDialog.show(context, "", "Loading...", true,
						true);
				pDialogTh.setCancelable(false);

				if (!pDialogTh.isShowing())
					pDialogTh.show();

			}
		});

	}

	// create json object

	private void creatJObj(String cardId,String TokenId) {

		// Writes into the shared Constants.jsonObject, and a JSONException is ignored, so the
		// object may be incomplete.
		Constants.jsonObject = new JSONObject();
		try {
			
			Constants.jsonObject.put("CardID", cardId);
			Constants.jsonObject.put("Token",TokenId);
			Constants.jsonObject.put("PublicKey", "YOUR_PUBLIC_KEY");

		} catch (JSONException e) {

		}

	}
	
	
	/**
	 * Runs as an AsyncTask: onPreExecute on the UI thread, the request in the background, and the
	 * result handling back on the UI thread.
	 */
	private class HitToGoogleServer extends AsyncTask<String, Void, String> {

		/**
		 * Cleared when there is no connection, which skips both the request and the handling of
		 * its result.
		 */
		private boolean running = true;

		@Override
		protected String doInBackground(String... params) {

			if (running) {

				try {

					// The reply goes into the shared Constants.response, and an exception leaves
					// it null.
					Constants.response = Network.getInstance().doHttpGetWithCodeGoogle(Constants.googleUrl.toString());

					Log.d(Constants.Tag + "response",
							Constants.response.toString());

				} catch (Exception e) {

					e.printStackTrace();
					// Kept so that the error report can send it.
					errorMessage = e.toString();
					
					Log.d(Constants.Tag + "error message", errorMessage);
					
				}
			}
		
			// The action name is passed through unchanged so onPostExecute can act on it.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			// hide loading
			if (running) {
				hideLoading();

			
				try {

					// 200 goes on to the delete step, 0 shows the socket timeout dialog, and any
					// other code does nothing; a null array throws and is handled below.
					int value = Integer
							.parseInt(Constants.response[0]);
					
					if(value == 200){
							
						// Measured from the time that onPreExecute recorded just before the
						// request.
						responseTime = Constants
								.getResponseTime(currentDateForServerResponse);
						
						if (result.equals("deleteCard")) {
							
							 try {
								// The token and member id come from AccountCard's static fields,
								// not from this adapter's fields.
								deleteCard(cardIdToDelete,AccountCard.TokenId,AccountCard.memberId);
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}
							}
						
						
						Log.d(Constants.Tag + "Tag_success", responseTime.toString());
						
						

					}else if(value == 0){
						
						// socket connection failed
						Constants.dialogBoxInUIthreadConnectionTimeOut(Constants.error, Constants.socketConnectionTimeOutMessage, context, true);
					}
					
					

				} catch (NullPointerException e) {
					
					// With no reply, the timeout dialog is shown and a report with the timing and
					// the error is posted.
					Constants.dialogBoxInUIthread_timeOut(Constants.error,Constants.timeoutError,context, true);

					responseTime = Constants
							.getResponseTime(currentDateForServerResponse);
					
					Log.d(Constants.Tag + "Tag_failure", responseTime);
					
					// The report reads errorMessage, responseTime and networkClassName, which
					// are set earlier in this task.
					new postDataForErrormessage().execute("");

				}
			
			}
		}

		@Override
		protected void onPreExecute() {
			// open loading

			showLoading();

			if (Network.haveNetworkConnection(context)) {

				// ************Getting the network class for error handling************//

				networkClassName = Network.getNetworkClass(context);

				// A network class of "Unknown" is reported as "Wifi".
				if (networkClassName.equals("Unknown")) {

					networkClassName = "Wifi";

				}

				// ***********Getting the current time before hitting to server*********//

				currentDateForServerResponse = getCurrentTime();

				Constants.response = null; // make null before hitting to server

			} else {

				// With no connection the loading dialog opens and is hidden again at once, and the
				// request is skipped.
				running = false;

				Constants.dialogBoxInUIthread(Constants.error,
						Constants.noInternetMessage, context, false);

				hideLoading();
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Android's JSONObject.put with a null value removes the key, so a null responseTime,
	 * networkClassName or errorMessage is left out of the report.
	 */
	private String createJsonObjectForRequestTimeOut() {

		JSONObject jsonObject = new JSONObject();

		String currentTimeforApi = getCurrentTime();

		try {

			if (MemberId != null && !MemberId.equals("")) {

				jsonObject.put("UserId", MemberId);

			} else {

				jsonObject.put("UserId", "");
			}

			jsonObject.put("responseTime", responseTime);
			jsonObject.put("dateTime", currentTimeforApi);
			jsonObject.put("connectivityType", networkClassName);
			jsonObject.put("userName", "");

			// The device is sent as the manufacturer and the model joined by one space.
			String manufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			jsonObject.put("device", manufacturer + " " + model);
			jsonObject.put("error", errorMessage);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * Formats the local time as day-month-year with a 24-hour clock, using SimpleDateFormat's
	 * default locale.
	 */
	private String getCurrentTime() {

		Calendar c = Calendar.getInstance();
		String pattern = "dd-MM-yyyy HH:mm:ss";

		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

		String currentSystemDateTime = dateFormat.format(c.getTime());

		return currentSystemDateTime;
	}

	/**
	 * Posts the report JSON to Constants.webUrlToPostError and writes the reply into the same
	 * shared Constants.response.
	 */
	private class postDataForErrormessage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String jsonData = createJsonObjectForRequestTimeOut();

			try {

				Constants.response = Network.getInstance().dohttpPostTOPushData(Constants.webUrlToPostError, jsonData, "");

				Log.d(Constants.Tag + "response",
						Constants.response.toString());

			} catch (Exception e) {
				e.printStackTrace();
				// A failed report only overwrites errorMessage and logs it.
				errorMessage = e.toString();

				Log.d(Constants.Tag + "error message", errorMessage);

			}

			return "Execute";
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply is caught and ignored, so the user sees nothing when the report fails.
			try {

				int value = Integer.parseInt(Constants.response[0]);

			} catch (NullPointerException e) {

			}

		}

		@Override
		protected void onPreExecute() {

			// The response is cleared only when there is a connection, but doInBackground still
			// runs either way.
			if (Network.haveNetworkConnection(context)) {

				Constants.response = null;
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
