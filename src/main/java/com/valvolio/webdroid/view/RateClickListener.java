/*
 * Dialog button listener that opens the app's store page through DialogUtil.openAppStore, asking
 * for a result from the activity held since construction.
 */
package com.valvolio.webdroid.view;

import android.app.Activity;
import android.content.DialogInterface;

class RateClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    RateClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogUtil.openAppStore(activity, true);
    }
}
