/*
 * Dialog button listener that calls DeviceHelper.shareApp with the activity captured at
 * construction and true on each click.
 */
package com.valvolio.webdroid.view;

import android.app.Activity;
import android.content.DialogInterface;

import com.valvolio.webdroid.util.DeviceHelper;

class ShareClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    ShareClickListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceHelper.shareApp(this.activity, true);
    }
}
