package com.pelrabex.Ralvilix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelrabex.Ralvilix.MyCoffee.MyCoffee;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;

/**
 * Launcher and Home tab target. It shows nothing: a signed-out user (no stored MemberId) goes to
 * the sign-in hub, a signed-in one to the coffee card, and this screen finishes.
 */
public class HomeController extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences readSP = getSharedPreferences("ralvilix",
				Context.MODE_PRIVATE);
		String memberId = readSP.getString("MemberId", "");

		Intent intent;
		if (memberId.equals("")) {
			intent = new Intent(getApplicationContext(), SignIn_Rewards.class);
			intent.putExtra("isFromReg_1", false);
		} else {
			intent = new Intent(getApplicationContext(), MyCoffee.class);
		}
		startActivity(intent);
		finish();
	}
}
