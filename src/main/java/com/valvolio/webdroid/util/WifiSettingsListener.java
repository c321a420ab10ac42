/*
 * Dialog click listener that opens the system Wi-Fi settings from the given activity, whatever
 * button index it receives; checkNetworkOrPrompt uses it for its positive button.
 */
package com.valvolio.webdroid.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WifiSettingsListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	WifiSettingsListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
