/*
 * Opens the HttpSetting screen from MainActivity with an explicit intent on each click;
 * startActivity is used, so no result comes back.
 */
package com.valvolio.webdroid;

import android.content.Intent;
import android.view.View;

import com.valvolio.webdroid.settings.HttpSetting;

class HttpSettingListener implements View.OnClickListener {

    final MainActivity activity;

    HttpSettingListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, HttpSetting.class);
        activity.startActivity(intent);
    }
}
