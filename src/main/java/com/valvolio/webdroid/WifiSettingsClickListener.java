/*
 * Click listener that starts the standard system Wi-Fi settings screen as a new activity on top of
 * the main activity.
 */
package com.valvolio.webdroid;

import android.content.Intent;
import android.view.View;

/**
 * 启动wifi设置页
 * 
 *
 */
class WifiSettingsClickListener implements View.OnClickListener {
    final MainActivity activity;
    WifiSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }
}
