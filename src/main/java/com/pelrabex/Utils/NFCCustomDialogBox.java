package com.pelrabex.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Shown once when NFC is off: offers the NFC settings or "Not now". Either answer is kept
 * (prefs ralvilix: isFirstTime_NFC and isNFCFromRewardScreen false) so the prompt does not return.
 */
public class NFCCustomDialogBox extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog)
				.setTitle("NFC is off")
				.setMessage("Turn on NFC to spend your rewards by holding your phone to the reader.")
				.setPositiveButton("NFC settings", (dialog, which) -> {
					answered();
					startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
				})
				.setNegativeButton("Not now", (dialog, which) -> answered())
				.setOnCancelListener(dialog -> finish())
				.show();
	}

	private void answered() {
		getSharedPreferences("ralvilix", MODE_PRIVATE).edit()
				.putBoolean("isFirstTime_NFC", false)
				.putBoolean("isNFCFromRewardScreen", false)
				.commit();
		Constants.IS_First_Time_NFC = false;
		Constants.isNFCFromRewardScreen = false;
		finish();
	}
}
